/*
 * Base dialog for a web-based sign-in. onCreate builds a title-less window holding a progress bar
 * and a WebView, and subclasses then drive the WebView. onConnect and onError pass the outcome to
 * the AuthListener set through setAuthListener, then close the dialog.
 */
package com.ik.flightherolib.externalservices;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.ik.flightherolib.R;

public abstract class AuthDialog extends Dialog {
    public Context mContext;
	public ProgressBar mProgress;
	public AuthListener mListener;
	public WebView mWebView;
	
	public AuthDialog(Context context, boolean cancelable,OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mContext = context;
	}
	
	/**
	 * If no listener is set, nothing is reported and the dialog stays open, because dismiss only
	 * runs after a listener is notified.
	 */
	public void onConnect() {
		if(mListener!=null){
			mListener.onConnect();
			dismiss();
		}
	}
	
	public void onError(AuthException ex) {
		if(mListener!=null){
			mListener.onError(ex);
			dismiss();
		}
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate and setContentView, or Android
        // throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_auth);
        mProgress = (ProgressBar) findViewById(android.R.id.progress);
        mProgress.setIndeterminateDrawable(getContext().getResources().getDrawable(R.drawable.progress_indeterminante));
        mWebView = (WebView) findViewById(R.id.webview);
        // Overview mode together with a wide viewport lets the loaded page scale to fit the dialog
        // width.
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
    }
    
    public void setAuthListener(AuthListener listener) {
        mListener = listener;
    }
}
