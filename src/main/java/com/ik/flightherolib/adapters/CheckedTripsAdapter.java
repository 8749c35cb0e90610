/*
 * Shows trips as checkable rows and reports the checked set to a listener on every toggle. The
 * constructor copies the trips into the parent's list and builds one CheckedItem per trip from the
 * same input, so both lists share positions. getView binds each row through TripItem.inflateView,
 * then paints the checkbox and a foreground highlight from that row's selection.
 */
package com.ik.flightherolib.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;

import com.ik.flightherolib.R;
import com.ik.flightherolib.objects.CheckedItem;
import com.ik.flightherolib.objects.server.TripItem;
import com.rey.material.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

public class CheckedTripsAdapter extends TripsAdapter {

	/**
	 * Parallel to the parent's list and indexed by getView's position.
	 */
	public List<CheckedItem> checkedItems = new ArrayList<>();
	public final int checkedColor;
	public CheckedChangeListener checkedChangeListener;


	public CheckedTripsAdapter(Context context, List<TripItem> items, CheckedChangeListener checkedChangeListener) {
		super(context);
		this.checkedChangeListener = checkedChangeListener;
		getItemsList().clear();
		getItemsList().addAll(items);
		this.checkedItems.clear();
		// Reads the theme's tripCheckedColor attribute as a resource id, falling back to the
		// transparent drawable when the theme lacks it. The TypedArray is recycled right after.
		TypedArray styledAttributes = context.obtainStyledAttributes(new int[]{R.attr.tripCheckedColor});
		checkedColor = styledAttributes.getResourceId(0, R.drawable.trip_checked_color_transparent);
		styledAttributes.recycle();
		for (TripItem item : items)
			this.checkedItems.add(new CheckedItem(item));
	}

	/**
	 * Builds a new list on each call, in row order.
	 */
	public List<TripItem> getCheckedTrips() {
		List<TripItem> list = new ArrayList<>();
		for (CheckedItem checkedItem : checkedItems) {
			if (checkedItem.isSelected) {
				TripItem item = (TripItem) checkedItem.item;
				list.add(item);
			}
		}

		return list;
	}

	@Override
	public View getView(final int position, View v, ViewGroup vg) {
		final CheckedItem item = checkedItems.get(position);
		TripViewHolder holder;
		if (v == null) {
			v = inflater.inflate(R.layout.adapter_item_checked_trip, null);
			holder = new ViewHolder(v);
			v.setTag(holder);
		} else {
			holder = (TripViewHolder) v.getTag();
		}
		((TripItem) item.item).inflateView(v, holder);
		((ViewHolder) holder).checkbox.setChecked(item.isSelected);
		((ViewHolder) holder).foreground.setBackgroundResource(item.isSelected ? checkedColor : R.drawable.trip_checked_color_transparent);

		// Checkbox state and highlight are reset on every bind because a recycled view still shows
		// the previous trip. The listeners below are replaced so the view toggles the CheckedItem
		// for its current position.
		final View rootView = v;
		// Checkbox clicks are handled by the row's click listener
		((ViewHolder) holder).checkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rootView.performClick();
			}
		});

		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				item.isSelected = !item.isSelected;
				((ViewHolder) holder).checkbox.setChecked(item.isSelected);
				((ViewHolder) holder).foreground.setBackgroundResource(item.isSelected ? checkedColor : R.drawable.trip_checked_color_transparent);

				// The listener receives the full checked set rebuilt from all rows, not just the
				// toggled trip.
				if (checkedChangeListener != null) {
					checkedChangeListener.onCheckedChange(getCheckedTrips());
				}
			}
		});

		return v;
	}

	public interface CheckedChangeListener {
		void onCheckedChange(List<TripItem> trips);
	}

	public class ViewHolder extends TripViewHolder {

		public final CheckBox checkbox;
		public final View foreground;

		public ViewHolder(View v) {
			super(v);
			checkbox = (CheckBox) v.findViewById(R.id.checkbox);
			foreground = v.findViewById(R.id.foreground);
		}
	}

}
