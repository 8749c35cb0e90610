/*
 * Groups a trip's point wrappers into sticky-header sections and binds them into a RecyclerView
 * through the SectioningAdapter base. setItems copies the wrappers, splits them into sections
 * wherever the header id changes, and tells the base to refresh. The base then calls
 * getNumberOfSections, getNumberOfItemsInSection and the bind methods, which all read the same
 * sections list. Each row's warning view depends on the trip field, so that field must be set
 * before rows are bound. Row clicks go to the optional OnItemClickListener.
 */
package com.ik.flightherolib.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ik.flightherolib.R;
import com.ik.flightherolib.objects.server.TripItem;
import com.ik.flightherolib.objects.server.TripItemWrapper;
import com.ik.flightherolib.views.WarnView;

import java.util.ArrayList;
import java.util.List;

import org.zakariya.stickyheaders.SectioningAdapter;

public class TripItemAdapter extends SectioningAdapter {
    public TripItem trip;
    public List<TripItemWrapper> wrappers = new ArrayList<>();
    public OnItemClickListener listener;
    /**
     * Built by setItems. Each section holds at least one wrapper, because a section is created
     * only for the wrapper that opens it, and header binding relies on that.
     */
    public ArrayList<TripItemSection> sections = new ArrayList<>();

    public TripItemAdapter(TripItem trip) {
        this.trip = trip;
    }

    public OnItemClickListener getListener() {
        return listener;
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_trip_point, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_header, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
        // The ghost header is an empty full-width view with wrapping height and no content of its
        // own.
        View view = new View(parent.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new GhostHeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(SectioningAdapter.HeaderViewHolder viewHolder, int sectionIndex, int headerType) {
        // Indices go straight into sections, so they must match the lists built by the last
        // setItems call.
        TripItemSection section = sections.get(sectionIndex);
        ((HeaderViewHolder) viewHolder).bind(section);
    }

    @Override
    public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemType) {
        TripItemSection section = sections.get(sectionIndex);
        TripItemWrapper wrapper = section.wrappers.get(itemIndex);
        ((ItemViewHolder) viewHolder).bind(wrapper);
    }

    @Override
    public boolean doesSectionHaveHeader(int sectionIndex) {
        // Every section gets a header and none gets a footer, so the base lays out a header
        // followed by that section's items.
        return true;
    }

    @Override
    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    @Override
    public int getNumberOfSections() {
        return sections.size();
    }

    @Override
    public int getNumberOfItemsInSection(int sectionIndex) {
        return sections.get(sectionIndex).wrappers.size();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the given list's elements into wrappers rather than keeping the caller's list, then
     * rebuilds sections. Example with header ids 5, 5, 7, 5: the first 5 differs from the starting
     * lastId 0 and opens section A, and the second 5 joins A. The 7 closes A and opens B, and the
     * last 5 opens C, so an id can appear in two sections when its wrappers are not adjacent.
     */
    public void setItems(List<TripItemWrapper> objects) {
        wrappers.clear();
        wrappers.addAll(objects);
        sections.clear();
        long lastId = 0;
        TripItemSection section = null;
        // Consecutive wrappers with the same header id form one section
        for (TripItemWrapper wrapper : wrappers) {
            if (wrapper.getHeaderId() != lastId) {
                // A finished section is added only when the next one starts; the last open one is
                // added after the loop.
                if (section != null) sections.add(section);
                section = new TripItemSection();
                lastId = wrapper.getHeaderId();
                wrapper.getHeaderId();
            }
            if (section != null) section.wrappers.add(wrapper);

        }
        if (section != null) sections.add(section);
        // Makes the base recompute all section counts and rebind every row.
        notifyAllSectionsDataSetChanged();
    }

    /**
     * Only replaces the reference; visible rows keep their old warning state until they are bound
     * again.
     */
    public void setTrip(TripItem trip) {
        this.trip = trip;
    }

    public class ItemViewHolder extends SectioningAdapter.ItemViewHolder {
        public final ImageView typeIcon;
        public final TextView timeView;
        public final TextView nameView;
        public final TextView addressView;
        public final WarnView warnView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            typeIcon = (ImageView) itemView.findViewById(R.id.type_point);
            timeView = (TextView) itemView.findViewById(R.id.time_point);
            nameView = (TextView) itemView.findViewById(R.id.name_point);
            addressView = (TextView) itemView.findViewById(R.id.way_point);
            warnView = (WarnView) itemView.findViewById(R.id.warn_time);
        }

        public void bind(final TripItemWrapper wrapper) {
            typeIcon.setImageResource(wrapper.getPlaceTypeIcon());
            nameView.setText(wrapper.getName());
            addressView.setText(wrapper.getAddress());
            // The time view's selected state mirrors the holder's isOptimized flag.
            timeView.setSelected(wrapper.getHolder().isOptimized);
            timeView.setText(wrapper.getTime());

            // The warning shows when trip.checkDate rejects this point's holder. INVISIBLE, unlike
            // GONE, keeps the view's space in the layout.
            warnView.setVisibility(trip.checkDate(wrapper.getHolder()) ? View.INVISIBLE : View.VISIBLE);
            // A click on the warning is forwarded to WarnView's own onClick handler.
            warnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    warnView.onClick(v);
                }
            });
            // Listeners are set again on every bind, so a recycled holder reports the wrapper it
            // currently shows. A null listener makes clicks do nothing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onItemClick(wrapper);
                }
            });
        }
    }

    public static interface OnItemClickListener {
        void onItemClick(TripItemWrapper wrapper);
    }

    public class HeaderViewHolder extends SectioningAdapter.HeaderViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * The header text comes from the first wrapper of the section. The header layout's root
         * must be a TextView or the cast fails.
         */
        public void bind(TripItemSection section) {
            ((TextView) itemView).setText(section.wrappers.get(0).getHeaderString());

        }
    }

    public class TripItemSection {
        public ArrayList<TripItemWrapper> wrappers = new ArrayList<>();
    }
}
