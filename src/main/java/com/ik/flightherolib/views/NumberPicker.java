package com.ik.flightherolib.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The framework NumberPicker under the app's name, used by the time dialog layouts.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
