/*
 * Edits a time range as two spinners over the first TIME_LIMIT entries of the time string array.
 * The "from" spinner picks the start position and the "to" spinner the end position, and each
 * choice rebuilds the other list so that the start lies before the end. The fragment holds its own
 * filter object, restores it from the arguments in onCreate, and writes its short bundle back into
 * the arguments in onDetach. The "to" list holds only entries after the start, so its indexes are
 * offset from array indexes by TIME_LIMIT minus its item count.
 */
package com.ik.flightherolib.filtermenu;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.ik.flightherolib.BaseFragment;
import com.ik.flightherolib.R;
import com.ik.flightherolib.filters.FlightFilterController;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class FilterTimeRangeFragment extends BaseFragment{

    public FlightFilterController.FlightFilterObject filterObject;

    public Spinner fromSpinner, toSpinner;
    public ArrayAdapter<String> fromAdapter, toAdapter;
    public String[] times;

    public static final int TIME_LIMIT = 7;

    public static FilterTimeRangeFragment newInstance(FlightFilterController.FlightFilterObject filterObject){
        return newInstance(filterObject,null);
    }

    /**
     * Arguments are the filter's short bundle plus ADDITIONAL_KEY. The one-argument form sets a
     * null key, which none of FilterActivity's result keys equal.
     */
    public static FilterTimeRangeFragment newInstance(FlightFilterController.FlightFilterObject filterObject,String key){
        FilterTimeRangeFragment timeRangeFragment = new FilterTimeRangeFragment();
        Bundle bundle = filterObject.getBundleShort();
        bundle.putString("ADDITIONAL_KEY",key);
        timeRangeFragment.setArguments(bundle);
        return timeRangeFragment;
    }

    /**
     * Starts from a filter with an empty key; onCreate overwrites its state from the arguments.
     */
    public FilterTimeRangeFragment(){
        filterObject = FlightFilterController.createFlightFilter("");
    }

    @Override
    public boolean onBackPressed(){
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null)
            filterObject.setBundleShort(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        getActivity().setTitle(R.string.time);
        View v = inflater.inflate(R.layout.fragment_filter_timerange, container, false);
        initUI(v);
        return v;
    }

    /**
     * Merges the current positions into the existing arguments, creating them if absent, so they
     * hold the final choice once the fragment leaves.
     */
    @Override
    public void onDetach(){
        Bundle bundle = getArguments();
        if (bundle == null){
            bundle = new Bundle();
            setArguments(bundle);
        }
        bundle.putAll(filterObject.getBundleShort());
        super.onDetach();
    }

    public final void initUI(View v){
        times = getResources().getStringArray(R.array.time);

        fromAdapter = new ArrayAdapter<>(getActivity(),
            android.R.layout.simple_spinner_item, new ArrayList<String>());
        fromAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        toAdapter = new ArrayAdapter<>(getActivity(),
            android.R.layout.simple_spinner_item, new ArrayList<String>());
        toAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        fromSpinner = v.findViewById(R.id.filter_spinner_from);
        fromSpinner.setAdapter(fromAdapter);
        toSpinner = v.findViewById(R.id.filter_spinner_to);
        toSpinner.setAdapter(toAdapter);
        // applyTimeAgo must run first because it fills the "to" list, whose count the offset below
        // needs. Only applyTimeAfter fills the "from" list.
        applyTimeAgo(filterObject.getTimeAgoPosition());
        fromSpinner.setOnItemSelectedListener(
            new AdapterView.OnItemSelectedListener(){
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l){
                    selectTimeAgo(FilterTimeRangeFragment.this, i);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView){

                }
            });

        // Converts the stored end position into a "to" index. With start 2 the list holds
        // times[3..6], count 4, offset 3, so end 5 becomes index 2.
        applyTimeAfter(filterObject.getTimeAfterPosition() - (TIME_LIMIT - toAdapter.getCount()));
        toSpinner.setOnItemSelectedListener(
            new AdapterView.OnItemSelectedListener(){
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l){
                    selectTimeAfter(FilterTimeRangeFragment.this, i);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView){

                }
            });
    }

    public static void selectTimeAgo(FilterTimeRangeFragment filterTimeRangeFragment, int position){
        filterTimeRangeFragment.applyTimeAgo(position);
    }

    public static void selectTimeAfter(FilterTimeRangeFragment filterTimeRangeFragment,
                                       int position){
        filterTimeRangeFragment.applyTimeAfter(position);
    }

    /**
     * Stores the start and rebuilds "to" from times[index+1] through times[TIME_LIMIT-1]. It then
     * reselects the stored end at its shifted index; index 2 and end 5 select item 2.
     */
    public final void applyTimeAgo(int index){
        filterObject.setTimeAgo(index);
        toAdapter.clear();
        for (int i = index + 1; i < TIME_LIMIT; i++)
            toAdapter.add(times[i]);
        toAdapter.notifyDataSetChanged();
        toSpinner.setSelection(filterObject.getTimeAfterPosition() - (index + 1));
    }

    /**
     * Fills "from" with times[0] through times[i-1], so each start offered lies before the end,
     * then reselects the stored start. Index 2 in a four-item "to" list becomes end 5.
     */
    public final void applyTimeAfter(int i){
        // the "to" list omits the leading entries, so shift back to an index into times
        i += TIME_LIMIT - toAdapter.getCount();
        filterObject.setTimeAfter(i);
        fromAdapter.clear();
        for (int j = 0; j < i; j++)
            fromAdapter.add(times[j]);
        fromAdapter.notifyDataSetChanged();
        fromSpinner.setSelection(filterObject.getTimeAgoPosition());
    }
}
