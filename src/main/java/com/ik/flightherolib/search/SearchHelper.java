/*
 * Runs a flight search in stages and keeps its results in shared public lists. search() prepares a
 * command for the chosen search type and, if the network is available, asks MultiRestStrategy to
 * preload it. When the preload finishes, SearchLoadListener starts FetchFlightsTask, which fills
 * flightsListOrigin in the background. Its completion goes through SearchResultCallback, which may
 * stop for an empty, non-cached result, or else post-loads and starts FilterFlightsTask.
 * FilterFlightsTask splits the filtered flights into flightsList and flightConnectionsList and
 * then notifies the caller. searchTask and filterTask hold the running tasks so a later run can
 * cancel them.
 */
package com.ik.flightherolib.search;

import android.os.AsyncTask;

import com.ik.flightherolib.database.StorageHelper;
import com.ik.flightherolib.filters.FlightsFilter;
import com.ik.flightherolib.interfaces.FlightCallback;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.FlightTypes;
import com.ik.flightherolib.rest.FlightSearchCommand;
import com.ik.flightherolib.rest.MultiRestStrategy;
import com.ik.flightherolib.webdata.WebData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchHelper {
    public static final int ALLOWED_DAYS_FUTURE = 2;

    public static final int THREE_DAYS_MODE_VALUE = 2;
    public int searchType;

    public List<FlightItem> flightsListOrigin = new ArrayList<>();
    public List<FlightItem> flightsList = new ArrayList<>();
    public List<FlightItem> flightConnectionsList = new ArrayList<>();

    public AsyncTask<Void, Void, Void> searchTask;
    public AsyncTask<Void, Void, Void> filterTask;

    public FlightItem.DirectionMode dataLocaleMode;

    public void clearAll() {
        flightsListOrigin.clear();
        flightsList.clear();
        flightConnectionsList.clear();
    }

    /**
     * With justBase, returns true when no item is BASE or BASE_RETURN; for example, a list holding
     * only connection flights counts as empty. Without it, any item makes the list non-empty. A
     * null list is empty in both modes.
     */
    public boolean isEmpty(boolean justBase) {
        if (justBase) {
            if (flightsListOrigin == null)
                return true;

            ArrayList<FlightItem> validList = new ArrayList<>();
            for (FlightItem it : flightsListOrigin) {
                if (it.flightType == FlightTypes.BASE || it.flightType == FlightTypes.BASE_RETURN)
                    validList.add(it);
            }
            return validList.isEmpty();
        }
        return flightsListOrigin == null || flightsListOrigin.isEmpty();
    }

    /**
     * The previous fetch task is cancelled and searchType is updated even when the method then
     * returns false for lack of network. In that case no preload is requested and the callback is
     * never called.
     */
    public boolean search(FlightSearchCommand searchCommand, int searchType, FlightCallback callback) {
        if (searchTask != null) {
            searchTask.cancel(true);
        }

        this.searchType = searchType;
        // The clearing below is done on this new command, filled by clone, rather than on
        // searchCommand.
        FlightSearchCommand command = new FlightSearchCommand();
        command.clone(searchCommand);

        // 0: search by flight, 1: search by route
        switch (searchType) {
            case 0:
                command.getAirportDep().clear();
                command.getAirportArr().clear();
                break;
            case 1:
                command.getAirline().clear();
                command.setFlightNumber("");
                break;
            default:
                break;
        }

        if (WebData.isNetworkAvailable()) {
            // The listener carries this command and the caller's callback, so fetching starts only
            // when the strategy calls onLoad.
            MultiRestStrategy.request().preLoad(command, new SearchLoadListener(this, command, searchType, callback));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Cancels the fetch task and forgets it, so the next search has nothing left to cancel.
     */
    public void stopSearch() {
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
    }


    /**
     * Holds the state of one search request until the strategy reports that its preload is done.
     */
    private class SearchLoadListener implements MultiRestStrategy.OnLoadListener {
        private final SearchHelper searchHelper;
        private final FlightSearchCommand command;
        private final int searchType;
        private final FlightCallback callback;

        SearchLoadListener(SearchHelper searchHelper, FlightSearchCommand command, int searchType, FlightCallback callback) {
            this.searchHelper = searchHelper;
            this.command = command;
            this.searchType = searchType;
            this.callback = callback;
        }

        @Override
        public void onLoad(boolean cached) {
            // The cached flag is passed on to the result callback, where it decides whether an
            // empty result may lead to a repeat.
            searchTask = new FetchFlightsTask(command, searchType, new SearchResultCallback(this, cached)).execute();
        }

        /**
         * Sits between FetchFlightsTask and the caller's callback. It forwards onRawFlights and
         * onCancel unchanged, and turns onDownloadComplete into the filter stage.
         */
        class SearchResultCallback implements FlightCallback {
            private final boolean cached;
            private final SearchLoadListener loadListener;

            SearchResultCallback(SearchLoadListener loadListener, boolean cached) {
                this.loadListener = loadListener;
                this.cached = cached;
            }

            @Override
            public void onRawFlights() {
                loadListener.callback.onRawFlights();
            }

            @Override
            public void onCancel() {
                loadListener.callback.onCancel();
            }

            @Override
            public void onDownloadComplete() {
                // For example, a non-cached load that leaves flightsListOrigin empty returns here
                // when shouldOnEmptyRepeatRequest returns true. The caller then gets no
                // onDownloadComplete from this round.
                if (!cached && loadListener.searchHelper.isEmpty(false)) {
                    if (MultiRestStrategy.request().shouldOnEmptyRepeatRequest(loadListener.command)) {
                        return;
                    }
                }

                MultiRestStrategy.request().postLoad(loadListener.command, null);

                // Any earlier filter task is cancelled before a new one starts, because both work
                // on the same shared lists.
                if (filterTask != null) {
                    filterTask.cancel(true);
                    filterTask = null;
                }
                filterTask = new FilterFlightsTask(loadListener.command, loadListener.callback).execute();
            }
        }
    }


    public class FetchFlightsTask extends AsyncTask<Void, Void, Void> {
        public FlightSearchCommand command = new FlightSearchCommand();
        public FlightCallback callback;

        /**
         * Applies the same search-type clearing as search() to its own copy of the command.
         */
        public FetchFlightsTask(FlightSearchCommand searchCommand, int searchType, FlightCallback callback) {
            command.clone(searchCommand);
            switch (searchType) {
                case 0:
                    command.getAirportDep().clear();
                    command.getAirportArr().clear();
                    break;
                case 1:
                    command.getAirline().clear();
                    command.setFlightNumber("");
                    break;
                default:
                    break;
            }
            this.callback = callback;
        }

        @Override
        public Void doInBackground(Void... params) {
            // Empties all three lists before fetching, so results from an earlier search are not
            // mixed in.
            clearAll();
            dataLocaleMode = null;
            // dataLocaleMode stays null unless the command is a departure or route status
            // template. FilterFlightsTask later passes it to filterOutSearch.
            if (command.isTemplateFlightStatusDep())
                dataLocaleMode = FlightItem.DirectionMode.DEPARTURE_ARRIVAL_ROUTE;
            else if (command.isTemplateFlightStatusRoute())
                dataLocaleMode = FlightItem.DirectionMode.DEPARTURE_ARRIVAL;

            // Replaces the list object itself instead of filling the old one.
            flightsListOrigin = MultiRestStrategy.request().flightSearchSync(command);

            // A null result becomes an empty list, so isEmpty and the filter loop can always
            // iterate over it.
            if (flightsListOrigin == null)
                flightsListOrigin = new ArrayList<>();

            if (!flightsListOrigin.isEmpty()) {
                Collections.sort(flightsListOrigin, FlightItem.getComparatorFlightTypes());
                StorageHelper.getInstance().getFlightsFavorites().markFavorite(flightsListOrigin);
                StorageHelper.getInstance().getFlightTable().markTripit(flightsListOrigin);

                for (FlightItem fi : flightsListOrigin) {
                    if (command.isTemplateFlightStatusRoute()) {
                        // Route searches group flights by their airport codes, so a flight from
                        // JFK to LAX gets the group "JFK — LAX".
                        fi.groupName = fi.airportDep.code + " — " + fi.airportArr.code;
                    } else {
                        fi.initGroupNameWithFlightType();
                    }
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void v) {
            super.onPostExecute(v);
            // The callback here is SearchResultCallback, so finishing the fetch leads to the empty
            // check and then to filtering.
            callback.onDownloadComplete();
        }
    }

    public class FilterFlightsTask extends AsyncTask<Void, Void, Void> {
        public final FlightSearchCommand command = new FlightSearchCommand();
        public final FlightCallback callback;

        public FilterFlightsTask(FlightSearchCommand searchCommand, FlightCallback callback) {
            command.clone(searchCommand);
            this.callback = callback;
        }

        @Override
        public Void doInBackground(Void... params) {
            // Apply the filters
            FlightsFilter filter = new FlightsFilter(command.getFlightTemplate());
            // Hub searches skip filterOutSearch and keep every fetched flight.
            if (!command.isHubSearch())
                filter.filterOutSearch(flightsListOrigin, dataLocaleMode, command.isTemplateFlightStatusRoute());
            // BASE and BASE_RETURN flights go to flightsList and all others to
            // flightConnectionsList. Neither list is cleared here; both start empty only because
            // FetchFlightsTask called clearAll.
            for (FlightItem fi : flightsListOrigin) {
                if (fi.flightType == FlightTypes.BASE || fi.flightType == FlightTypes.BASE_RETURN)
                    flightsList.add(fi);
                else
                    flightConnectionsList.add(fi);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void v) {
            super.onPostExecute(v);
            // A null callback is allowed here, and the filter results are then just left in the
            // lists.
            if (callback != null) {
                callback.onDownloadComplete();
            }
        }
    }
}
