/*
 * Shared HTTP helpers that the webdata subclasses call statically. The request overloads funnel
 * into one six-argument method. That method checks connectivity, builds an Apache HttpClient
 * (optionally with timeouts), sends a GET or a form POST through UserPreferences.route, and
 * returns the body as a string, or "" on any failure. getData runs a GET on an AsyncTask and feeds
 * the result to an OnResponseListener. parse turns a body into a Jackson tree and posts Toast
 * notices on the main thread. Failures in request and parse decrement the shared countReviewDialog
 * counter.
 */
package com.ik.flightherolib.webdata;

import com.ik.flightherolib.utils.UserPreferences;
import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.utils.FlightHeroUtils;
import com.ik.flightherolib.utils.L;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Base abstract class for web data requests
 * 
 */
@SuppressLint("SimpleDateFormat")
public abstract class WebData {
	/**
	 * The connection timeout is 10 s and the socket timeout 45 s. They are applied only when
	 * useTimeout is true, and because they are non-final statics, a change affects every later
	 * request.
	 */
	public static int TIMEOUT_CONNECTION = 10000;
	public static int TIMEOUT_SOCKET = 45000;
	/**
	 * Decremented in request on non-200 or unread replies and on most exceptions, and in parse on
	 * parse errors. Nothing in this class increments it.
	 */
	public static int countReviewDialog = 0;

	/**
	 * Each constant's value is the token that request looks for in header values to decide whether
	 * the body must be gunzipped.
	 */
	public enum CompressType {
		NONE("none"), GZIP("gzip");

		public final String value;

		CompressType(String value) {
			this.value = value;
		}

		public static String getValue(CompressType term) {
			return term.value;
		}
	}

	/**
	 * parseResult receives the body on the background thread. onComplete is then called on the
	 * main thread.
	 */
	public static interface OnResponseListener {
		public void parseResult(String json);
		public void onComplete();
	}

	public enum HttpMethods {
		GET, POST
	}

	/**
	 * Starts the GET immediately and returns the running task, so the caller can track or cancel
	 * it.
	 */
	public static AsyncTask<Void, Void, Void> getData(final String url, final OnResponseListener listener) {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			public Void doInBackground(Void... params) {
				// Runs off the main thread. The listener gets "" when offline or when the request
				// failed.
				listener.parseResult(request(url, HttpMethods.GET, true));
				return null;
			}

			@Override
			public void onPostExecute(Void result) {
				// Runs on the main thread, and only after parseResult has returned.
				listener.onComplete();
				super.onPostExecute(result);
			}
		};
		return task.execute();
	}

	/**
	 * @return true when network available and false in other cases
	 */
	public static boolean isNetworkAvailable() {
		// Returns false before touching the system service when there is no application instance
		// or the app is in its airplane mode.
		if (FlightHero.getInstance() == null || FlightHero.getInstance().getAppMode() == FlightHero.MODE_AIRPLANE) {
			return false;
		}
		ConnectivityManager connectivityManager = (ConnectivityManager) FlightHero.getInstance().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		}
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// A network that is only connecting, or connected but not available, counts as
		// unavailable.
		if ((networkInfo != null) && (networkInfo.isConnectedOrConnecting())) {
			if (!networkInfo.isConnected()) {
				return false;
			}
			if (!networkInfo.isAvailable()) {
				return false;
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @return parsed JsonNode, or an empty object node when the response is not JSON
	 */
	public static JsonNode parse(String response) {
	    // The offline check only posts a notice; parsing still goes ahead on the given text.
	    ObjectMapper objectMapper = new ObjectMapper();

	    try {
	        if (!isNetworkAvailable()) {
	            // Posting to the main looper lets the Toast show even when parse is called from a
	            // worker thread.
	            Handler mainHandler = new Handler(Looper.getMainLooper());
	            Runnable myRunnable = new Runnable() {
	                @Override
	                public void run() {
	                	Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_LONG).show();
	                }
	            };
	            mainHandler.post(myRunnable);
	        }

	        // Only text starting with "[" or "{" reaches Jackson. For example, "" or "404:Not
	        // Found" returns an empty object node without the server notice.
	        if (!TextUtils.isEmpty(response) && (response.startsWith("[") || response.startsWith("{"))) {
	            return objectMapper.readTree(response);
	        } else {
	            return objectMapper.createObjectNode();
	        }
	    } catch (Exception e) {
	        Handler mainHandler = new Handler(Looper.getMainLooper());
	        Runnable myRunnable = new Runnable() {
	            @Override
	            public void run() {
	                Toast.makeText(FlightHero.getInstance(), R.string.server_off, Toast.LENGTH_LONG).show();
	            }
	        };
	        mainHandler.post(myRunnable);

	        // A malformed JSON body counts as a failure here as well as in request.
	        WebData.countReviewDialog--;
	        final JsonNode nullNode = objectMapper.createObjectNode();
	        Log.e("JsonNode", "Error parse = " + e.getMessage());
	        return nullNode;
	    }
	}

	/**
	 * Lines are concatenated without separators using the platform default charset. The stream is
	 * not closed by this method.
	 */
	public static String readStream(InputStream inputStream) throws IOException {

		StringBuilder everything = new StringBuilder();
		String line;
		BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
		while ((line = in.readLine()) != null) {
			everything.append(line);
		}

		return everything.toString();
	}

	/**
	 * Plain GET with no timeouts, no headers, and the body read.
	 */
	public static String requestGet(final String url) {
		return request(url, HttpMethods.GET, true);
	}

	public static String requestGet(final String url, final boolean readBody) {
		return request(url, HttpMethods.GET, readBody);
	}

	/**
	 * GET through the timeout-configured client, with no form parameters.
	 */
	public static String requestGetWithTimeout(final String url) {
		return request(url, HttpMethods.GET, null, true, true);
	}

	/**
	 * Form POST of params through the timeout-configured client.
	 */
	public static String requestPostWithTimeout(final String url, final List<NameValuePair> params) {
		return request(url, HttpMethods.POST, params, true, true);
	}

	public static String request(final String url, final HttpMethods method, final boolean readBody) {
		return request(url, method, null, readBody, false);
	}

	/**
	 * Headers are always null on this path, so only the six-argument overload can send custom
	 * headers.
	 */
	public static String request(
            final String url, final HttpMethods method, final List<NameValuePair> params, final boolean readBody, final boolean useTimeout) {
	    return request(url, method, null, params, readBody, useTimeout);
	}

	/**
	 * Reads the entity fully. GZIP decodes the raw bytes via FlightHeroUtils.decompressGZIP, and
	 * any other type decodes the entity as text.
	 */
	public static String responseToString(CompressType compress, HttpEntity entity) throws ParseException, IOException {
		String responseText;
		switch (compress) {
		case GZIP:
			responseText = FlightHeroUtils.decompressGZIP(EntityUtils.toByteArray(entity));
			break;
		default:
			responseText = EntityUtils.toString(entity);
			break;
		}
		return responseText;
	}

	public static String request(
            final String url,
            final HttpMethods method,
            final Map<String, String> headers,
            final List<NameValuePair> params,
            final boolean readBody,
            final boolean useTimeout) {
	    // Offline requests return "" at once with no network activity and no counter change.
	    if (isNetworkAvailable()) {
	        String response = "";
	        HttpClient hc = null;
	        try {
	            L.logRequest(url);

	            Log.e("REQUEST", "request url " + url);

	            // Without useTimeout, the client keeps the library's default timeouts.
	            if (useTimeout) {
	                BasicHttpParams param = new BasicHttpParams();
	                HttpConnectionParams.setConnectionTimeout(param, TIMEOUT_CONNECTION);
	                HttpConnectionParams.setSoTimeout(param, TIMEOUT_SOCKET);
	                hc = new DefaultHttpClient(param);
	            } else {
	                hc = new DefaultHttpClient();
	            }

	            HttpResponse execute;
	            CompressType compress = CompressType.NONE;
	            // Methods are compared by name, and anything other than GET is sent as POST.
	            if (method.name().equals(HttpMethods.GET.name())) {
	                // After routing, only spaces are escaped, so "a b" becomes "a%20b"; other
	                // unsafe characters are left untouched.
	                HttpGet get = new HttpGet(UserPreferences.route(url).replace(" ", "%20"));
	                if (headers != null && (!headers.isEmpty())) {
	                    for (Map.Entry<String, String> header : headers.entrySet()) {
	                        get.addHeader(header.getKey(), header.getValue());
	                        // Any header value containing "gzip", such as "gzip, deflate",
	                        // switches to manual decompression, whatever the header's name.
	                        if (header.getValue().contains(CompressType.getValue(CompressType.GZIP))) {
	                            compress = CompressType.GZIP;
	                        }
	                    }
	                }
	                execute = hc.execute(get);
	                L.log("hc.execute", "get");
	            } else {
	                HttpPost post = new HttpPost(UserPreferences.route(url).replace(" ", "%20"));
	                if (headers != null && (!headers.isEmpty())) {
	                    for (Map.Entry<String, String> header : headers.entrySet()) {
	                        post.addHeader(header.getKey(), header.getValue());
	                        if (header.getValue().contains(CompressType.getValue(CompressType.GZIP))) {
	                            compress = CompressType.GZIP;
	                        }
	                    }
	                }

	                // Form parameters are attached only to POST; a GET ignores params.
	                if (params != null)
	                    post.setEntity(new UrlEncodedFormEntity(params));

	                execute = hc.execute(post);
	            }

	            // The body is read only for status 200 when readBody is true. A 200 with readBody
	            // false also decrements the counter.
	            if (execute.getStatusLine().getStatusCode() == 200 && readBody) {
	                try {
	                    response = responseToString(compress, execute.getEntity());
	                } catch (OutOfMemoryError err) {
	                    Log.e(WebData.class.getName(), err.getMessage(), err);
	                }

	                L.logResponce(response);
	            } else {
	                WebData.countReviewDialog--;
	            }
	        } catch (UnknownHostException e) {
	            e.printStackTrace();
	        } catch (Exception e) {
	            WebData.countReviewDialog--;
	            e.printStackTrace();
	        } finally {
	            if (hc != null) {
	                hc.getConnectionManager().shutdown();
	            }
	        }
	        // Callers cannot tell a failure from an empty 200 body, since both return "".
	        return response;

	    } else {
	        return "";
	    }
	}

}
