/*
 * TextView that always applies one custom font. The font is loaded from the app assets once and
 * cached in a static field that every instance shares. Each constructor ends in init.
 */
package com.selrinix.tellygo.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView in the app's regular font (assets/fonts/SourceSansPro-Regular.otf).
 */
public class MyTextView extends TextView {

    private static Typeface typeface;

    public MyTextView(Context context) {
        super(context);
        init();
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // In the layout editor preview the asset font is not loaded and the default font stays.
        if (isInEditMode())
            return;
        if (typeface == null)
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + Constants.SOURCE_SANS_PRO_FONT);
        setTypeface(typeface);
    }
}
