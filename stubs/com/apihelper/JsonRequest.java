/*
 * Stand-in for the com.apihelper HTTP helper library (not served by any registry): only the members
 * the app calls, written from its callers.
 */
package com.apihelper;

import com.apihelper.parsers.JsonParser;

import java.io.IOException;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.Response;

/** A request whose answer is JSON read by a JsonParser. */
public class JsonRequest<T> extends Request<T> {
    private final JsonParser<T> parser;

    public JsonRequest(String url, JsonParser<T> parser, Listener<T> listener, ErrorListener errorListener) {
        this("GET", url, null, null, parser, listener, errorListener);
    }

    public JsonRequest(String method, String url, Map<String, String> headers, RequestBody body,
                       JsonParser<T> parser, Listener<T> listener, ErrorListener errorListener) {
        this(method, url, headers, body, parser, listener, errorListener, null);
    }

    public JsonRequest(String method, String url, Map<String, String> headers, RequestBody body,
                       JsonParser<T> parser, Listener<T> listener, ErrorListener errorListener, Object tag) {
        super(method, url, headers, body, listener, errorListener, tag);
        this.parser = parser;
    }

    public JsonParser<T> getParser() {
        return parser;
    }

    @Override
    public T parseNetworkResponse(Response response) throws IOException {
        return parser.parse(response.body() != null ? response.body().bytes() : null);
    }
}
