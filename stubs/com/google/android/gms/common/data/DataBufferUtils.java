// Stand-in for Google Play services' DataBufferUtils (not served by any reachable registry).
package com.google.android.gms.common.data;

import java.util.ArrayList;

public final class DataBufferUtils {

    private DataBufferUtils() {
    }

    /**
     * Copies the buffer's items into a list, then releases the buffer.
     */
    public static <T> ArrayList<T> freezeAndClose(DataBuffer<T> buffer) {
        ArrayList<T> list = new ArrayList<>();
        for (int i = 0; i < buffer.getCount(); i++) {
            // Added as is; the real one freezes each item.
            list.add(buffer.get(i));
        }
        buffer.release();
        return list;
    }
}
