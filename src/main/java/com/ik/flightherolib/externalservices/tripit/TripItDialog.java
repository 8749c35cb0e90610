/*
 * Runs the TripIt OAuth 1.0a sign-in inside the dialog's WebView and saves the resulting access
 * token. onCreate starts RequestTokenTask, which puts a request token into the shared consumer and
 * loads the returned authorization page. When the page redirects to the callback, AccessTokenTask
 * exchanges that request token for an access token through the same consumer and provider and
 * writes it to TripitSession. Failures at either step, or no network, go to onError with a
 * TripitException state instead of onConnect.
 */
package com.ik.flightherolib.externalservices.tripit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ik.flightherolib.externalservices.AuthDialog;
import com.ik.flightherolib.webdata.WebData;
import com.social.lib.socialsharing.twitter.extpack.oauth.signpost.OAuthConsumer;
import com.social.lib.socialsharing.twitter.extpack.oauth.signpost.OAuthProvider;
import com.social.lib.socialsharing.twitter.extpack.oauth.signpost.basic.DefaultOAuthConsumer;
import com.social.lib.socialsharing.twitter.extpack.oauth.signpost.basic.DefaultOAuthProvider;
import com.social.lib.socialsharing.twitter.extpack.oauth.signpost.exception.OAuthCommunicationException;
import com.social.lib.socialsharing.twitter.extpack.oauth.signpost.exception.OAuthExpectationFailedException;
import com.social.lib.socialsharing.twitter.extpack.oauth.signpost.exception.OAuthMessageSignerException;
import com.social.lib.socialsharing.twitter.extpack.oauth.signpost.exception.OAuthNotAuthorizedException;

@SuppressLint("SetJavaScriptEnabled")
public class TripItDialog extends AuthDialog {

	public static final String TAG = TripItDialog.class.getSimpleName();
	/**
	 * Holds the request token between the two tasks and then the access token read in
	 * onPostExecute, so both tasks must use this same instance.
	 */
	public OAuthConsumer consumer;
	public OAuthProvider provider;
	
	public TripItDialog(final Context context, final boolean cancelable,
			final DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		
		consumer = new DefaultOAuthConsumer("YOUR_TRIPIT_CONSUMER_KEY",
		        "YOUR_TRIPIT_CONSUMER_SECRET");

		 provider = new DefaultOAuthProvider(
		        "https://api.tripit.com/oauth/request_token", 
		        "https://api.tripit.com/oauth/access_token",
		        "https://m.tripit.com/oauth/authorize");
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView.setWebViewClient(new WebViewClient() {
        	
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {            	

   			 // The callback is intercepted rather than loaded; its query parameters are not read,
   			 // and the exchange relies on the consumer's stored request token.
   			 if (url.startsWith("flight-hero://callback")) {
   				 
   				 new AccessTokenTask().execute();
   				 
   	            } else {
   	                view.loadUrl(url);
   	            }

                // Returning true stops the WebView from navigating on its own; non-callback URLs
                // are loaded explicitly above.
                return true;
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
            	mProgress.setVisibility(View.GONE);
            }
        });
        
        mWebView.getSettings().setJavaScriptEnabled(true);
       
    	// Without a network the flow stops before any token request and reports NO_NET.
    	if (WebData.isNetworkAvailable()){
    		new RequestTokenTask().execute();
    	} else {
    		TripitException ex = TripitException.newNoNetEx();
    		onError(ex);	
    	}
         	
    }
    

    
    
   public class AccessTokenTask   extends AsyncTask<Void,Void,Void>{

	/**
	 * Set only when retrieveAccessToken returns without throwing, so onPostExecute can tell
	 * success from a caught exception.
	 */
	private boolean mExchanged = false;

	@Override
	public Void doInBackground(Void... arg0) {
		try {
			// Runs off the main thread and passes null as the verifier, so only the consumer's
			// request token ties this call to the authorized session.
			provider.retrieveAccessToken(consumer, null);
			mExchanged = true;
		} catch (OAuthMessageSignerException e) {
			e.printStackTrace();
		} catch (OAuthNotAuthorizedException e) {
			e.printStackTrace();
		} catch (OAuthExpectationFailedException e) {
			e.printStackTrace();
		} catch (OAuthCommunicationException e) {
			e.printStackTrace();
		}
		return null;
	}
	   
	@Override
	public void onPostExecute(Void result) {
        // A failed exchange is reported with the REQUEST_TOKEN state, and nothing is stored.
        if (!mExchanged) {
            onError(TripitException.newRequestTokenEx());
            super.onPostExecute(result);
            return;
        }
        // Store the tokens in the session
        TripitSession sessionStore = new TripitSession(mContext);
        // Stores the access token pair once the exchange has succeeded, then reports
        // the connection.
        sessionStore.storeAccessToken(consumer.getToken(), consumer.getTokenSecret()); 
        onConnect();
        
    	super.onPostExecute(result);
	}
   }
   
    public class RequestTokenTask   extends AsyncTask<Void,Void,String>{

	@Override
	public String doInBackground(Void... arg0) {
		String authUrl = null;
		try {
			// On success the consumer keeps the request token; the callback passed here is the URL
			// shouldOverrideUrlLoading waits for.
			authUrl = provider.retrieveRequestToken(consumer, "flight-hero://callback");
		} catch (OAuthMessageSignerException e) {
			e.printStackTrace();
		} catch (OAuthNotAuthorizedException e) {
			e.printStackTrace();
		} catch (OAuthExpectationFailedException e) {
			e.printStackTrace();
		} catch (OAuthCommunicationException e) {
			e.printStackTrace();
		}
		return authUrl;
	}
    	
	@Override
	public void onPostExecute(String authUrl) {
    	// A null URL means one of the caught exceptions occurred.
    	if (authUrl != null) {
    		mWebView.loadUrl(authUrl);
    	} else {
    		TripitException ex = TripitException.newRequestTokenEx(); 
    		onError(ex);
    	}
    	
		super.onPostExecute(authUrl);
	}
}
}
