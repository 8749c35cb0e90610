/*
 * CoordinatorLayout behavior that measures a match_parent scrolling child below an AppBarLayout.
 * The child's height limit is the parent height minus the app bar's measured height, plus the
 * bar's total scroll range. It returns false, leaving measuring to the default path, when the
 * child is not match_parent, has no dependencies, or no laid-out AppBarLayout is among them.
 */
package com.ik.flightherolib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

import java.util.List;

public class PatchedScrollingViewBehavior extends AppBarLayout.ScrollingViewBehavior {
    public PatchedScrollingViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PatchedScrollingViewBehavior() {
    }

    public boolean onMeasureChild(CoordinatorLayout parent, View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        if (child.getLayoutParams().height != ViewGroup.LayoutParams.MATCH_PARENT) {
            return false;
        }
        List<View> dependencies = parent.getDependencies(child);
        if (dependencies.isEmpty()) {
            return false;
        }
        AppBarLayout abl = findAppBarLayout(dependencies);
        if (abl == null || !ViewCompat.isLaidOut(abl)) {
            return false;
        }
        int scrollRange = abl.getTotalScrollRange();
        // AT_MOST caps the child: a parent of 1000, an app bar of 200 and a scroll range of 150
        // allow up to 950.
        parent.onMeasureChild(child, parentWidthMeasureSpec, widthUsed, android.view.View.MeasureSpec.makeMeasureSpec((android.view.View.MeasureSpec.getSize(parentHeightMeasureSpec) - abl.getMeasuredHeight()) + scrollRange, android.view.View.MeasureSpec.AT_MOST), heightUsed);
        return true;
    }

    /**
     * Returns the first AppBarLayout in list order, or null if there is none.
     */
    public static AppBarLayout findAppBarLayout(List<View> views) {
        int size = views.size();
        for (int i = 0; i < size; i++) {
            View view = views.get(i);
            if (view instanceof AppBarLayout) {
                return (AppBarLayout) view;
            }
        }
        return null;
    }
}
