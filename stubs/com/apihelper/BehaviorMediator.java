/*
 * Stand-in for the com.apihelper HTTP helper library (not served by any registry): only the members
 * the app calls, written from its callers.
 */
package com.apihelper;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;

/**
 * What the requests to one server share: its scheme and domain (url() turns a path into a full
 * URL), its headers, and the session whose access token goes into the Authorization header.
 */
public class BehaviorMediator {
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private String scheme = "http://";
    private String domain = "";
    private Session session;
    private final Map<String, String> headers = new HashMap<>();

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getDomain() {
        return domain;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public String getScheme() {
        return scheme;
    }

    /** A path becomes scheme + domain + path; a full URL stays as it is. */
    public String url(String path) {
        if (path != null && path.contains("://")) {
            return path;
        }
        String base = domain.contains("://") ? domain : scheme + domain;
        if (TextUtils.isEmpty(path)) {
            return base;
        }
        return base.endsWith("/") || path.startsWith("/") ? base + path : base + "/" + path;
    }

    public synchronized void setSession(Session session) {
        this.session = session;
    }

    public synchronized Session getSession() {
        return session;
    }

    public synchronized void setHeader(String name, String value) {
        if (value == null) {
            headers.remove(name);
        } else {
            headers.put(name, value);
        }
    }

    /** A copy of the headers, with "Authorization: Token <access token>" while a session is set. */
    public synchronized Map<String, String> getHeaders() {
        Map<String, String> copy = new HashMap<>(headers);
        if (session != null && !TextUtils.isEmpty(session.getAccessToken())) {
            copy.put("Authorization", "Token " + session.getAccessToken());
        }
        return copy;
    }

    public <T> Request<T> request(Request<T> request) {
        return ApiHelper.request(request);
    }

    public <T> T requestExecute(Request<T> request) {
        return ApiHelper.requestExecute(request);
    }
}
