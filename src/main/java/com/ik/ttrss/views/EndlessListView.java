/*
 * Registers itself as its own scroll listener in every constructor and, in onScroll, calls
 * loadData once the last row is visible, unless a load is running, no more data is expected or the
 * list is empty. It sets isLoading itself before calling the listener; the owner must call
 * setLoading(false) when the load ends, or no later load is requested.
 */
package com.ik.ttrss.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that asks its listener for more rows when the last row comes into view.
 */
public class EndlessListView extends ListView implements AbsListView.OnScrollListener {

	public interface EndlessListener {
		void loadData();
	}

	public EndlessListener listener;
	public boolean isLoading;
	public boolean hasMore = true;

	public EndlessListView(Context context) {
		super(context);
		// Another call to setOnScrollListener would replace this listener and stop the automatic
		// loading.
		setOnScrollListener(this);
	}

	public EndlessListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public EndlessListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnScrollListener(this);
	}

	public void setListener(EndlessListener listener) {
		this.listener = listener;
	}

	public void setLoading(boolean loading) {
		isLoading = loading;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (getAdapter() == null || listener == null || isLoading || !hasMore || totalItemCount == 0) {
			return;
		}
		// First visible 10 with 6 visible out of 16 reaches 16, the end, and starts a load.
		if (firstVisibleItem + visibleItemCount >= totalItemCount) {
			// Set before the callback because onScroll keeps firing while the end stays in view.
			isLoading = true;
			listener.loadData();
		}
	}
}
