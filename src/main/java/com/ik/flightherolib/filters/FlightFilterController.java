/*
 * Keeps one mutable filter state per id in a static cache and converts it between in-memory sets,
 * JSON strings, a Bundle and storage. createFlightFilter is the entry point: it returns the cached
 * object or creates one, sets its id and loads it through StorageHelper's board filter.
 * getFlightFilter only looks up, giving null for an id never created. Statuses are held as indexes
 * into the R.array.status string array and become localized labels on demand, airlines and
 * airports are held as code strings, and the time window is held as slider positions paired with
 * millisecond offsets.
 */
package com.ik.flightherolib.filters;

import android.os.Bundle;
import android.text.TextUtils;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.database.StorageHelper;
import com.ik.flightherolib.interfaces.TransferBundle;
import com.ik.flightherolib.utils.L;
import com.ik.flightherolib.utils.SettingsDataHelper;
import com.ik.flightherolib.utils.Validator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class FlightFilterController {

    /**
     * Slider bounds for the time window: position 0 is the lowest "ago" setting and 6 the highest
     * "after" setting, and isEnabled treats exactly this pair as no time filtering.
     */
    public static final int TIME_POSITION_AGO = 0;
    public static final int TIME_POSITION_AFTER = 6;

    /**
     * The setters subtract TIME_LIMIT_AGO from a slider position to get hours.
     */
    public static final int TIME_LIMIT_AGO = 2;
    public static final int TIME_LIMIT_AFTER = 4;

    /**
     * The same id yields the same instance, so edits made through one holder are seen by every
     * other; nothing here removes entries.
     */
    public static final Map<String, FlightFilterObject> filterObjects = new HashMap<>();

    public static FlightFilterObject createFlightFilter(String id) {
        if (filterObjects.containsKey(id)) {
            return filterObjects.get(id);
        }
        FlightFilterObject object = new FlightFilterObject();
        filterObjects.put(id, object);
        // The id is set before restore, so the storage select call receives an object that already
        // carries its id.
        object.setId(id);
        object.restore();

        return object;
    }

    public static FlightFilterObject getFlightFilter(String id) {
        return filterObjects.get(id);
    }

    public static class FlightFilterObject implements TransferBundle {
        public static final String FILTER_KEY = "FILTER_KEY";
        public static final String FILTER_AIRLINES = "FILTER_AIRLINES";
        public static final String FILTER_AIRPORTS = "FILTER_AIRPORTS";
        public static final String FILTER_STATUSES = "FILTER_STATUSES";
        public static final String FILTER_TIMES_IN_MS = "FILTER_TIMES_IN_MS";
        public static final String FILTER_TIMES_POSITIONS = "FILTER_TIMES_POSITIONS";
        public static final String FILTER_SHOW_CODESHARES = "FILTER_SHOW_CODESHARES";
        public static final String FILTER_DATE_TIME = "FILTER_DATE_TIME";
        public String id;
        public Set<String> airlines = new HashSet<>();
        public Set<Integer> statuses = new HashSet<>();
        public Set<String> airports = new HashSet<>();
        public Date dateTime = null;
        /**
         * The defaults are 2 h and 4 h in milliseconds, paired with positions 0 and 6;
         * resetTimeRange restores the same pair.
         */
        public long[] timesInMs = new long[]{7200000L, 14400000L};
        public int[] timesPositions = {TIME_POSITION_AGO, TIME_POSITION_AFTER};
        /**
         * Read from settings when the object is constructed; isShowCodeshares reads it again.
         */
        public boolean showCodeshares = SettingsDataHelper.isCodeshareEnable();

        public FlightFilterObject() {
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public Set<String> getAirlines() {
            return airlines;
        }

        /**
         * The set is cleared first, so a null or empty string leaves it empty. On malformed JSON
         * the error is logged, and the set keeps only the codes parsed before the failure.
         */
        public void setAirlineString(String jsonAirlines) {
            airlines.clear();
            if (!TextUtils.isEmpty(jsonAirlines)) {
                try {
                    JSONArray jsonArray = new JSONArray(jsonAirlines);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String airlineCode = jsonArray.getString(i);
                        airlines.add(airlineCode);
                    }
                } catch (JSONException e) {
                    L.logE("Parse board filter airlines", e.getMessage(), e);
                }
            }
        }

        /**
         * Produces a JSON array of codes in HashSet iteration order, which setAirlineString reads
         * back.
         */
        public String getAirlinesString() {
            JSONArray jsonArray = new JSONArray(airlines);
            return jsonArray.toString();
        }

        public Set<Integer> getStatuses() {
            return statuses;
        }

        /**
         * Each stored index must be valid for R.array.status. The result order follows set
         * iteration, and BoardFilter uses it only for contains checks.
         */
        public List<String> getStatusesAsStr() {
            List<String> states = Arrays.asList(FlightHero.getInstance().getResources().getStringArray(R.array.status));
            List<String> result = new ArrayList<>(statuses.size());
            for (Integer state : statuses) {
                result.add(states.get(state));
            }
            return result;
        }

        /**
         * Same parsing rules as setAirlineString, but the elements are read as ints.
         */
        public void setStatusString(String jsonStatuses) {
            statuses.clear();
            if (!TextUtils.isEmpty(jsonStatuses)) {
                try {
                    JSONArray jsonArray = new JSONArray(jsonStatuses);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        int stateId = jsonArray.getInt(i);
                        statuses.add(stateId);
                    }
                } catch (JSONException e) {
                    L.logE("Parse board filter statuses", e.getMessage(), e);
                }
            }

        }

        public String getStatusesString() {
            JSONArray jsonArray = new JSONArray(statuses);
            return jsonArray.toString();
        }

        public Set<String> getAirports() {
            return airports;
        }

        public void setAirportsString(String jsonAirports) {
            airports.clear();
            if (!TextUtils.isEmpty(jsonAirports)) {
                try {
                    JSONArray jsonArray = new JSONArray(jsonAirports);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String airportCode = jsonArray.getString(i);
                        airports.add(airportCode);
                    }
                } catch (JSONException e) {
                    L.logE("Parse board filter airports", e.getMessage(), e);
                }
            }
        }

        public String getAirportString() {
            JSONArray jsonArray = new JSONArray(airports);
            return jsonArray.toString();
        }

        public Date getDateTime() {
            return dateTime;
        }

        public void setDateTime(Date dateTime) {
            this.dateTime = dateTime;
        }

        /**
         * The arrays are replaced rather than written into, so any other holder of the old arrays
         * keeps their values.
         */
        public void resetTimeRange() {
            this.dateTime = null;
            this.timesInMs = new long[]{7200000L, 14400000L};
            this.timesPositions = new int[]{TIME_POSITION_AGO, TIME_POSITION_AFTER};
        }

        /**
         * Hours are the position minus TIME_LIMIT_AGO, multiplied in int arithmetic by 3600000 ms.
         * For example, position 5 gives 3 h, or 10800000. The existing array is written in place.
         */
        public void setTimeAgo(int time) {
            this.timesInMs[0] = (time - TIME_LIMIT_AGO) * 3600000;
            this.timesPositions[0] = time;
        }

        /**
         * This also subtracts TIME_LIMIT_AGO: position 6 gives 4 h, or 14400000, which matches the
         * default.
         */
        public void setTimeAfter(int time) {
            this.timesInMs[1] = (time - TIME_LIMIT_AGO) * 3600000;
            this.timesPositions[1] = time;
        }

        public int getTimeAgoPosition() {
            return timesPositions[0];
        }

        public int getTimeAfterPosition() {
            return timesPositions[1];
        }

        public boolean isShowCodeshares() {
            // The setting is reloaded on every call, which overwrites any value given to
            // setShowCodeshares.
            showCodeshares = SettingsDataHelper.isCodeshareEnable();
            return showCodeshares;
        }

        public void setShowCodeshares(boolean showCodeshares) {
            this.showCodeshares = showCodeshares;
        }

        /**
         * Only an exact label match adds its first index; unknown labels are ignored, and a repeat
         * adds nothing because this is a set.
         */
        public void addStatuses(String statusLabel) {
            List<String> states = Arrays.asList(FlightHero.getInstance().getResources().getStringArray(R.array.status));
            if (states.contains(statusLabel)) {
                statuses.add(states.indexOf(statusLabel));
            }
        }

        /**
         * Hands this object to the storage insert call; nothing happens when the board-filter
         * storage is null.
         */
        public void save() {
            if (StorageHelper.getInstance().getBoardFilter() != null) {
                StorageHelper.getInstance().getBoardFilter().insert(this);
            }
        }

        public void restore() {
            if (StorageHelper.getInstance().getBoardFilter() != null) {
                StorageHelper.getInstance().getBoardFilter().select(this);
            }
        }

        /**
         * Neither dateTime nor showCodeshares counts. For example, empty sets with positions {0,
         * 6} give false, and moving the ago slider to 1 gives true.
         */
        public boolean isEnabled() {
            return airlines.size() > 0 || statuses.size() > 0 || airports.size() > 0 || timesPositions[0] > TIME_POSITION_AGO || timesPositions[1] < TIME_POSITION_AFTER;
        }

        @Override
        public Bundle getBundleShort() {
            // The sets are copied into ArrayLists for the Bundle, while the arrays and the date
            // are put as they are.
            Bundle args = new Bundle();
            args.putString(FILTER_KEY, id);
            args.putStringArrayList(FILTER_AIRLINES, new ArrayList<>(airlines));
            args.putIntegerArrayList(FILTER_STATUSES, new ArrayList<>(statuses));
            args.putStringArrayList(FILTER_AIRPORTS, new ArrayList<>(airports));
            args.putLongArray(FILTER_TIMES_IN_MS, timesInMs);
            args.putIntArray(FILTER_TIMES_POSITIONS, timesPositions);
            args.putBoolean(FILTER_SHOW_CODESHARES, showCodeshares);
            args.putSerializable(FILTER_DATE_TIME, dateTime);
            return args;
        }

        @Override
        public void setBundleShort(Bundle args) {
            // A null bundle leaves every field unchanged. Each value passes through
            // Validator.getDefaultIfEmpty, with the current value given as the fallback.
            if (args != null) {
                // restore from bundle
                id = Validator.getDefaultIfEmpty(args.getString(FILTER_KEY), id);
                // The sets are rebuilt as new HashSets, so references obtained earlier from
                // getAirlines and the other getters no longer follow this object.
                airlines = new HashSet<>(Validator.getDefaultIfEmpty(args.getStringArrayList(FILTER_AIRLINES), airlines));
                statuses = new HashSet<>(Validator.getDefaultIfEmpty(args.getIntegerArrayList(FILTER_STATUSES), statuses));
                airports = new HashSet<>(Validator.getDefaultIfEmpty(args.getStringArrayList(FILTER_AIRPORTS), airports));
                timesInMs = Validator.getDefaultIfEmpty(args.getLongArray(FILTER_TIMES_IN_MS), timesInMs);
                timesPositions = Validator.getDefaultIfEmpty(args.getIntArray(FILTER_TIMES_POSITIONS), timesPositions);
                // When the key is missing, the current flag is kept through the Bundle default.
                showCodeshares = args.getBoolean(FILTER_SHOW_CODESHARES, showCodeshares);
                // There is no fallback here: a bundle without FILTER_DATE_TIME sets the date to
                // null.
                dateTime = (Date) args.getSerializable(FILTER_DATE_TIME);
            }
        }
    }
}
