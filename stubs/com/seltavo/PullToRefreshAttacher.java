/*
 * Stand-in for the pull-to-refresh attacher of a renamed copy of an ActionBar pull-to-refresh
 * library (no registry serves it). Written from the app's calls, on top of Android's classes:
 * a downward pull on a registered view that is scrolled to its top shows the header, and a pull
 * past the refresh distance calls the view's OnRefreshListener; setRefreshing and
 * setRefreshComplete show and hide the header.
 */
package com.seltavo;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.ik.flightherolib.R;

import java.util.WeakHashMap;

public class PullToRefreshAttacher {

    /** Called when a pull on a refreshable view passes the refresh distance. */
    public interface OnRefreshListener {
        void onRefreshStarted(View view);
    }

    /** Tells whether the view is at its top, so that a downward drag is a pull. */
    public static abstract class ViewDelegate {
        public abstract boolean isReadyForPull(View view, float x, float y);
    }

    /** Gives the context the header layout is inflated with. */
    public static class EnvironmentDelegate {
        public android.content.Context getContextForInflater(AppCompatActivity activity) {
            return activity;
        }
    }

    /** Shows the pull progress and refresh state on the header view. */
    public static abstract class HeaderTransformer {
        public void onViewCreated(AppCompatActivity activity, View headerView) {
        }

        public void onReset() {
        }

        public void onPulled(float percentagePulled) {
        }

        public void onRefreshStarted() {
        }

        public void onReleaseToRefresh() {
        }

        public void onRefreshMinimized() {
        }

        public boolean showHeaderView() {
            return false;
        }

        public boolean hideHeaderView() {
            return false;
        }
    }

    public static class Options {
        public EnvironmentDelegate environmentDelegate = null;
        public int headerLayout = R.layout.ptr_default_header;
        public HeaderTransformer headerTransformer = null;
        /** Share of the refreshable view's height a pull must cover to start a refresh. */
        public float refreshScrollDistance = 0.3f;
    }

    /** Default delegate: ready when no view under the touch point can scroll further up. */
    public static class DefaultViewDelegate extends ViewDelegate {
        @Override
        public boolean isReadyForPull(View view, float x, float y) {
            return !canScrollUpAt(view, x, y);
        }

        private static boolean canScrollUpAt(View view, float x, float y) {
            if (view.canScrollVertically(-1)) {
                return true;
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = group.getChildCount() - 1; i >= 0; i--) {
                    View child = group.getChildAt(i);
                    if (child.getVisibility() != View.VISIBLE) {
                        continue;
                    }
                    float cx = x + view.getScrollX() - child.getLeft();
                    float cy = y + view.getScrollY() - child.getTop();
                    if (cx >= 0 && cy >= 0 && cx < child.getWidth() && cy < child.getHeight()) {
                        return canScrollUpAt(child, cx, cy);
                    }
                }
            }
            return false;
        }
    }

    private static class Refreshable {
        final ViewDelegate delegate;
        final OnRefreshListener listener;

        Refreshable(ViewDelegate delegate, OnRefreshListener listener) {
            this.delegate = delegate;
            this.listener = listener;
        }
    }

    private final AppCompatActivity activity;
    private final Options options;
    private final EnvironmentDelegate environmentDelegate;
    private final HeaderTransformer headerTransformer;
    private final WeakHashMap<View, Refreshable> refreshableViews = new WeakHashMap<>();
    private final int touchSlop;

    private View headerView;
    private boolean refreshing;
    private boolean enabled = true;

    private boolean ready;
    private boolean pulling;
    private float startX, startY;
    private float pulled;

    public PullToRefreshAttacher(AppCompatActivity activity, Options options) {
        this.activity = activity;
        this.options = options != null ? options : new Options();
        this.environmentDelegate = this.options.environmentDelegate != null
                ? this.options.environmentDelegate : createDefaultEnvironmentDelegate();
        this.headerTransformer = this.options.headerTransformer != null
                ? this.options.headerTransformer : createDefaultHeaderTransformer();
        this.touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    public static PullToRefreshAttacher get(AppCompatActivity activity) {
        return new PullToRefreshAttacher(activity, new Options());
    }

    public EnvironmentDelegate createDefaultEnvironmentDelegate() {
        return new EnvironmentDelegate();
    }

    public HeaderTransformer createDefaultHeaderTransformer() {
        return new DefaultHeaderTransformer();
    }

    public HeaderTransformer getHeaderTransformer() {
        return headerTransformer;
    }

    /**
     * The header is made on first use and laid over the top of the activity's window, hidden
     * until a pull or setRefreshing shows it.
     */
    public View getHeaderView() {
        if (headerView == null) {
            LayoutInflater inflater = LayoutInflater.from(environmentDelegate.getContextForInflater(activity));
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            headerView = inflater.inflate(options.headerLayout, decor, false);
            headerView.setVisibility(View.GONE);
            decor.addView(headerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
            headerTransformer.onViewCreated(activity, headerView);
        }
        return headerView;
    }

    public void addRefreshableView(View view, OnRefreshListener listener) {
        addRefreshableView(view, null, listener);
    }

    /**
     * A view outside a PullToRefreshLayout gets a touch listener that feeds its touches here; a
     * PullToRefreshLayout feeds them itself.
     */
    public void addRefreshableView(View view, ViewDelegate delegate, OnRefreshListener listener) {
        addRefreshableView(view, delegate, listener, true);
    }

    void addRefreshableView(View view, ViewDelegate delegate, OnRefreshListener listener, boolean listenTouches) {
        refreshableViews.put(view, new Refreshable(delegate != null ? delegate : new DefaultViewDelegate(), listener));
        if (listenTouches) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean intercepted = onInterceptTouchEvent(v, event);
                    return (intercepted || pulling) && onTouchEvent(v, event);
                }
            });
        }
    }

    public void removeRefreshableView(View view) {
        refreshableViews.remove(view);
    }

    /** Returns true once a downward drag from the view's top has become a pull. */
    public boolean onInterceptTouchEvent(View view, MotionEvent event) {
        Refreshable r = refreshableViews.get(view);
        if (!enabled || refreshing || r == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                ready = r.delegate.isReadyForPull(view, event.getX(), event.getY());
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - startY;
                float dx = event.getX() - startX;
                if (ready && !pulling && dy > touchSlop && dy > Math.abs(dx)) {
                    pulling = true;
                    pulled = 0;
                    headerTransformer.onReset();
                    showHeader();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!pulling) {
                    ready = false;
                }
                break;
        }
        return pulling;
    }

    public boolean onTouchEvent(View view, MotionEvent event) {
        Refreshable r = refreshableViews.get(view);
        if (r == null || !pulling) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float distance = Math.max(1f, view.getHeight() * options.refreshScrollDistance);
                pulled = Math.max(0f, (event.getY() - startY - touchSlop) / distance);
                headerTransformer.onPulled(Math.min(1f, pulled));
                if (pulled >= 1f) {
                    headerTransformer.onReleaseToRefresh();
                }
                return true;
            case MotionEvent.ACTION_UP:
                pulling = false;
                ready = false;
                if (pulled >= 1f) {
                    setRefreshingInt(view, true, r.listener);
                } else {
                    hideHeader();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                ready = false;
                hideHeader();
                return true;
        }
        return true;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Shows or hides the refreshing header; no listener is called for a refresh set here. */
    public void setRefreshing(boolean refreshing) {
        setRefreshingInt(null, refreshing, null);
    }

    public void setRefreshComplete() {
        setRefreshingInt(null, false, null);
    }

    private void setRefreshingInt(View view, boolean refreshing, OnRefreshListener listener) {
        if (this.refreshing == refreshing) {
            return;
        }
        this.refreshing = refreshing;
        if (refreshing) {
            showHeader();
            headerTransformer.onRefreshStarted();
            if (listener != null) {
                listener.onRefreshStarted(view);
            }
        } else {
            hideHeader();
        }
    }

    private void showHeader() {
        View header = getHeaderView();
        if (!headerTransformer.showHeaderView()) {
            header.setVisibility(View.VISIBLE);
        }
    }

    private void hideHeader() {
        View header = getHeaderView();
        if (!headerTransformer.hideHeaderView() && header.getVisibility() != View.GONE) {
            header.setVisibility(View.GONE);
            headerTransformer.onReset();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** A disabled attacher ignores pulls; a refresh under way is left as it is. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled && pulling) {
            pulling = false;
            hideHeader();
        }
    }
}
