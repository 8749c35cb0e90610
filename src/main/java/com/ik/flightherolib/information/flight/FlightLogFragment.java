/*
 * Shows a flight's status history as a list. onViewCreated attaches a LogAdapter to the list view
 * and calls onRefresh. onRefresh refills the shared updates list from the host activity's flight
 * and tells the adapter to redraw. The adapter reads updates directly for its count, its items and
 * its rows.
 */
package com.ik.flightherolib.information.flight;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ik.flightherolib.R;
import com.ik.flightherolib.info.BaseInfoFragment;
import com.ik.flightherolib.info.flights.FlightInfoActivity;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.UpdateInfo;
import com.ik.flightherolib.utils.localize.LocaleController;

import java.util.ArrayList;
import java.util.List;

public class FlightLogFragment extends BaseInfoFragment<FlightInfoActivity> {
    public LogAdapter adapter;
    /**
     * Shared with LogAdapter and refilled in place, so the adapter keeps reading the same list
     * object.
     */
    public List<UpdateInfo> updates = new ArrayList<>();

    public static FlightLogFragment newInstance() {
        FlightLogFragment fragment = new FlightLogFragment();
        fragment.setArguments(R.string.flight_log_title, R.layout.fragment_info_flight_log);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onRefresh() {
        // Skipped while no host activity is attached, but the base result is still returned.
        if (getInnerActivity() != null) {
            if (updates != null) {
                updates.clear();
                // Replaces the whole contents, so repeated refreshes never duplicate entries.
                updates.addAll(getInnerActivity().getInitObject().getSatusUpdates());
            }
            // Null before onViewCreated has run, so at that point only the list is refreshed.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        return super.onRefresh();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView list = (ListView) view.findViewById(R.id.list);
        adapter = new LogAdapter();
        list.setAdapter(adapter);
        // Fills the list right after the adapter is attached, so the first draw already has data.
        onRefresh();
    }

    public class LogAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return updates.size();
        }

        @Override
        public UpdateInfo getItem(int position) {
            return updates.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id, so ids follow list order rather than the update
            // itself.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_log, parent, false);
            TextView status = v.findViewById(R.id.status);
            // The leading space separates the localized status text from the icon placed on its
            // left below.
            status.setText(" " + LocaleController.getLocalizedStatus(updates.get(position).status));
            status.setTextColor(updates.get(position).getStatusColor());
            // Only a left drawable is set; the zeros leave the top, right and bottom sides without
            // a drawable.
            status.setCompoundDrawablesWithIntrinsicBounds(updates.get(position).getStatusDrawableRes(), 0, 0, 0);
            TextView date = v.findViewById(R.id.date);
            date.setText(updates.get(position).getDateString());
            return v;
        }
    }
}
