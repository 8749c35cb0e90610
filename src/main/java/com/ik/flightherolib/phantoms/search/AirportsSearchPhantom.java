/*
 * Builds the airport search results shown in a sectioned RecyclerView by matching the typed query
 * against the database and then appending the nearby and recently used airports. Expanding the
 * search calls loadAirports, which refills the recent list on the calling thread and starts
 * NearestAirportsTask on the thread pool. When that task finishes, it replaces nearestAirports and
 * calls refresh, which reruns search through the base class's SearchTask. nearestAirports and
 * recentAirports are read by that background search and refilled on the main thread.
 */
package com.ik.flightherolib.phantoms.search;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.adapters.ControlAdapterNew;
import com.ik.flightherolib.database.DBActionsController;
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.BaseObject;
import com.ik.flightherolib.utils.NearestStorage;
import com.ik.flightherolib.utils.SearchLocation;
import com.ik.flightherolib.utils.SettingsDataHelper;
import com.ik.flightherolib.utils.Validator;
import com.ik.flightherolib.views.ClearsEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AirportsSearchPhantom extends BaseSearchPhantom<AirportItem> {

    /**
     * Localized label used as the name of the placeholder row when a query shorter than 2 or
     * longer than 4 characters finds no airports.
     */
    public final String noResultsText;
    public final List<AirportItem> nearestAirports = new ArrayList<>();
    public final List<AirportItem> recentAirports  = new ArrayList<>();

    public AirportsSearchPhantom(RecyclerView listView, ControlAdapterNew<AirportItem> controlAdapter) {
        this(null, listView, controlAdapter);
    }

    /**
     * searchLayout may be null, as the one-argument constructor passes, and then no EditText is
     * bound here and typing triggers no search until setActionView is called.
     */
    public AirportsSearchPhantom(View searchLayout, RecyclerView listView, ControlAdapterNew<AirportItem> controlAdapter) {
        super(listView, controlAdapter);

        if (searchLayout != null) {
            // The same ClearsEditText supplies both the input field and a separate hint view, and
            // passing true for isCacheEmpty leaves the word-only input filter off.
            EditText editText = ((ClearsEditText)searchLayout.findViewById(R.id.search_edit)).getEditText();
            TextView hintText = ((ClearsEditText)searchLayout.findViewById(R.id.search_edit)).getHintText();
            setActionView(editText, hintText, true);
        }

        noResultsText = FlightHero.getInstance().getResources().getString(R.string.NoResFound);
    }

    @Override
    public void expand() {
        super.expand();
        // loadAirports starts with stopTask, which cancels the SearchTask that super.expand may
        // just have started, so the list is first filled when NearestAirportsTask finishes and
        // calls refresh.
        loadAirports();
    }

    @Override
    @SuppressLint("DefaultLocale")
    public List<AirportItem> search(String query) {

        // Results come in a fixed order: query matches or a single placeholder row, then nearest
        // airports, then recent airports. An empty query yields only the last two.
        List<AirportItem> itemsList = new ArrayList<>();

        if (!TextUtils.isEmpty(query)) {
            // Fills itemsList in place with the database matches for the query.
            DBConnector.findAirports(itemsList, 0, query);
            if (itemsList.size() == 0) {
                AirportItem airportItem = new AirportItem();
                // A 2 to 4 character query that finds nothing is echoed back in upper case as a
                // custom item, for example "xyz" becomes an item named and coded "XYZ". It is
                // typed UNKNOWN_CODE only when Validator.checkIsCode accepts the query, and
                // NOTHING_FOUND otherwise.
                if (query.length() >= 2 && query.length() <= 4) {
                    if (Validator.checkIsCode(query)) {
                        airportItem.itemType = BaseObject.SearchType.UNKNOWN_CODE;
                        airportItem.name = query.toUpperCase(Locale.ROOT);
                        airportItem.nameRu = query.toUpperCase(Locale.ROOT);
                        airportItem.code = query.toUpperCase(Locale.ROOT);
                        airportItem.isCustom = true;
                    } else {
                        airportItem.itemType = BaseObject.SearchType.NOTHING_FOUND;
                        airportItem.name = query.toUpperCase();
                        airportItem.nameRu = query.toUpperCase();
                        airportItem.code = query.toUpperCase();
                        airportItem.isCustom = true;
                    }
                } else {
                    // Single-character or longer queries get the generic no-results label and no
                    // code.
                    airportItem.itemType = BaseObject.SearchType.NOTHING_FOUND;
                    airportItem.name = noResultsText;
                    airportItem.nameRu = airportItem.name;
                    airportItem.isCustom = true;
                }

                // The placeholder's group header depends on the stored Language setting: value 0
                // selects NoResFound1 and any other value selects NoResFound.
                if (SettingsDataHelper.getData("Language") == 0)
                {
                    airportItem.groupName = FlightHero.getInstance().getString(R.string.NoResFound1);
                }
                else
                {
                    airportItem.groupName = FlightHero.getInstance().getString(R.string.NoResFound);
                }

                // Inserted at index 0 so the placeholder heads the list before the nearest and
                // recent airports are appended.
                itemsList.add(0, airportItem);
            } else {
                // Matches keep their group headers only when there are at least five of them and
                // their first letters are not all distinct.
                checkGroupNames(itemsList);
            }
        }

        if (nearestAirports.size() > 0) {
            itemsList.addAll(nearestAirports);
        }

        if (recentAirports.size() > 0) {
            itemsList.addAll(recentAirports);
        }

        return itemsList;
    }

    @Override
    public void setActionView(EditText editText, TextView hintText, boolean isCacheEmpty) {
        super.setActionView(editText, hintText, isCacheEmpty);
        // Replaces any hint with the airport search prompt, and setHint prefers the separate hint
        // view when one was bound.
        setHint(FlightHero.getInstance().getString(R.string.AirportSearch));
    }

    @SuppressLint("NewApi")
    public final void loadAirports() {
        // Cancels whichever search or nearest-airports task is current before asyncTask is
        // reassigned.
        stopTask();
        recentAirports.clear();
        // Recent airports are read from the database on the calling thread, and each one gets the
        // localized Recent group name.
        recentAirports.addAll(DBActionsController.selectAllAirportsFromRecent());

        if (recentAirports.size() > 0) {
            String groupName = new StringBuffer(FlightHero.getInstance().getString(R.string.Recent)).toString();

            for (AirportItem airportItem : recentAirports) {
                airportItem.groupName = groupName;
            }
        }

        // With no known location, a lookup is requested. Its callback stores the location and
        // restarts NearestAirportsTask so the nearest list is recomputed from it.
        if (FlightHero.getLocation() == null) {
            SearchLocation.getInstance().getLocation(false, FlightHero.getInstance(), new SearchLocation.LocationResultListener() {
                @Override
                public void gotLocation(Location location) {
                    FlightHero.setLocation(location);

                    stopTask();
                    asyncTask = new NearestAirportsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }, 2);
        }

        // Started in every case, so while the location is still null the nearest list is computed
        // from NearestStorage with a null location, and a later callback run replaces it.
        asyncTask = new NearestAirportsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public class NearestAirportsTask extends AsyncTask<Void, Void, Void> {

        /**
         * Filled on the background thread and copied into nearestAirports only in onPostExecute,
         * on the main thread.
         */
        private final List<AirportItem> result = new ArrayList<>();

        @Override
        public Void doInBackground(Void... voids) {
            List<AirportItem> airports = new ArrayList<>();
            airports.addAll(NearestStorage.getAirports(FlightHero.getLocation()));

            if (airports.size() > 0) {
                for (AirportItem airportItem : airports) {
                    // Airports with classification 5 are left out of the nearest list.
                    if (airportItem.classification != 5) {
                        result.add(airportItem);
                    }
                }
            }

            if (result.size() > 0) {
                String groupName = new StringBuffer(" " + FlightHero.getInstance().getString(R.string.Nearest)).toString();
                for (AirportItem airportItem : result) {
                    airportItem.groupName = groupName;
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            nearestAirports.clear();
            nearestAirports.addAll(result);
            // refresh reruns search, so the new nearestAirports list appears after the query
            // results.
            refresh();
        }
    }
}
