/*
 * Shows flights as checkable rows and turns the user's choices into lists of flights, or of trip
 * entries to add or delete. Each constructor wraps every flight in a type 1 ItemHolder dated by
 * departure, then in a CheckedItem. Rows matching a given trip or flight list use the CheckedItem
 * form with a true flag. getView disables rows marked isInTrip and getForAdd skips them. A click
 * on the row or its checkbox toggles that row's selection, which the getters read later.
 */
package com.ik.flightherolib.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.ik.flightherolib.BaseListMode;
import com.ik.flightherolib.R;
import com.ik.flightherolib.objects.CheckedItem;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.server.ItemHolder;
import com.ik.flightherolib.objects.server.TripItem;
import com.rey.material.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

/**
 * Flight list with a selection checkbox per row. Row state lives in checkedRows, which must stay
 * the same length and order as the flight list, since getCount reads it.
 */
public class CheckedFlightAdapter extends FlightsAdapter {

	public List<CheckedItem> checkedRows = new ArrayList<>();

	public CheckedFlightAdapter(Context context, BaseListMode mode, List<FlightItem> flights,
								List<FlightItem> inTrip) {
		super(context, mode, flights);
		checkedRows.clear();
		for (FlightItem flightItem : flights) {
			ItemHolder itemHolder = new ItemHolder<>();
			// Type 1 marks the holder as a flight; isInTripPlaces compares only entries of this
			// type.
			itemHolder.type = 1;
			itemHolder.setObject(flightItem);
			// Uses the scheduled departure unless an actual or estimated departure is flagged. In
			// that case it takes actualDep, even when only the estimate flag is set.
			itemHolder.date = !flightItem.isActualDep && !flightItem.isEstimatedDep ?
					flightItem.scheduledDep : flightItem.actualDep;
			// Matching is by getUniqueCode, so a flight whose code equals one in inTrip is flagged
			// even when it is a different object.
			if (!containsFlight(flightItem, inTrip))
				checkedRows.add(new CheckedItem(itemHolder));
			else
				checkedRows.add(new CheckedItem(itemHolder, true));
		}
	}

	public CheckedFlightAdapter(Context context, BaseListMode mode, List<FlightItem> flights, TripItem trip) {
		super(context, mode, flights);
		checkedRows.clear();
		for (FlightItem flightItem : flights) {
			ItemHolder itemHolder = new ItemHolder<>();
			itemHolder.type = 1;
			itemHolder.setObject(flightItem);
			itemHolder.date = !flightItem.isActualDep && !flightItem.isEstimatedDep ?
					flightItem.scheduledDep : flightItem.actualDep;
			if (trip != null) {
				// Stamps every row with the trip's server id. With a null trip, no row is linked
				// or flagged.
				itemHolder.parentTripId = trip.serverId;
				if (!isInTripPlaces(flightItem, trip.getPlaces())) {
					checkedRows.add(new CheckedItem(itemHolder));
				} else {
					checkedRows.add(new CheckedItem(itemHolder, true));
				}
			} else {
				checkedRows.add(new CheckedItem(itemHolder));
			}
		}
	}

	public CheckedFlightAdapter(Context context, BaseListMode mode, List<FlightItem> flights) {
		super(context, mode, flights);
		checkedRows.clear();
		for (FlightItem flightItem : flights) {
			ItemHolder itemHolder = new ItemHolder<>();
			itemHolder.type = 1;
			itemHolder.setObject(flightItem);
			itemHolder.date = !flightItem.isActualDep && !flightItem.isEstimatedDep ?
					flightItem.scheduledDep : flightItem.actualDep;
			checkedRows.add(new CheckedItem(itemHolder));
		}
	}

	/**
	 * Linear scan that skips entries not of type 1 and returns true at the first flight whose
	 * unique code equals the given one. An empty list returns false.
	 */
	public final boolean isInTripPlaces(FlightItem flightItem, List<ItemHolder> places) {
		for (ItemHolder itemHolder : places) {
			if (itemHolder.type == 1) {
				FlightItem placeFlight = (FlightItem) itemHolder.getObject();
				if (placeFlight.getUniqueCode().equals(flightItem.getUniqueCode()))
					return true;
			}
		}
		return false;
	}

	/**
	 * Same code-based match as isInTripPlaces but over a plain flight list. Empty input returns
	 * false.
	 */
	public final boolean containsFlight(FlightItem flight, List<FlightItem> flights) {
		for (FlightItem listedFlight : flights) {
			if (listedFlight.getUniqueCode().equals(flight.getUniqueCode()))
				return true;
		}
		return false;
	}


	@Override
	public int getCount() {
		// Counts checkedRows rather than the parent's list, so getView positions index
		// checkedRows.
		return checkedRows.size();
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		final CheckedItem item = checkedRows.get(position);

		FlightsViewHolder holder;
		if (view == null) {
			view = lInflater.inflate(R.layout.adapter_item_checked_flight, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else
			holder = (FlightsViewHolder) view.getTag();


		((FlightItem) ((ItemHolder) item.item).getObject()).inflateView(view, holder);

		// Relies on every row view having been created by this method with a ViewHolder tag.
		ViewHolder viewHolder = (ViewHolder) holder;
		// Binding uses setCheckedImmediately, while a click below uses setChecked.
		viewHolder.checkbox.setCheckedImmediately(item.isSelected);
		// Rows already in the trip can be neither clicked nor toggled.
		viewHolder.checkbox.setEnabled(!item.isInTrip);
		view.setEnabled(!item.isInTrip);
		final View rootView = view;
		// Checkbox clicks are handled by the row's click listener
		viewHolder.checkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rootView.performClick();
			}
		});

		// Rebound on every call so a recycled view toggles the CheckedItem for its current
		// position, not the one it was first made for.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				item.isSelected = !item.isSelected;
				((ViewHolder) holder).checkbox.setChecked(item.isSelected);
			}
		});

		return view;
	}

	/**
	 * Only the flags change. Visible rows show the new state once the list is redrawn.
	 */
	public void selectAll(boolean checked) {
		for (CheckedItem checkedItem : checkedRows) {
			checkedItem.isSelected = checked;
		}
	}

	/**
	 * Returns the selected flights in row order, including any marked as in the trip.
	 */
	public List<FlightItem> getSelectedFlights() {
		List<FlightItem> flights = new ArrayList<>();
		for (CheckedItem checkedItem : checkedRows) {
			if (checkedItem.isSelected) {
				FlightItem flightItem = (FlightItem) ((ItemHolder) checkedItem.item).getObject();
				flights.add(flightItem);
			}
		}

		return flights;
	}

	/**
	 * Returns selected rows not yet in the trip as holders, so each one's parentTripId and date
	 * come with it.
	 */
	public List<ItemHolder> getForAdd() {
		List<ItemHolder> forAdd = new ArrayList<>();
		for (CheckedItem checkedItem : checkedRows) {
			if (checkedItem.isSelected && !checkedItem.isInTrip) {
				ItemHolder holder = (ItemHolder) checkedItem.item;
				forAdd.add(holder);
			}
		}

		return forAdd;
	}

	/**
	 * Collects unselected rows whose holder carries a non-empty serverId.
	 */
	public List<ItemHolder> getForDelete() {
		List<ItemHolder> forDelete = new ArrayList<>();
		for (CheckedItem checkedItem : checkedRows) {
			if (!checkedItem.isSelected && !TextUtils.isEmpty(((ItemHolder) checkedItem.item).serverId)) {
				forDelete.add((ItemHolder) checkedItem.item);
			}
		}

		return forDelete;
	}

	/**
	 * Resets both the parent list and checkedRows from the same list, keeping them aligned; all
	 * selections and trip flags are lost.
	 */
	public void setList(List<FlightItem> list) {
		getItemsList().clear();
		getItemsList().addAll(list);
		checkedRows.clear();
		for (FlightItem flightItem : list) {
			ItemHolder itemHolder = new ItemHolder<>();
			itemHolder.type = 1;
			itemHolder.setObject(flightItem);
			itemHolder.date = !flightItem.isActualDep && !flightItem.isEstimatedDep ?
					flightItem.scheduledDep : flightItem.actualDep;
			checkedRows.add(new CheckedItem(itemHolder));
		}
	}

	public class ViewHolder extends FlightsViewHolder {

		public final CheckBox checkbox;

		public ViewHolder(View v) {
			super(v);
			checkbox = (CheckBox) v.findViewById(R.id.checkbox);
		}
	}

}
