/*
 * Runs one JSON POST as an AsyncTask and turns the reply into an AdResponse. doInBackground asks
 * the first BodyProvider for the body and sends it; on HTTP 200 it parses the reply body and wraps
 * it with the response headers. onPostExecute then passes the result, or null, to the
 * ResultCallback2 on the main thread. Every failure path, from a bad URL to a non-200 status or an
 * exception, yields null instead of throwing, so the callback alone sees the outcome.
 */
package app.adapter;

import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpRequestTask extends AsyncTask<HttpRequestTask.BodyProvider, Void, AdResponse> {
    public final String url;
    public final ResultCallback2 callback;

    public HttpRequestTask(@Nullable String url, @NonNull ResultCallback2 callback) {
        this.url = url;
        this.callback = callback;
    }

    /**
     * Only params[0] is used; the body is built here on the background thread and encoded as
     * UTF-8.
     */
    public AdResponse sendRequest(BodyProvider... params) {
        HttpURLConnection connection = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            BodyProvider bodyProvider = params[0];
            JSONArray body = bodyProvider.getBody();
            byte[] data = body.toString().getBytes("UTF-8");
            URL url = new URL(this.url);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestMethod("POST");
            // Connecting and reading each wait at most 5000 ms; a timeout lands in the catch
            // block, and the result is null.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setDoOutput(true);
            bufferedOutputStream = new BufferedOutputStream(connection.getOutputStream());
            bufferedOutputStream.write(data);
            bufferedOutputStream.flush();

            // Any other status falls through to the final null without reading the reply body.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                JSONObject json = readJson(connection.getInputStream());
                // If the reply body is not valid JSON, readJson gives null and the AdResponse is
                // built with no body, so isValid reports it invalid.
                return new AdResponse(connection.getHeaderFields(), json);
            }
        } catch (Throwable e) {
            Log.e("AppodealX", "", e);
        } finally {
            try {
                if (connection != null) {
                    connection.disconnect();
                }
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.flush();
                    bufferedOutputStream.close();
                }
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    public final JSONObject readJson(InputStream inputStream) {
        BufferedReader reader = null;
        try {
            // available() only sets the builder's starting capacity; the loop still reads to the
            // end of the stream.
            int size = inputStream.available();
            StringBuilder sb = new StringBuilder(size);
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;

            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append('\n');
            }

            // Drops the newline added after the last line; e.g. the lines "{" and "}" give "{\n}".
            if (sb.length() > 0) {
                sb.setLength(sb.length() - 1);
            }

            // Empty text or text that is not a JSON object throws here; the error is logged and
            // null is returned.
            return new JSONObject(sb.toString());
        } catch (Throwable e) {
            Log.e("AppodealX-Request", "", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable e) {
                    Log.e("AppodealX-Request", "", e);
                }
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(AdResponse adResponse) {
        super.onPostExecute(adResponse);
        callback.onResult(adResponse);
    }

    @Override
    public AdResponse doInBackground(HttpRequestTask.BodyProvider... params) {
        return sendRequest(params);
    }

    public interface BodyProvider {
        @NonNull JSONArray getBody();
    }

    public interface ResultCallback2 {
        void onResult(@Nullable AdResponse adResponse);
    }
}
