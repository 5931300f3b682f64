// Stand-in for MPAndroidChart 3.0.x's PieEntry (not served by any reachable registry): one slice's value.
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {

    public PieEntry(float value) {
        super(0f, value);
    }

    public float getValue() {
        return getY();
    }
}
