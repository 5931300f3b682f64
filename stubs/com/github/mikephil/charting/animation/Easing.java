// Stand-in for MPAndroidChart 3.0.x's Easing (not served by any reachable registry): the named easing curves.
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        EaseInOutQuad
    }
}
