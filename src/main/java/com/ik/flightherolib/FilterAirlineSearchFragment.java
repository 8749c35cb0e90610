/*
 * Airline search used as a filter with checkable rows. The checked strings travel in the fragment
 * arguments under AIRLINE_ITEMS_KEY. When the view is created they are restored into checkedItems
 * and given to the search adapter, and after each item click they are written back to the
 * arguments. Keeping them in the arguments carries the selection across fragment recreation.
 */
package com.ik.flightherolib;

import android.os.Bundle;
import android.view.View;

import com.ik.flightherolib.objects.BaseGroupObject;
import com.ik.flightherolib.search.AirlineSearchFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class FilterAirlineSearchFragment extends AirlineSearchFragment {

    public static final String AIRLINE_ITEMS_KEY = "AIRLINE_ITEMS_KEY";

    public Set<String> checkedItems;

    public FilterAirlineSearchFragment() {
        checkedItems = new HashSet<>();
    }

    public static FilterAirlineSearchFragment newInstance(Set<String> checkedItems, String additional) {
        FilterAirlineSearchFragment fragment = new FilterAirlineSearchFragment();
        Bundle args = new Bundle();

        // The set is copied into an ArrayList because a Bundle stores lists, not sets; the
        // additional string is stored under ADDITIONAL_KEY.
        args.putStringArrayList(AIRLINE_ITEMS_KEY, new ArrayList<>(checkedItems));
        args.putString("ADDITIONAL_KEY", additional);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onItemClick(BaseGroupObject data) {
        Bundle args = getArguments();

        // A fragment created without newInstance has no arguments, so a new Bundle is attached
        // first.
        if (args == null) {
            args = new Bundle();
            setArguments(args);
        }

        // Saves whatever checkedItems holds at click time; it is the same set object given to
        // searchAdapter in onViewCreated.
        args.putStringArrayList(FilterAirlineSearchFragment.AIRLINE_ITEMS_KEY, new ArrayList<>(checkedItems));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        Bundle args = getArguments();

        if (args != null) {
            ArrayList<String> savedItems = args.getStringArrayList(FilterAirlineSearchFragment.AIRLINE_ITEMS_KEY);

            if (savedItems != null) {
                // Without saved items, the empty set from the constructor stays and the adapter is
                // not given a set.
                checkedItems = new HashSet<>(savedItems);
                searchAdapter.setCheckedItems(checkedItems);
            }
        }

        // Registers this fragment as the click listener, so onItemClick runs on each tap.
        searchAdapter.setOnItemClickListener(this);
    }

}
