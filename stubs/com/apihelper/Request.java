/*
 * Stand-in for the com.apihelper HTTP helper library (not served by any registry): only the members
 * the app calls, written from its callers.
 */
package com.apihelper;

import com.ik.flightherolib.utils.UserPreferences;

import java.io.IOException;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;

/**
 * One HTTP call: method, URL, headers and body, how to read its answer, and who hears the result.
 * Sent by ApiHelper (or a BehaviorMediator) either in the background with the listeners called on
 * the main thread, or on the calling thread with the result returned.
 */
public abstract class Request<T> {

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onError(Error error);
    }

    private final String method;
    private final String url;
    private final Map<String, String> headers;
    private final RequestBody body;
    private final Listener<T> listener;
    private final ErrorListener errorListener;
    private final Object tag;

    public Request(String method, String url, Map<String, String> headers, RequestBody body,
                   Listener<T> listener, ErrorListener errorListener) {
        this(method, url, headers, body, listener, errorListener, null);
    }

    public Request(String method, String url, Map<String, String> headers, RequestBody body,
                   Listener<T> listener, ErrorListener errorListener, Object tag) {
        this.method = method == null ? "GET" : method.toUpperCase();
        this.url = url;
        this.headers = headers;
        this.body = body;
        this.listener = listener;
        this.errorListener = errorListener;
        this.tag = tag;
    }

    /** Reads a successful (2xx) answer. */
    public abstract T parseNetworkResponse(Response response) throws IOException;

    /** Reads a failed answer: its status and body text. */
    public Error parseNetworkError(Response response) throws IOException {
        String text = response.body() != null ? response.body().string() : null;
        return new Error(response.code(), text != null && !text.isEmpty() ? text : response.message());
    }

    /** The okhttp request; the URL goes through UserPreferences.route(). */
    public okhttp3.Request toOkHttpRequest() {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(UserPreferences.route(url));
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getValue() != null) {
                    builder.header(header.getKey(), header.getValue());
                }
            }
        }
        RequestBody requestBody = body;
        if (requestBody == null && HttpMethod.requiresRequestBody(method)) {
            requestBody = RequestBody.create(null, new byte[0]);
        }
        builder.method(method, HttpMethod.permitsRequestBody(method) ? requestBody : null);
        if (tag != null) {
            builder.tag(tag);
        }
        return builder.build();
    }

    public void deliverResponse(T response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    public void deliverError(Error error) {
        if (errorListener != null) {
            errorListener.onError(error);
        }
    }

    /** Sends this request in the background. */
    public Request<T> request() {
        return ApiHelper.request(this);
    }

    /** Sends this request on the calling thread; null when it failed. */
    public T requestExecute() {
        return ApiHelper.requestExecute(this);
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public RequestBody getBody() {
        return body;
    }

    public Listener<T> getListener() {
        return listener;
    }

    public ErrorListener getErrorListener() {
        return errorListener;
    }

    public Object getTag() {
        return tag;
    }
}
