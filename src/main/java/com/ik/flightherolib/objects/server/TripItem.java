/*
 * Holds a trip: its name, optional start and end dates, travel mode, a confirmed flag and a list
 * of ItemHolder entries, each a flight or a place, and it passes between Android components as a
 * Parcelable. Several methods sort the shared places list in place before using it: checkDate and
 * getPrevTo by position, getPlacesToDisplay by serial and getWayDescription by date, so the list's
 * order after a call depends on which of them ran last. checkDate, with isDateInOrder and
 * isDateAllowed, checks an entry's date against its neighbours or the trip's flights, and
 * getPlacesToDisplay turns entries into TripItemWrapper rows.
 */
package com.ik.flightherolib.objects.server;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.adapters.TripsAdapter;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.utils.LightConvertor;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Trip model.
 */
public class TripItem extends BaseServerItem implements Parcelable {
	/**
	 * Orders trips newest first: rhs is compared to lhs on start dates cut to the day, and equal
	 * start days fall back to end days compared the same way.
	 */
	public static Comparator compareByDate = new Comparator<TripItem>() {
		@Override public int compare(TripItem lhs, TripItem rhs) {
			int result = LightConvertor.resetToDay(rhs.dateStart).compareTo(LightConvertor.resetToDay(lhs.dateStart));
			if (result == 0) {
				return LightConvertor.resetToDay(rhs.dateEnd).compareTo(LightConvertor.resetToDay(lhs.dateEnd));
			} else {
				return result;
			}
		}
	};

	/**
	 * Orders ItemHolders by ascending position; Integer.valueOf lets compareTo take the other
	 * position as an int.
	 */
	public static Comparator compareByPosition = new Comparator<ItemHolder>() {
		@Override public int compare(ItemHolder lhs, ItemHolder rhs) {
			return Integer.valueOf(lhs.position).compareTo(rhs.position);
		}
	};

	/**
	 * Travel mode codes kept in tripType; getTripType and getTripTypeRes treat any other value as
	 * DRIVING.
	 */
	public static final int DRIVING   = 1;
	public static final int WALKING   = 2;
	public static final int BICYCLING = 3;
	public static final int TRANSIT   = 4;

	public String        name;
	public Date          dateStart;
	public Date               dateEnd;
	/**
	 * Owned list; setPlaces and clone refill this same instance rather than replacing it, while
	 * the Parcel constructor installs a new one.
	 */
	public List<ItemHolder> places;
	public int tripType;
	public boolean confirmed = false;

	public TripItem() {
		this.places = new ArrayList<ItemHolder>();
		this.name = "";
		this.tripType = DRIVING;
		this.confirmed = false;
	}

	@Override public int describeContents() {
		return 0;
	}

	/**
	 * With no neighbours the entry is always in order; otherwise a missing neighbour counts as
	 * satisfied on its side.
	 */
	public static boolean isDateInOrder(ItemHolder prev, ItemHolder curr, ItemHolder next) {
		if (prev == null && next == null) {
			return true;
		}
		// Both comparisons are strict, so a current date equal to the previous entry's
		// getDate(false) or the next entry's getDate(true) is out of order.
		if ((prev == null || prev != null && curr.getDate(true).after(prev.getDate(false)))
				&& (next == null || next != null && curr.getDate(false).before(next.getDate(true)))) {
			return true;
		}
		return false;
	}

	/**
	 * Checks that a non-flight item's date does not fall between the start and end dates of the given item.
	 *
	 * @param oldItem item to compare with
	 * @param newItem new item
	 * @return False if the new item's date lies inside the given item's time span
	 */
	public static boolean isDateAllowed(ItemHolder oldItem, ItemHolder newItem) {
		if (newItem.type == ItemHolder.FLIGHT_TYPE) {
			return true;
		}
		if (oldItem == null) {
			return true;
		}
		// Returns false only when the new date is strictly before oldItem.getDate(false) and
		// strictly after oldItem.getDate(true); a date equal to either bound is allowed.
		if (!newItem.date.before(oldItem.getDate(false)) || !newItem.date.after(oldItem.getDate(true))) {
			return true;
		}
		return false;
	}

	public static Comparator getCompareByDate() {
		return compareByDate;
	}

	public static Comparator getCompareByPosition() {
		return compareByPosition;
	}

	/**
	 * Finds the entry with the same serverId among places sorted by position; if none matches, the
	 * result is true.
	 */
	public boolean checkDate(ItemHolder object) {
		switch (object.type) {
			case ItemHolder.FLIGHT_TYPE:
				List<ItemHolder> items = getPlaces();
				// Sorting reorders the trip's own places list, not a copy, because getPlaces
				// returns the field itself.
				Collections.sort(items, new Comparator<ItemHolder>() {
					@Override public int compare(ItemHolder lhs, ItemHolder rhs) {
						return Integer.valueOf(lhs.position).compareTo(rhs.position);
					}
				});
				for (int i = 0; i < items.size(); i++) {
					ItemHolder item = items.get(i);
					if (item.serverId.equals(object.serverId)) {
						return isDateInOrder(i == 0 ? null : items.get(i - 1), item,
								i == items.size() - 1 ? null : items.get(i + 1));
					}
				}
				break;
			default:
				items = getPlaces();
				Collections.sort(items, new Comparator<ItemHolder>() {
					@Override public int compare(ItemHolder lhs, ItemHolder rhs) {
						return Integer.valueOf(lhs.position).compareTo(rhs.position);
					}
				});
				for (int i = 0; i < items.size(); i++) {
					ItemHolder item = items.get(i);
					if (item.serverId.equals(object.serverId)) {
						// Without any flight in the trip a place is checked against its
						// neighbours; otherwise neighbour order is skipped and only the flights'
						// spans are checked.
						if (!containsFlight()) {
							return isDateInOrder(i == 0 ? null : items.get(i - 1), item,
									i == items.size() - 1 ? null : items.get(i + 1));
						}
						// Every flight is tested and the first flight whose span strictly contains
						// the place's date makes the whole check fail.
						for (int j = 0; j < items.size(); j++) {
							item = items.get(j);
							if (item.type == ItemHolder.FLIGHT_TYPE) {
								if (!isDateAllowed(item, object)) {
									return false;
								}
							}
						}
					}
				}
				break;
		}
		return true;
	}

	/**
	 * Copies source into this trip and returns this; a null source changes nothing.
	 */
	public TripItem clone(TripItem source) {
		if (source != null) {
			this.serverId = source.serverId;
			this.name = source.name;
			// When a source date is null the matching date of this trip keeps its previous value
			// instead of being cleared.
			if (source.dateStart != null) {
				this.dateStart = new Date(source.dateStart.getTime());
			}
			if (source.dateEnd != null) {
				this.dateEnd = new Date((source.dateEnd.getTime()));
			}
			// Places are copied one by one through ItemHolder.clone, so the two trips do not share
			// ItemHolder objects.
			this.places.clear();
			for (ItemHolder holder : source.getPlaces()) {
				ItemHolder holderCopy = new ItemHolder();
				holderCopy.clone(holder);
				this.places.add(holderCopy);
			}
			this.tripType = source.tripType;
			this.confirmed = source.confirmed;
		}
		return this;
	}

	public boolean containsFlight() {
		for (ItemHolder holder : getPlaces()) {
			if (holder.type == ItemHolder.FLIGHT_TYPE) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns trip description.
	 */
	public String getDescription() {
		return name + " (" + getWayDescription() + ")";
	}

	public List<ItemHolder> getPlaces() {
		return places;
	}

	/**
	 * The entry the trip starts with (lowest position); null for a trip without places.
	 */
	public ItemHolder getOrigin() {
		return places.isEmpty() ? null : Collections.min(places, ItemHolder.getCompareBySerial());
	}

	/**
	 * The entry the trip ends with (highest position); null for a trip without places.
	 */
	public ItemHolder getDestination() {
		return places.isEmpty() ? null : Collections.max(places, ItemHolder.getCompareBySerial());
	}

	/**
	 * Prepares the item list for display.
	 *
	 * @return Item list
	 */
	public List<TripItemWrapper> getPlacesToDisplay() {
		List<TripItemWrapper> result = new ArrayList<TripItemWrapper>();

		// Sorting by serial here also changes the order of the trip's places list.
		Collections.sort(places, ItemHolder.getCompareBySerial());

		for (ItemHolder holder : places) {
			switch (holder.type) {
				case ItemHolder.FLIGHT_TYPE:
					// A flight becomes two rows, departure first and arrival second, while any
					// other entry becomes one row.
					result.addAll(TripItemWrapper.createFlightItemWrappers(holder));
					break;
				default:
					result.add(TripItemWrapper.createPlaceItemWrapper(holder));
					break;
			}
		}

		// Rows are renumbered after expansion, so for a place, a flight and a place the four rows
		// get positions 0 to 3.
		for (int i = 0; i < result.size(); i++) {
			result.get(i).position = i;
		}

		return result;
	}

	/**
	 * Returns the entry just before the one with the same serverId after sorting places by
	 * position; null when it is first or absent.
	 */
	public ItemHolder getPrevTo(ItemHolder item) {
		List<ItemHolder> items = places;
		Collections.sort(items, getCompareByPosition());
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).serverId.equals(item.serverId)) {
				if (i > 0) {
					return items.get(i - 1);
				}
			}
		}
		return null;
	}

	/**
	 * Builds a date range label; with no dates at all the result is an empty string.
	 */
	public String getStringDate() {
		String result = "";

		SimpleDateFormat shortFormat = new SimpleDateFormat("dd");
		DateFormat withoutYear = LightConvertor.getDateMediumInstanceWithoutYear();

		if (dateStart != null && dateEnd != null) {
			Calendar start = Calendar.getInstance();
			start.setTime(dateStart);

			Calendar end = Calendar.getInstance();
			end.setTime(dateEnd);

			// Same month and year: a single day gives one medium date, otherwise only the start's
			// day number is shown, e.g. a 3rd to 15th trip gives "03 - " followed by the medium
			// end date.
			if (start.get(Calendar.MONTH) == end.get(Calendar.MONTH)
					&& start.get(Calendar.YEAR) == end.get(Calendar.YEAR)) {
				if (start.get(Calendar.DATE) == end.get(Calendar.DATE)) {
					result = LightConvertor.DATE_MEDIUM_FORMAT.format(dateStart);
				} else {
					result = shortFormat.format(dateStart) + " - "
							+ LightConvertor.DATE_MEDIUM_FORMAT.format(dateEnd);
				}
			} else {
				// Different years print both full medium dates; same year but different months
				// drops the year from the start only.
				if (start.get(Calendar.YEAR) != end.get(Calendar.YEAR)) {
					result = LightConvertor.DATE_MEDIUM_FORMAT.format(dateStart)
							+ " - "
							+ LightConvertor.DATE_MEDIUM_FORMAT.format(dateEnd);
				} else {
					result = withoutYear.format(dateStart) + " - "
							+ LightConvertor.DATE_MEDIUM_FORMAT.format(dateEnd);
				}
			}
		} else if (dateStart != null) {
			result = LightConvertor.DATE_MEDIUM_FORMAT.format(this.dateStart);
		} else if (dateEnd != null) {
			result = LightConvertor.DATE_MEDIUM_FORMAT.format(this.dateEnd);
		}
		return result;
	}

	/**
	 * Returns the localized name of the travel mode.
	 */
	public String getTripType() {
		switch (tripType) {
			case WALKING:
				return FlightHero.getInstance().getResources().getString(R.string.walking_type);
			case BICYCLING:
				return FlightHero.getInstance().getResources().getString(R.string.bicycling_type);
			case TRANSIT:
				return FlightHero.getInstance().getResources().getString(R.string.transit_type);
			case DRIVING:
			default:
				return FlightHero.getInstance().getResources().getString(R.string.driving_type);
		}
	}

	public int getTripTypeRes() {
		switch (tripType) {
			case WALKING:
				return R.drawable.icn_white_walking;
			case BICYCLING:
				return R.drawable.icn_white_bicycling;
			case TRANSIT:
				return R.drawable.icn_white_transfer;
			case DRIVING:
			default:
				return R.drawable.icn_white_driving;
		}
	}

	/**
	 * Joins the cities of the trip's flights and places.
	 */
	public String getWayDescription() {
		// Entries are sorted by date first so cities appear in travel order; this also reorders
		// the places list.
		String result = "";
		// Collect sorted by date
		Collections.sort(places, ItemHolder.getCompareByDate());

		// The linked set keeps the first appearance of each city and drops repeats, so flights A
		// to B and B to C give "A - B - C".
		LinkedHashSet<String> description = new LinkedHashSet<String>();

		if (!places.isEmpty()) {
			for (ItemHolder item : places) {
				// Entries whose object is null add nothing; place types with an empty city are
				// skipped too.
				if (item.getObject() != null) {
					switch (item.type) {
						case ItemHolder.FLIGHT_TYPE:
							if (((FlightItem) item.getObject()).airportDep != null) {
								description.add(((FlightItem) item.getObject()).airportDep.getOriginCity());
							}
							if (((FlightItem) item.getObject()).airportArr != null) {
								description.add(((FlightItem) item.getObject()).airportArr.getOriginCity());
							}
							break;
						case ItemHolder.GOOGLE_PLACE_TYPE:
						case ItemHolder.CUSTOM_PLACE_TYPE:
							if (!TextUtils.isEmpty(((PlaceItem) item.getObject()).city)) {
								description.add(((PlaceItem) item.getObject()).city);
							}
							break;
					}
				}
			}
		}
		Iterator<String> iterator = description.iterator();
		while (iterator.hasNext()) {
			result = result + iterator.next() + " - ";
		}
		// Removes the separator left after the last city.
		if (result.endsWith(" - ")) {
			result = result.substring(0, result.length() - 3);
		}
		return result;
	}

	public void inflateView(View itemView, TripsAdapter.TripViewHolder holder) {
		holder.name.setText(name);
		// Without a start date the date view is not written at all.
		if (this.dateStart != null) {
			holder.date.setText(getStringDate());
		}
		holder.wayDescription.setText(getWayDescription());
	}

	/**
	 * Merges items.
	 *
	 * @param trip Trip with new items
	 */
	public void mergePlaces(TripItem trip) {
		// Copies only isOptimized from entries of the other trip that share a serverId; entries
		// found only in the other trip are not added.
		if (!places.isEmpty() && !trip.getPlaces().isEmpty()) {
			for (ItemHolder item : places) {
				for (ItemHolder otherItem : trip.getPlaces()) {
					if (item.serverId.equals(otherItem.serverId)) {
						// Take over the optimization flag from the other trip.
						item.isOptimized = otherItem.isOptimized;
					}
				}
			}
		}
	}

	/**
	 * Copies the given entries into the existing list, so later changes to the argument list do
	 * not reach this trip.
	 */
	public void setPlaces(List<ItemHolder> places) {
		this.places.clear();
		this.places.addAll(places);
	}

	@Override
	public String toString() {
		return "TripItem{" +
				"places=" + places.size() +
				", name='" + name + '\'' +
				", dateStart=" + dateStart +
				", dateEnd=" + dateEnd +
				", tripType=" + tripType +
				", tripITems=" + places.size() +
				'}';
	}

	/**
	 * Write order must match the Parcel constructor: base fields, name, dates, places, tripType,
	 * confirmed.
	 */
	@Override public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		dest.writeString(this.name);
		// A null date is written as -1 and read back as null.
		dest.writeLong(this.dateStart != null ? this.dateStart.getTime() : -1);
		dest.writeLong(this.dateEnd != null ? this.dateEnd.getTime() : -1);
		dest.writeList(this.places);
		dest.writeInt(this.tripType);
		dest.writeByte(this.confirmed ? (byte) 1 : (byte) 0);
	}

	/**
	 * Reads fields in the same order writeToParcel wrote them, after the base class reads its own.
	 */
	public TripItem(Parcel in) {
		super(in);
		this.name = in.readString();
		long tmpDateStart = in.readLong();
		this.dateStart = tmpDateStart == -1 ? null : new Date(tmpDateStart);
		long tmpDateEnd = in.readLong();
		this.dateEnd = tmpDateEnd == -1 ? null : new Date(tmpDateEnd);
		this.places = in.readArrayList(ItemHolder.class.getClassLoader());
		this.tripType = in.readInt();
		this.confirmed = in.readByte() != 0;
	}

	public static final Creator<TripItem> CREATOR = new Creator<TripItem>() {
		public TripItem createFromParcel(Parcel source) {
			return new TripItem(source);
		}

		public TripItem[] newArray(int size) {
			return new TripItem[size];
		}
	};
}
