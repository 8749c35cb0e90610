/*
 * Airport and hub search over a RecyclerView list that combines three blocks in this order:
 * database matches or one placeholder row, then the nearest airports, then the recent airports.
 * Expanding the search calls loadAirports. It reads the recent airports at once on the calling
 * thread and starts NearestAirportsTask with the location known at that moment. If no location is
 * known, it also asks SearchLocation for one and restarts the task when it arrives. The task
 * replaces nearestAirports on the main thread and calls refresh.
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

public class AirportsHubsSearchPhantom extends BaseSearchPhantom<AirportItem> {

    public final String noResultsText;

    /**
     * Read by search; filled synchronously by loadAirports with the Recent label as group name.
     */
    public final List<AirportItem> recentAirports = new ArrayList<>();
    /**
     * Changed only in NearestAirportsTask.onPostExecute, on the main thread, and read by search.
     */
    public final List<AirportItem> nearestAirports = new ArrayList<>();


    public AirportsHubsSearchPhantom(RecyclerView listView, ControlAdapterNew<AirportItem> adapter) {
        this(null, listView, adapter);
    }

    /**
     * Unlike the airline variant, this one also passes the ClearsEditText hint text to
     * setActionView.
     */
    public AirportsHubsSearchPhantom(View searchView, RecyclerView listView, ControlAdapterNew<AirportItem> adapter) {
        super(listView, adapter);

        if (searchView != null) {
            ClearsEditText searchEditText = (ClearsEditText)searchView.findViewById(R.id.search_edit);
            setActionView(searchEditText.getEditText(), searchEditText.getHintText(), true);
        }

        noResultsText = FlightHero.getInstance().getResources().getString(R.string.NoResFound);
    }


    @SuppressLint("DefaultLocale") @Override
    public List<AirportItem> search(String query) {
        List<AirportItem> items = new ArrayList<>();

        if (!TextUtils.isEmpty(query)) {
            DBConnector.findAirportsAndHubs(items, 0, query);

            if (items.size() == 0) {
                AirportItem item = new AirportItem();
                // Unlike airline search, a placeholder row is always added when nothing matches.
                // Outside 2 to 4 characters it is NOTHING_FOUND with no code. Within that range it
                // is UNKNOWN_CODE when Validator.checkIsCode accepts the query and NOTHING_FOUND
                // otherwise, and both show the upper-cased query as name and code.
                if (query.length() < 2 || query.length() > 4) {
                    item.itemType = BaseObject.SearchType.NOTHING_FOUND;
                    item.name = noResultsText;
                    item.nameRu = noResultsText;
                    item.isCustom = true;
                }
                else {
                        if (Validator.checkIsCode(query)) {
                            item.itemType = BaseObject.SearchType.UNKNOWN_CODE;
                            item.name = query.toUpperCase(Locale.ROOT);
                            item.nameRu =  query.toUpperCase(Locale.ROOT);
                            item.code = query.toUpperCase(Locale.ROOT);
                            item.isCustom = true;

                        } else {
                            item.itemType = BaseObject.SearchType.NOTHING_FOUND;
                            item.name = query.toUpperCase();
                            item.nameRu =  query.toUpperCase();
                            item.code = query.toUpperCase();
                            item.isCustom = true;

                        }


                }

                // The placeholder's group header depends on the Language setting: a value of 0
                // uses NoResFound1, and any other value uses NoResFound.
                if (SettingsDataHelper.getData("Language")==0)
                { item.groupName = FlightHero.getInstance().getString(R.string.NoResFound1);}
                else
                {   item.groupName = FlightHero.getInstance().getString(R.string.NoResFound); }
                items.add(0, item);

            }
            else {
                checkGroupNames(items);
            }
        }

        // Nearest airports are appended before recent ones, so an airport in both lists appears
        // twice, once in each block.
        if (nearestAirports.size() > 0) {
            items.addAll(nearestAirports);
        }

        if (recentAirports.size() > 0) {
            items.addAll(recentAirports);
        }

        return items;
    }

    @Override
    public void expand() {
        super.expand();

        loadAirports();
    }

    @Override
    public void setActionView(EditText editText, TextView hintText, boolean isCacheEmpty) {
        super.setActionView(editText, hintText, isCacheEmpty);
        setHint(FlightHero.getInstance().getString(R.string.AirportSearch));
    }

    @SuppressLint("NewApi")
    public final void loadAirports() {
        // Stops any running task first, then reads the recent airports synchronously, so this
        // database query runs on the caller's thread.
        stopTask();

        recentAirports.clear();
        recentAirports.addAll(DBActionsController.selectAllAirportsFromRecent());

        if (recentAirports.size() > 0) {
            String text = FlightHero.getInstance().getString(R.string.Recent);
            StringBuffer stringBuffer = new StringBuffer(text);

            for (AirportItem item : recentAirports) {
                item.groupName = stringBuffer.toString();
            }
        }

        // Without a known location, the task below still starts at once with whatever
        // FlightHero.getLocation returns. When SearchLocation reports a location, it is stored
        // globally and the nearest task is restarted with it.
        if (FlightHero.getLocation() == null) {
            SearchLocation.getInstance().getLocation(false, FlightHero.getInstance(), new SearchLocation.LocationResultListener() {

                @Override
                public void gotLocation(Location location) {
                    FlightHero.setLocation(location);
                    // This stops the task started below before replacing asyncTask.
                    stopTask();
                    asyncTask = new NearestAirportsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }, 2);
        }

        asyncTask = new NearestAirportsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    public class NearestAirportsTask extends AsyncTask<Void, Void, Void> {

        /**
         * Each task has its own result list, which is copied into nearestAirports only in
         * onPostExecute.
         */
        private final List<AirportItem> found = new ArrayList<>();

        @Override
        public Void doInBackground(Void... aVoid) {

            List<AirportItem> list = new ArrayList<>();

            list.addAll(NearestStorage.getAirports(FlightHero.getLocation()));


            if (list.size() > 0) {
                for (AirportItem item : list) {
                    // Airports with classification 5 are left out of the nearest block.
                    if(item.classification !=5)
                    {found.add(item);}


                }
            }

            if (found.size() > 0) {
                // Each kept airport gets the Nearest label, with a leading space, as its group
                // name.
                String text = " " + FlightHero.getInstance().getString(R.string.Nearest);
                StringBuffer stringBuffer = new StringBuffer(text);

                for (AirportItem item : found) {
                    item.groupName = stringBuffer.toString();
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            // Replacing rather than appending keeps a single nearest block when the task is
            // restarted after a location fix.
            nearestAirports.clear();
            nearestAirports.addAll(found);
            refresh();
        }
    }
}
