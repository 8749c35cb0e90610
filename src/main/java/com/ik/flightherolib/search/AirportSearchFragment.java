/*
 * Shows a searchable airport list and returns the chosen airport through the fragment's arguments
 * before popping the back stack. onCreate reads the starting airport and the FILTER_FRAGMENT flag,
 * and onViewCreated builds the list and adapter. onPrepareOptionsMenu picks a search phantom by
 * that flag and wires it to the action bar field. Collapsing the search invalidates the menu,
 * which runs onPrepareOptionsMenu again and builds a fresh phantom.
 */
package com.ik.flightherolib.search;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ik.flightherolib.BaseFragment;
import com.ik.flightherolib.R;
import com.ik.flightherolib.adapters.AirportsAdapterNew;
import com.ik.flightherolib.adapters.ControlAdapterNew;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.SettingsEvent;
import com.ik.flightherolib.database.DBConcurrent;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.BaseGroupObject;
import com.ik.flightherolib.phantoms.search.AirportsHubsSearchPhantom;
import com.ik.flightherolib.phantoms.search.AirportsSearchPhantom;
import com.ik.flightherolib.phantoms.search.BaseSearchPhantom;
import com.ik.flightherolib.views.ClearsEditText;
import com.squareup.otto.Subscribe;

import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

@SuppressLint("ValidFragment")
public class AirportSearchFragment extends BaseFragment implements ControlAdapterNew.OnItemClickListener {

    public RecyclerView recyclerView;
    public AirportsAdapterNew searchAdapter;
    public AirportItem airportItem;
    public EditText searchEditText;
    /**
     * Declared as the base type so either kind of phantom fits; it is replaced each time the menu
     * is prepared.
     */
    public BaseSearchPhantom searchPhantom;
    /**
     * Read from the FILTER_FRAGMENT argument, which newInstance never sets, so it stays false
     * unless a caller adds it to the bundle.
     */
    public boolean filterFragment = false;

    public AirportSearchFragment() {
    }

    public static AirportSearchFragment newInstance(AirportItem item) {
       return newInstance(item, null);
    }

    /**
     * A null item yields an otherwise empty bundle; additionalValue goes under ADDITIONAL_KEY even
     * when it is null.
     */
    public static AirportSearchFragment newInstance(AirportItem item, String additionalValue) {
        AirportSearchFragment fragment = new AirportSearchFragment();
        Bundle args = item == null ? new Bundle() : item.getBundleShort();
        args.putString("ADDITIONAL_KEY", additionalValue);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusProvider.register(this);
        setHasOptionsMenu(true);

        Bundle bundle = getArguments();
        // newInstance always supplies arguments, so airportItem is non-null after onCreate
        // whenever that factory was used.
        if (bundle != null) {
            airportItem = new AirportItem();
            airportItem.setBundleShort(bundle);
            filterFragment = bundle.getBoolean("FILTER_FRAGMENT", false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        getActivity().setTitle(R.string.fragment_airport_search);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_airports, container, false);
    }

    @Override
    public void onDestroy() {
        BusProvider.unregister(this);
        // the phantom only exists once the options menu has been prepared
        if (searchPhantom != null) searchPhantom.stopTask();
        super.onDestroy();
    }

    @Override
    public void onItemClick(BaseGroupObject item) {
        if (searchEditText != null)
            hideKeyboard(searchEditText);

        airportItem = (AirportItem) item;
        new DBConcurrent(DBConcurrent.DbConcurrentMode.RECENT).execute(airportItem);

        // putAll merges the airport fields into the existing bundle, keeping ADDITIONAL_KEY and
        // FILTER_FRAGMENT beside the choice for whoever reads the arguments after the pop.
        Bundle args = getArguments();
        if (args == null) {
            setArguments(airportItem.getBundleShort());
        } else {
            args.putAll(airportItem.getBundleShort());
        }
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem searchItem = menu.findItem(R.id.menu_search);

        // Everything here needs the adapter from onViewCreated; if the menu is prepared earlier,
        // no phantom or listener is set up.
        if (searchAdapter != null) {
            searchEditText = ((ClearsEditText) MenuItemCompat.getActionView(searchItem).findViewById(R.id.search_edit)).getEditText();
            // The flag chooses the phantom: false, the default, uses AirportsHubsSearchPhantom,
            // and true uses AirportsSearchPhantom.
            if(!filterFragment) searchPhantom = new AirportsHubsSearchPhantom(recyclerView, searchAdapter);
                else searchPhantom = new AirportsSearchPhantom(recyclerView, searchAdapter);

            searchPhantom.setActionView(
                    searchEditText, ((ClearsEditText) MenuItemCompat.getActionView(searchItem).findViewById(R.id.search_edit)).getHintText(), true);
            if (airportItem != null) searchPhantom.setText(airportItem.code);
            searchPhantom.expand();
            // The listener keeps the phantom in step with the action view; returning true lets the
            // expand or collapse go ahead.
            MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    // Goes through getSearchPhantom so the call uses the phantom current at expand
                    // time, not one captured when the listener was made.
                    getSearchPhantom(AirportSearchFragment.this).expand();
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    getSearchPhantom(AirportSearchFragment.this).collapse();
                    if (getActivity() != null) {
                        // Invalidating makes the menu be prepared again, which replaces
                        // searchPhantom; the null check skips this once the fragment is detached.
                        getActivity().invalidateOptionsMenu();
                    }
                    return true;
                }
            });
        }
    }


    /**
     * Reads the field at call time, so listener callbacks reach the latest phantom after the menu
     * is rebuilt.
     */
    public static BaseSearchPhantom getSearchPhantom(AirportSearchFragment fragment) {
        return fragment.searchPhantom;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Re-expands the search when the fragment returns to the foreground, once a phantom
        // exists.
        if(searchPhantom!=null) searchPhantom.expand();
    }

    @Subscribe
    public void onSettingsChanged(SettingsEvent event) {
        event.settingChanged.equals("Displaying Data animation");
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new StickyHeaderLayoutManager());
        searchAdapter = new AirportsAdapterNew();
        searchAdapter.enableListUpdate();
        searchAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(searchAdapter);

        View menu = view.findViewById(R.id.search_menu);
        // Hidden because searching runs through the action bar field rather than this in-layout
        // menu.
        menu.setVisibility(View.GONE);
    }

}
