/*
 * Wraps a WebViewLight in a window-filling dialog with JavaScript turned on; show(url) starts
 * loading the page and then displays the dialog.
 */
package com.ik.flightherolib.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;

import com.ik.flightherolib.R;
import com.ik.flightherolib.views.WebViewLight;

import java.util.Map;

public class WebViewDialog extends Dialog {

	public final WebViewLight webViewLight;

	public WebViewDialog(Context context) {
		super(context, R.style.DialogTheme);
		setContentView(R.layout.dialog_webview);
		// Called after setContentView so the window is stretched to match its parent in both
		// directions instead of keeping the dialog's default size.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		webViewLight = (WebViewLight) findViewById(R.id.web_view);
		webViewLight.getSettings().setJavaScriptEnabled(true);
		webViewLight.setBackgroundColor(0x00000000);
	}

	public WebViewLight getWebViewLight() {
		return webViewLight;
	}

	public void loadUrl(String url){
		webViewLight.loadUrl(url);
	}

	public void show(String url) {
		loadUrl(url);
		show();
	}

	public void loadUrl(java.lang.String url, Map<String, String> additionalHttpHeaders) {
		webViewLight.loadUrl(url, additionalHttpHeaders);
	}
}
