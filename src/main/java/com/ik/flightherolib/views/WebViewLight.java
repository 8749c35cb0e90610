/*
 * A WebView built on the application context whose links open in another app. Every constructor
 * installs a WebViewLightClient, and setWebViewLightClient falls back to a new default client when
 * given null.
 */
package com.ik.flightherolib.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewLight extends WebView{
	public WebViewLight(Context context, AttributeSet a) {
		super(context.getApplicationContext(), a);
		init();
	}

	public WebViewLight(Context context) {
		super(context.getApplicationContext());
		init();
	}

	public WebViewLight(Context context, AttributeSet a, int defStyle) {
		super(context.getApplicationContext(), a, defStyle);
		init();
	}
	
	public String htmlString = "";
	
	public void init(){
		setWebViewClient(new WebViewLightClient());
	}
		
	public void setWebViewLightClient(WebViewLightClient webViewLightClient){
		if(webViewLightClient == null){
			setWebViewClient(new WebViewLightClient());
		}else{
			setWebViewClient(webViewLightClient);
		}
	}
	

	public class WebViewLightClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				// The context here is the application context, not an activity, so
				// FLAG_ACTIVITY_NEW_TASK is required; a RuntimeException, such as no app that can
				// handle the link, is only logged.
				getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			} catch (RuntimeException e) {
				Log.w("WebViewLight", e.toString(), e);
			}
			// Returning true stops the WebView from loading the URL itself, even when no app
			// opened it.
			return true;
		}		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP){			
			performClick();
		}
		return super.onTouchEvent(event);
	}

}
