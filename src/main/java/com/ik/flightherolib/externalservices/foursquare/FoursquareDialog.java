/*
 * Runs the Foursquare OAuth sign-in inside the AuthDialog WebView. onCreate loads the authorize
 * page and intercepts every navigation. When the redirect to CALLBACK_URL arrives, its code goes
 * to TokenTask, which exchanges it for an access token off the main thread. TokenTask then stores
 * the token in FoursquareSession and calls onConnect, or reports an undefined FoursquareException.
 * With no network, nothing is loaded and a no-network error is reported instead.
 */
package com.ik.flightherolib.externalservices.foursquare;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ik.flightherolib.VersionDependency;
import com.ik.flightherolib.externalservices.AuthDialog;
import com.ik.flightherolib.utils.L;
import com.ik.flightherolib.webdata.WebData;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class FoursquareDialog extends AuthDialog {
	public static final String TAG = FoursquareDialog.class.getSimpleName();
	public static final String MARKET_URL = "market://";
	public static final String AUTH_URL_1 = "https://foursquare.com/oauth2/authenticate?response_type=code";
	public static final String CALLBACK_URL = "flighthero://callback";
	public final String CLIENT_ID = "YOUR_FOURSQUARE_CLIENT_ID";
	public final String CLIENT_SECRET = "YOUR_FOURSQUARE_CLIENT_SECRET";
    /**
     * The authorize request asks for a code response and uses the same redirect URI that TokenTask
     * sends during the exchange.
     */
    public final String AUTH_URL = AUTH_URL_1 + "&client_id=" + CLIENT_ID + "&redirect_uri=" + CALLBACK_URL;
	
	public FoursquareDialog(Context context, boolean cancelable,OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
		// super.onCreate must run first because it creates the mWebView and mProgress used below.
		super.onCreate(savedInstanceState);
		
	    mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				// OAuth redirect carries the authorization code after "="
	            if (url.startsWith(CALLBACK_URL)) {
					new TokenTask().execute(url.split("=")[1]);
	            } else if (url.startsWith(MARKET_URL)) {
	            	// Market links open through an external ACTION_VIEW intent unless
	            	// VersionDependency reports SAMSUNG, in which case the link is dropped.
	            	if (VersionDependency.getInstance() != VersionDependency.SAMSUNG) {
	            		Intent intent = new Intent(Intent.ACTION_VIEW);
	            		intent.setData(Uri.parse(url));
	            		getContext().startActivity(intent);
	            	}
	            } else if (url.contains("settings")) {
	            	Intent intent = new Intent(Intent.ACTION_VIEW);
	            	intent.setData(Uri.parse(url));
	            	getContext().startActivity(intent);
	            } else {
	                view.loadUrl(url);
	            }
	           // Returning true means the WebView never navigates by itself, because each URL is
	           // either loaded explicitly above or handed off.
	           return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// The spinner is hidden once any page finishes loading.
				mProgress.setVisibility(View.GONE);
			}
	    });
	    
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Offline, the auth page is not requested, and the error goes straight to the listener.
		if (!WebData.isNetworkAvailable()) {
			onError(FoursquareException.newNoNetEx());
		} else {
			L.log("AUTH_URL", AUTH_URL);
			mWebView.loadUrl(AUTH_URL);
		}
    }
	
	/**
	 * Runs the network exchange in doInBackground, then reports the result in onPostExecute on the
	 * main thread, where the dialog can be notified and dismissed.
	 */
	public class TokenTask extends AsyncTask<String, Void, String> {
		@Override
		public String doInBackground(String... params) {
			String code = params[0];

			// An empty code skips the request, and the null result makes onPostExecute report an
			// undefined error.
			if (TextUtils.isEmpty(code)) {
				return null;
			}

			// The token exchange is a GET with grant_type=authorization_code, and its redirect_uri
			// must match the one in AUTH_URL.
			String json = WebData
					.requestGet(new StringBuilder("https://foursquare.com/oauth2/access_token?")
							.append("client_id=").append(CLIENT_ID)
							.append("&client_secret=").append(CLIENT_SECRET)
							.append("&grant_type=authorization_code")
							.append("&redirect_uri=").append(CALLBACK_URL)
							.append("&code=").append(code).toString());

			L.log(TAG, "foursquare token response received");

			// A response without an access_token field, or one that is not a JSON object, yields
			// null instead of an exception.
			try {
				JSONObject jo = new JSONObject(json);
				return jo.getString("access_token");
			} catch (JSONException e) {
				return null;
			}
		}
		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);

			if (TextUtils.isEmpty(result)) {
				onError(FoursquareException.newUndefinedEx());
				return;
			}
			// Only the token is saved, so the stored username keeps whatever value it already had.
			new FoursquareSession(mContext).storeAccessToken(result);
			onConnect();
		}
	}
}
