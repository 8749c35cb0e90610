// Stand-in for the IAB MRAID banner view: a FrameLayout with a WebView that renders the creative HTML.
// load() renders it (when preload is set it stays hidden until show()) and reports mraidViewLoaded, or
// mraidViewNoFill for empty content; links the creative opens go to the native-feature listener.
package com.explorestack.iab.mraid;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class MRAIDView extends FrameLayout {
    private final String content;
    private final int adWidth;
    private final int adHeight;
    private MRAIDViewListener listener;
    private MRAIDNativeFeatureListener nativeFeatureListener;
    private boolean preload;
    private WebView webView;

    private MRAIDView(Activity activity, String content, int width, int height) {
        super(activity);
        this.content = content;
        this.adWidth = width;
        this.adHeight = height;
    }

    public void load() {
        if (TextUtils.isEmpty(content)) {
            if (listener != null) {
                listener.mraidViewNoFill(this);
            }
            return;
        }
        // Unlike a real MRAID view, no MRAID bridge is injected and JavaScript stays off (the
        // WebView default), so scripted creatives don't run and mraidViewExpand and mraidViewClose
        // are never called.
        webView = new WebView(getContext());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (nativeFeatureListener != null) {
                    nativeFeatureListener.mraidNativeFeatureOpenBrowser(url);
                }
                return true;
            }
        });
        webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setVisibility(preload ? View.INVISIBLE : View.VISIBLE);
        if (listener != null) {
            listener.mraidViewLoaded(this);
        }
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void destroy() {
        if (webView != null) {
            removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    public int getAdWidth() {
        return adWidth;
    }

    public int getAdHeight() {
        return adHeight;
    }

    public static class builder {
        private final MRAIDView view;

        public builder(Activity activity, String content, int width, int height) {
            view = new MRAIDView(activity, content, width, height);
        }

        public builder setListener(MRAIDViewListener listener) {
            view.listener = listener;
            return this;
        }

        public builder setNativeFeatureListener(MRAIDNativeFeatureListener listener) {
            view.nativeFeatureListener = listener;
            return this;
        }

        public builder setPreload(boolean preload) {
            view.preload = preload;
            return this;
        }

        public MRAIDView build() {
            return view;
        }
    }
}
