/*
 * Shows a four-row list of flight filters (airline, status, airport and time range), all bound to
 * one FlightFilterObject whose key comes from the direction mode and code in the launching intent.
 * The user edits each row in a child fragment. Tapping a row in onItemClick pushes the matching
 * editor fragment, which hides the filter menu group. The editor's result comes back through
 * onFragmentResult, which writes it into the filter object and calls the matching update method to
 * rebuild that row's summary text. The update methods read the shared filterObject and refresh the
 * adapter, so onCreate must set the filter object before initUI creates the adapter and rows.
 */
package com.ik.flightherolib.filtermenu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.ik.flightherolib.BaseFragmentActivity;
import com.ik.flightherolib.FilterAirlineSearchFragment;
import com.ik.flightherolib.FilterAirportSearchFragment;
import com.ik.flightherolib.R;
import com.ik.flightherolib.adapters.FilterAdapter;
import com.ik.flightherolib.database.DBActionsController;
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.filters.FlightFilterController;
import com.ik.flightherolib.interfaces.FragmentActivityBinder;
import com.ik.flightherolib.objects.AirlineItem;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.BaseObject;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.utils.localize.LocaleController;
import com.ik.flightherolib.views.SimpleSettingsList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class FilterActivity extends BaseFragmentActivity implements FragmentActivityBinder, AdapterView.OnItemClickListener {
    /**
     * Each *_KEY value is passed to an editor fragment as ADDITIONAL_KEY and routes that editor's
     * result in onFragmentResult. Each *_POSITION must match the order in which initUI adds the
     * rows, because rows are fetched back by that index.
     */
    public static final String ITEM_AIRLINE_KEY = "ITEM_AIRLINE_KEY";
    public static final int ITEM_AIRLINE_POSITION = 0;
    public static final String ITEM_STATUS_KEY = "ITEM_STATUS_KEY";
    public static final int ITEM_STATUSES_POSITION = 1;
    public static final String ITEM_AIRPORT_KEY = "ITEM_AIRPORT_KEY";
    public static final int ITEM_AIRPORT_POSITION = 2;
    public static final String ITEM_TIMERANGE_KEY = "ITEM_TIMERANGE_KEY";
    public static final int ITEM_TIMERANGE_POSITION = 3;

    /**
     * Activity title, reapplied in onCreateOptionsMenu and again in onFragmentResult after an
     * editor fragment has set its own title.
     */
    public String title;
    public FilterAdapter adapter;
    /**
     * Row last tapped in onItemClick; refreshSelectedItem redraws it as a status row.
     */
    public FilterAdapter.ItemFilter selectedItem;
    /**
     * Options menu kept from onCreateOptionsMenu. addFragment and onFragmentResult dereference it,
     * so they need the menu to exist first.
     */
    public Menu menu;
    public LocaleController localeController;
    public Button clearButton;

    /**
     * filterCode and directionMode both come from the launch intent, and onCreate finishes the
     * activity if either is missing. Together they form the key of the filter object, which every
     * row and editor shares.
     */
    public String filterCode;
    public FlightItem.DirectionMode directionMode = null;
    public FlightFilterController.FlightFilterObject filterObject;

    public FlightFilterController.FlightFilterObject getFilterObject() {
        return filterObject;
    }

    FilterAdapter getAdapter() {
        return adapter;
    }

    /**
     * The clear listeners in initUI and FilterSettingsList.onStop call these static wrappers to
     * redraw a row.
     */
    public static void refreshAirlineItem(FilterActivity activity, FilterAdapter.ItemFilter item) {
        activity.updateAirlineItem(item);
    }

    public static void refreshStatusItem(FilterActivity activity, FilterAdapter.ItemFilter item) {
        activity.updateStatusItem(item);
    }

    public static void refreshAirportItem(FilterActivity activity, FilterAdapter.ItemFilter item) {
        activity.updateAirportItem(item);
    }

    public static void refreshSelectedStatusItem(FilterActivity activity) {
        activity.refreshSelectedItem();
    }

    /**
     * Pushing an editor fragment hides the filter menu group; onFragmentResult shows it again.
     */
    @Override
    public void addFragment(Fragment fragment, boolean addToStack) {
        super.addFragment(fragment, addToStack);
        menu.setGroupVisible(R.id.menu_filter_group, false);
    }

    /**
     * Needs filterObject and directionMode already set by onCreate. The adapter is created before
     * any update call because each update method calls notifyDataSetChanged on it.
     */
    public final void initUI() {
        clearButton = (Button) findViewById(R.id.bt_clear);
        adapter = new FilterAdapter(this);

        ListView listView = (ListView) findViewById(R.id.filter_list);
        listView.setOnItemClickListener(this);
        // Each row gets a clear listener that empties one part of the filter, then redraws the row
        // it looks up by its position constant.
        FilterAdapter.ItemFilter filterAirline = new FilterAdapter.ItemFilter(R.string.NotImportant, R.string.airline, new FilterAdapter.ClearClickListener() {
            @Override
            public void onClearClick() {
                getFilterObject().getAirlines().clear();
                refreshAirlineItem(FilterActivity.this, getAdapter().getItemAtPosition(ITEM_AIRLINE_POSITION));
            }
        });
        updateAirlineItem(filterAirline);
        adapter.addItem(filterAirline);

        FilterAdapter.ItemFilter filterStatus = new FilterAdapter.ItemFilter(R.string.NotImportant, R.string.status, new FilterAdapter.ClearClickListener() {
            @Override
            public void onClearClick() {
                getFilterObject().getStatuses().clear();
                refreshStatusItem(FilterActivity.this, getAdapter().getItemAtPosition(ITEM_STATUSES_POSITION));
            }
        });
        updateStatusItem(filterStatus);
        adapter.addItem(filterStatus);

        FilterAdapter.ClearClickListener clearAirportListener = new FilterAdapter.ClearClickListener() {
            @Override
            public void onClearClick() {
                getFilterObject().getAirports().clear();
                refreshAirportItem(FilterActivity.this, getAdapter().getItemAtPosition(ITEM_AIRPORT_POSITION));
            }
        };
        // A departure filter labels the airport row "to" and any other mode labels it "from";
        // onItemClick accepts either label for the airport editor.
        FilterAdapter.ItemFilter filterAirport = null;
        if (directionMode == FlightItem.DirectionMode.DEPARTURE) {
            filterAirport = new FilterAdapter.ItemFilter(R.string.NotImportant, R.string.to_, clearAirportListener);
        } else
            filterAirport = new FilterAdapter.ItemFilter(R.string.NotImportant, R.string.from_, clearAirportListener);
        updateAirportItem(filterAirport);
        adapter.addItem(filterAirport);

        FilterAdapter.ItemFilter filterTimeRange = new FilterAdapter.ItemFilter(R.string.NotImportant, R.string.time, new FilterAdapter.ClearClickListener() {
            @Override
            public void onClearClick() {
                getFilterObject().resetTimeRange();
                updateTimeRangeItem(getAdapter().getItemAtPosition(ITEM_TIMERANGE_POSITION));
            }
        });
        updateTimeRangeItem(filterTimeRange);
        adapter.addItem(filterTimeRange);

        listView.setAdapter(adapter);

        // The clear button empties airlines, airports and statuses and redraws those three rows.
        // The time range is left as it is; only the time row's own clear listener resets it.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFilterObject().getAirlines().clear();
                getFilterObject().getAirports().clear();
                getFilterObject().getStatuses().clear();
                refreshAirlineItem(FilterActivity.this, getAdapter().getItemAtPosition(ITEM_AIRLINE_POSITION));
                refreshStatusItem(FilterActivity.this, getAdapter().getItemAtPosition(ITEM_STATUSES_POSITION));
                refreshAirportItem(FilterActivity.this, getAdapter().getItemAtPosition(ITEM_AIRPORT_POSITION));
            }
        });
    }

    /**
     * Row text joins two entries of the time array, at the stored start and end positions, with an
     * em dash. With positions 1 and 4 it reads times[1], the dash, then times[4].
     */
    public final void updateTimeRangeItem(FilterAdapter.ItemFilter item) {
        final String[] times = getResources().getStringArray(R.array.time);
        item.setText(times[filterObject.getTimeAgoPosition()] + " \u2014 " + times[filterObject.getTimeAfterPosition()]);
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the airport codes joined by ", " in the set's iteration order, or empty text when none
     * are chosen. Whenever the set is not empty, each call also saves the codes as recent airports
     * on a background AsyncTask, including the first call from initUI.
     */
    public final void updateAirportItem(FilterAdapter.ItemFilter item) {
        if (filterObject.getAirports().size() == 0)
            item.setText("");
        else {
            StringBuilder sb = new StringBuilder();
            Object[] airports = filterObject.getAirports().toArray();
            for (int i = 0; i < airports.length; i++) {
                sb.append(airports[i].toString());
                if (i < airports.length - 1)
                    sb.append(", ");
            }
            item.setText(sb.toString());
        }
        if (filterObject.getAirports().size() > 0) {
            // Only the code is filled in on each AirportItem handed to the recent-airports insert.
            final List<AirportItem> airportList = new ArrayList<>();
            for (String code : filterObject.getAirports()) {
                AirportItem airportItem = new AirportItem();
                airportItem.code = code;
                airportList.add(airportItem);
            }
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    DBActionsController.insertAirportsToRecent(airportList);
                    return null;
                }
            }.execute();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Emptiness is judged by getStatuses, but the displayed text is built from getStatusesAsStr,
     * joined by ", ".
     */
    public final void updateStatusItem(FilterAdapter.ItemFilter item) {
        if (filterObject.getStatuses().size() == 0)
            item.setText("");
        else {
            StringBuilder sb = new StringBuilder();
            Object[] statuses = filterObject.getStatusesAsStr().toArray();
            for (int i = 0; i < statuses.length; i++) {
                sb.append(statuses[i].toString());
                if (i < statuses.length - 1)
                    sb.append(", ");
            }
            item.setText(sb.toString());
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Looks up each airline code with DBConnector.getAirline on the calling thread and shows its
     * origin name. A code whose origin name is empty shows as the code in parentheses. As in
     * updateAirportItem, a non-empty set is also saved as recent airlines in the background on
     * every call.
     */
    public final void updateAirlineItem(FilterAdapter.ItemFilter item) {
        if (filterObject.getAirlines().size() == 0)
            item.setText("");
        else {
            StringBuilder sb = new StringBuilder();
            Object[] airlines = filterObject.getAirlines().toArray();
            for (int i = 0; i < airlines.length; i++) {
                BaseObject airlineItem = DBConnector.getAirline(airlines[i].toString());
                String airlineName = TextUtils.isEmpty(airlineItem.getOriginName()) ? "(" + airlines[i].toString() + ")" : airlineItem.getOriginName();
                sb.append(airlineName);
                if (i < airlines.length - 1)
                    sb.append(", ");
            }
            item.setText(sb.toString());
        }
        if (filterObject.getAirlines().size() > 0) {
            final List<AirlineItem> airlineList = new ArrayList<>();
            for (String code : filterObject.getAirlines()) {
                AirlineItem airlineItem = new AirlineItem();
                airlineItem.code = code;
                airlineList.add(airlineItem);
            }
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    DBActionsController.insertRecentAirlines(airlineList);
                    return null;
                }
            }.execute();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Redraws the last tapped row as a status row; FilterSettingsList.onStop calls it through
     * refreshSelectedStatusItem.
     */
    public final void refreshSelectedItem() {
        updateStatusItem(selectedItem);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Runs when an editor fragment returns. Title and menu group are restored first, so even a
     * null bundle undoes what addFragment and the fragment changed. The ADDITIONAL_KEY value picks
     * the row; a missing or unknown key changes nothing else.
     */
    @Override
    public void onFragmentResult(Bundle data) {
        setTitle(title);
        menu.setGroupVisible(R.id.menu_filter_group, true);
        if (data == null)
            return;
        String key = data.getString("ADDITIONAL_KEY");
        if (ITEM_AIRLINE_KEY.equals(key)) {
            // An airline or airport result replaces the whole set. Passing the list through a
            // HashSet drops duplicates, and a missing list leaves the filter unchanged.
            ArrayList<String> airlineStrs = data.getStringArrayList("AIRLINE_ITEMS_KEY");
            if (airlineStrs != null) {
                FilterAdapter.ItemFilter item = getAdapter().getItemAtPosition(ITEM_AIRLINE_POSITION);
                getFilterObject().getAirlines().clear();
                getFilterObject().getAirlines().addAll(new HashSet<String>(airlineStrs));
                updateAirlineItem(item);
            }
        } else if (ITEM_AIRPORT_KEY.equals(key)) {
            ArrayList<String> airportStrs = data.getStringArrayList("AIRPORT_ITEMS_KEY");
            if (airportStrs != null) {
                FilterAdapter.ItemFilter item = getAdapter().getItemAtPosition(ITEM_AIRPORT_POSITION);
                getFilterObject().getAirports().clear();
                getFilterObject().getAirports().addAll(new HashSet<String>(airportStrs));
                updateAirportItem(item);
            }
        } else if (ITEM_TIMERANGE_KEY.equals(key)) {
            // Time range and status results are read back from the whole bundle by setBundleShort,
            // then the row is redrawn.
            getFilterObject().setBundleShort(data);
            FilterAdapter.ItemFilter item = getAdapter().getItemAtPosition(ITEM_TIMERANGE_POSITION);
            updateTimeRangeItem(item);
        } else if (ITEM_STATUS_KEY.equals(key)) {
            getFilterObject().setBundleShort(data);
            FilterAdapter.ItemFilter item = getAdapter().getItemAtPosition(ITEM_STATUSES_POSITION);
            updateStatusItem(item);
        }
    }

    /**
     * Picks the editor by the row's label resource rather than by position. It passes the current
     * selection and the key that onFragmentResult later matches.
     */
    @SuppressLint("ValidFragment")
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        selectedItem = (FilterAdapter.ItemFilter) adapterView.getItemAtPosition(i);
        if (selectedItem.getTextAdd() == R.string.airline) {
            Fragment fragment = FilterAirlineSearchFragment.newInstance(getFilterObject().getAirlines(), ITEM_AIRLINE_KEY);
            addFragment(fragment, true);
        } else if (selectedItem.getTextAdd() == R.string.status) {
            Fragment fragment = StatusFilterFragment.newInstance(getFilterObject().getStatuses(), ITEM_STATUS_KEY);
            addFragment(fragment, true);
        } else if (selectedItem.getTextAdd() == R.string.from_ || selectedItem.getTextAdd() == R.string.to_) {
            Fragment fragment = FilterAirportSearchFragment.newInstance(getFilterObject().getAirports(), ITEM_AIRPORT_KEY);
            addFragment(fragment, true);
        } else if (selectedItem.getTextAdd() == R.string.time) {
            // The time editor gets the filter object itself and copies its short bundle into the
            // fragment arguments.
            Fragment fragment = FilterTimeRangeFragment.newInstance(filterObject, ITEM_TIMERANGE_KEY);
            addFragment(fragment, true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        this.menu = menu;
        setTitle(title);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        localeController.onResume();
    }

    /**
     * Without extras, or with an empty code, the activity finishes before any UI is built. A
     * direction extra other than the DEPARTURE name, including a missing one, means ARRIVAL.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localeController = new LocaleController(this);
        setContentView(R.layout.activity_filter);
        title = getString(R.string.filters);
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            filterCode = extras.getString("code");
            if (FlightItem.DirectionMode.DEPARTURE.name().equals(extras.getString(FlightItem.DirectionMode.class.getName()))) {
                directionMode = FlightItem.DirectionMode.DEPARTURE;
            } else
                directionMode = FlightItem.DirectionMode.ARRIVAL;
        }

        if (TextUtils.isEmpty(filterCode) || directionMode == null) {
            finish();
            return;
        } else {
            // The filter key is the direction mode's string form, an underscore, then the code, so
            // each direction and code pair gets its own filter.
            filterObject = FlightFilterController.createFlightFilter(directionMode.toString() + "_" + filterCode);
            initUI();
        }
    }

    /**
     * The navigation icon hides the soft keyboard from the focused view, if there is one, before
     * going back.
     */
    @Override
    public void onPrepareToolBar(Toolbar toolBar) {
        super.onPrepareToolBar(toolBar);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View currFocusedView = getCurrentFocus();
                if (currFocusedView != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(currFocusedView.getWindowToken(), 0);
                }
                onBackPressed();
            }
        });
    }

    /**
     * Settings-list fragment that sets the title to the status label. When it stops, it redraws
     * the last tapped row as a status row and calls onFragmentResult(null) to restore the
     * activity's title and menu. It must be hosted by a FilterActivity, because onStop casts its
     * activity to one.
     */
    @SuppressLint("ValidFragment")
    public static class FilterSettingsList extends SimpleSettingsList {
        /**
         * The three factories store the list under different argument keys. The click handler is
         * set on the instance, not in the arguments.
         */
        public static FilterSettingsList newInstance(Spannable[] list, CustomItemClick customItemClick) {
            FilterSettingsList fragment = new FilterSettingsList();
            Bundle args = new Bundle();
            args.putCharSequenceArray("BUNDLE_SPANARR", list);
            fragment.setArguments(args);
            fragment.setCustomItemClick(customItemClick);
            return fragment;
        }

        public static FilterSettingsList newInstance(int textArrId, CustomItemClick customItemClick) {
            FilterSettingsList fragment = new FilterSettingsList();
            Bundle args = new Bundle();
            args.putInt("bundle_arrayid", textArrId);
            fragment.setArguments(args);
            fragment.setCustomItemClick(customItemClick);
            return fragment;
        }

        public static FilterSettingsList newInstance(String[] strings, CustomItemClick customItemClick) {
            FilterSettingsList fragment = new FilterSettingsList();
            Bundle args = new Bundle();
            args.putStringArray("bundle_stringarr", strings);
            fragment.setArguments(args);
            fragment.setCustomItemClick(customItemClick);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getActivity().setTitle(R.string.status);
        }

        @Override
        public void onStop() {
            super.onStop();
            FilterActivity activity = (FilterActivity) getActivity();
            FilterActivity.refreshSelectedStatusItem(activity);
            activity.onFragmentResult(null);
        }
    }
}
