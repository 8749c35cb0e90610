/*
 * Stand-in for tourguide.tourguide.prefs.PreferencesManager (no registry serves the TourGuide
 * library). Remembers in shared preferences which tips were already shown.
 */
package tourguide.tourguide.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesManager {
    private static final String PREFS = "tourguide_displayed";
    private final SharedPreferences prefs;

    public PreferencesManager(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isDisplayed(String id) {
        return prefs.getBoolean(id, false);
    }

    public void setDisplayed(String id) {
        prefs.edit().putBoolean(id, true).apply();
    }

    /** Every tip counts as not shown again. */
    public void resetAll() {
        prefs.edit().clear().apply();
    }

    public void clearAll() {
        prefs.edit().clear().apply();
    }
}
