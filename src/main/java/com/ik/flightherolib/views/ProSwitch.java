/*
 * Switch that ignores touches while disabled.
 */
package com.ik.flightherolib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.rey.material.widget.Switch;

public class ProSwitch extends Switch {
    public ProSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ProSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProSwitch(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent ev) {
        // Returning true consumes the event without calling super, so a disabled switch neither
        // toggles nor passes the touch to its parent.
        if(!isEnabled()){
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
