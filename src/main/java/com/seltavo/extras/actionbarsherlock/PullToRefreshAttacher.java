/*
 * Makes the pull-to-refresh attacher work with an AppCompat activity by replacing two factory
 * defaults of the base attacher: headers come from AbsDefaultHeaderTransformer and are inflated
 * with the support action bar's themed context. The static get methods construct a new attacher on
 * each call rather than reusing one.
 */
package com.seltavo.extras.actionbarsherlock;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

public class PullToRefreshAttacher extends
    com.seltavo.PullToRefreshAttacher {

    public PullToRefreshAttacher(AppCompatActivity activity, Options options) {
        super(activity, options);
    }

    @Override
    public EnvironmentDelegate createDefaultEnvironmentDelegate() {
        return new AbsEnvironmentDelegate();
    }

    @Override
    public HeaderTransformer createDefaultHeaderTransformer() {
        return new AbsDefaultHeaderTransformer();
    }

    /**
     * Uses a fresh default Options, so this is the same as calling the two-argument get with new
     * Options().
     */
    public static PullToRefreshAttacher get(AppCompatActivity activity) {
        return get(activity, new Options());
    }

    public static PullToRefreshAttacher get(AppCompatActivity activity, Options options) {
        return new PullToRefreshAttacher(activity, options);
    }

    public static class AbsEnvironmentDelegate extends EnvironmentDelegate {
        @Override
        public Context getContextForInflater(AppCompatActivity activity) {
            // Requires the activity to have a support action bar; inflating with its themed
            // context gives the header the action bar's styling.
            return activity.getSupportActionBar().getThemedContext();
        }
    }
}
