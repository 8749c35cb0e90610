/*
 * Shows a checkable list of flight statuses for a filter screen and records which ones the user
 * picks. newInstance packs the preselected status indexes and a filter id into the fragment
 * arguments. onViewCreated builds one row per status code, with its localized label and icon,
 * attaches the adapter, and checks the rows whose label matches an incoming index into the
 * R.array.status string array. Each tap toggles a row and rewrites the arguments with the checked
 * rows turned back into indexes, under FlightFilterObject.FILTER_STATUSES, so the selection
 * travels through the arguments bundle rather than a callback.
 */
package com.ik.flightherolib.filtermenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ik.flightherolib.BaseFragment;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.filters.FlightFilterController;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.utils.localize.FlightItemLocalizator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class StatusFilterFragment extends BaseFragment {

    /**
     * Key for the preselected indexes read in onViewCreated; taps write to a different key,
     * FILTER_STATUSES.
     */
    public static final String STATUS_ITEMS_KEY = "STATUS_ITEMS_KEY";

    /**
     * The adapter reads this list directly, so a row's position is its index here and its checked
     * flag lives on the item.
     */
    public List<StatusItem> items = new ArrayList<>();

    /**
     * The set is copied into an ArrayList because the Bundle stores Integer lists; the order does
     * not matter, since applySelectedStatuses matches by lookup. The filter id goes under
     * "ADDITIONAL_KEY", which this class never reads back.
     */
    public static StatusFilterFragment newInstance(Set<Integer> statuses, String filterId) {
        StatusFilterFragment fragment = new StatusFilterFragment();
        Bundle args = new Bundle();
        ArrayList<Integer> statusesList = new ArrayList<>(statuses);
        args.putIntegerArrayList(STATUS_ITEMS_KEY, statusesList);
        args.putString("ADDITIONAL_KEY", filterId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle(R.string.status);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_filter_status, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // fill list
        items.clear();
        // One FlightItem is reused: each block sets a status code, localizes it to fill
        // statusLocale, and copies that label and the drawable into a new StatusItem, so the order
        // of these nine blocks is the row order. Clearing first stops rows from doubling when the
        // view is created again.
        FlightItem departureItem = new FlightItem();
        departureItem.status = "L";
        FlightItemLocalizator.localizeStatus(departureItem);
        items.add(new StatusItem(departureItem.statusLocale, departureItem.getStatusDrawableRes()));
        departureItem.status = "C";
        FlightItemLocalizator.localizeStatus(departureItem);
        items.add(new StatusItem(departureItem.statusLocale, departureItem.getStatusDrawableRes()));
        departureItem.status = "R";
        FlightItemLocalizator.localizeStatus(departureItem);
        items.add(new StatusItem(departureItem.statusLocale, departureItem.getStatusDrawableRes()));
        departureItem.status = "D";
        FlightItemLocalizator.localizeStatus(departureItem);
        items.add(new StatusItem(departureItem.statusLocale, departureItem.getStatusDrawableRes()));
        departureItem.status = "S";
        FlightItemLocalizator.localizeStatus(departureItem);
        items.add(new StatusItem(departureItem.statusLocale, departureItem.getStatusDrawableRes()));
        departureItem.status = "E";
        FlightItemLocalizator.localizeStatus(departureItem);
        items.add(new StatusItem(departureItem.statusLocale, departureItem.getStatusDrawableRes()));
        departureItem.status = "U";
        FlightItemLocalizator.localizeStatus(departureItem);
        items.add(new StatusItem(departureItem.statusLocale, departureItem.getStatusDrawableRes()));
        departureItem.status = "N";
        FlightItemLocalizator.localizeStatus(departureItem);
        items.add(new StatusItem(departureItem.statusLocale, departureItem.getStatusDrawableRes()));
        departureItem.status = "M";
        FlightItemLocalizator.localizeStatus(departureItem);
        items.add(new StatusItem(departureItem.statusLocale, departureItem.getStatusDrawableRes()));

        ListView listView = view.findViewById(R.id.list);
        StatusAdapter adapter = new StatusAdapter();
        listView.setAdapter(adapter);

        // Preselection runs after the adapter is attached, so its notifyDataSetChanged redraws the
        // rows with check icons.
        Bundle args = getArguments();
        if (args != null) {
            ArrayList<Integer> statuses = args.getIntegerArrayList(STATUS_ITEMS_KEY);
            if (statuses != null) {
                adapter.applySelectedStatuses(statuses);
            }
        }
    }

    public class StatusAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public StatusItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call, so the icon reference and the click
            // listener below belong to this row alone.
            View statusView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_status, parent, false);

            final ImageView statusIcon = (ImageView) statusView.findViewById(R.id.status_icn);
            TextView statusText = (TextView) statusView.findViewById(R.id.status_text);

            // set icon
            statusIcon.setImageResource(getItem(position).checked ? R.drawable.icn_blue_check : getItem(position).drawableRes);
            // set text
            statusText.setText(getItem(position).label);

            // The divider is hidden only under the last row.
            statusView.findViewById(R.id.divider).setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);

            statusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggling the shared StatusItem keeps the state across redraws; the icon is
                    // updated in place instead of notifying the adapter.
                    getItem(position).checked = !getItem(position).checked;

                    statusIcon.setImageResource(getItem(position).checked ? R.drawable.icn_blue_check : getItem(position).drawableRes);

                    // add selected statuses to args
                    Bundle args = getArguments();
                    // Arguments are null when the fragment was built without newInstance, so a
                    // bundle is created and attached first.
                    if (args == null) {
                        args = new Bundle();
                        StatusFilterFragment.this.setArguments(args);
                    }
                    // The cast holds because getSelectedStatuses builds an ArrayList. The whole
                    // selection is written on each tap, so the key always holds the current set
                    // and not a change.
                    args.putIntegerArrayList(FlightFilterController.FlightFilterObject.FILTER_STATUSES, (ArrayList<Integer>) getSelectedStatuses());
                }
            });
            return statusView;
        }

        /**
         * Each integer is an index into R.array.status and must lie within that array. The label
         * at that index is compared, ignoring case, with every row label. Matching rows are only
         * checked, never unchecked, so repeated calls add up. For example, [0, 3] checks the rows
         * whose labels match the first and fourth array entries.
         */
        public void applySelectedStatuses(ArrayList<Integer> statuses) {
            List<String> states = Arrays.asList(FlightHero.getInstance().getResources().getStringArray(R.array.status));
            for (Integer state : statuses) {
                String label = states.get(state);
                for (StatusItem item : items) {
                    if (label.equalsIgnoreCase(item.label)) {
                        item.checked = true;
                    }
                }
            }
            notifyDataSetChanged();
        }

        /**
         * This reverses applySelectedStatuses. Each checked row whose label exactly equals an
         * array entry adds that entry's first index, and rows with no matching entry are dropped.
         * The result follows row order.
         */
        public final List<Integer> getSelectedStatuses() {
            List<Integer> result = new ArrayList<>();
            List<String> states = Arrays.asList(FlightHero.getInstance().getResources().getStringArray(R.array.status));
            for (StatusItem item : items) {
                if (item.checked && states.contains(item.label)) {
                    result.add(states.indexOf(item.label));
                }
            }
            return result;
        }
    }

    /**
     * Row model for the adapter: the localized label, the status icon shown when the row is
     * unchecked, and the toggle state, which starts false.
     */
    public class StatusItem {
        public String label;
        public int drawableRes;
        public boolean checked;

        public StatusItem(String label, int drawableRes) {
            this.label = label;
            this.drawableRes = drawableRes;
            checked = false;
        }
    }
}
