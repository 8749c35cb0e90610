/*
 * Keeps a capped list of exception records in shared preferences as one string joined with ":::",
 * with a state string under "active" and a retry time under "retry". The preferences are fetched
 * once on first use and cached in a field, and the constructor reads the saved state through them.
 * storeException reads the whole list, evicts one entry once it holds maxExceptions, appends and
 * writes it back, while removeExceptions drops the given entries. isRetryReady compares the stored
 * retry time with the clock, and storeRetryTime sets it from either a date string or a count of
 * seconds.
 */
package com.appodeal.ads.utils.exceptions;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.appodeal.ads.ExceptionsState;
import com.appodeal.ads.SharedPrefsProvider;
import com.appodeal.ads.utils.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ExceptionsStore {

    @VisibleForTesting
    public final int maxExceptions = 10;
    @VisibleForTesting
    public final int recentLimit = 2;

    public SharedPreferences preferences;
    public String state;

    /**
     * The state is read once here; later changes go through setState, which updates both the field
     * and the stored value.
     */
    public ExceptionsStore(@NonNull Context context) {
        this.state = loadState(context);
        Log.log("ExceptionsStore", "loadState", state);
    }

    public boolean hasState() {
        return !getState().equals(ExceptionsState.NONE);
    }

    public boolean isStateOther() {
        return getState().equals(ExceptionsState.OTHER);
    }

    /**
     * returns true if no exceptions are stored
     */
    public boolean hasNoExceptions(@NonNull Context context) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            return TextUtils.isEmpty(preferences.getString("exceptions", ""));
        }
        return true;
    }

    /**
     * @param recent {@code true} returns all stored exceptions, {@code false} at most {@link #recentLimit} of them
     */
    public List<String> getExceptions(@NonNull Context context, boolean recent) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            String exceptions = preferences.getString("exceptions", "");
            return (TextUtils.isEmpty(exceptions)) ? new ArrayList<String>() : split(exceptions, recent ? 0 : recentLimit, ":::");
        }
        return new ArrayList<>();
    }

    /**
     * A limit of 0 means no limit and also adds the text after the last delimiter, so "a:::b:::c"
     * gives [a, b, c]. With limit 2 the same text gives [a, b] and the tail is not added. Text
     * with no delimiter comes back as a single entry. The delimiter is compiled as a regex
     * pattern.
     */
    @VisibleForTesting
    public List<String> split(String exceptions, int limit, String delimiter) {
        Matcher matcher = Pattern.compile(delimiter, Pattern.CASE_INSENSITIVE).matcher(exceptions);
        List<String> exceptionList = new ArrayList<>(limit);
        int lastEnd = 0;

        while (matcher.find() && (exceptionList.size() < limit || limit == 0)) {
            exceptionList.add(exceptions.subSequence(lastEnd, matcher.start()).toString());
            lastEnd = matcher.end();
        }

        if (limit == 0 && lastEnd > 0) {
            exceptionList.add(exceptions.subSequence(lastEnd, exceptions.length()).toString());
        }

        if (exceptions.length() > 0 && exceptionList.size() == 0) {
            exceptionList.add(exceptions);
        }

        return exceptionList;
    }

    @SuppressLint("ApplySharedPref")
    public synchronized void storeException(@NonNull Context context, String exception) {
        SharedPreferences preferences = getPreferences(context);
        String tag = "done";
        if (preferences != null && exception != null && exception.length() > 0) {
            List<String> exceptions = getExceptions(context, true);
            if (exceptions.size() >= maxExceptions) {
                // Each of these steps runs only when the list already holds 10 entries.
                dropNonFatal(exceptions, exception);
            }
            exceptions.add(exception);
            preferences.edit().putString("exceptions", join(exceptions, ":::")).commit();

        } else {
            tag = "skip";
        }

        Log.log("ExceptionsStore", "storeException", tag);
    }

    /**
     * Removes the exception list and the state, but leaves the "retry" time in place.
     */
    public void clearStoredExceptions(@NonNull Context context) {
        Log.log("ExceptionsStore", "clearStoredExceptions");
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            preferences.edit()
                    .remove("exceptions")
                    .remove("active")
                    .apply();
        }
    }

    public void setState(@NonNull Context context, String state) {
        Log.log("ExceptionsStore", "setState", state);
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            preferences.edit().putString("active", state).apply();
        }
        this.state = state;
    }

    public String getState() {
        return state;
    }

    @VisibleForTesting
    public SharedPreferences getPreferences(Context context) {
        if (preferences == null && context != null) {
            preferences = SharedPrefsProvider.get(context, "exceptions").getPreferences();
        }
        return preferences;
    }

    /**
     * The current time is the default, so a missing "retry" key counts as ready. A stored time
     * equal to now also counts as ready.
     */
    public boolean isRetryReady(@NonNull Context context) {
        SharedPreferences preferences = getPreferences(context);
        return preferences == null || preferences.getLong("retry", System.currentTimeMillis()) <= System.currentTimeMillis();
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public void storeRetryTime(@NonNull Context context, String time) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            Date date = null;
            long millis = 0;
            try {
                date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH).parse(time);
                millis = date.getTime();
            } catch (Exception ignored) {
            }

            // not a date: the value is a delay in seconds
            if (date == null) {
                millis = System.currentTimeMillis() + (Long.parseLong(time) * 1000);
            }

            if (millis != 0) {
                preferences.edit().putLong("retry", millis).apply();
            }
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public synchronized void removeExceptions(@NonNull Context context, List<String> fetchedExceptions) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null && fetchedExceptions != null && fetchedExceptions.size() > 0) {
            List<String> exceptions = getExceptions(context, true);
            if (exceptions.removeAll(fetchedExceptions)) {
                preferences.edit().putString("exceptions", join(exceptions, ":::")).apply();
            }
        }
    }

    /**
     * Removes the oldest entry whose JSON has no true "fatal" flag. If every entry is fatal, the
     * oldest is removed only when the incoming record is fatal as well. Otherwise nothing is
     * dropped before the append. A record that fails to parse ends the search silently.
     */
    private synchronized void dropNonFatal(List<String> exceptions, String exception) {
        try {
            boolean cleared = false;
            Iterator<String> iterator = exceptions.iterator();
            while (iterator.hasNext() && !cleared) {
                boolean fatal = new JSONObject(iterator.next()).optBoolean("fatal");
                if (!fatal) {
                    iterator.remove();
                    cleared = true;
                }
            }

            if (!cleared) {
                if (new JSONObject(exception).optBoolean("fatal")) {
                    exceptions.remove(0);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * If "active" holds a non-string value, getString throws. In that case the stored exceptions
     * and state are cleared and NONE is returned.
     */
    private String loadState(@NonNull Context context) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            try {
                return preferences.getString("active", ExceptionsState.NONE);
            } catch (Exception ignored) {
                clearStoredExceptions(context);
            }
        }
        return ExceptionsState.NONE;
    }

    /**
     * Puts the delimiter only between elements, so [a, b] gives "a:::b" and an empty collection
     * gives "". This is the inverse of split with limit 0.
     */
    public static String join(Collection<String> collection, String delimiter) {
        StringBuilder builder = new StringBuilder();
        Iterator<String> iterator = collection.iterator();
        int index = 0;
        while (iterator.hasNext()) {
            builder.append(iterator.next());
            if (++index < collection.size()) {
                builder.append(delimiter);
            }
        }
        return builder.toString();
    }
}
