/*
 * Declares a codeshare menu provider that supplies no custom action view and reports its default
 * action as handled.
 */
package com.ik.flightherolib.titlemenu;

import android.content.Context;
import android.view.View;
import android.widget.ToggleButton;

public class CodeshareActionProvider extends AbstractMenuActionProvider {
    public static final String CODESHARE_ENABLED = "codeshare_enabled";

    public final Context mContext;
    public ToggleButton button;

    public CodeshareActionProvider(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public View onCreateActionView() {
        // Returning null gives the menu item no custom view.
        return null;
    }

    @Override
    public boolean onPerformDefaultAction() {
        return true;
    }
}
