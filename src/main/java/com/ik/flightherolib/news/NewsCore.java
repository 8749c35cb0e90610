/*
 * Keeps one shared instance, created when the class loads, that holds a dialog reference until
 * destroy releases it.
 */
package com.ik.flightherolib.news;

import android.content.Context;
import android.preference.PreferenceManager;

import com.ik.flightherolib.FlightHero;

import g.j.a.a.a;

import java.util.ArrayList;

public final class NewsCore {

    public static final NewsCore instance = new NewsCore();

    public a dialog;

    public static synchronized NewsCore getInstance() {
        return instance;
    }

    public NewsCore() {
        new ArrayList<NewsItem>();
        PreferenceManager.getDefaultSharedPreferences(FlightHero.getInstance());
    }

    /**
     * Dismisses the held dialog and drops the reference; the null check makes repeated calls do
     * nothing.
     */
    public void destroy() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void showDialog(Context context) {
    }

}
