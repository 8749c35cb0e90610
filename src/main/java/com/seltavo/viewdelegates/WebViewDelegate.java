/*
 * Applies the same scrollY-at-or-above-zero test to web views and exposes WebView.class as
 * SUPPORTED_VIEW_CLASS.
 */
package com.seltavo.viewdelegates;

import android.view.View;
import android.webkit.WebView;

import com.seltavo.PullToRefreshAttacher;

public class WebViewDelegate extends PullToRefreshAttacher.ViewDelegate {

	public static final Class SUPPORTED_VIEW_CLASS = WebView.class;

	@Override
	public boolean isReadyForPull(final View view, final float x, final float y) {
		return view.getScrollY() <= 0;
	}
}
