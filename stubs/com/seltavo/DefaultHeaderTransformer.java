/*
 * Stand-in for the default header transformer of a renamed copy of an ActionBar pull-to-refresh
 * library (no registry serves it). Written from the app's calls: it shows the pull progress on
 * the header's progress bar and its label, and hides the header when the refresh ends.
 */
package com.seltavo;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ik.flightherolib.R;

public class DefaultHeaderTransformer extends PullToRefreshAttacher.HeaderTransformer {

    private View headerView;
    private View contentView;
    private TextView headerTextView;
    private ProgressBar headerProgressBar;

    @Override
    public void onViewCreated(AppCompatActivity activity, View headerView) {
        this.headerView = headerView;
        contentView = headerView.findViewById(R.id.ptr_content);
        headerTextView = (TextView) headerView.findViewById(R.id.ptr_text);
        headerProgressBar = (ProgressBar) headerView.findViewById(R.id.ptr_progress);
        onReset();
    }

    public View getHeaderView() {
        return headerView;
    }

    @Override
    public void onReset() {
        if (headerProgressBar != null) {
            headerProgressBar.setIndeterminate(false);
            headerProgressBar.setMax(100);
            headerProgressBar.setProgress(0);
            headerProgressBar.setVisibility(View.VISIBLE);
        }
        if (headerTextView != null) {
            headerTextView.setText(R.string.pull_to_refresh_pull_label);
        }
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPulled(float percentagePulled) {
        if (headerProgressBar != null) {
            headerProgressBar.setProgress(Math.round(100 * percentagePulled));
        }
    }

    @Override
    public void onReleaseToRefresh() {
        if (headerTextView != null) {
            headerTextView.setText(R.string.pull_to_refresh_release_label);
        }
    }

    @Override
    public void onRefreshStarted() {
        if (headerTextView != null) {
            headerTextView.setText(R.string.pull_to_refresh_refreshing_label);
        }
        if (headerProgressBar != null) {
            headerProgressBar.setIndeterminate(true);
        }
    }

    @Override
    public void onRefreshMinimized() {
        if (contentView != null) {
            contentView.startAnimation(AnimationUtils.loadAnimation(contentView.getContext(), R.anim.fade_out));
            contentView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean showHeaderView() {
        if (headerView != null && headerView.getVisibility() != View.VISIBLE) {
            // The header becomes visible at once. The library's default transformer fades it in
            // with an animation.
            headerView.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    /** Hides the header at once and resets it; false when it was not showing. */
    @Override
    public boolean hideHeaderView() {
        if (headerView != null && headerView.getVisibility() != View.GONE) {
            headerView.setVisibility(View.GONE);
            onReset();
            return true;
        }
        return false;
    }

    public int getMinimumApiLevel() {
        return 14;
    }
}
