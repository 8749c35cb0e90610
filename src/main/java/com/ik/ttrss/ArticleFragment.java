/*
 * Shows one article. initialize must supply the article before the view is created; with m_article
 * null, onCreateView returns the bare layout. The title is filled from the article's title parsed
 * as HTML, and the article's link is loaded into a WebView that keeps http and https navigation in
 * place. The date and author rows are then set from the article's fields. onRefreshStarted and
 * onRefreshCompleted bracket page loads and are empty here, so a subclass can override them.
 */
package com.ik.ttrss;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ik.ttrss.types.Article;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ArticleFragment extends Fragment {

  public Article m_article;

	public void initialize(Article article) {
		m_article = article;
	}
	
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		
		onRefreshStarted();
		
		boolean useTitleWebView = false;
		Log.e("useTitleWebView ", useTitleWebView + "");
		
		
		View v = inflater.inflate(R.layout.article_fragment, container, false);

		if (m_article != null) {
			TextView title = (TextView) v.findViewById(R.id.title);
			if (title != null) {
				// A title over 200 characters is cut to its first 200 with "..." added, so a
				// 250-character title loses 50. The cut is on the raw text before HTML parsing.
				title.setText(Html.fromHtml(m_article.title.length() > 200 ? m_article.title.substring(0, 200) + "..." : m_article.title));
			}
			WebView contentWebView = (WebView) v.findViewById(R.id.content);

			if (contentWebView != null) {
				contentWebView.getSettings().setLoadWithOverviewMode( true );
				contentWebView.getSettings().setJavaScriptEnabled(true);
				contentWebView.getSettings().setBuiltInZoomControls(true);
				contentWebView.getSettings().setAllowFileAccess(false);
				contentWebView.getSettings().setAllowContentAccess(false);
				contentWebView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						onRefreshCompleted();
					}

					// Returns true for every URL, so the WebView never navigates on its own. http
					// and https links are reloaded here after a refresh start, and any other
					// scheme is dropped.
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// Keep web navigation inside this WebView
						if (isWebUrl(url)) {
							onRefreshStarted();
							view.loadUrl(url);
						}
						Log.e("shouldOverrideUrlLoadin", url);
						return true;
					}
				});
				Log.e("m_article.link", m_article.link);
				// A null link or one without an http or https scheme is not loaded, but the
				// WebView is still made visible.
				if (isWebUrl(m_article.link)) {
					contentWebView.loadUrl(m_article.link);
				}
				contentWebView.setVisibility(View.VISIBLE);
			}

			TextView date = (TextView) v.findViewById(R.id.date);
			if (date != null) {
				// updated is in seconds. The long literal makes the multiply long, so 1,700
				// seconds becomes 1,700,000 ms without int overflow.
				Date d = new Date(m_article.updated * 1000L);
				// Uses the device's default locale and time zone.
				SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, HH:mm");
				date.setText(sdf.format(d));

			}

			TextView author = (TextView) v.findViewById(R.id.author);
			if (author != null) {
				// The author view is only hidden here and gets no text; when an author exists it
				// keeps whatever the layout sets.
				if (m_article.author == null || m_article.author.length() <= 0) {
					author.setVisibility(View.GONE);
				}
			}
		}
		return v;
	}
	
	private static boolean isWebUrl(String url) {
		if (url == null) {
			return false;
		}
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	/**
	 * The gesture hooks return false for every event, leaving it unhandled.
	 */
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	public boolean onDoubleTap(MotionEvent e) {
		return false;
	}


	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}
	public void onRefreshStarted() {
	};

	public void onRefreshCompleted() {
	};

}
