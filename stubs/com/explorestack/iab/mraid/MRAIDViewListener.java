// Stand-in for the IAB MRAID view callbacks.
package com.explorestack.iab.mraid;

public interface MRAIDViewListener {
    void mraidViewLoaded(MRAIDView view);

    void mraidViewExpand(MRAIDView view);

    void mraidViewClose(MRAIDView view);

    void mraidViewNoFill(MRAIDView view);
}
