/*
 * Serves as the base for title-menu action providers. It shows or hides an action view by
 * switching its visibility between VISIBLE and GONE, and an optional OnActionExpandListener can
 * veto each change. It also holds the TitleMenuActionListener that subclasses notify.
 */
package com.ik.flightherolib.titlemenu;

import android.content.Context;
import android.view.View;

import androidx.core.view.ActionProvider;

public abstract class AbstractMenuActionProvider extends ActionProvider {

    public View actionView;
    public OnActionExpandListener mOnActionExpandListener;
    public TitleMenuActionListener listener;

    public AbstractMenuActionProvider(Context context) {
        super(context);
    }

    /**
     * Toggles between the two states and does nothing while no action view is set.
     */
    public void actionView() {
        if (getActionView() != null) {
            if (getActionView().getVisibility() == View.VISIBLE) {
                actionViewCollapse();
            } else {
                actionViewExpand();
            }
        }
    }

    public boolean actionViewExpand() {
        // Shows the view only if it is not already visible and the expand listener is absent or
        // returns true. The return value says whether the view was shown.
        if (!isExpanded() && (getOnActionExpandListener() == null || getOnActionExpandListener().onViewActionExpand(actionView))) {
            getActionView().setVisibility(View.VISIBLE);
            return true;
        }

        return false;
    }

    public boolean actionViewCollapse() {
        // Hides the view with GONE only if it is visible and the expand listener is absent or
        // agrees.
        if (isExpanded() && (getOnActionExpandListener() == null || getOnActionExpandListener().onViewActionCollapse(actionView))) {
            getActionView().setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    public View getActionView() {
        return actionView;
    }

    public void setActionView(View view) {
        actionView = view;
    }

    /**
     * A missing view counts as collapsed, and so does an INVISIBLE one.
     */
    public boolean isExpanded() {
        return getActionView() != null && getActionView().getVisibility() == View.VISIBLE;
    }

    public TitleMenuActionListener getListener() {
        return listener;
    }

    public void setListener(TitleMenuActionListener listener) {
        this.listener = listener;
    }

    public OnActionExpandListener getOnActionExpandListener() {
        return mOnActionExpandListener;
    }

    public void setOnActionExpandListener(OnActionExpandListener mOnActionExpandListener) {
        this.mOnActionExpandListener = mOnActionExpandListener;
    }

    /**
     * Returning false from either method cancels that expand or collapse.
     */
    public interface OnActionExpandListener {
        boolean onViewActionExpand(View view);
        boolean onViewActionCollapse(View view);
    }
}
