/*
 * Shows a searchable airline list and hands the chosen airline back through the fragment's
 * arguments. onCreate turns the arguments into airlineItem, and onViewCreated builds the list and
 * adapter. onPrepareOptionsMenu then links an AirlinesSearchPhantom to the search field in the
 * action bar. A tap on an airline records it as recent, writes it into the arguments and pops the
 * back stack. The adapter must exist before the menu is prepared, or no phantom is created.
 */
package com.ik.flightherolib.search;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
import com.ik.flightherolib.adapters.AirlinesAdapterNew;
import com.ik.flightherolib.adapters.ControlAdapterNew;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.SettingsEvent;
import com.ik.flightherolib.database.DBConcurrent;
import com.ik.flightherolib.objects.AirlineItem;
import com.ik.flightherolib.objects.BaseGroupObject;
import com.ik.flightherolib.phantoms.search.AirlinesSearchPhantom;
import com.ik.flightherolib.views.ClearsEditText;
import com.squareup.otto.Subscribe;

import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

@SuppressLint("ValidFragment")
public class AirlineSearchFragment extends BaseFragment implements ControlAdapterNew.OnItemClickListener {

    public RecyclerView recyclerView;
    public AirlinesAdapterNew searchAdapter;
    public AirlineItem airlineItem;
    public EditText searchEditText;
    /**
     * Created in onPrepareOptionsMenu only when searchAdapter already exists; otherwise it stays
     * null, which onResume checks for.
     */
    public AirlinesSearchPhantom airlinesSearchPhantom;

    public AirlineSearchFragment() {
    }

    public static AirlineSearchFragment newInstance(AirlineItem item) {
        return newInstance(item, null);
    }

    /**
     * A null item yields an otherwise empty bundle; additionalValue is stored under ADDITIONAL_KEY
     * even when it is null.
     */
    public static AirlineSearchFragment newInstance(AirlineItem item, String additionalValue) {
        AirlineSearchFragment fragment = new AirlineSearchFragment();
        Bundle args = item == null ? new Bundle() : item.getBundleShort();
        args.putString("ADDITIONAL_KEY", additionalValue);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusProvider.register(this);
        setHasOptionsMenu(true);

        Bundle bundle = getArguments();
        // newInstance always sets arguments, so airlineItem is built here even for a null item,
        // from a bundle without airline fields.
        if(bundle!=null){
            airlineItem = new AirlineItem();
            airlineItem.setBundleShort(bundle);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops any items already in the menu, so only the search menu remains.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        getActivity().setTitle(R.string.menu_item_airlines);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_airlines, container, false);
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in onCreate, so the bus stops delivering events to a
        // destroyed fragment.
        BusProvider.unregister(this);
        super.onDestroy();
    }


    @Override
    public void onItemClick(BaseGroupObject item) {
        if(searchEditText !=null)
            hideKeyboard(searchEditText);

        airlineItem = (AirlineItem) item;
        new DBConcurrent(DBConcurrent.DbConcurrentMode.RECENT).execute(airlineItem);

        // The result travels through this fragment's arguments. putAll merges the airline fields
        // into the existing bundle and keeps ADDITIONAL_KEY, so whoever holds this fragment can
        // read both after the pop.
        Bundle args = getArguments();
        if(args == null){
            setArguments(airlineItem.getBundleShort());
        } else{
            args.putAll(airlineItem.getBundleShort());
        }
        getActivity().getSupportFragmentManager().popBackStack();
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        getActivity().setTitle(R.string.fragment_airline_search);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        // The search field is looked up each time the menu is prepared, so onItemClick hides the
        // keyboard for the field currently shown.
        searchEditText = ((ClearsEditText) MenuItemCompat.getActionView(searchItem).findViewById(R.id.search_edit)).getEditText();
        if (searchAdapter != null) {
            // A new phantom replaces any earlier one each time the menu is prepared, and it is
            // seeded with the code of the current airline.
            airlinesSearchPhantom = new AirlinesSearchPhantom(recyclerView, searchAdapter);
            airlinesSearchPhantom.setActionView(
                    ((ClearsEditText)MenuItemCompat.getActionView(searchItem).findViewById(R.id.search_edit)).getEditText(),
                    ((ClearsEditText)MenuItemCompat.getActionView(searchItem).findViewById(R.id.search_edit)).getHintText(),true
            );
            airlinesSearchPhantom.setHint(getActivity().getString(R.string.AirlineSearch));
            if (airlineItem != null) airlinesSearchPhantom.setText(airlineItem.code);
            airlinesSearchPhantom.expand();
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        // Re-expands the search when the fragment returns to the foreground, once a phantom
        // exists.
        if(airlinesSearchPhantom !=null) airlinesSearchPhantom.expand();
    }

    @Subscribe
    public void onSettingsChanged(SettingsEvent event) {
        event.settingChanged.equals("Displaying Data animation");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        // StickyHeaderLayoutManager keeps section headers pinned while the grouped list scrolls.
        recyclerView.setLayoutManager(new StickyHeaderLayoutManager());
        searchAdapter = new AirlinesAdapterNew();
        searchAdapter.enableListUpdate();
        searchAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(searchAdapter);

        View menu = view.findViewById(R.id.search_menu);
        // The in-layout search menu is hidden because searching happens through the action bar
        // field instead.
        menu.setVisibility(View.GONE);
    }

}
