/*
 * A ScrollView that adds no behaviour of its own; its three constructors pass straight to the
 * platform ones, so it can be declared in XML layouts.
 */
package com.ik.flightherolib.googlemaps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MapScrollView extends ScrollView {
    public MapScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MapScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapScrollView(Context context) {
        super(context);
    }
}
