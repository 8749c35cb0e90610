/*
 * Wraps one ItemHolder as a display row, pairing it with placeType so that a flight can appear
 * twice, once for departure and once for arrival, and a place once. Accessors switch on placeType
 * to read address, date, name, icon and map position from the holder's FlightItem or PlaceItem.
 * The position field is -1 until TripItem.getPlacesToDisplay numbers the rows.
 */
package com.ik.flightherolib.objects.server;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.utils.LightConvertor;
import com.ik.flightherolib.utils.PlaceTypeUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Trip item wrapper.
 */
public class TripItemWrapper implements Parcelable {

	/**
	 * Row kinds: AIRPORT_ARRIVAL and AIRPORT_DEPARTURE read the arrival or departure side of a
	 * flight, PLACE reads a PlaceItem.
	 */
	public static final int AIRPORT_ARRIVAL = 1;
	public static final int AIRPORT_DEPARTURE = 2;
	public static final int PLACE = 3;

	public int placeType;

	public ItemHolder holder;

	public int position = -1;

	public TripItemWrapper() {
	}

	/**
	 * Returns two rows sharing one holder, departure first, then arrival.
	 */
	public static List<TripItemWrapper> createFlightItemWrappers(ItemHolder holder) {
		List<TripItemWrapper> result = new ArrayList<TripItemWrapper>();
		TripItemWrapper wrapper = new TripItemWrapper();
		wrapper.setHolder(holder, AIRPORT_DEPARTURE);
		result.add(wrapper);
		wrapper = new TripItemWrapper();
		wrapper.setHolder(holder, AIRPORT_ARRIVAL);
		result.add(wrapper);
		return result;
	}

	public static TripItemWrapper createPlaceItemWrapper(ItemHolder holder) {
		TripItemWrapper wrapper = new TripItemWrapper();
		wrapper.setHolder(holder, PLACE);
		return wrapper;
	}

	/**
	 * Airport rows give the city and airport code, e.g. "City, CODE"; a holder without an object
	 * gives an empty string.
	 */
	public String getAddress() {
		if (holder.getObject() != null) {
			switch (placeType) {
				case AIRPORT_ARRIVAL:
					return ((FlightItem) holder.getObject()).airportArr.getOriginCity()
							+ ", "
							+ ((FlightItem) holder.getObject()).airportArr.code;
				case AIRPORT_DEPARTURE:
					return ((FlightItem) holder.getObject()).airportDep.getOriginCity()
							+ ", "
							+ ((FlightItem) holder.getObject()).airportDep.code;
				case PLACE:
					return ((PlaceItem) holder.getObject()).address;
				default:
					return "";
			}
		} else {
			return "";
		}
	}

	/**
	 * For airport rows the actual time is used only when it is non-null and flagged as actual or
	 * estimated; otherwise the scheduled time is returned.
	 */
	public Date getDate() {
		switch (placeType) {
			case AIRPORT_ARRIVAL:
				return (((FlightItem) holder.getObject()).actualArr != null)
						&& (((FlightItem) holder.getObject()).isActualArr
						|| ((FlightItem) holder.getObject()).isEstimatedArr)
						? ((FlightItem) holder.getObject()).actualArr
						: ((FlightItem) holder.getObject()).scheduledArr;

			case AIRPORT_DEPARTURE:
				return (((FlightItem) holder.getObject()).actualDep != null)
						&& (((FlightItem) holder.getObject()).isActualDep
						|| ((FlightItem) holder.getObject()).isEstimatedDep)
						? ((FlightItem) holder.getObject()).actualDep
						: ((FlightItem) holder.getObject()).scheduledDep;

			case PLACE:
				return holder.date;
			default:
				return null;
		}
	}

	/**
	 * Rows whose dates format to the same full date string share a header id; a null date uses the
	 * current time.
	 */
	public long getHeaderId() {
		return LightConvertor.DATE_FULL_FORMAT.format(getDate() == null ? new Date() : getDate()).hashCode();
	}

	/**
	 * The year is omitted only for dates in the current calendar year.
	 */
	public String getHeaderString() {
		DateFormat format = LightConvertor.getDateFullInstanceWithoutYear();
		Calendar calendar = Calendar.getInstance();
		Date date = getDate();
		calendar.setTime(date == null ? new Date() : date);
		int dateYear = calendar.get(Calendar.YEAR);
		calendar = Calendar.getInstance();
		int currentYear = calendar.get(Calendar.YEAR);
		if (dateYear != currentYear) {
			return LightConvertor.DATE_FULL_FORMAT.format(getDate() == null ? new Date() : getDate());
		} else {
			return format.format(getDate() == null ? new Date() : getDate());
		}
	}

	public ItemHolder getHolder() {
		return holder;
	}

	/**
	 * A non-empty customName on the holder overrides the default arrival or departure label and
	 * the place name.
	 */
	public String getName() {
		if (TextUtils.isEmpty(holder.customName)) {
			switch (placeType) {
				case AIRPORT_ARRIVAL:
					return FlightHero.getInstance().getResources().getString(R.string.arr);
				case AIRPORT_DEPARTURE:
					return FlightHero.getInstance().getResources().getString(R.string.dep);
				case PLACE:
					return ((PlaceItem) holder.getObject()).name;
				default:
					return "";
			}
		} else {
			return holder.customName;
		}
	}

	/**
	 * Any non-airport row is read as a place; the icon comes from the first type PlaceTypeUtils
	 * reports as normal, otherwise the sample drawable.
	 */
	public int getPlaceTypeIcon() {
		switch (placeType) {
			case AIRPORT_ARRIVAL:
				return R.drawable.icn_arrival;
			case AIRPORT_DEPARTURE:
				return R.drawable.icn_departure;
			default:
				if (
						((PlaceItem) getHolder().getObject()).types != null
								&& ((PlaceItem) getHolder().getObject()).types.length > 0) {
					int icn = R.drawable.sample;
					for (int j = 0; j < ((PlaceItem) getHolder().getObject()).types.length; j++) {
						int typeId = ((PlaceItem) getHolder().getObject()).types[j];
						if (PlaceTypeUtils.getInstance().isNormalType(typeId)) {
							icn = PlaceTypeUtils.getInstance().getIcnRes(typeId);
							break;
						}
					}
					return icn;
				} else {
					return R.drawable.sample;
				}
		}
	}

	public int[] getPlaceTypes() {
		switch (placeType) {
			case PLACE:
				return ((PlaceItem) getHolder().getObject()).types;
			default:
				return null;
		}
	}

	/**
	 * Place rows build a new LatLng from the place's latitude and longitude; airport rows return
	 * the airport's stored point.
	 */
	public LatLng getPosition() {
		switch (placeType) {
			case AIRPORT_ARRIVAL:
				return ((FlightItem) holder.getObject()).airportArr.point;
			case AIRPORT_DEPARTURE:
				return ((FlightItem) holder.getObject()).airportDep.point;
			case PLACE:
				return new LatLng(((PlaceItem) holder.getObject()).latitude, ((PlaceItem) holder.getObject()).longitude);
			default:
				return null;
		}
	}

	/**
	 * Uses a 12-hour or 24-hour pattern as LightConvertor.is12hour reports.
	 */
	public String getTime() {
		if (getDate() != null) {
			return new SimpleDateFormat(LightConvertor.is12hour() ? "hh:mm a" : "HH:mm").format(getDate());
		} else {
			return "";
		}
	}

	public void setHolder(ItemHolder holder, int placeType) {
		this.holder = holder;
		this.placeType = placeType;
	}

	/**
	 * Only holders of CUSTOM_PLACE_TYPE are moved; for any other holder type the call does
	 * nothing.
	 */
	public void setPosition(LatLng position) {
		if (getHolder().type == ItemHolder.CUSTOM_PLACE_TYPE) {
			((PlaceItem) holder.getObject()).latitude = position.latitude;
			((PlaceItem) holder.getObject()).longitude = position.longitude;
		}
	}

	@Override
	public String toString() {
		return "TripItemWrapper{" +
				", placeType=" + placeType +
				", position=" + position +
				", object=" + holder +
				'}';
	}

	@Override public int describeContents() {
		return 0;
	}

	/**
	 * Order placeType, holder, position must match the Parcel constructor.
	 */
	@Override public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.placeType);
		dest.writeParcelable(holder, flags);
		dest.writeInt(position);
	}

	public TripItemWrapper(Parcel in) {
		this.placeType = in.readInt();
		this.holder = in.readParcelable(ItemHolder.class.getClassLoader());
		this.position = in.readInt();
	}

	public static final Creator<TripItemWrapper> CREATOR = new Creator<TripItemWrapper>() {
		public TripItemWrapper createFromParcel(Parcel source) {
			return new TripItemWrapper(source);
		}

		public TripItemWrapper[] newArray(int size) {
			return new TripItemWrapper[size];
		}
	};
}
