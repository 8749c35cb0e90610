/*
 * Shows a payment page in a WebView. The intent's URI is fetched in the background, and the JSON
 * response supplies a base "url" and a "params" array. The params are joined into a query string,
 * and the finished URL is loaded on the main thread.
 */
package com.ik.flightherolib.ticketbay;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.fasterxml.jackson.databind.JsonNode;
import com.ik.flightherolib.BaseFragmentActivity;
import com.ik.flightherolib.webdata.WebData;

import java.util.Iterator;

public class PaymentActivity extends BaseFragmentActivity {
    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setTheme(android.R.style.Theme_Black_NoTitleBar);
        WebView wv = new WebView(this);
        setContentView(wv);
        wv.getSettings().setBuiltInZoomControls(true);
        // JavaScript is switched on for the loaded payment page.
        wv.getSettings().setJavaScriptEnabled(true);

        final Uri uri = getIntent().getData();

        new AsyncTask<Void, Void, String>() {
            @Override
            public String doInBackground(Void... params) {
                String response = WebData.request(uri.toString(), WebData.HttpMethods.GET, true);

                JsonNode json = WebData.parse(response);
                String url = json.path("url").asText();
                JsonNode paramsJson = json.path("params");
                Iterator<JsonNode> it = paramsJson.elements();

                StringBuilder sb = new StringBuilder();
                // A base URL of /pay with params a=1 and b=2 becomes /pay?a=1&b=2. /pay?x=1
                // becomes /pay?x=1&a=1&b=2, and /pay? gets no extra separator. With no params the
                // URL is used as it is.
                if (it.hasNext()) {
                    if (!url.contains("?")) {
                        sb.append("?");
                    } else if (!url.endsWith("?")) {
                        sb.append("&");
                    }

                    while (it.hasNext()) {
                        sb.append(it.next().asText());
                        sb.append("&");
                    }
                    // Each element is followed by "&", so the substring drops the final one.
                    url = url + sb.substring(0, sb.length() - 1);
                }
                return url;
            }

            @Override
            public void onPostExecute(String url) {
                // Runs on the main thread, where the WebView is used.
                wv.loadUrl(url);
                super.onPostExecute(url);
            }
        }.execute();
    }

    @Override
    public void onPrepareToolBar(Toolbar toolbar) {
        super.onPrepareToolBar(toolbar);

        // The toolbar's navigation icon behaves like the back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
