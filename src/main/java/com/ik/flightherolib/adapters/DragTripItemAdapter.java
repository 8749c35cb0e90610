/*
 * Lists the places of a trip for a drag-to-reorder list, backed by the public placeList that
 * callers fill directly. Each row shows a one-based serial number, the name and address from the
 * place's wrapper, and a selection marker. The row also has connector lines above and below and a
 * warning view shown when the trip's date check fails. The place set through setSelectedPlace() is
 * highlighted, and rows whose place type is fixed hide their drag thumb.
 */
package com.ik.flightherolib.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ik.flightherolib.R;
import com.ik.flightherolib.googlemaps.TripPlaceMapObject;
import com.ik.flightherolib.objects.server.TripItem;
import com.ik.flightherolib.objects.server.TripItemWrapper;
import com.ik.flightherolib.views.WarnView;

import java.util.ArrayList;
import java.util.List;

public class DragTripItemAdapter extends BaseAdapter {
    /**
     * The inflater comes from the constructor's context, while colours in getView are resolved
     * from the parent's context.
     */
    public final LayoutInflater inflater;

    /**
     * Compared by server id and position, not by reference, so a new object for the same place
     * still counts as selected.
     */
    public TripPlaceMapObject selectedPlace = null;
    public TripItem tripItem;

    public List<TripPlaceMapObject> placeList = new ArrayList<>();

    public DragTripItemAdapter(Context context, TripItem tripItem) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.tripItem = tripItem;
    }

    @Override
    public TripPlaceMapObject getItem(int position) {
        return placeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TripItemWrapper wrapper = getItem(position).wrapper;
        ViewHolder vh;
        // The view holder is cached in the view's tag so recycled rows skip the findViewById
        // lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_item_drag, null);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // The wrapper's position is zero-based, so position 0 shows as "1".
        vh.serialNumber.setText("" + (wrapper.position + 1));
        vh.title.setText(wrapper.getName());
        vh.address.setText(wrapper.getAddress());
        // Both checks are needed: the same holder server id can appear at more than one position,
        // and only the matching position is highlighted.
        if (selectedPlace != null
                && selectedPlace.wrapper.getHolder().serverId.equals(getItem(position).wrapper.getHolder().serverId)
                && selectedPlace.wrapper.position == getItem(position).wrapper.position) {
            vh.isSelected.setImageResource(R.drawable.place_selected);
            vh.serialNumber.setTextColor(ContextCompat.getColor(parent.getContext(), android.R.color.white));
        } else {
            vh.isSelected.setImageResource(R.drawable.place_normal);
            vh.serialNumber.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.taupe));
        }
        vh.dragTumb.setVisibility(isDragable(position) ? View.VISIBLE : View.INVISIBLE);

        // The top line uses INVISIBLE so the first row keeps its spacing, while the bottom line
        // uses GONE so the last row collapses it.
        vh.lineTop.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        vh.lineBottom.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        // The place's holder is checked against the trip's dates; when the check fails, the
        // warning view appears.
        boolean isViewValid = tripItem.checkDate(wrapper.getHolder());
        vh.warnView.setVisibility(isViewValid ? View.GONE : View.VISIBLE);
        final ViewHolder holder = vh;
        vh.warnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.warnView.onClick(v);
            }
        });
        return convertView;
    }

    // Place types 1 and 2 are fixed and cannot be dragged
    public boolean isDragable(int position) {
        return !(getItem(position).wrapper.placeType == 1
                || getItem(position).wrapper.placeType == 2);
    }

    @Override
    public int getCount() {
        return placeList.size();
    }

    public List<TripPlaceMapObject> getItemList() {
        return placeList;
    }

    public TripPlaceMapObject getSelectedPlace() {
        return selectedPlace;
    }

    /**
     * Redraws the whole list so the old and new selected rows both update; null clears the
     * highlight.
     */
    public void setSelectedPlace(TripPlaceMapObject selectedPlace) {
        this.selectedPlace = selectedPlace;
        notifyDataSetChanged();
    }

    public static class ViewHolder {
        public final ImageView dragTumb;
        public final ImageView isSelected;
        public final TextView serialNumber;
        public final TextView title;
        public final TextView address;
        public final WarnView warnView;
        public final View lineTop;
        public final View lineBottom;

        public ViewHolder(View view) {
            isSelected = (ImageView) view.findViewById(R.id.is_selected);
            serialNumber = (TextView) view.findViewById(R.id.serial_number);
            title = (TextView) view.findViewById(R.id.title);
            address = (TextView) view.findViewById(R.id.address);
            dragTumb = (ImageView) view.findViewById(R.id.drag_thumb);
            lineTop = view.findViewById(R.id.line_top);
            lineBottom = view.findViewById(R.id.line_bottom);
            warnView = (WarnView) view.findViewById(R.id.warn_time);
        }
    }
}
