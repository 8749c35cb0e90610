package com.ik.flightherolib.adapters;

import com.daimajia.swipe.SwipeLayout;

/**
 * Swipe listener for rows that only care about the swipe having opened: every other callback
 * does nothing.
 */
public abstract class SwipeOpenListener implements SwipeLayout.SwipeListener {

    @Override
    public void onStartOpen(SwipeLayout layout) {
    }

    @Override
    public abstract void onOpen(SwipeLayout layout);

    @Override
    public void onStartClose(SwipeLayout layout) {
    }

    @Override
    public void onClose(SwipeLayout layout) {
    }

    @Override
    public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
    }

    @Override
    public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
    }
}
