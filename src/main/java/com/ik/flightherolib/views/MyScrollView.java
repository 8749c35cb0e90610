/*
 * Reports a solid background color, which a ScrollView uses to draw its fading edges: black at
 * alpha 76 of 255, about 30 percent opaque.
 */
package com.ik.flightherolib.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyScrollView(Context context) {
        super(context);
    }

    @Override
    public int getSolidColor() {
        return Color.argb(76, 0, 0, 0);
    }
}
