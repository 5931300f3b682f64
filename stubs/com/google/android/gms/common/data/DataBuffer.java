// Stand-in for Google Play services' DataBuffer (not served by any reachable registry): a list of results that is emptied on release().
package com.google.android.gms.common.data;

import java.util.Collections;
import java.util.List;

public class DataBuffer<T> {

    private List<T> items;

    public DataBuffer(List<T> items) {
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public T get(int position) {
        return items.get(position);
    }

    public void release() {
        items = Collections.emptyList();
    }
}
