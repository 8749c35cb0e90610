/*
 * Fetches a user's timeline from the Twitter API using an app-only bearer token, and turns JSON
 * replies into objects with Gson. getTwitterStream first POSTs the Base64-encoded consumer
 * credentials to the token endpoint. It parses the reply with jsonToAuthenticated and, only if the
 * token type is "bearer", sends a second GET for the timeline with that token. Both requests go
 * through getResponseBody, which builds a fresh short-timeout client per call. A caller typically
 * passes the returned body to jsonToTwitter to get a list of Tweet objects.
 */
package com.ik.flightherolib.webdata;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ik.flightherolib.utils.L;
import com.ik.flightherolib.utils.UserPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class ParseTwitter {

    /**
     * Inside ParseTwitter the name Authenticated resolves to this nested type, not the
     * package-level class of the same name, so jsonToAuthenticated and getTwitterStream both work
     * with this one.
     */
    public class Authenticated {
        @SerializedName("token_type")
        public String token_type;
        @SerializedName("access_token")
        public String access_token;
    }

    /**
     * Sends the request and returns the whole body for a 200 reply, or "code:reason" text for any
     * other status. If an exception occurs it is printed, and whatever was read so far is
     * returned, possibly an empty string.
     */
    public static String getResponseBody(HttpRequestBase request) {
        StringBuilder sb = new StringBuilder();
        HttpClient client = null;
        BufferedReader reader = null;

        try {
            // Both the token and timeline URLs are rewritten through UserPreferences.route before
            // sending, so routing settings apply to every request made here.
            request.setURI(java.net.URI.create(UserPreferences.route(request.getURI().toString())));
            BasicHttpParams httpParameters = new BasicHttpParams();
            // Connect and read timeouts are both 1000 ms. A slow server lands in the catch below,
            // and the method returns an empty or partial body instead of throwing.
            HttpConnectionParams.setSoTimeout(httpParameters, 1000);
            HttpConnectionParams.setConnectionTimeout(httpParameters, 1000);

            client = new DefaultHttpClient(httpParameters);
            HttpResponse response = client.execute(request);

            int statusCode = response.getStatusLine().getStatusCode();
            String message = response.getStatusLine().getReasonPhrase();

            if (statusCode == 200) {
                HttpEntity entity = response.getEntity();
                InputStream inputStream = entity.getContent();

                // readLine strips line terminators, so a multi-line body is joined into one line;
                // this is harmless for JSON. The 8 is the reader's buffer size in characters.
                reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
            } else {
                // For example, a 401 reply with reason Unauthorized yields "401:Unauthorized".
                // Callers then hand this text to the JSON parsers, which cannot read it as a
                // token.
                sb.append(statusCode + ":" + message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (client != null) {
                // Each call creates its own client, so shutting down its connection manager here
                // releases that call's connections.
                client.getConnectionManager().shutdown();
            }
        }

        return sb.toString();
    }

    /**
     * Returns the raw timeline JSON for screenName, or null when no bearer token was obtained or
     * an encoding or state exception occurred.
     */
    public static String getTwitterStream(String screenName) {
        String results = null;

        String consumerKey =
                "YOUR_TWITTER_CONSUMER_KEY";
        String consumerSecret =
                "YOUR_TWITTER_CONSUMER_SECRET";

        // Encode the consumer key and secret
        try {
            // Key and secret are each URL-encoded and joined with a colon. The result is then
            // Base64-encoded with NO_WRAP so the Basic header has no line breaks. After
            // URL-encoding the text is ASCII, so the default charset used by getBytes does not
            // change the bytes.
            String urlApiKey = URLEncoder.encode(consumerKey, "UTF-8") + ":"
                    + URLEncoder.encode(consumerSecret, "UTF-8");
            String base64Encoded =
                    Base64.encodeToString(urlApiKey.getBytes(), Base64.NO_WRAP);

            HttpPost httpPost = new HttpPost("https://api.twitter.com/oauth2/token");
            httpPost.setHeader("Authorization", "Basic " + base64Encoded);
            httpPost.setHeader("Content-Type",
                    "application/x-www-form-urlencoded;charset=UTF-8");
            // Asks the token endpoint for an application-only token via the client-credentials
            // grant.
            httpPost.setEntity(new StringEntity("grant_type=client_credentials"));

            String rawAuthorization = getResponseBody(httpPost);
            // An empty reply gives null directly. Any other reply, including a "code:reason"
            // string, goes to jsonToAuthenticated, which returns null for null or unparseable
            // input.
            Authenticated auth = (rawAuthorization != null && rawAuthorization.isEmpty()) ?
                    null : jsonToAuthenticated(rawAuthorization);

            // Applications should verify that the value associated with the
            // token_type key of the returned object is bearer
            if (auth == null) {
                return null;

            } else if (auth.token_type != null && !auth.token_type.isEmpty()) {

                // Only a token_type equal to "bearer" proceeds. Any other non-empty value falls
                // into the empty branch, leaving results null.
                if (auth == null || !(auth.token_type.equals("bearer") || "bearer".equals(auth.token_type))) {

                } else {
                    // Authenticate API requests with bearer token
                    HttpGet httpGet = new HttpGet("https://api.twitter.com/1.1/statuses/user_timeline.json" +
                            "?screen_name=" + URLEncoder.encode(screenName, "UTF-8"));

                    // construct a normal HTTPS request and include an Authorization
                    // header with the value of Bearer <>
                    httpGet.setHeader("Authorization", "Bearer " + auth.access_token);
                    // The access token is sent as a Bearer header. The screen name above is
                    // URL-encoded so characters such as spaces survive in the query string.
                    httpGet.setHeader("Content-Type", "application/json");
                    // update the results with the body of the response
                    results = getResponseBody(httpGet);
                }
            } else return null;

        } catch (UnsupportedEncodingException ex) {
        } catch (IllegalStateException ex1) {
        }
        // On the success path this is whatever getResponseBody produced, which can be an empty
        // string or "code:reason" text rather than timeline JSON.
        return results;
    }

    /**
     * Null or empty input gives null without invoking Gson. A Gson failure is logged and also
     * gives null.
     */
    public static Authenticated jsonToAuthenticated(String json) {

        if (json != null && json.length() > 0) {
            try {
                Gson gson = new Gson();
                return gson.fromJson(json, Authenticated.class);
            } catch (Exception e) {
                L.logE(e);
            }
        }
        return null;
    }

    /**
     * Empty or null input returns an empty list, not null, while a parse failure is logged and
     * returns null. Callers therefore have to handle both outcomes.
     */
    public static Twitter jsonToTwitter(String json) {

        Twitter timeline = new Twitter();
        if (!TextUtils.isEmpty(json)) {
            try {
                Gson gson = new Gson();
                timeline = gson.fromJson(json, Twitter.class);
            } catch (Exception e) {
                L.logE(e);
                timeline = null;
            }
        }
        return timeline;
    }

}
