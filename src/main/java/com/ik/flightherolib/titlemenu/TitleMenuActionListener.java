/*
 * Callback through which title-menu action providers deliver the chosen TitleMenuAction.
 */
package com.ik.flightherolib.titlemenu;

public interface TitleMenuActionListener {

    void onMenuActionReceived(TitleMenuAction action);
}
