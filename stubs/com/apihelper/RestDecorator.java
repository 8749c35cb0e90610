/*
 * Stand-in for the com.apihelper HTTP helper library (not served by any registry): only the members
 * the app calls, written from its callers.
 */
package com.apihelper;

import com.apihelper.parsers.JsonParser;

import okhttp3.RequestBody;

/** Makes JSON requests to the server a BehaviorMediator describes, from a path. */
public class RestDecorator {
    private final BehaviorMediator mediator;

    public RestDecorator(BehaviorMediator mediator) {
        this.mediator = mediator;
    }

    public BehaviorMediator getMediator() {
        return mediator;
    }

    /** A GET of the path. */
    public <T> JsonRequest<T> create(String path, JsonParser<T> parser, Request.Listener<T> listener,
                                     Request.ErrorListener errorListener) {
        return create("GET", path, (RequestBody) null, parser, listener, errorListener);
    }

    /** The method with a JSON body (none when body is null). */
    public <T> JsonRequest<T> create(String method, String path, String body, JsonParser<T> parser,
                                     Request.Listener<T> listener, Request.ErrorListener errorListener) {
        return create(method, path, body == null ? null : RequestBody.create(BehaviorMediator.JSON, body),
                parser, listener, errorListener);
    }

    public <T> JsonRequest<T> create(String method, String path, RequestBody body, JsonParser<T> parser,
                                     Request.Listener<T> listener, Request.ErrorListener errorListener) {
        return new JsonRequest<>(method, mediator.url(path), mediator.getHeaders(), body, parser, listener,
                errorListener);
    }
}
