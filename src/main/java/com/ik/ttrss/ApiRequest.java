/*
 * Runs the HTTP exchange in doInBackground, off the main thread, and leaves the outcome in the
 * public fields m_lastError, m_lastErrorMessage and m_responseCode, which subclasses read in their
 * onPostExecute overrides. A null result means failure, and m_lastError holds the kind of failure.
 * Only the first parameter map is sent. A NOT_LOGGED_IN reply also clears the shared
 * ApiUtils.sessionId, so it affects every later request.
 */
package com.ik.ttrss;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ik.flightherolib.utils.UserPreferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * One call of the tt-rss JSON API: the parameters are posted as a JSON object to
 * ApiUtils.rss_url + "/api/". onPostExecute receives the reply's "content" when its status is 0,
 * otherwise null with m_lastError telling why.
 */
public class ApiRequest extends AsyncTask<HashMap<String, String>, Integer, JsonElement> {

	public enum ApiError {
		NO_ERROR, HTTP_ERROR, IO_ERROR, PARSE_ERROR, NOT_LOGGED_IN, LOGIN_FAILED, API_DISABLED,
		API_UNKNOWN_METHOD, API_INCORRECT_USAGE, API_UNKNOWN
	}

	public static final String TAG = ApiRequest.class.getSimpleName();

	public Context m_context;
	public ApiError m_lastError = ApiError.NO_ERROR;
	public String m_lastErrorMessage;
	public int m_responseCode;

	public ApiRequest(Context context) {
		m_context = context;
	}

	@Override
	protected JsonElement doInBackground(HashMap<String, String>... params) {
		HttpURLConnection connection = null;
		try {
			URL url = new URL(UserPreferences.route(ApiUtils.rss_url + "/api/"));
			connection = (HttpURLConnection) url.openConnection();
			// A connect over 15 seconds or a read that stalls for 30 seconds throws a timeout,
			// which is an IOException and ends as IO_ERROR.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			// Copied into a plain map: callers pass anonymous HashMap subclasses, which Gson would
			// write as null.
			byte[] body = new Gson().toJson(new HashMap<String, String>(params[0])).getBytes(StandardCharsets.UTF_8);
			// The body must be fully written and the stream closed before getResponseCode, which
			// completes the request and waits for the reply.
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();

			m_responseCode = connection.getResponseCode();
			// Any status other than 200, including other 2xx codes, becomes HTTP_ERROR without the
			// body being read.
			if (m_responseCode != HttpURLConnection.HTTP_OK) {
				m_lastError = ApiError.HTTP_ERROR;
				m_lastErrorMessage = "HTTP " + m_responseCode;
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, read);
			}
			in.close();

			// A reply that is not a JSON object, or that lacks status, throws a RuntimeException
			// from Gson or a null dereference, which the catch below reports as PARSE_ERROR.
			JsonObject reply = JsonParser.parseString(bytes.toString("UTF-8")).getAsJsonObject();
			JsonElement content = reply.get("content");
			if (reply.get("status").getAsInt() == 0) {
				m_lastError = ApiError.NO_ERROR;
				return content;
			}
			// When content has no error field, none of the cases below matches and the result is
			// API_UNKNOWN.
			String error = content != null && content.isJsonObject() && content.getAsJsonObject().has("error")
					? content.getAsJsonObject().get("error").getAsString() : "";
			m_lastErrorMessage = error;
			if ("NOT_LOGGED_IN".equals(error)) {
				// The stored session has expired; the next call logs in again.
				ApiUtils.sessionId = null;
				m_lastError = ApiError.NOT_LOGGED_IN;
			} else if ("LOGIN_ERROR".equals(error)) {
				m_lastError = ApiError.LOGIN_FAILED;
			} else if ("API_DISABLED".equals(error)) {
				m_lastError = ApiError.API_DISABLED;
			} else if ("UNKNOWN_METHOD".equals(error)) {
				m_lastError = ApiError.API_UNKNOWN_METHOD;
			} else if ("INCORRECT_USAGE".equals(error)) {
				m_lastError = ApiError.API_INCORRECT_USAGE;
			} else {
				m_lastError = ApiError.API_UNKNOWN;
			}
			return null;
		} catch (IOException e) {
			Log.w(TAG, "request failed", e);
			m_lastError = ApiError.IO_ERROR;
			m_lastErrorMessage = e.getMessage();
		} catch (RuntimeException e) {
			Log.w(TAG, "reply not understood", e);
			m_lastError = ApiError.PARSE_ERROR;
			m_lastErrorMessage = e.getMessage();
		} finally {
			// Runs on every path, including the early returns, so the connection is always
			// released.
			if (connection != null) {
				connection.disconnect();
			}
		}
		return null;
	}

	/**
	 * Empty here; subclasses override it to use the result, and HeadlinesFragment's anonymous
	 * request calls super first.
	 */
	@Override
	public void onPostExecute(JsonElement result) {
	}
}
