// Stand-in for MPAndroidChart 3.0.x's Description (not served by any reachable registry): keeps the chart's description text; not drawn.
package com.github.mikephil.charting.components;

public class Description {

    private boolean enabled = true;
    private String text = "";

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
