/*
 * AppBarLayout behavior whose touch handling can be switched off. While enabled is false,
 * onTouchEvent returns false without calling the default behavior, so touches on the app bar
 * itself do not drag it.
 */
package com.ik.flightherolib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class DisableAppBarLayoutBehavior extends AppBarLayout.Behavior {
    public boolean enabled = true;

    public DisableAppBarLayoutBehavior() {
        super();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The Context and AttributeSet constructor lets a layout file name this class as a view's
     * behavior.
     */
    public DisableAppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        return enabled && super.onTouchEvent(parent, child, ev);
    }
}
