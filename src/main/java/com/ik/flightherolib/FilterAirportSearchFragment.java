/*
 * Turns the airport search screen into a multi-select filter whose chosen airport codes live in
 * selectedItems and are copied into the fragment's argument Bundle under AIRPORT_ITEMS_KEY.
 * newInstance seeds that Bundle. onViewCreated reads it back into selectedItems and passes that
 * set to the search adapter as its checked items. Each item click or clear action writes the set
 * into the Bundle again, so the arguments hold the latest selection.
 */
package com.ik.flightherolib;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import com.ik.flightherolib.adapters.ControlAdapterNew;
import com.ik.flightherolib.objects.BaseGroupObject;
import com.ik.flightherolib.search.AirportSearchFragment;
import com.ik.flightherolib.titlemenu.TitleMenuAction;
import com.ik.flightherolib.titlemenu.TitleMenuActionListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

@SuppressLint({"ValidFragment"})
public class FilterAirportSearchFragment extends AirportSearchFragment implements ControlAdapterNew.OnItemClickListener, TitleMenuActionListener {
    public static final String AIRPORT_ITEMS_KEY = "AIRPORT_ITEMS_KEY";
    public static final String FILTER_FRAGMENT = "FILTER_FRAGMENT";
    public Set<String> selectedItems = new HashSet();

    public static FilterAirportSearchFragment newInstance(Set<String> airports, String key) {
        FilterAirportSearchFragment fragment = new FilterAirportSearchFragment();
        Bundle args = new Bundle();
        // A Bundle cannot hold a Set, so the codes are stored as an ArrayList and turned back into
        // a HashSet in onViewCreated.
        args.putStringArrayList(AIRPORT_ITEMS_KEY, new ArrayList(airports));
        args.putString("ADDITIONAL_KEY", key);
        args.putBoolean(FILTER_FRAGMENT, true);
        fragment.setArguments(args);
        return fragment;
    }

    // Does not change selectedItems itself; it only copies whatever the set holds at this moment
    // into the arguments, creating the Bundle if the fragment has none.
    public void onItemClick(BaseGroupObject object) {
        Bundle data = getArguments();
        if (data == null) {
            data = new Bundle();
            setArguments(data);
        }
        data.putStringArrayList(AIRPORT_ITEMS_KEY, new ArrayList(this.selectedItems));
    }

    public void onMenuActionReceived(TitleMenuAction action) {
        Bundle data;
        switch (action) {
            case ACTION_CLEAR:
                // The cleared, empty set is written to the arguments, so a later onViewCreated
                // restores no selection.
                this.selectedItems.clear();
                data = getArguments();
                if (data == null) {
                    data = new Bundle();
                    setArguments(data);
                }
                data.putStringArrayList(AIRPORT_ITEMS_KEY, new ArrayList(this.selectedItems));
                return;
            default:
                return;
        }
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            ArrayList<String> items = data.getStringArrayList(AIRPORT_ITEMS_KEY);
            if (items != null) {
                // A new HashSet replaces the field, so duplicate codes in the list collapse to
                // one. If the key is missing, the initial empty set stays.
                this.selectedItems = new HashSet(items);
                this.searchAdapter.setCheckedItems(this.selectedItems);
            }
        }
        // Registered whether or not saved items were found, so clicks always reach onItemClick.
        this.searchAdapter.setOnItemClickListener(this);
    }
}
