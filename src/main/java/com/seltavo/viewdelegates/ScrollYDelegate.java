/*
 * Reports a view ready for pull only while scrolled to the top; touch coordinates are ignored.
 */
package com.seltavo.viewdelegates;

import android.view.View;

import com.seltavo.PullToRefreshAttacher;

public class ScrollYDelegate extends PullToRefreshAttacher.ViewDelegate {

    @Override
    public boolean isReadyForPull(final View view, final float x, final float y) {
        return view.getScrollY() <= 0;
    }
}
