// Stand-in for the Appodeal SDK's named SharedPreferences provider (prefs file "appodeal_<name>").
package com.appodeal.ads;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsProvider {
    private final SharedPreferences preferences;

    private SharedPrefsProvider(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static SharedPrefsProvider get(Context context, String name) {
        return new SharedPrefsProvider(context.getSharedPreferences("appodeal_" + name, Context.MODE_PRIVATE));
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }
}
