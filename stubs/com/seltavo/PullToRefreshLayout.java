/*
 * Stand-in for the layout of a renamed copy of an ActionBar pull-to-refresh library (no registry
 * serves it). A FrameLayout that hands its touches to the attacher it is given, so a downward
 * pull over its content, while that content is scrolled to the top, refreshes it.
 */
package com.seltavo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class PullToRefreshLayout extends FrameLayout {

    private PullToRefreshAttacher attacher;

    public PullToRefreshLayout(Context context) {
        super(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPullToRefreshAttacher(PullToRefreshAttacher attacher, PullToRefreshAttacher.OnRefreshListener listener) {
        if (this.attacher != null) {
            this.attacher.removeRefreshableView(this);
        }
        this.attacher = attacher;
        if (attacher != null) {
            attacher.addRefreshableView(this, null, listener, false);
        }
    }

    public PullToRefreshAttacher getAttacher() {
        return attacher;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (attacher != null && isEnabled() && attacher.onInterceptTouchEvent(this, ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches no child took come here from their start: they are watched for a pull too.
        if (attacher != null && isEnabled()) {
            boolean pulling = attacher.onInterceptTouchEvent(this, ev);
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN || (pulling && attacher.onTouchEvent(this, ev))) {
                return true;
            }
            if (attacher.onTouchEvent(this, ev)) {
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }
}
