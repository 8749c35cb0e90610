/*
 * Models a single flight for display, storage and sharing. It holds airports, airline, local and
 * UTC times, terminals, gates, codeshares and statistics. Incoming data is merged through clone,
 * cloneAll, update and compare, and compare records which fields changed as a string of digits in
 * changed. The first character of status selects colours, icons, delay arithmetic and text in the
 * status, inflate and share methods. Identity comes from generateCode, getUniqueCode and equals.
 * The static comparators and filterByCodeshare order and filter lists of flights held by the
 * search helpers, and the Parcelable code must read fields back in exactly the order they were
 * written.
 */
package com.ik.flightherolib.objects;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.maps.model.LatLng;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.Router;
import com.ik.flightherolib.adapters.AdapterViewInflater;
import com.ik.flightherolib.adapters.ControlAdapter;
import com.ik.flightherolib.adapters.FlightsAdapter;
import com.ik.flightherolib.adapters.FlightsAdapterNew;
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.flightsearch.FlightSearchHelper;
import com.ik.flightherolib.search.SearchHelper;
import com.ik.flightherolib.utils.L;
import com.ik.flightherolib.utils.LightConvertor;
import com.ik.flightherolib.utils.SettingsDataHelper;
import com.ik.flightherolib.utils.Validator;
import com.ik.flightherolib.utils.localize.FlightItemLocalizator;
import com.ik.flightherolib.utils.localize.LocaleController;
import com.ik.flightherolib.views.GravityCompoundDrawable;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SimpleDateFormat lint suppression covers formatters built from patterns alone, here and in
 * generateCode, getJson and getTripJSONData; those take the device default locale and time zone,
 * except the two English-locale adapter formatters below.
 */
@SuppressLint("SimpleDateFormat")
public class FlightItem extends BaseGroupObject implements AdapterViewInflater, Parcelable{

	/**
	 * Shared static SimpleDateFormat instances are not thread-safe, so these two belong to
	 * single-thread use. A formatted 24-hour time is 5 characters and a 12-hour one such as "07:05
	 * PM" is 8, the same lengths inflateView colours.
	 */
	public static final SimpleDateFormat SDF_ADAPTER_ITEM_TIME_24 = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
	public static final SimpleDateFormat SDF_ADAPTER_ITEM_TIME_12 = new SimpleDateFormat("hh:mm aaa", Locale.ENGLISH);

	/**
	 * Resolved once, when the class initialises, through FlightHero.getInstance(). The application
	 * object must therefore exist before anything touches FlightItem, including the test factories
	 * at the bottom.
	 */
	public static final int routeColor = FlightHero.getInstance().getResources().getColor(R.color.map_route);

	/**
	 * Selects the departure or arrival variant in the comparator getters. Only DEPARTURE and
	 * ARRIVAL are handled there; the other two constants make those getters return null.
	 */
	public enum DirectionMode {
		DEPARTURE,
		ARRIVAL,
		DEPARTURE_ARRIVAL,
		DEPARTURE_ARRIVAL_ROUTE
	}

	/**
	 * Wraps one Position so it can be cleared, copied, tested for emptiness and parcelled as a
	 * unit.
	 */
	public static class FlightRecord implements ObjectUtils.ObjectUtilsController, Parcelable{
		public Position position;

		public FlightRecord(){
			this.position = new Position();
		}

		public void clear() {
			this.position = null;
		}

		/**
		 * Copies into the existing Position when there is one, creating it first only if clear()
		 * had nulled it. A null argument, or one without a position, leaves this record unchanged.
		 */
		public FlightRecord clone(FlightRecord fr) {
			if(fr == null)
				return this;
			if(fr.position != null){
				if(position == null)
					position = new Position();
				position.clone(fr.position);
			}
			return this;
		}

		@Override
		public boolean isEmpty() {
			// Empty when position is null, or when lat or lon is zero and altitude and speed are
			// both zero. For example, lat 10, lon 0, altitude 0, speed 0 is empty, but the same
			// record with altitude 3000 is not.
			if(position != null && (position.lat == 0 || position.lon == 0) && position.altitudeFt == 0 && position.speedMph == 0 )
				return true;
			else
				return position == null;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeParcelable(this.position, flags);
		}

		/**
		 * Reads the single Position written by writeToParcel; the class loader is needed so the
		 * nested Parcelable can be rebuilt.
		 */
		public FlightRecord(Parcel in) {
			this.position = in.readParcelable(Position.class.getClassLoader());
		}

		public static final Parcelable.Creator<FlightRecord> CREATOR = new Parcelable.Creator<FlightRecord>() {
			public FlightRecord createFromParcel(Parcel source) {
				return new FlightRecord(source);
			}

			public FlightRecord[] newArray(int size) {
				return new FlightRecord[size];
			}
		};
	}

	/**
	 * A pair of raw type and free-text message. getIrregularOptions turns the list of these into
	 * display lines.
	 */
	public static class IrregularOperation implements Parcelable{
		public String type = "";
		public String message = "";

		public IrregularOperation(String type, String message){
			this.type = type;
			this.message = message;
		}

		/**
		 * Turns an underscore-separated type into CamelCase: "GATE_CHANGE" splits into "GATE" and
		 * "CHANGE", which lowercase and capitalise to "GateChange". Each segment must be
		 * non-empty, because charAt(0) is read from every part.
		 */
		public String getType(){
			String[] parts = this.type.split("_");
			String result = "";
			for(int i = 0; i < parts.length; i++){
				parts[i] = parts[i].toLowerCase();
				result+= (Character.toUpperCase(parts[i].charAt(0))+parts[i].substring(1));
			}
			return result;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.type);
			dest.writeString(this.message);
		}

		public IrregularOperation(Parcel in) {
			this.type = in.readString();
			this.message = in.readString();
		}

		public static final Parcelable.Creator<IrregularOperation> CREATOR = new Parcelable.Creator<IrregularOperation>() {
			public IrregularOperation createFromParcel(Parcel source) {
				return new IrregularOperation(source);
			}

			public IrregularOperation[] newArray(int size) {
				return new IrregularOperation[size];
			}
		};
	}

	/**
	 * Aggregate punctuality counters for a flight. They are filled by parse from JSON or read from
	 * a Parcel, and turned into scores and rates by the getters.
	 */
	public static class FlightStatistic implements Parcelable{
		public double allStars = 0;
		public  double allDelayCumulative = 0;
		public double allOntimeCumulative = 0;
		public int delayMin = 0;
		public int delayMax = 0;
		public int observations = 0;
		public int ontime = 0;
		public int late15 = 0;
		public int late30 = 0;
		public int late45 = 0;
		public int cancelled = 0;
		public int diverted = 0;
		public double ontimePercent = 0;
		public double delayMean = 0;

		public void clear(){
			allStars = 0;
			allDelayCumulative = 0;
			allOntimeCumulative = 0;
			delayMin = 0;
			delayMax = 0;
			observations = 0;
			ontime = 0;
			late15 = 0;
			late30 = 0;
			late45 = 0;
			cancelled = 0;
			diverted = 0;
			ontimePercent = 0;
			delayMean = 0;
		}

		/**
		 * Copies every field from fs; a null argument leaves the current values and still returns
		 * this, so calls can be chained.
		 */
		public FlightStatistic clone(FlightStatistic fs) {
			if (fs != null) {
				this.allStars = fs.allStars;
				this.allDelayCumulative = fs.allDelayCumulative;
				this.allOntimeCumulative = fs.allOntimeCumulative;
				this.delayMin = fs.delayMin;
				this.delayMax = fs.delayMax;
				this.observations = fs.observations;
				this.ontime = fs.ontime;
				this.late15 = fs.late15;
				this.late30 = fs.late30;
				this.late45 = fs.late45;
				this.cancelled = fs.cancelled;
				this.diverted = fs.diverted;
				this.ontimePercent = fs.ontimePercent;
				this.delayMean = fs.delayMean;
			}
			return this;
		}

        /**
         * Adds the values LightConvertor.partsToPersent returns for late15, late30, late45,
         * cancelled and diverted, each measured against observations. The five buckets are summed
         * as given, with no overlap correction.
         */
        public int getDelayRate(){
            return LightConvertor.partsToPersent(late15, observations)
                            + LightConvertor.partsToPersent(late30, observations)
                                    + LightConvertor.partsToPersent(late45, observations)
                                            + LightConvertor.partsToPersent(cancelled, observations)
                                                    + LightConvertor.partsToPersent(diverted, observations);
        }

        public String getTextScore(Context context){
            String[] results = context.getResources().getStringArray(R.array.delays);

            // Treats ontimePercent as a fraction from 0 to 1 and scales the miss rate by the array
            // size. With a five-entry array and ontimePercent 0.85, (1 - 0.85) * 5 = 0.75 selects
            // results[0]; with 0.5 it is 2.5, which selects results[2]. The last branch reads
            // results[4], so the delays array needs at least five entries to reach it.
            double onTimePercentTemp = (1 - ontimePercent) * results.length;

            L.log("onTimePercentTemp", onTimePercentTemp);

            if(onTimePercentTemp < 1){
                return results[0];
            }else if(onTimePercentTemp < 2){
                return results[1];
            }else if(onTimePercentTemp < 3){
                return results[2];
            }else if(onTimePercentTemp < 4){
                return results[3];
            }else
                return results[4];
        }

		/**
		 * Counts observations that were not on time, so it includes every late, cancelled and
		 * diverted record.
		 */
		public int getCurrentDelay(){
			return observations - ontime;
		}

        /**
         * Gives the percentage by which getCurrentDelay exceeds delayMean, signed. With
         * observations 20, ontime 14 and delayMean 4, the delay is 6, and 6 / 4 * 100 - 100 = 50
         * yields "+50". A zero mean short-circuits to "0" to avoid dividing by zero.
         */
        public String getDelayChange(){
			if(delayMean == 0)
				return "0";

			float val = ((float)getCurrentDelay() / (float)delayMean * 100f) - 100f;
			// The int cast truncates toward zero, so a value of 0.5 becomes "0" but is still
			// positive and is shown as "+0".
			String result = String.valueOf((int) val);
			if(val > 0)
				result = "+"+result;
			return result;
		}

		/**
		 * Fills every field from the node and returns this. Jackson's path() yields a missing node
		 * for an absent key, so any key not present falls back to the 0 default instead of
		 * throwing.
		 */
		public FlightStatistic parse(JsonNode jn){
			allStars = jn.path("allStars").asDouble(0);
			allDelayCumulative = jn.path("allDelayCumulative").asDouble(0);
			allOntimeCumulative = jn.path("allOntimeCumulative").asDouble(0);
			delayMin = jn.path("delayMin").asInt(0);
			delayMax = jn.path("delayMax").asInt(0);
			observations = jn.path("observations").asInt(0);
			ontime = jn.path("ontime").asInt(0);
			late15 = jn.path("late15").asInt(0);
			late30 = jn.path("late30").asInt(0);
			late45 = jn.path("late45").asInt(0);
			cancelled = jn.path("cancelled").asInt(0);
			diverted = jn.path("diverted").asInt(0);
			ontimePercent = jn.path("ontimePercent").asDouble(0);
			delayMean = jn.path("delayMean").asDouble(0);

			return this;
		}

        /**
         * Checks only the counters and derived ratios; allStars, the cumulative totals and
         * delayMin/delayMax are ignored, so a record holding only those still counts as empty.
         */
        public boolean isEmpty(){
            return observations == 0 && ontime == 0 && late15 == 0 && late30 == 0 && late45 == 0 && cancelled == 0
                            && diverted == 0 && ontimePercent == 0 && delayMean == 0;
        }

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * The FlightStatistic(Parcel) constructor reads these in the same order and types; adding
		 * a field means changing both in step.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeDouble(this.allStars);
			dest.writeDouble(this.allDelayCumulative);
			dest.writeDouble(this.allOntimeCumulative);
			dest.writeInt(this.delayMin);
			dest.writeInt(this.delayMax);
			dest.writeInt(this.observations);
			dest.writeInt(this.ontime);
			dest.writeInt(this.late15);
			dest.writeInt(this.late30);
			dest.writeInt(this.late45);
			dest.writeInt(this.cancelled);
			dest.writeInt(this.diverted);
			dest.writeDouble(this.ontimePercent);
			dest.writeDouble(this.delayMean);
		}

		public FlightStatistic() {
		}

		public FlightStatistic(Parcel in) {
			this.allStars = in.readDouble();
			this.allDelayCumulative = in.readDouble();
			this.allOntimeCumulative = in.readDouble();
			this.delayMin = in.readInt();
			this.delayMax = in.readInt();
			this.observations = in.readInt();
			this.ontime = in.readInt();
			this.late15 = in.readInt();
			this.late30 = in.readInt();
			this.late45 = in.readInt();
			this.cancelled = in.readInt();
			this.diverted = in.readInt();
			this.ontimePercent = in.readDouble();
			this.delayMean = in.readDouble();
		}

		public static final Parcelable.Creator<FlightStatistic> CREATOR = new Parcelable.Creator<FlightStatistic>() {
			public FlightStatistic createFromParcel(Parcel source) {
				return new FlightStatistic(source);
			}

			public FlightStatistic[] newArray(int size) {
				return new FlightStatistic[size];
			}
		};

		@Override
		public String toString() {
			return "FlightStatistic{" +
					"allStars=" + allStars +
					", allDelayCumulative=" + allDelayCumulative +
					", allOntimeCumulative=" + allOntimeCumulative +
					", delayMin=" + delayMin +
					", delayMax=" + delayMax +
					", observations=" + observations +
					", ontime=" + ontime +
					", late15=" + late15 +
					", late30=" + late30 +
					", late45=" + late45 +
					", cancelled=" + cancelled +
					", diverted=" + diverted +
					", ontimePercent=" + ontimePercent +
					", delayMean=" + delayMean +
					'}';
		}
	}

	/**
	 * A flight designator given as airline code (fCode) plus flight number (fNumber). It is used
	 * both for the codeshares list and for the operating carrier stored in operator.
	 */
	public static class Codeshare implements Parcelable{
		public String fCode = "";
		public String fNumber = "";

		/**
		 * True when this designator is the item's operating flight, meaning its operator has the
		 * same code and number; an item without an operator is never a match.
		 */
		public boolean isMain(FlightItem item){
			return item.operator != null && fNumber.equals(item.operator.fNumber) && fCode.equals(item.operator.fCode);
		}

		/**
		 * Falls back to comparing fCode and fNumber after the inherited identity check; the
		 * argument is cast to Codeshare before its fields are read.
		 */
		@Override
		public boolean equals(Object o) {
			if(super.equals(o))
				return true;
			Codeshare other = (Codeshare) o;
			return fCode.equals(other.fCode) && fNumber.equals(other.fNumber);
		}

		/**
		 * Built from string lengths only, which keeps it consistent with equals, since equal
		 * strings have equal lengths. For example, fCode "AB" and fNumber "123" give 2 * 3 + 3 * 2
		 * = 12, as does any other pair with the same lengths.
		 */
		@Override
		public int hashCode() {
			return fCode.length() * 3 + fNumber.length() * 2;
		}

		/**
		 * Compares against the item's own airline code and flight number, whereas isMain compares
		 * against the item's operator.
		 */
		public boolean equalsFlightItem(FlightItem item){
			return fCode.equals(item.airline.code) && fNumber.equals(item.flightNumber);
		}


		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.fCode);
			dest.writeString(this.fNumber);
		}

		public Codeshare() {
		}

		public Codeshare(Parcel in) {
			this.fCode = in.readString();
			this.fNumber = in.readString();
		}

		public static final Parcelable.Creator<Codeshare> CREATOR = new Parcelable.Creator<Codeshare>() {
			public Codeshare createFromParcel(Parcel source) {
				return new Codeshare(source);
			}

			public Codeshare[] newArray(int size) {
				return new Codeshare[size];
			}
		};
	}

	/**
	 * Bundle keys shared by getBundleShort and setBundleShort; AIRCRAFT_CODE carries aircraft.code
	 * under its own key string.
	 */
	public static final String FLIGHT_CODE = "FLIGHT_CODE";
	public static final String FLIGHT_NUMBER = "FLIGHT_NUMBER";
	public static final String AIRLINE_CODE = "AIRLINE_CODE";
	public static final String AIRCRAFT_CODE = "HEX_INDEX";
	public static final String FLIGHT_DEPDATE = "FLIGHT_DEPDATE";
	public static final String FLIGHT_DEPAIRPORT_CODE = "FLIGHT_DEPAIRPORT_CODE";
	public static final String FLIGHT_ARRDATE = "FLIGHT_ARRDATE";
	public static final String FLIGHT_ARRAIRPORT_CODE = "FLIGHT_ARRAIRPORT_CODE";
	public static final String FLIGHT_ID = "FLIGHT_ID";

	/**
	 * Drives only the loading indicator in both inflateView methods; it is not parcelled or
	 * cloned.
	 */
	public boolean loading;
	public int resource = 1;
	public FlightTypes flightType = FlightTypes.BASE;
	/**
	 * Unique code used for codeshare rows: getUniqueCode returns it instead of the inherited code
	 * whenever isCodeshare is set. generateCode, fillCodeshare and getCodeshareWithData write it.
	 */
	public String codeShare = "";
	public AirportItem airportDep = new AirportItem();
	public AirportItem airportArr = new AirportItem();
	public AirportItem airportDiverted;
	public AirlineItem airline = new AirlineItem();
	public RateObject rate = new RateObject();
	/**
	 * Operating carrier's designator for a codeshare row. fillCodeshare and getCodeshareWithData
	 * set it, and getCallsign uses it to look up the ICAO prefix.
	 */
	public Codeshare operator;
	public TripItItem tripitItem;
	public TicketObject ticketObject;
	public String flightNumber = "";
	/**
	 * see status array for details
	 */
	public String status = "";
	/**
	 * Compared case-insensitively with "delayed" by isDelayed; it is copied by clone and
	 * parcelled.
	 */
	public String secondStatus = "";

	/**
	 * Localized status text shown in views and share text. FlightItemLocalizator.localizeStatus
	 * refreshes it in update, and statusLocaleComparator sorts on it.
	 */
	public String statusLocale = "";
	public LatLng point;
	public Aircraft aircraft = new Aircraft();
	public String termDep = "";
	public String termArr = "";
	public String gateDep = "";
	public String gateArr = "";
	public String baggageClaim = "";
	/**
	 * Local-time dates are used for display, sorting and delay arithmetic. The matching *Utc
	 * fields below are used by getTypeFlight and getMessage.
	 */
	public Date scheduledDep;
	public Date actualDep;
	public Date scheduledArr;
	public Date actualArr;
	public Date scheduledDepUtc;
	public Date actualDepUtc;
	public Date scheduledArrUtc;
	public Date actualArrUtc;
	public int totalTime = 0;
	public int enRouteTime = 0;
	public int distanceMiles = 0;
	public int layoverDurationMinutes = 0;
	/**
	 * The estimated and actual flags decide whether actualDep/actualArr replace the scheduled
	 * times in views, comparators and delay calculations. Either flag is enough for most callers,
	 * though getShareDefaultElems and getShareEmail read only the isActual flags.
	 */
	public boolean isEstimatedDep = false;
	public boolean isEstimatedArr = false;
	public boolean isActualDep = false;
	public boolean isActualArr = false;
	public boolean isTripit = false;
	public boolean isDone = false;
	public int posFRS;
	/**
	 * Digit string stored as an integer: each digit 1 to 7 marks a field that compare found
	 * changed, for example 135. changedComparator sorts on the numeric value.
	 */
	public Integer changed = 0;
	public boolean isCodeshare = false;
	public boolean isShort = false;
	public boolean isPushSubscribed = false;
	public boolean isMonitored = false;
	/**
	 * The same Codeshare objects are shared by reference after clone, which only replaces the list
	 * contents.
	 */
	public List<Codeshare> codeshares = new ArrayList<FlightItem.Codeshare>();
	public FlightStatistic flightStatistic = new FlightStatistic();
	/**
	 * Position that holds trail points and the ICAO fallback used by getCodeNumberPure; clear sets
	 * it to null.
	 */
	public Position flightRecord = new Position();
	public long cacheTime = 0;
	public String tailNumber = "";
	public String callsign = "";
	public String flightId = "";
	public String confirmedIncident = "";
	/**
	 * Preformatted date strings that inflateView shows when LightConvertor.formatFullDate returns
	 * an empty string for the chosen Date.
	 */
	public String formatDateDep = "";
	public String formatDateArr = "";
	public String formatDateDepActual = "";
	public String formatDateArrActual = "";
	public List<IrregularOperation> irregularOperations = new ArrayList<IrregularOperation>();
	/**
	 * Update history; inflateView reads entry 0 and getSatusUpdates sorts a filtered copy. It is
	 * not written to the Parcel, so a rebuilt item starts with an empty list.
	 */
	public List<UpdateInfo> lastUpdate = new ArrayList<UpdateInfo>();
	public String infoUrl = "";
	public String searchUrl = "";

	/**
	 * Soft-delete marker, carried through the Parcel but not through clone.
	 */
	public boolean deleted = false;
	public boolean confirmed = false;

	/**
	 * Adds flightNumber and searchUrl on top of clone(item, true), which does not copy them.
	 * Returns null without touching this when item is null.
	 */
	public FlightItem cloneAll(FlightItem item){
		if(item == null)
			return null;
		clone(item, true);
		flightNumber = item.flightNumber;
		searchUrl = item.searchUrl;
		return this;
	}

	/**
	 * Merges a fresher copy of the same flight. An item without a unique code only forces status
	 * to "U"; otherwise the changed fields are recorded and then copied. Both paths re-localize
	 * the status and call the inherited update().
	 */
	public void update(FlightItem item){
		if(item != null){
			if(TextUtils.isEmpty(item.getUniqueCode()))
				this.status = "U";
			else {
				// Must run before the assignments below, because it diffs item against this
				// object's current values; swapping the order would leave changed empty.
				compare(item);
				status = item.status;
				actualDep = item.actualDep;
                actualArr = item.actualArr;
				gateDep = item.gateDep;
				gateArr = item.gateArr;
				termDep = item.termDep;
				termArr = item.termArr;
			}

			FlightItemLocalizator.localizeStatus(this);
			update();
		}
	}

	/**
	 * Fills a terminal or gate only where this one is empty or "-" and the incoming value is not,
	 * so known values are never overwritten here. item must be non-null.
	 */
	public void updateTermGateData(FlightItem item){
		if((TextUtils.isEmpty(termArr) || termArr.equals("-")) && !TextUtils.isEmpty(item.termArr))
			termArr = item.termArr;
		if((TextUtils.isEmpty(termDep) || termDep.equals("-")) && !TextUtils.isEmpty(item.termDep))
			termDep = item.termDep;

		if((TextUtils.isEmpty(gateArr) || gateArr.equals("-")) && !TextUtils.isEmpty(item.gateArr))
			gateArr = item.gateArr;
		if((TextUtils.isEmpty(gateDep) || gateDep.equals("-")) && !TextUtils.isEmpty(item.gateDep))
			gateDep = item.gateDep;
	}

	/**
	 * Resets state for reuse. Afterwards airportDep, airportArr, airline, flightRecord and
	 * lastUpdate are null, so methods that dereference them need those fields set again first.
	 */
	@Override
	public void clear() {
		super.clear();
		airportDep = null;
		airportArr = null;
		airportDiverted = null;
		airline = null;
		tripitItem = null;
		status = "";
		statusLocale = "";
		aircraft.clear();
		termDep = "";
		termArr = "";
		gateDep = "";
		gateArr = "";
		baggageClaim = "";
		scheduledDep = null;
		actualDep = null;
		scheduledArr = null;
		actualArr = null;
		scheduledDepUtc = null;
		actualDepUtc = null;
		scheduledArrUtc = null;
		actualArrUtc = null;
		totalTime = 0;
		enRouteTime = 0;
		isEstimatedDep = false;
		isEstimatedArr = false;
		// Unlike the field initializers, clear leaves both isActual flags true, so view and
		// comparator code treats actualDep/actualArr as preferred once they are set again.
		isActualDep = true;
		isActualArr = true;
		isTripit = false;
		posFRS = 0;
		changed = 0;
		isCodeshare = false;
		isShort = false;
		isPushSubscribed = false;
		isMonitored = false;
		codeshares.clear();
		flightStatistic.clear();
		flightRecord = null;
		cacheTime = 0;
		tailNumber = "";
		callsign = "";

		isDone = false;
		flightId = "";
		irregularOperations.clear();
		lastUpdate = null;
		infoUrl = "";
		searchUrl = "";
		secondStatus = "";

		deleted = false;
		confirmed = false;
	}

	/**
	 * An item is empty when it has no status or lacks either scheduled date, whatever else it
	 * holds.
	 */
	@Override
	public boolean isEmpty(){
		return TextUtils.isEmpty(status) || scheduledDep == null || scheduledArr == null;
	}

	public boolean isDeleted(){
		return deleted;
	}

	public void setDeleted(boolean deleted){
		this.deleted = deleted;
	}

    public FlightItem(){
		super();
	}

	public FlightItem clone(FlightItem item){
		return clone(item, true);
	}

	/**
	 * Copies item into this object and returns this, or returns null for a null item. With all set
	 * to false only the tripitItem and flightStatistic steps below run. flightNumber, searchUrl,
	 * infoUrl, statusLocale, point and the formatDate strings are not copied here.
	 */
	public FlightItem clone(FlightItem item, boolean all){
		if(item == null)
			return null;

		// A tripitItem already present is kept as it is; only a missing one is filled from the
		// source.
		if(tripitItem == null)
			tripitItem = new TripItItem().clone(item.tripitItem);

		// Copied field by field into the existing statistic, so references held elsewhere see the
		// new numbers.
		if(flightStatistic != null)
			flightStatistic.clone(item.flightStatistic);

		if(all) {
			super.clone(item);

			// Airports and airline are rebuilt as fresh objects instead of shared; aircraft is
			// copied into the existing instance.
			airportDep = new AirportItem().clone(item.airportDep);
			airportArr = new AirportItem().clone(item.airportArr);
			airportDiverted = new AirportItem().clone(item.airportDiverted);
			airline = new AirlineItem().clone(item.airline);
			aircraft.clone(item.aircraft);

			status = item.status;
			// Terminals and gates go through the fill-only merge, so non-empty values already on
			// this object survive a full clone.
			updateTermGateData(item);

			baggageClaim = item.baggageClaim;

			// Each date is copied into a new Date so later mutation of either item cannot leak
			// across; a null source date leaves this object's value unchanged instead of clearing
			// it.
			if (item.scheduledDep != null)
				scheduledDep = new Date(item.scheduledDep.getTime());

			if (item.actualDep != null)
				actualDep = new Date(item.actualDep.getTime());

			if (item.scheduledArr != null)
				scheduledArr = new Date(item.scheduledArr.getTime());

			if (item.actualArr != null)
				actualArr = new Date(item.actualArr.getTime());

			if (item.scheduledDepUtc != null)
				scheduledDepUtc = new Date(item.scheduledDepUtc.getTime());

			if (item.actualDepUtc != null)
				actualDepUtc = new Date(item.actualDepUtc.getTime());

			if (item.scheduledArrUtc != null)
				scheduledArrUtc = new Date(item.scheduledArrUtc.getTime());

			if (item.actualArrUtc != null)
				actualArrUtc = new Date(item.actualArrUtc.getTime());

			totalTime = item.totalTime;
			enRouteTime = item.enRouteTime;
			posFRS = item.posFRS;
			isCodeshare = item.isCodeshare;
			isEstimatedDep = item.isEstimatedDep;
			isEstimatedArr = item.isEstimatedArr;
			isActualDep = item.isActualDep;
			isActualArr = item.isActualArr;
			isShort = item.isShort;
			isPushSubscribed = item.isPushSubscribed;
			isMonitored = item.isMonitored;
			changed = item.changed.intValue();
			// Clearing and refilling keeps this list object but shares the Codeshare elements with
			// the source.
			codeshares.clear();
            codeshares.addAll(item.codeshares);

			// Requires flightRecord on this object to be non-null, which is not the case after
			// clear().
			flightRecord.clone(item.flightRecord);
			cacheTime = item.cacheTime;
			tailNumber = item.tailNumber;
			callsign = item.callsign;
			ticketObject = item.ticketObject;
			isDone = item.isDone;

			flightId = item.flightId;

			// irregularOperations and lastUpdate are assigned by reference, so both items share
			// the same lists from here on.
			irregularOperations = item.irregularOperations;
			lastUpdate = item.lastUpdate;
			codeShare = item.codeShare;

			secondStatus = item.secondStatus;

			confirmed = item.confirmed;
		}


		return this;
	}

	/**
	 * After the inherited check, the argument is cast to FlightItem. Two items that both carry an
	 * infoUrl are matched on that URL instead of on the departure time and codeshare flag.
	 */
	@Override
	public boolean equals(Object o) {
		if(super.equals(o))
			return true;

		FlightItem item = (FlightItem) o;
		if(!TextUtils.isEmpty(infoUrl) && !TextUtils.isEmpty(item.infoUrl))
			return flightNumber.equals(item.flightNumber) && airline.code.equals(item.airline.code)
					&& infoUrl.equals(item.infoUrl) && airportDep.code.equals(item.airportDep.code);

		// Requires scheduledDep on both sides; two items without scheduled departures are never
		// equal on this path.
		return flightNumber.equals(item.flightNumber) && airline.code.equals(item.airline.code)
				&& scheduledDep != null && item.scheduledDep != null && scheduledDep.compareTo(item.scheduledDep) == 0
				&& airportDep.code.equals(item.airportDep.code) && isCodeshare == item.isCodeshare;
	}

	/**
	 * Needs a flight number, an airline code or carrier ICAO code, a scheduled departure and a
	 * departure airport code; otherwise the existing code is returned unchanged. The result is the
	 * flight number, the carrier ICAO code ("_" for custom airlines), the departure time to the
	 * minute and the airport code.
	 */
	@Override
	public String generateCode() {
		if(!TextUtils.isEmpty(flightNumber)
				&& (!TextUtils.isEmpty(airline.carrierIcaoCode) || !TextUtils.isEmpty(airline.code))
				&& scheduledDep != null && !TextUtils.isEmpty(airportDep.code)){
			StringBuilder sb = new StringBuilder();
			// For flightNumber "100", carrierIcaoCode "ABC" and departure code "QQQ", this gives
			// "100ABC" followed by the formatted time and "QQQ". The time uses the device default
			// time zone, so the same flight can produce different codes on devices in different
			// zones.
			sb.append(flightNumber)
					.append(!airline.isCustom ? airline.carrierIcaoCode : "_")
					.append(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm").format(scheduledDep))
					.append(airportDep.code);
			code = sb.toString();
			// Codeshare rows get a "-CS" suffix, and the suffixed code is stored in codeShare as
			// well, which is what getUniqueCode returns for them.
			if(isCodeshare) {
				code = code + "-CS";
				codeShare = code;
			}
		}
		return code;
	}

	/**
	 * Codeshare rows are identified by codeShare, which generateCode or fillCodeshare must have
	 * set; other rows use the inherited unique code.
	 */
	@Override
	public String getUniqueCode() {
		if(isCodeshare)
			return codeShare;
		return super.getUniqueCode();
	}

	/**
	 * Packs the minimum needed to reopen this flight. The dates carried are actualDep and
	 * actualArr, not the scheduled ones, and both must be non-null before this is called.
	 */
	@Override
	public Bundle getBundleShort() {
		Bundle bundle = new Bundle();
		bundle.putString(FLIGHT_CODE, code);
		bundle.putString(FLIGHT_NUMBER, flightNumber);
		bundle.putString(AIRLINE_CODE, airline.code);
		bundle.putString(AIRCRAFT_CODE, aircraft.code);
		bundle.putLong(FLIGHT_DEPDATE, actualDep.getTime());
		bundle.putString(FLIGHT_DEPAIRPORT_CODE, airportDep.code);
		bundle.putLong(FLIGHT_ARRDATE, actualArr.getTime());
		bundle.putString(FLIGHT_ARRAIRPORT_CODE, airportArr.code);
		bundle.putString(FLIGHT_ID, flightId);
		return bundle;
	}

	/**
	 * Each string falls back to the current value through Validator.getDefaultIfEmpty; a null
	 * bundle changes nothing.
	 */
	@Override
	public void setBundleShort(Bundle bundle) {
		if(bundle != null){
			code = Validator.getDefaultIfEmpty(bundle.getString(FLIGHT_CODE), code);
			flightNumber = Validator.getDefaultIfEmpty(bundle.getString(FLIGHT_NUMBER), flightNumber);
			airline.code = Validator.getDefaultIfEmpty(bundle.getString(AIRLINE_CODE), airline.code);
			aircraft.code = Validator.getDefaultIfEmpty(bundle.getString(AIRCRAFT_CODE), aircraft.code);
			// A missing date key reads as 0, so the field becomes the epoch Date instead of
			// staying null.
			actualDep = new Date(bundle.getLong(FLIGHT_DEPDATE, 0));
			airportDep.code = Validator.getDefaultIfEmpty(bundle.getString(FLIGHT_DEPAIRPORT_CODE), airportDep.code);
			actualArr = new Date(bundle.getLong(FLIGHT_ARRDATE, 0));
			airportArr.code = Validator.getDefaultIfEmpty(bundle.getString(FLIGHT_ARRAIRPORT_CODE), airportArr.code);
			flightId = Validator.getDefaultIfEmpty(bundle.getString(FLIGHT_ID), "");
		}
	}

	/**
	 * Appends without checking for duplicates and returns the new entry so callers can adjust it
	 * further.
	 */
	public Codeshare addCodeshare(String fCode, String fNumber){
		Codeshare codeshare = new Codeshare();
		codeshare.fCode = fCode;
		codeshare.fNumber = fNumber;
		codeshares.add(codeshare);
		return codeshare;
	}

	/**
	 * Extends the trail with a point at the altitude of the last recorded trail. It does nothing
	 * when there is no trail to copy the altitude from, and any exception is only printed.
	 */
	public void addNewTrail(LatLng point){
		try {
			if (flightRecord != null && flightRecord.fullTrails != null && !flightRecord.fullTrails.isEmpty()) {
				Trail lastTrail = flightRecord.fullTrails.get(flightRecord.fullTrails.size() - 1);
				flightRecord.fullTrails.add(new Trail(point, lastTrail.altitude));
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Same text as getCodeNumberPure with one leading space, used as the identifier slot in
	 * getShareDefaultElems.
	 */
	public String getCodeNumber(){
		return " "+getCodeNumberPure();
	}
	
	public String getCodeNumberPure(){
		StringBuilder sb = new StringBuilder();
		// && binds tighter than ||, so the fallback runs when all three of airline code, ICAO code
		// and flight number are empty, or when a custom airline has a callsign. The fallback
		// prefers callsign, then the record's ICAO, then "".
		if(TextUtils.isEmpty(airline.code) && TextUtils.isEmpty(airline.carrierIcaoCode) && TextUtils.isEmpty(flightNumber) || (airline.isCustom && callsign != null && !callsign.isEmpty())){
			return !TextUtils.isEmpty(callsign) ? callsign : (flightRecord != null ? flightRecord.ICAO : ""); 
		} else {
			// For code "AB", number "12" and ICAO "ABC" the result is "AB 12 / ABC 12", with " ^"
			// appended for codeshares.
			sb.append(airline.code).append(" ").append(flightNumber).append(" / ").append(airline.carrierIcaoCode).append(" ").append(flightNumber);
			if(isCodeshare)
				sb.append(" ^");

			return sb.toString();
		}
	}
	
	/**
	 * Returns the explicit callsign when present; otherwise builds one from an ICAO carrier code
	 * plus flightNumber, or returns "" when none can be found.
	 */
	public String getCallsign(){
		if(!TextUtils.isEmpty(callsign))
			return callsign;

		if(!isCodeshare) {
			if(TextUtils.isEmpty(airline.carrierIcaoCode)) {
				// Looks the airline up by its code when the ICAO code is missing and, if found,
				// replaces this item's airline object with the database one, so the lookup happens
				// once per item.
				AirlineItem dbAirline = DBConnector.getAirline(airline.code);
				if(dbAirline != null)
					airline = dbAirline;
			}

			return airline.carrierIcaoCode + flightNumber;
		} else {
			// Codeshare rows take the ICAO code of the operator's airline but still append this
			// row's own flightNumber.
			if(operator != null){
				AirlineItem ai = DBConnector.getAirline(operator.fCode);
				return ai != null ? ai.carrierIcaoCode + flightNumber : "";
			}
		}

		return "";
	}

	/**
	 * Plain concatenation with no separator, for example "AB" and "12" give "AB12";
	 * getSpaceFlightNameIata inserts a space instead.
	 */
	public String getFlightNameIata(){
		return airline.code+flightNumber;
	}

	public String getSpaceFlightNameIata(){
		return airline.code + " " + flightNumber;
	}

	/**
	 * ICAO-based name also used by flightNameComparator and getDescription; an empty
	 * carrierIcaoCode leaves just the number.
	 */
	public String getFlightName(){
		return airline.carrierIcaoCode+flightNumber;
	}

	/**
	 * Turns this operating flight into a codeshare view of item. The current designator is saved
	 * as operator, item's airline, number and codeShare are adopted, and item's entry is removed
	 * from codeshares so the row does not list itself.
	 */
	public void fillCodeshare(FlightItem item){
		operator = new Codeshare();
		operator.fCode = airline.code;
		operator.fNumber = flightNumber;
		airline = item.airline;
		flightNumber = item.flightNumber;

		codeShare = item.codeShare;

		for(Codeshare cs : codeshares) {
			if (cs.fCode.equals(item.airline.code) && cs.fNumber.equals(item.flightNumber)) {
				codeshares.remove(cs);
				// Breaking right after the removal ends the for-each before the iterator touches
				// the modified list, which avoids a ConcurrentModificationException; only the
				// first match is removed.
				break;
			}
		}
	}

	public String getAirlinecodeWithAircraftcode(){
		return airline.code+aircraft.code;
	}

	/**
	 * Builds a digit string of changed fields: 1 status, 2 actual departure, 3 actual arrival, 4
	 * arrival gate, 5 departure gate, 6 arrival terminal, 7 departure terminal. A digit is also
	 * carried over when item.changed already contains it. item.actualDep and item.actualArr must
	 * be non-null because equals is called on them.
	 */
	public String compare(FlightItem item){
		String itemChanged = String.valueOf(item.changed);
		StringBuilder sb = new StringBuilder();

		// If item.changed is null, String.valueOf gives "null", which contains no digits, so
		// nothing is carried over.
		if(!item.status.equals(status) || itemChanged.contains("1"))
			sb.append("1");

		if(!item.actualDep.equals(actualDep) || itemChanged.contains("2"))
			sb.append("2");

		if(!item.actualArr.equals(actualArr) || itemChanged.contains("3"))
			sb.append("3");

		if(!item.gateArr.equals(gateArr) || itemChanged.contains("4"))
			sb.append("4");

		if(!item.gateDep.equals(gateDep) || itemChanged.contains("5"))
			sb.append("5");

		if(!item.termArr.equals(termArr) || itemChanged.contains("6"))
			sb.append("6");

		if(!item.termDep.equals(termDep) || itemChanged.contains("7"))
			sb.append("7");

		// Stores the digits as an integer only when something changed. For example, a new status
		// with item.changed 35 gives "1", skips 2, carries 3 and 5, and stores 135. With no
		// changes, changed keeps its previous value.
		try {
			if(!TextUtils.isEmpty(sb.toString()) && Integer.parseInt(sb.toString()) > 0)
				this.changed = Integer.parseInt(sb.toString());
		}catch (Exception e){
			e.printStackTrace();
		}

		return sb.toString();

	}

	/**
	 * Keeps only the ASCII digit characters in order, so "AB12C3" yields "123"; the pattern is
	 * compiled on every call.
	 */
	public String getDigits(String str) {
		Pattern pattern = Pattern.compile("\\d+");
		String result = "";

		for (int i = 0; i < str.length(); i++) {
			boolean isDigit = pattern.matcher(String.valueOf(str.charAt(i))).matches();
			if (isDigit) {
				result += str.charAt(i);
			}
		}

		return result;

	}
	
	@Override
	public String toString() {
		return "FlightItem [airportDep=" + airportDep + ", airportArr=" + airportArr + 
				", airportDiverted=" + airportDiverted + 
				", airline=" + airline + ", tripitItem="+tripitItem+
				", flightNumber=" + flightNumber
				+ ", status=" + status + ", statusLocale="
				+ statusLocale + ", point=" + point + ", aircraft=" + aircraft
				+ ", termDep=" + termDep + ", termArr=" + termArr
				+ ", gateDep=" + gateDep + ", gateArr=" + gateArr
				+ ", baggageClaim=" + baggageClaim + ", scheduledDep="
				+ scheduledDep + ", actualDep=" + actualDep
				+ ", scheduledArr=" + scheduledArr + ", actualArr=" + actualArr
				+ ", totalTime=" + totalTime + ", enRouteTime=" + enRouteTime
				+ ", isEstimatedDep=" + isEstimatedDep + ", isEstimatedArr="
				+ isEstimatedArr + ", isActualDep=" + isActualDep
				+ ", isActualArr=" + isActualArr + ", posFRS="
				+ posFRS + ", changed=" + changed + ", isCodeshare="+isCodeshare+", isShort="+isShort+", isFav="+isFav+
				", isRecent="+isRecent+", isPushSubscribed="+isPushSubscribed+", codeshares="+codeshares+
				", flightStatistic="+flightStatistic+", flightRecord="+flightRecord+", isDone="+isDone+", flightId="+flightId+"]";
	}
	
	/**
	 * One line per irregular operation, "Type - message", separated by newlines with none after
	 * the last; an empty list gives "".
	 */
	public String getIrregularOptions(){
		if(irregularOperations.isEmpty())
			return "";
		
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < irregularOperations.size(); i++){
			IrregularOperation item = irregularOperations.get(i);
			sb.append(item.getType()).append(" - ");
				
			if(!TextUtils.isEmpty(item.message))
				sb.append(item.message);
			else {
				// Without a message, a string resource named after the lowercased CamelCase type
				// is looked up, so "GATE_CHANGE" looks up "gatechange". If none exists, the line
				// ends after " - ".
				int id = FlightHero.getInstance().getResources().getIdentifier(item.getType().toLowerCase(), "string", FlightHero.getInstance().getPackageName());
				if (id != 0)
					sb.append(FlightHero.getInstance().getResources().getString(id));
			}
			
			if(i < irregularOperations.size() - 1)
				sb.append("\n");
		}
		
		return sb.toString();
	}

	/**
	 * Returns a new list of the updates that carry a status, ordered by date, without reordering
	 * lastUpdate itself. Every kept entry needs a non-null date for the sort.
	 */
	public List<UpdateInfo> getSatusUpdates(){
		List<UpdateInfo> result = new ArrayList<UpdateInfo>();
		for(UpdateInfo info : lastUpdate){
			if(!TextUtils.isEmpty(info.status))
				result.add(info);
		}

		Collections.sort(result, new Comparator<UpdateInfo>() {
			@Override
			public int compare(UpdateInfo u1, UpdateInfo u2) {
				return u1.date.compareTo(u2.date);
			}
		});
		// newest first
		Collections.reverse(result);
		return result;
	}

	/**
	 * Maps the first status character to a colour resource. An empty status and the letters N, M
	 * or any unlisted letter all give statusUnknown.
	 */
	public int getStatusColor(){
		if(TextUtils.isEmpty(status)) return FlightHero.getInstance().getResources().getColor(R.color.statusUnknown);
		switch(status.charAt(0)){
			case 'S':
			case 'P':
				return FlightHero.getInstance().getResources().getColor(R.color.statusSheduled);
			case 'C':
				return FlightHero.getInstance().getResources().getColor(R.color.statusCanceled);
			case 'R':
				return FlightHero.getInstance().getResources().getColor(R.color.statusRedirected);
			case 'L':
				return FlightHero.getInstance().getResources().getColor(R.color.statusLanded);
			case 'D':
				return FlightHero.getInstance().getResources().getColor(R.color.statusDiverted);
			case 'E':
				return FlightHero.getInstance().getResources().getColor(R.color.statusEnrout);
			case 'N':
				return FlightHero.getInstance().getResources().getColor(R.color.statusUnknown);
			case 'M':
				return FlightHero.getInstance().getResources().getColor(R.color.statusUnknown);
			default:
				return FlightHero.getInstance().getResources().getColor(R.color.statusUnknown);
		}
	}

	/**
	 * En-route flights ("E") are coloured by arrival delay; every other status by departure delay.
	 * The result is a colour int, not minutes.
	 */
	public int getDelayTimeColor(){
		if(status.startsWith("E"))
			return getActualTimeShiftArr();
		else
			return getActualTimeShiftDep();
	}

	/**
	 * Same letter-to-colour mapping as getStatusColor, but it reads status.charAt(0) directly, so
	 * status must be non-empty here.
	 */
	public ShapeDrawable getStatusShapeDrawable(){
		int color;
		switch(status.charAt(0)){
			case 'S':
			case 'P':
				color = R.color.statusSheduled;
				break;
			case 'C':
				color = R.color.statusCanceled;
				break;
			case 'R':
				color = R.color.statusRedirected;
				break;
			case 'L':
				color = R.color.statusLanded;
				break;
			case 'D':
				color = R.color.statusDiverted;
				break;
			case 'E':
				color = R.color.statusEnrout;
				break;
			case 'N':
				color = R.color.statusUnknown;
				break;
			case 'M':
				color = R.color.statusUnknown;
				break;
			default:
				color = R.color.statusUnknown;
				break;
		}

		// An eight-value radius array sets all four corners to 15 px, and the 2 px inset turns the
		// shape into a hollow rounded frame instead of a filled badge.
		float x = 15;
		float[] outerR = new float[]{x, x, x, x, x, x, x, x};

		RectF inset = new RectF(2, 2, 2, 2);

		float y = 15;
		float[] innerR = new float[]{y, y, y, y, y, y, y, y};

		ShapeDrawable rr = new ShapeDrawable(new RoundRectShape(outerR, inset, innerR));
		rr.setPadding(6, 0, 6, 0);
		rr.getPaint().setColor(FlightHero.getInstance().getResources().getColor(color));

		return rr;
	}

	/**
	 * Icon counterpart of getStatusColor, with the same grouping of letters and the same unknown
	 * fallback for an empty status.
	 */
	public int getStatusDrawableRes(){
		int drawable;
		if(TextUtils.isEmpty(status)) {
			drawable = R.drawable.ic_status_unknown;
		}else {
			switch (status.charAt(0)) {
				case 'S':
				case 'P':
					drawable = R.drawable.ic_status_scheduled;
					break;
				case 'C':
					drawable = R.drawable.ic_status_cancelled;
					break;
				case 'R':
					drawable = R.drawable.ic_status_redirected;
					break;
				case 'L':
					drawable = R.drawable.ic_status_landed;
					break;
				case 'D':
					drawable = R.drawable.ic_status_diverted;
					break;
				case 'E':
					drawable = R.drawable.ic_status_enroute;
					break;
				case 'N':
					drawable = R.drawable.ic_status_unknown;
					break;
				case 'M':
					drawable = R.drawable.ic_status_unknown;
					break;
				default:
					drawable = R.drawable.ic_status_unknown;
					break;
			}
		}

		return drawable;
	}

	public Spannable getStatusWithImage(Context context){
		ImageSpan imageSpan = new ImageSpan(context, getStatusDrawableRes(), ImageSpan.ALIGN_BASELINE);
		imageSpan.getDrawable().setBounds(0, 0, imageSpan.getDrawable().getIntrinsicWidth(), imageSpan.getDrawable().getIntrinsicHeight());

		// The leading spaces give the ImageSpan a character to replace, so the icon stands in for
		// the first space and the text stays readable after it.
		String statusStr = "   " + statusLocale;

		Spannable span = new SpannableString(statusStr);
		span.setSpan(new ForegroundColorSpan(getStatusColor()), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(imageSpan, 0, 1, Spanned.SPAN_COMPOSING);
		return span;
	}

	/**
	 * Both the icon and its GravityCompoundDrawable wrapper get the icon's intrinsic size as
	 * bounds, which compound-drawable placement needs.
	 */
	public GravityCompoundDrawable getStatusDrawable(Context context){
		int drawable = getStatusDrawableRes();

		Drawable icon = ContextCompat.getDrawable(context, drawable);

		GravityCompoundDrawable gcd = new GravityCompoundDrawable(icon);
		icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
		gcd.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());

		return gcd;
	}

	/**
	 * Converts an external numeric status code to this class's status letters. Any code not listed
	 * falls back to "U", which the colour and icon methods handle through their default branch.
	 * The code must be non-null.
	 */
	public static String getTripItAOStatus(String code){
		if(code.equals("300") || code.equals("301")){
			return "S";
		}else if(code.equals("302") || code.equals("402")){
			return "E";
		}else if(code.equals("303") || code.equals("403")){
			return "L";
		}else if(code.equals("404")){
			return "D";
		}else if(code.equals("400")){
			return "C";
		}else {
			return "U";
		}
	}

	/**
	 * Appends the delay to departure-stage statuses ("P", "S") and arrival-stage statuses ("E",
	 * "L"), using actual or estimated times against scheduled ones. Every other status is returned
	 * as plain coloured text with no icon.
	 */
	public Spannable getStatusSpannable(Context context){
		int timeDelay = 0;
		if(status.startsWith("P") || status.startsWith("S")){
			if((isActualDep || isEstimatedDep) && actualDep != null && scheduledDep != null){
				// Milliseconds are cast to int before dividing, giving whole minutes: a departure
				// 25 minutes late gives 1,500,000 / 60,000 = 25, and early times give negative
				// minutes. Missing times leave 0.
				timeDelay = (int)(actualDep.getTime() - scheduledDep.getTime()) / (60 * 1000);
			}
		}else if(status.startsWith("E") || status.startsWith("L")){
			if((isActualArr || isEstimatedArr) && actualArr != null && scheduledArr != null){
				timeDelay = (int)(actualArr.getTime() - scheduledArr.getTime()) / (60 * 1000);
			}
		}else {
			Spannable spannable = new SpannableString(statusLocale);
			spannable.setSpan(new ForegroundColorSpan(getStatusColor()), 0, statusLocale.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			return spannable;
		}

		String delay = LocaleController.getLocalizedSecondStatus(timeDelay);
		String statusStr = "  " + statusLocale + ", " + delay;

		Spannable span = new SpannableString(statusStr);
		span.setSpan(new ForegroundColorSpan(getStatusColor()), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The delay colour starts at 3 + statusLocale.length(), the space after the comma, and
		// runs to the end. With "Landed" (6 characters) it starts at index 9, just before the
		// delay text.
		span.setSpan(new ForegroundColorSpan(getActualTimeShiftColor(timeDelay)), 3 + statusLocale.length(), statusStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ImageSpan imageSpan = new ImageSpan(context, getStatusDrawableRes(), ImageSpan.ALIGN_BASELINE);
		imageSpan.getDrawable().setBounds(0, 0, imageSpan.getDrawable().getIntrinsicWidth(), imageSpan.getDrawable().getIntrinsicHeight());
		span.setSpan(imageSpan, 0, 1, Spanned.SPAN_COMPOSING);
		return span;
	}

	/**
	 * Bands by minutes: below 15, below 30, below 60, and 60 or more. Early flights (negative
	 * minutes) and missing times (0) fall in the first band, and 25 minutes falls in the second.
	 */
	public int getActualTimeShiftColor(int delay){
		int resColor;
		if(delay < 15){
			resColor =  Color.parseColor("#268c27");
		}else if(delay < 30){
			resColor =  Color.parseColor("#f1b500");
		}else if(delay < 60){
			resColor =  Color.parseColor("#be6e20");
		}else {
			resColor =  Color.parseColor("#FF0000");
		}

		return resColor;
	}

	/**
	 * Arrival delay for "E" and "L", departure delay for "S". Unlike getStatusSpannable, "P" is
	 * not matched here and gives 0. The long difference is divided before the cast.
	 */
	public int getDelayTimeMinutes(){
		if((status.startsWith("E") || status.startsWith("L")) && (isActualArr || isEstimatedArr) && actualArr != null && scheduledArr != null){
			return (int)((actualArr.getTime() - scheduledArr.getTime()) / (60 * 1000));
		}
		if((status.startsWith("S")) && (isActualDep || isEstimatedDep) && actualDep != null && scheduledDep != null){
			return (int)((actualDep.getTime() - scheduledDep.getTime()) / (60 * 1000));
		}
		return 0;
	}

	/**
	 * Binds this flight into a FlightsAdapter row; the holder passed in must be a
	 * FlightsAdapter.FlightsViewHolder or the cast fails. It sets identifier, airline name and
	 * logo, status, times, airports, the monitored, itinerary and loading indicators, and the
	 * latest update line.
	 */
	@Override
	public void inflateView(View convertView, ControlAdapter.ViewHolder viewHolderNotcast) {
		FlightsAdapter.FlightsViewHolder viewHolder = (FlightsAdapter.FlightsViewHolder)viewHolderNotcast;
		viewHolder.textviewFlightIdent.setText(getFlightWithCodeshare());
		viewHolder.textviewAirline.setText(airline.name);

		ImageLoader.getInstance().displayImage(Router.getAssetsAirlinesLogoPath(airline.logoFilename), viewHolder.airlineLogo, AirlineItem.DISPLAY_OPTIONS.build());

		if(TextUtils.isEmpty(status)) {
			viewHolder.textviewStatus.setText("");
			viewHolder.textviewStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		else
			viewHolder.textviewStatus.setText(getStatusSpannable(convertView.getContext()));

		// Only the time prefix of each date string is coloured: 5 characters in 24-hour mode, 8 in
		// 12-hour mode.
		int textColorSpan = 5;
		if(LightConvertor.is12hour()){
			textColorSpan = 8;
		}

		// Either the actual or the estimated flag is enough to show actualDep/actualArr instead of
		// the scheduled time.
		String dateStrDep = LightConvertor.formatFullDate((isActualDep || isEstimatedDep) ? actualDep : scheduledDep);
		String dateStrArr = LightConvertor.formatFullDate((isActualArr || isEstimatedArr) ? actualArr : scheduledArr);

		// Only the first lastUpdate entry is shown, with its own colour; an empty list or an empty
		// update string hides the delay view.
		if (!lastUpdate.isEmpty()) {
			String updateString = lastUpdate.get(0).getUpdateString();
			if (!TextUtils.isEmpty(updateString)) {
				viewHolder.delay.setVisibility(View.VISIBLE);
				viewHolder.delay.setTextColor(lastUpdate.get(0).getUpdateColor(false));
				viewHolder.delay.setText(updateString);
			} else {
				viewHolder.delay.setVisibility(View.GONE);
			}
		} else {
			viewHolder.delay.setVisibility(View.GONE);
		}

		// Any exception from here to the loading indicator is swallowed, so a failure skips the
		// remaining bindings of this row without a log.
		try {
			if(TextUtils.isEmpty(dateStrDep))
				viewHolder.textviewDateOrigin.setText(formatDateDep);
			else {
				Spannable spannable = new SpannableString(dateStrDep);
				spannable.setSpan(new ForegroundColorSpan(FlightsAdapter.DATE_COLOR), 0, textColorSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				viewHolder.textviewDateOrigin.setText(spannable);
			}

			if(TextUtils.isEmpty(dateStrArr))
				viewHolder.textviewDateDest.setText(formatDateArr);
			else {
				Spannable spannable = new SpannableString(dateStrArr);
				spannable.setSpan(new ForegroundColorSpan(FlightsAdapter.DATE_COLOR), 0, textColorSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				viewHolder.textviewDateDest.setText(spannable);
			}

		viewHolder.textviewNameOrigin.setText(airportDep.getCityWithCode());
		viewHolder.textviewNameDest.setText(airportArr.getCityWithCode());

		viewHolder.imageviewMonitored.setVisibility(isMonitored ? View.VISIBLE : View.INVISIBLE);

		if(SettingsDataHelper.isTripItSyncEnabled()) {
			if (tripitItem != null) {
				viewHolder.tripitIcon.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tripitIcon.setVisibility(View.GONE);
			}
		}else {
			viewHolder.tripitIcon.setVisibility(View.GONE);
		}

		viewHolder.loading.setVisibility(loading ? View.VISIBLE : View.GONE);
		}catch (Exception e){}
	}

	/**
	 * Mirrors the other inflateView for FlightsAdapterNew rows, taking the Context from itemView
	 * and the date colour from FlightsAdapterNew. Changes to the row layout logic need to be made
	 * in both methods.
	 */
	public void inflateView(RecyclerView.ViewHolder viewHolderNotcast) {
		FlightsAdapterNew.FlightsViewHolder viewHolder = (FlightsAdapterNew.FlightsViewHolder)viewHolderNotcast;
		viewHolder.textviewFlightIdent.setText(getFlightWithCodeshare());
		viewHolder.textviewAirline.setText(airline.name);

		ImageLoader.getInstance().displayImage(Router.getAssetsAirlinesLogoPath(airline.logoFilename), viewHolder.airlineLogo, AirlineItem.DISPLAY_OPTIONS.build());

		if(TextUtils.isEmpty(status)) {
			viewHolder.textviewStatus.setText("");
			viewHolder.textviewStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		else
			viewHolder.textviewStatus.setText(getStatusSpannable(viewHolderNotcast.itemView.getContext()));

		int textColorSpan = 5;
		if(LightConvertor.is12hour()){
			textColorSpan = 8;
		}

		String dateStrDep = LightConvertor.formatFullDate((isActualDep || isEstimatedDep) ? actualDep : scheduledDep);
		String dateStrArr = LightConvertor.formatFullDate((isActualArr || isEstimatedArr) ? actualArr : scheduledArr);

		if (!lastUpdate.isEmpty()) {
			String updateString = lastUpdate.get(0).getUpdateString();
			if (!TextUtils.isEmpty(updateString)) {
				viewHolder.delay.setVisibility(View.VISIBLE);
				viewHolder.delay.setTextColor(lastUpdate.get(0).getUpdateColor(false));
				viewHolder.delay.setText(updateString);
			} else {
				viewHolder.delay.setVisibility(View.GONE);
			}
		} else {
			viewHolder.delay.setVisibility(View.GONE);
		}

		try {
			if(TextUtils.isEmpty(dateStrDep))
				viewHolder.textviewDateOrigin.setText(formatDateDep);
			else {
				Spannable spannable = new SpannableString(dateStrDep);
				spannable.setSpan(new ForegroundColorSpan(FlightsAdapterNew.DATE_COLOR), 0, textColorSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				viewHolder.textviewDateOrigin.setText(spannable);
			}

			if(TextUtils.isEmpty(dateStrArr))
				viewHolder.textviewDateDest.setText(formatDateArr);
			else {
				Spannable spannable = new SpannableString(dateStrArr);
				spannable.setSpan(new ForegroundColorSpan(FlightsAdapterNew.DATE_COLOR), 0, textColorSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				viewHolder.textviewDateDest.setText(spannable);
			}

		viewHolder.textviewNameOrigin.setText(airportDep.getCityWithCode());
		viewHolder.textviewNameDest.setText(airportArr.getCityWithCode());

		viewHolder.imageviewMonitored.setVisibility(isMonitored ? View.VISIBLE : View.INVISIBLE);

		if(SettingsDataHelper.isTripItSyncEnabled()) {
			if (tripitItem != null) {
				viewHolder.tripitIcon.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tripitIcon.setVisibility(View.GONE);
			}
		}else {
			viewHolder.tripitIcon.setVisibility(View.GONE);
		}

		viewHolder.loading.setVisibility(loading ? View.VISIBLE : View.GONE);
		}catch (Exception e){}
	}

	/**
	 * Connection types get the indirect-results heading and every other flight type the plain
	 * flights heading; the result is stored in groupName.
	 */
	public void initGroupNameWithFlightType(){
		switch (flightType){
			case CONNECTION:
			case CONNECTION_RETURN:
				groupName = FlightHero.getInstance().getString(R.string.searchresult_schedule_indirect);
				break;
			default:
				groupName = FlightHero.getInstance().getString(R.string.searchresult_flights);
				break;
		}
	}

	/**
	 * Colour for the departure delay in minutes, using the same bands as getActualTimeShiftColor.
	 * Without an actual or estimated time the delay is 0, which falls in the first band.
	 */
	public int getActualTimeShiftDep(){
		int delay = 0;
		if((isActualDep || isEstimatedDep) && actualDep != null && scheduledDep != null)
			delay = (int)(actualDep.getTime() - scheduledDep.getTime()) / (60 * 1000);
		return getActualTimeShiftColor(delay);
	}

	public int getActualTimeShiftArr(){
		int delay = 0;
		if((isActualArr || isEstimatedArr) && actualArr != null && scheduledArr != null)
			delay = (int)(actualArr.getTime() - scheduledArr.getTime()) / (60 * 1000);
		return getActualTimeShiftColor(delay);
	}

	/**
	 * Builds the ticket folder key as airline code, space, flight number, "_" and code, for
	 * example "AB 12_xyz", with "-" appended for codeshares so the two kinds of rows keep separate
	 * tickets.
	 */
	public List<PhotoItem> getTickets() {
		String pathTo = airline.code+" "+flightNumber+"_"+code;

		if (isCodeshare)
			pathTo+= "-";

		return Router.getImageFlightTicketsUrlList(pathTo);
	}

	/**
	 * Same text as the second branch of getCodeNumberPure. For codeshares the trailing " ^" is
	 * coloured with routeColor and enlarged 1.4 times.
	 */
	public Spannable getFlightWithCodeshare(){
		StringBuilder sb = new StringBuilder();
		sb.append(airline.code).append(" ").append(flightNumber).append(" / ").append(airline.carrierIcaoCode).append(" ").append(flightNumber);
		if(isCodeshare) {
			sb.append(" ^");
			// Because " ^" was just appended, the span covers exactly its two characters: for "AB
			// 12 / ABC 12 ^" (16 characters) it runs from 14 to 16.
			int textCodeshareShift = sb.length() - 2;
			int textCodeshareLength = sb.length();

			Spannable spannable = new SpannableString(sb.toString());
			spannable.setSpan(new ForegroundColorSpan(routeColor), textCodeshareShift, textCodeshareLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannable.setSpan(new RelativeSizeSpan(1.4f), textCodeshareShift, textCodeshareLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			return spannable;
		}else {
			return new SpannableString(sb.toString());
		}
	}

	/**
	 * Gives the ICAO flight name plus " (DEP -> ARR) " with a trailing space; the airport part is
	 * omitted when either airport is null.
	 */
	public String getDescription() {
		StringBuilder sb = new StringBuilder();
		sb.append(getFlightName());
		if(airportDep != null && airportArr != null) {
			sb.append(" ");
			sb.append("(");
			sb.append(airportDep.code);
			sb.append(" -> ");
			sb.append(airportArr.code);
			sb.append(") ");
		}

		return sb.toString();
	}

	/**
	 * Flat JSON summary of the flight. Numeric values such as distance and total time are sent as
	 * strings. Only JSONException is caught, so missing data that throws elsewhere reaches the
	 * caller.
	 */
	public JSONObject getJson() {
		JSONObject json = new JSONObject();

		try {

			// The FlightData is filled only to supply the distance value below.
			FlightData fd = new FlightData();
			LightConvertor.initAdditionalFlightData(this, fd);

			json.put("fs_id", code);
			json.put("flight_unique_code", getUniqueCode());
			json.put("flight_number", flightNumber);
			// Only the first status letter is sent, so status must be non-empty.
			json.put("status", status.substring(0, 1));
			json.put("arrival_airport_code", airportArr.code);
			json.put("departure_airport_code", airportDep.code);
			json.put("distance", (int) fd.distance+"");
			json.put("carrier_fs_code", airline.code);
			json.put("airline_icao_code", airline.carrierIcaoCode);
			json.put("total_time", totalTime + "");
			// Scheduled times are preferred with actual ones as fallback; at least one of each
			// pair must be non-null, since formatting null throws.
			json.put("departure_date", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(scheduledDep != null ? scheduledDep : actualDep));
			json.put("arrival_date", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(scheduledArr != null ? scheduledArr : actualArr));

		} catch (JSONException err) {
			err.printStackTrace();
		}

		return json;
	}

	/**
	 * Builds the nested AirObject payload for the item's tripitItem trip. tripitItem, scheduledDep
	 * and scheduledArr must be non-null.
	 */
	public JSONObject getTripJSONData() {
		JSONObject json = new JSONObject();
		JSONObject airObject = new JSONObject();

		try {
			// The current time in milliseconds, as text, serves as the object id, so two calls
			// within the same millisecond share an id.
			airObject.put("id", "" + System.currentTimeMillis());
			airObject.put("trip_id", tripitItem.externalCode);
			airObject.put("is_client_traveler", "true");

			JSONObject segment = new JSONObject();
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
			// Date and time are formatted separately in the device default zone and wrapped in
			// small JSON objects parsed from built strings.
			segment.put("StartDateTime", new JSONObject("{\"date\":\"" + dateFormat.format(scheduledDep) + "\",\"time\":\"" + timeFormat.format(scheduledDep) + "\"}"));
			segment.put("EndDateTime", new JSONObject("{\"date\":\"" + dateFormat.format(scheduledArr) + "\",\"time\":\"" + timeFormat.format(scheduledArr) + "\"}"));
			segment.put("start_airport_code", airportDep.code);
			segment.put("end_airport_code", airportArr.code);
			segment.put("start_city_name", airportDep.name);
			segment.put("end_city_name", airportArr.name);
			segment.put("marketing_airline", airline.code);
			segment.put("marketing_flight_number", flightNumber);

			airObject.put("Segment", segment);
			json.put("AirObject", airObject);
		} catch (JSONException err) {
			L.logE("FlightItem.getTripJSON", err.getMessage(), err);
		}

		L.log("trip_obj", json.toString());
		return json;
	}

	/**
	 * Return values of getTypeFlight.
	 */
	public static final String IN_PAST_FLIGHT_TYPE = "in_past";
	public static final String IN_FLIGHT_FLIGHT_TYPE = "in_flight";
	public static final String IN_FUTURE_FLIGHT_TYPE = "in_future";
	public static final String CANCELLED_FLIGHT_TYPE = "cancelled";

	/**
	 * Where the flight stands now: landed ("L") is past; en route, redirected or diverted
	 * ("E", "R", "D") is in flight; cancelled ("C") is neither. Any other status is decided by
	 * the clock: an arrival already passed makes it past, a departure already passed in flight.
	 */
	public String getTypeFlight() {
		if (status.startsWith("L")) {
			return IN_PAST_FLIGHT_TYPE;
		}
		if (status.startsWith("E") || status.startsWith("R") || status.startsWith("D")) {
			return IN_FLIGHT_FLIGHT_TYPE;
		}
		if (status.startsWith("C")) {
			return CANCELLED_FLIGHT_TYPE;
		}
		long now = System.currentTimeMillis();
		// UTC times are compared with the current instant, preferring actual over scheduled.
		// Arrival is checked first, so a flight whose arrival time has passed counts as past even
		// though its departure has passed too.
		Date arr = actualArrUtc != null ? actualArrUtc : scheduledArrUtc;
		Date dep = actualDepUtc != null ? actualDepUtc : scheduledDepUtc;
		if (arr != null && arr.getTime() < now) {
			return IN_PAST_FLIGHT_TYPE;
		}
		if (dep != null && dep.getTime() < now) {
			return IN_FLIGHT_FLIGHT_TYPE;
		}
		return IN_FUTURE_FLIGHT_TYPE;
	}

	/**
	 * Delayed means the secondary status says "delayed" and the primary status is not "P".
	 */
	public boolean isDelayed(){
		return !status.equalsIgnoreCase("P") && secondStatus.equalsIgnoreCase("delayed");
	}

	/**
	 * Builds a one-line share message: ident - STATUS: departure city [time](terminal, gate) ->
	 * arrival city [time](terminal, gate, baggage). Times come from the UTC fields, and the locale
	 * only controls upper-casing.
	 */
	public String getMessage(Locale locale) {
		String[] message = new String[9];

		// When the language setting is 1, the cityRu fields are used for cities, including the
		// diverted airport's.
		final int LANGUAGE = SettingsDataHelper.getData("Language");
		String[] messagesTitles = FlightHero.getInstance().getResources().getStringArray(R.array.MessageTiles);


		String fStatus = status;

		String[] statusArray = FlightHero.getInstance().getResources().getStringArray(R.array.status);
		// A missing status is treated as "U", which reaches the final else and uses
		// statusArray[6].
		if (fStatus == null || fStatus.length() == 0) {
			fStatus = "U";
		}
		if (fStatus.charAt(0) == 'L') {
			fStatus = statusArray[0].toUpperCase(locale);
		} else if (fStatus.charAt(0) == 'C') {
			fStatus = statusArray[1].toUpperCase(locale);
		} else if (fStatus.charAt(0) == 'D') {
			fStatus = statusArray[3].toUpperCase(locale);
			// Adds the diverted airport's city and code for "D"; airportDiverted must be non-null
			// in that case.
			if (airportDiverted.code != null && airportDiverted.code.length() > 0) {
				String divertedCity = LANGUAGE == 1 ? airportDiverted.cityRu : airportDiverted.city;
				fStatus = fStatus + " " +
						FlightHero.getInstance().getString(R.string.to_).toLowerCase(locale) + " "
						+ divertedCity
						+ "(" + airportDiverted.code + ")";
			}
		} else if (fStatus.charAt(0) == 'R') {
			fStatus = statusArray[2].toUpperCase(locale);
		} else if (fStatus.charAt(0) == 'S') {
			fStatus = statusArray[4].toUpperCase(locale);
		} else if (fStatus.charAt(0) == 'E') {
			fStatus = statusArray[5].toUpperCase(locale);
		} else if (fStatus.charAt(0) == 'N') {
			fStatus = statusArray[7].toUpperCase(locale);
		} else if (fStatus.charAt(0) == 'M') {
			fStatus = statusArray[8].toUpperCase(locale);
		} else {
			fStatus = statusArray[6].toUpperCase(locale);
		}

		message[1] = fStatus;
		// FLIGHT IDENT
		message[0] = airline.code +" " + flightNumber;
		message[8] = airline.code;

		// The departure group is empty when both terminal and gate are empty; otherwise it starts
		// with "(" and each present value is added with its title from messagesTitles.
		if (TextUtils.isEmpty(termDep) && TextUtils.isEmpty(gateDep)) {
			message[4] = "";

		} else {
			message[4] = "(";
			if (!TextUtils.isEmpty(termDep)) {
				message[4] = message[4] + messagesTitles[1] + termDep;
			}

			if (!TextUtils.isEmpty(gateDep)) {
				message[4] += "," + messagesTitles[2] + gateDep;
			}

			message[4] += ")";
		}

		if (TextUtils.isEmpty(termArr) && TextUtils.isEmpty(gateArr) && TextUtils.isEmpty(baggageClaim)) {
			message[7] = "";
		} else {
			message[7] = "(";
			if (!TextUtils.isEmpty(termArr)) {
				message[7] = message[7] + messagesTitles[1] + termArr;
			}

			if (!TextUtils.isEmpty(gateArr)) {
				message[7] += "," + messagesTitles[2] + gateArr;
			}

			if (!TextUtils.isEmpty(baggageClaim)) {
				message[7] += "," + messagesTitles[3] + baggageClaim;
			}

			message[7] += ")";
		}


		// The actual UTC time replaces the scheduled one only when it exists and is flagged actual
		// or estimated; otherwise the scheduled time, or "" when that is null too.
		Date actualDDate = scheduledDepUtc;
		if ((isActualDep || isEstimatedDep) && actualDepUtc != null) {
			actualDDate = actualDepUtc;
		}
		Date actualADate = scheduledArrUtc;
		if ((isActualArr || isEstimatedArr) && actualArrUtc != null) {
			actualADate = actualArrUtc;
		}


		if (LANGUAGE == 1) {
			message[2] = airportDep.cityRu + " (" + airportDep.code + ")";
		} else {
			message[2] = airportDep.city + " (" + airportDep.code + ")";
		}
		message[3] = (actualDDate != null ? LightConvertor.DATE_FULL_FORMAT.format(actualDDate) + ", " + LightConvertor.formatTime(actualDDate) : "");
		message[6] = (actualADate != null ? LightConvertor.DATE_FULL_FORMAT.format(actualADate) + ", " + LightConvertor.formatTime(actualADate) : "");
		if (LANGUAGE == 1) {
			message[5] = airportArr.cityRu + " (" + airportArr.code + ")";
		} else {
			message[5] = airportArr.city + " (" + airportArr.code + ")";
		}

		// messagesTitles[0] prefixes the whole line, and the element order here defines the layout
		// described above.
		return messagesTitles[0] + " " + message[0] + " - " + message[1] + ": "
				+ message[2] + " [" + message[3] + "]" + message[4] + " -> " + message[5] + " [" + message[6] + "]" + message[7];
	}

	/**
	 * Returns an 11-slot array for share layouts: 0 identifier, 1 localized status, 2 to 4
	 * departure city, time and details, 7 to 9 the arrival equivalents, 10 the airline's original
	 * name. Slots 5 and 6 are left null.
	 */
	public String[] getShareDefaultElems(String[] messagesTitles) {
		String[] message = new String[11];
		StringBuilder departure = new StringBuilder();
		StringBuilder arrival = new StringBuilder();

		departure.append("(");
		if (!TextUtils.isEmpty(termDep) && !termDep.equals("-")) {
			departure.append(messagesTitles[1]).append(termDep);
		}

		if (!TextUtils.isEmpty(gateDep) && !gateDep.equals("-")) {
			if(departure.length() > 1)
				departure.append(",");
			departure.append(messagesTitles[2]).append(gateDep);
		}

		// The opening "(" is dropped again when nothing was added, so an empty group yields ""
		// instead of "()". With terminal "2" and gate "B5" the result is "(" + title + "2," +
		// title + "B5)". "-" values are skipped like empty ones.
		if(departure.length() > 1)
			departure.append(")");
		else
			departure.delete(0, 1);

		arrival.append("(");
		if (!TextUtils.isEmpty(termArr) && !termArr.equals("-")) {
			arrival.append(messagesTitles[1]).append(termArr);
		}

		if (!TextUtils.isEmpty(gateArr) && !gateArr.equals("-")) {
			if(arrival.length() > 1)
				arrival.append(",");
			arrival.append(messagesTitles[2]).append(gateArr);
		}

		if (!TextUtils.isEmpty(baggageClaim)) {
			if(arrival.length() > 1)
				arrival.append(",");
			arrival.append(messagesTitles[3]).append(baggageClaim);
		}

		if(arrival.length() > 1)
			arrival.append(")");
		else
			arrival.delete(0, 1);

		// FLIGHT IDENT
		message[0] = getCodeNumber();
		message[1] = statusLocale;
		message[2] = airportDep.getCityWithCode();
		// Only the isActual flag selects the actual time here; estimated-only times fall back to
		// the scheduled ones.
		message[3] = LightConvertor.formatTimeDateLocale(isActualDep && actualDep != null ? actualDep : scheduledDep);
		message[4] = departure.toString();
		message[7] = airportArr.getCityWithCode();
		message[8] = LightConvertor.formatTimeDateLocale(isActualArr && actualArr != null ? actualArr : scheduledArr);
		message[9] = arrival.toString();
		message[10] = airline.getOriginName();

		return message;
	}

	/**
	 * Returns the share text as a pair, with the subject as the name and the body as the value.
	 */
	public BasicNameValuePair getShareEmail(Context context){

		String[] messagesTitles = context.getResources().getStringArray(R.array.MessageTiles);
		String[] data = getShareDefaultElems(messagesTitles);


		StringBuilder subjectSb = new StringBuilder();
		// data[8] is the arrival time from getShareDefaultElems, so the subject reads app name,
		// identifier, arrival time, status and route.
		subjectSb.append(context.getString(R.string.app_name)).append(" - (").append(data[0]).append(") ").append(data[8]).append(" ").append(data[1]).append(": ").append(airportDep.getCityWithCode())
				.append(" -> ").append(airportArr.getCityWithCode());


		StringBuilder sb = new StringBuilder();
		sb.append(String.format(context.getString(R.string.email1), airline.code, data[8],
				flightNumber, String.format(context.getString(R.string.email2), data[1]),
				airportDep.getCityWithCode(),
				LightConvertor.formatTimeDateLocale(scheduledDep)));

		// An estimated actual time uses email3_2, a confirmed one email3_1. Without the isActual
		// flag the format string is "", which makes String.format produce nothing and ignore the
		// argument.
		sb.append(String.format(isActualDep ? (isEstimatedDep ? context.getString(R.string.email3_2) : context.getString(R.string.email3_1)) : "",
				LightConvertor.formatTimeDateLocale(actualDep)));

		if(!TextUtils.isEmpty(termDep) && !termDep.equals("-"))
			sb.append(String.format(context.getString(R.string.email4), termDep));

		if(!TextUtils.isEmpty(gateDep) && !gateDep.equals("-"))
			sb.append(String.format(context.getString(R.string.email5), gateDep));

		sb.append(String.format(context.getString(R.string.email6),
				airportArr.getCityWithCode(),
				LightConvertor.formatTimeDateLocale(scheduledArr)));

		sb.append(String.format(isActualArr ? (isEstimatedArr ? context.getString(R.string.email3_2) : context.getString(R.string.email3_1)) : "",
				LightConvertor.formatTimeDateLocale(actualArr)));


		if(!TextUtils.isEmpty(termArr) && !termArr.equals("-"))
			sb.append(String.format(context.getString(R.string.email4), termArr));

		if(!TextUtils.isEmpty(gateArr) && !gateArr.equals("-"))
			sb.append(String.format(context.getString(R.string.email5), gateArr));

		if(!TextUtils.isEmpty(baggageClaim))
			sb.append(String.format(context.getString(R.string.email7), baggageClaim));


		return new BasicNameValuePair(subjectSb.toString(), sb.toString());
	}

	@Override
	public int describeContents() {
		return super.describeContents();
	}

	/**
	 * The Parcel layout must match FlightItem(Parcel) field for field, after the base class's own
	 * data. Reordering, adding or removing a write without the matching read shifts every later
	 * value.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(this.resource);
		// Stored as an ordinal with -1 for null, so reordering FlightTypes changes how existing
		// parcels decode.
		dest.writeInt(this.flightType == null ? -1 : this.flightType.ordinal());
		dest.writeString(this.codeShare);
		dest.writeParcelable(this.airportDep, flags);
		dest.writeParcelable(this.airportArr, flags);
		dest.writeParcelable(this.airportDiverted, flags);
		dest.writeParcelable(this.airline, flags);
		dest.writeParcelable(this.rate, flags);
		dest.writeParcelable(this.operator, flags);
		dest.writeParcelable(this.tripitItem, flags);
		dest.writeParcelable(this.ticketObject, flags);
		dest.writeString(this.flightNumber);
		dest.writeString(this.status);
		dest.writeString(this.statusLocale);
		dest.writeParcelable(this.point, 0);
		dest.writeParcelable(this.aircraft, flags);
		dest.writeString(this.termDep);
		dest.writeString(this.termArr);
		dest.writeString(this.gateDep);
		dest.writeString(this.gateArr);
		dest.writeString(this.baggageClaim);
		// Null dates are stored as -1, so a Date at exactly -1 ms would also read back as null.
		dest.writeLong(scheduledDep != null ? scheduledDep.getTime() : -1);
		dest.writeLong(actualDep != null ? actualDep.getTime() : -1);
		dest.writeLong(scheduledArr != null ? scheduledArr.getTime() : -1);
		dest.writeLong(actualArr != null ? actualArr.getTime() : -1);
		dest.writeLong(scheduledDepUtc != null ? scheduledDepUtc.getTime() : -1);
		dest.writeLong(actualDepUtc != null ? actualDepUtc.getTime() : -1);
		dest.writeLong(scheduledArrUtc != null ? scheduledArrUtc.getTime() : -1);
		dest.writeLong(actualArrUtc != null ? actualArrUtc.getTime() : -1);
		dest.writeInt(this.totalTime);
		dest.writeInt(this.enRouteTime);
		dest.writeInt(this.distanceMiles);
		dest.writeInt(this.layoverDurationMinutes);
		dest.writeByte(this.isEstimatedDep ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isEstimatedArr ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isActualDep ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isActualArr ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isTripit ? (byte) 1 : (byte) 0);
		dest.writeByte(this.deleted ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isDone ? (byte) 1 : (byte) 0);
		dest.writeInt(this.posFRS);
		// writeValue tags the Integer so a null changed survives the round trip, which a plain
		// writeInt could not do.
		dest.writeValue(this.changed);
		dest.writeByte(this.isCodeshare ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isShort ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isPushSubscribed ? (byte) 1 : (byte) 0);
		dest.writeByte(this.isMonitored ? (byte) 1 : (byte) 0);
		dest.writeList(this.codeshares);
		dest.writeParcelable(this.flightStatistic, flags);
		dest.writeParcelable(this.flightRecord, flags);
		dest.writeLong(this.cacheTime);
		dest.writeString(this.tailNumber);
		dest.writeString(this.callsign);
		dest.writeString(this.flightId);
		dest.writeString(this.formatDateDep);
		dest.writeString(this.formatDateArr);
		dest.writeString(this.formatDateDepActual);
		dest.writeString(this.formatDateArrActual);
		dest.writeList(this.irregularOperations);
		dest.writeString(this.infoUrl);
		dest.writeString(this.searchUrl);
		dest.writeString(this.secondStatus);
		dest.writeByte(this.confirmed ? (byte) 1 : (byte) 0);
	}

	/**
	 * Reads the fields in writeToParcel's order. Fields that are not written, such as lastUpdate
	 * and loading, keep their initializer values, because initializers run after super(in) and
	 * before this body.
	 */
	public FlightItem(Parcel in) {
		super(in);
		this.resource = in.readInt();
		int tmpFlightType = in.readInt();
		// Maps the ordinal back through FlightTypes.values(), so both sides need the same enum
		// order.
		this.flightType = tmpFlightType == -1 ? null : FlightTypes.values()[tmpFlightType];
		this.codeShare = in.readString();
		this.airportDep = in.readParcelable(AirportItem.class.getClassLoader());
		this.airportArr = in.readParcelable(AirportItem.class.getClassLoader());
		this.airportDiverted = in.readParcelable(AirportItem.class.getClassLoader());
		this.airline = in.readParcelable(AirlineItem.class.getClassLoader());
		this.rate = in.readParcelable(RateObject.class.getClassLoader());
		this.operator = in.readParcelable(Codeshare.class.getClassLoader());
		this.tripitItem = in.readParcelable(TripItItem.class.getClassLoader());
		this.ticketObject = in.readParcelable(TicketObject.class.getClassLoader());
		this.flightNumber = in.readString();
		this.status = in.readString();
		this.statusLocale = in.readString();
		this.point = in.readParcelable(LatLng.class.getClassLoader());
		this.aircraft = in.readParcelable(Aircraft.class.getClassLoader());
		this.termDep = in.readString();
		this.termArr = in.readString();
		this.gateDep = in.readString();
		this.gateArr = in.readString();
		this.baggageClaim = in.readString();
		long tmpScheduledDep = in.readLong();
		this.scheduledDep = tmpScheduledDep == -1 ? null : new Date(tmpScheduledDep);
		long tmpActualDep = in.readLong();
		this.actualDep = tmpActualDep == -1 ? null : new Date(tmpActualDep);
		long tmpScheduledArr = in.readLong();
		this.scheduledArr = tmpScheduledArr == -1 ? null : new Date(tmpScheduledArr);
		long tmpActualArr = in.readLong();
		this.actualArr = tmpActualArr == -1 ? null : new Date(tmpActualArr);
		long tmpScheduledDepUtc = in.readLong();
		this.scheduledDepUtc = tmpScheduledDepUtc == -1 ? null : new Date(tmpScheduledDepUtc);
		long tmpActualDepUtc = in.readLong();
		this.actualDepUtc = tmpActualDepUtc == -1 ? null : new Date(tmpActualDepUtc);
		long tmpScheduledArrUtc = in.readLong();
		this.scheduledArrUtc = tmpScheduledArrUtc == -1 ? null : new Date(tmpScheduledArrUtc);
		long tmpActualArrUtc = in.readLong();
		this.actualArrUtc = tmpActualArrUtc == -1 ? null : new Date(tmpActualArrUtc);
		this.totalTime = in.readInt();
		this.enRouteTime = in.readInt();
		this.distanceMiles = in.readInt();
		this.layoverDurationMinutes = in.readInt();
		this.isEstimatedDep = in.readByte() != 0;
		this.isEstimatedArr = in.readByte() != 0;
		this.isActualDep = in.readByte() != 0;
		this.isActualArr = in.readByte() != 0;
		this.isTripit = in.readByte() != 0;
		this.deleted = in.readByte() != 0;
		this.isDone = in.readByte() != 0;
		this.posFRS = in.readInt();
		// Reads back the tagged value from writeValue, which may be null.
		this.changed = (Integer) in.readValue(Integer.class.getClassLoader());
		this.isCodeshare = in.readByte() != 0;
		this.isShort = in.readByte() != 0;
		this.isPushSubscribed = in.readByte() != 0;
		this.isMonitored = in.readByte() != 0;
		this.codeshares = new ArrayList<Codeshare>();
		in.readList(this.codeshares, Codeshare.class.getClassLoader());
		this.flightStatistic = in.readParcelable(FlightStatistic.class.getClassLoader());
		this.flightRecord = in.readParcelable(Position.class.getClassLoader());
		this.cacheTime = in.readLong();
		this.tailNumber = in.readString();
		this.callsign = in.readString();
		this.flightId = in.readString();
		this.formatDateDep = in.readString();
		this.formatDateArr = in.readString();
		this.formatDateDepActual = in.readString();
		this.formatDateArrActual = in.readString();
		// A fresh list is needed because readList appends into an existing list.
		this.irregularOperations = new ArrayList<IrregularOperation>();
		in.readList(this.irregularOperations, IrregularOperation.class.getClassLoader());
		this.infoUrl = in.readString();
		this.searchUrl = in.readString();
		this.secondStatus = in.readString();
		this.confirmed = in.readByte() != 0;
	}

	public static final Creator<FlightItem> CREATOR = new Creator<FlightItem>() {
		public FlightItem createFromParcel(Parcel source) {
			return new FlightItem(source);
		}

		public FlightItem[] newArray(int size) {
			return new FlightItem[size];
		}
	};

	/**
	 * Orders by the numeric value of the changed digits, so 135 sorts after 7; changed must be
	 * non-null on both items.
	 */
	public static final Comparator<FlightItem> changedComparator = new Comparator<FlightItem>() {

		@Override
		public int compare(FlightItem f1, FlightItem f2) {
			return f1.changed.compareTo(f2.changed);
		}
	};

	/**
	 * Case-insensitive departure city, with ties broken by the default actual-departure order.
	 */
	public static final Comparator<FlightItem> depCityComparator = new Comparator<FlightItem>() {

		@Override
		public int compare(FlightItem f1, FlightItem f2) {
			return f1.airportDep.city.compareToIgnoreCase(f2.airportDep.city) == 0 ?
					getComparatorDefault().compare(f1, f2) : f1.airportDep.city.compareToIgnoreCase(f2.airportDep.city);
		}
	};

	/**
	 * Departure city first; ties fall back to the arrival-time order instead of departure.
	 */
	public static final Comparator<FlightItem> depCityBoardComparator = new Comparator<FlightItem>() {

		@Override
		public int compare(FlightItem f1, FlightItem f2) {
			return getComparatorDepCity().compare(f1, f2) == 0 ?
					getComparatorActualArr2().compare(f1, f2) : getComparatorDepCity().compare(f1, f2);
		}
	};

	/**
	 * Case-insensitive arrival city, ties by the default actual-departure order.
	 */
	public static final Comparator<FlightItem> arrCityComparator = new Comparator<FlightItem>() {

		@Override
		public int compare(FlightItem f1, FlightItem f2) {
			return f1.airportArr.city.compareToIgnoreCase(f2.airportArr.city) == 0 ?
					getComparatorDefault().compare(f1, f2) : f1.airportArr.city.compareToIgnoreCase(f2.airportArr.city);
		}
	};

	/**
	 * Yields the same order as arrCityComparator, which already breaks ties with the default
	 * comparator.
	 */
	public static final Comparator<FlightItem> arrCityBoardComparator = new Comparator<FlightItem>() {

		@Override
		public int compare(FlightItem f1, FlightItem f2) {
			return getComparatorArrCity().compare(f1, f2) == 0 ?
					getComparatorDefault().compare(f1, f2) : getComparatorArrCity().compare(f1, f2);
		}
	};

	/**
	 * Variant of depCityComparator on the cityRu fields, chosen by the getters when localization
	 * is 1.
	 */
	public static final Comparator<FlightItem> depCityRuComparator = new Comparator<FlightItem>() {

		@Override
		public int compare(FlightItem f1, FlightItem f2) {
			return f1.airportDep.cityRu.compareToIgnoreCase(f2.airportDep.cityRu) == 0 ?
					getComparatorDefault().compare(f1, f2) : f1.airportDep.cityRu.compareToIgnoreCase(f2.airportDep.cityRu);
		}
	};

	public static final Comparator<FlightItem> depCityRuBoardComparator = new Comparator<FlightItem>() {

		@Override
		public int compare(FlightItem f1, FlightItem f2) {
			return getComparatorDepCityRu().compare(f1, f2) == 0 ?
					getComparatorActualArr2().compare(f1, f2) : getComparatorDepCityRu().compare(f1, f2);
		}
	};

	public static final Comparator<FlightItem> arrCityRuComparator = new Comparator<FlightItem>() {

		@Override
		public int compare(FlightItem f1, FlightItem f2) {
			return f1.airportArr.cityRu.compareToIgnoreCase(f2.airportArr.cityRu) == 0 ?
					getComparatorDefault().compare(f1, f2) : f1.airportArr.cityRu.compareToIgnoreCase(f2.airportArr.cityRu);
		}
	};

	public static final Comparator<FlightItem> arrCityRuBoardComparator = new Comparator<FlightItem>() {

		@Override
		public int compare(FlightItem f1, FlightItem f2) {
			return getComparatorArrCityRu().compare(f1, f2) == 0 ?
					getComparatorDefault().compare(f1, f2) : getComparatorArrCityRu().compare(f1, f2);
		}
	};

	/**
	 * Case-insensitive airline code with no tie-break.
	 */
	public static final Comparator<FlightItem> airlineCodeComparator = new Comparator<FlightItem>() {

		@Override
		public int compare(FlightItem f1, FlightItem f2) {
			return f1.airline.code.compareToIgnoreCase(f2.airline.code);
		}
	};

	/**
	 * Chronological by scheduled departure with ties broken by flight name; items without one sort
	 * after those that have one, and two missing dates compare equal.
	 */
	public static final Comparator<FlightItem> scheduledDepComparator = new Comparator<FlightItem>() {

		@Override
		public int compare(FlightItem f1, FlightItem f2) {
			return (f1.scheduledDep != null && f2.scheduledDep != null) ?
					(f1.scheduledDep.compareTo(f2.scheduledDep) == 0 ?
							getComparatorFlightName().compare(f1, f2) :
							f1.scheduledDep.compareTo(f2.scheduledDep))
					: ((f1.scheduledDep == null && f2.scheduledDep != null) ? 1 : ((f1.scheduledDep != null && f2.scheduledDep == null) ? -1 : 0));
		}
	};

	/**
	 * Reverses scheduledDepComparator's roles, so the latest departures come first and ties fall
	 * back to scheduled arrival, also reversed. An item without a scheduled departure sorts before
	 * all dated ones.
	 */
	public static final Comparator<FlightItem> searchResultComparator = new Comparator<FlightItem>() {

		@Override
		public int compare(FlightItem f1, FlightItem f2) {
			return (f2.scheduledDep != null && f1.scheduledDep != null) ?
					(f2.scheduledDep.compareTo(f1.scheduledDep) == 0 ?
							getComparatorScheduledArr().compare(f2, f1) :
							f2.scheduledDep.compareTo(f1.scheduledDep))
					: ((f2.scheduledDep == null && f1.scheduledDep != null) ? 1 : ((f2.scheduledDep != null && f1.scheduledDep == null) ? -1 : 0));
		}
	};

	/**
	 * Items that both have actual or estimated departures compare by actualDep, ties by flight
	 * name. In a mixed pair the one with an actual or estimated time comes first, whatever the
	 * clock says. Otherwise both fall back to scheduled departure.
	 */
	public static final Comparator<FlightItem> actualDepComparator = new Comparator<FlightItem>() {

		@Override
		public int compare(FlightItem f1, FlightItem f2) {
			if((f1.isActualDep || f1.isEstimatedDep) && (f2.isActualDep  || f2.isEstimatedDep) 
					&& f1.actualDep != null && f2.actualDep != null)
				return f1.actualDep.compareTo(f2.actualDep) == 0 ? 
					getComparatorFlightName().compare(f1, f2) :
						f1.actualDep.compareTo(f2.actualDep);
			else if((f1.isActualDep || f1.isEstimatedDep) && !(f2.isActualDep || f2.isEstimatedDep) && f2.scheduledDep != null)
				return -1;
			else if(!(f1.isActualDep || f1.isEstimatedDep) && (f2.isActualDep  || f2.isEstimatedDep) && f1.scheduledDep != null)
				return 1;
			else
				return getComparatorScheduledDep().compare(f1, f2);
		}
	};

	/**
	 * Like actualDepComparator but without the mixed-pair rule, so a pair where only one has an
	 * actual time is ordered by scheduled departure.
	 */
	public static final Comparator<FlightItem> actualDepAltComparator = new Comparator<FlightItem>() {

		@Override
		public int compare(FlightItem f1, FlightItem f2) {
			if((f1.isActualDep || f1.isEstimatedDep) && (f2.isActualDep  || f2.isEstimatedDep)
					&& f1.actualDep != null && f2.actualDep != null)
				return f1.actualDep.compareTo(f2.actualDep) == 0 ?
						getComparatorFlightName().compare(f1, f2) :
						f1.actualDep.compareTo(f2.actualDep);
			else
				return getComparatorScheduledDep().compare(f1, f2);
		}
	};

	/**
	 * Chronological by scheduled arrival with ties broken by flight name; missing dates sort last.
	 */
	public static final Comparator<FlightItem> scheduledArrComparator = new Comparator<FlightItem>() {

		@Override
		public int compare(FlightItem f1, FlightItem f2) {
			return (f1.scheduledArr != null && f2.scheduledArr != null) ? 
					(f1.scheduledArr.compareTo(f2.scheduledArr) == 0 ? 
							getComparatorFlightName().compare(f1, f2) : f1.scheduledArr.compareTo(f2.scheduledArr))
						: ((f1.scheduledArr == null && f2.scheduledArr != null) ? 1 : ((f1.scheduledArr != null && f2.scheduledArr == null) ? -1 : 0));
		}
	};

	/**
	 * Arrival counterpart of actualDepComparator, with the same mixed-pair rule favouring items
	 * that have actual or estimated arrivals.
	 */
	public static final Comparator<FlightItem> actualArrComparator = new Comparator<FlightItem>() {

		@Override
		public int compare(FlightItem f1, FlightItem f2) {
			if((f1.isActualArr || f1.isEstimatedArr) && (f2.isActualArr  || f2.isEstimatedArr)
							&& f1.actualArr != null && f2.actualArr != null)
				return f1.actualArr.compareTo(f2.actualArr) == 0 ? getComparatorFlightName().compare(f1, f2) : f1.actualArr.compareTo(f2.actualArr);
			else if((f1.isActualArr || f1.isEstimatedArr) && !(f2.isActualArr || f2.isEstimatedArr) && f2.scheduledArr != null)
				return -1;
			else if(!(f1.isActualArr || f1.isEstimatedArr) && (f2.isActualArr  || f2.isEstimatedArr) && f1.scheduledArr != null)
				return 1;
			else
				return getComparatorScheduledArr().compare(f1, f2);
		}
	};

	public static final Comparator<FlightItem> actualArrAltComparator = new Comparator<FlightItem>() {

		@Override
		public int compare(FlightItem f1, FlightItem f2) {
			if((f1.isActualArr || f1.isEstimatedArr) && (f2.isActualArr  || f2.isEstimatedArr)
					&& f1.actualArr != null && f2.actualArr != null)
				return f1.actualArr.compareTo(f2.actualArr) == 0 ? getComparatorFlightName().compare(f1, f2) : f1.actualArr.compareTo(f2.actualArr);
			else
				return getComparatorScheduledArr().compare(f1, f2);
		}
	};

	/**
	 * Places non-codeshares before codeshares (false compares below true) and otherwise orders by
	 * ICAO flight name, ignoring case.
	 */
	public static final Comparator<FlightItem> flightNameComparator = new Comparator<FlightItem>() {

		@Override
		public int compare(FlightItem f1, FlightItem f2) {
			if(f1.isCodeshare && f2.isCodeshare)
				return f1.getFlightName().compareToIgnoreCase(f2.getFlightName());
			else if(f1.isCodeshare || f2.isCodeshare)
				return Boolean.valueOf(f1.isCodeshare).compareTo(f2.isCodeshare);
			else
				return f1.getFlightName().compareToIgnoreCase(f2.getFlightName());
		}
	};


	/**
	 * Localized status text, with ties broken by the default departure order.
	 */
	public static final Comparator<FlightItem> statusLocaleComparator = new Comparator<FlightItem>() {

		@Override
		public int compare(FlightItem f1, FlightItem f2) {
			return f1.statusLocale.compareToIgnoreCase(f2.statusLocale) == 0 ?
					getComparatorDefault().compare(f1, f2)
					: f1.statusLocale.compareToIgnoreCase(f2.statusLocale);
		}
	};

	/**
	 * Yields the same order as statusLocaleComparator, which already breaks ties with the default
	 * comparator.
	 */
	public static final Comparator<FlightItem> statusDepBoardComparator = new Comparator<FlightItem>() {

		@Override
		public int compare(FlightItem f1, FlightItem f2) {
			return getComparatorStatusLocale().compare(f1, f2) == 0 ? getComparatorDefault().compare(f1, f2) : getComparatorStatusLocale().compare(f1, f2);
		}
	};

	/**
	 * The arrival-time tie-break is reached only when both the status text and the default
	 * departure order tie.
	 */
	public static final Comparator<FlightItem> statusArrBoardComparator = new Comparator<FlightItem>() {

		@Override
		public int compare(FlightItem f1, FlightItem f2) {
			return getComparatorStatusLocale().compare(f1, f2) == 0 ? getComparatorActualArr2().compare(f1, f2) : getComparatorStatusLocale().compare(f1, f2);
		}
	};

	/**
	 * Plain case-insensitive terminal comparison with no tie-break; the Board variants add one.
	 */
	public static final Comparator<FlightItem> termDepComparator = new Comparator<FlightItem>() {

		@Override
		public int compare(FlightItem f1, FlightItem f2) {
			return f1.termDep.compareToIgnoreCase(f2.termDep);
		}
	};

	public static final Comparator<FlightItem> termDepBoardComparator = new Comparator<FlightItem>() {

		@Override
		public int compare(FlightItem f1, FlightItem f2) {
			return getComparatorTermDep().compare(f1, f2) == 0 ? getComparatorDefault().compare(f1, f2) : getComparatorTermDep().compare(f1, f2);
		}
	};

	public static final Comparator<FlightItem> gateDepComparator = new Comparator<FlightItem>() {

		@Override
		public int compare(FlightItem f1, FlightItem f2) {
			return f1.gateDep.compareToIgnoreCase(f2.gateDep);
		}
	};

	public static final Comparator<FlightItem> gateDepBoardComparator = new Comparator<FlightItem>() {

		@Override
		public int compare(FlightItem f1, FlightItem f2) {
			return getComparatorGateDep().compare(f1, f2) == 0 ? getComparatorDefault().compare(f1, f2) : getComparatorGateDep().compare(f1, f2);
		}
	};

	public static final Comparator<FlightItem> termArrComparator = new Comparator<FlightItem>() {

		@Override
		public int compare(FlightItem f1, FlightItem f2) {
			return f1.termArr.compareToIgnoreCase(f2.termArr);
		}
	};

	public static final Comparator<FlightItem> termArrBoardComparator = new Comparator<FlightItem>() {

		@Override
		public int compare(FlightItem f1, FlightItem f2) {
			return getComparatorTermArr().compare(f1, f2) == 0 ? getComparatorActualArr2().compare(f1, f2) : getComparatorTermArr().compare(f1, f2);
		}
	};

	public static final Comparator<FlightItem> gateArrComparator = new Comparator<FlightItem>() {

		@Override
		public int compare(FlightItem f1, FlightItem f2) {
			return f1.gateArr.compareToIgnoreCase(f2.gateArr);
		}
	};

	public static final Comparator<FlightItem> gateArrBoardComparator = new Comparator<FlightItem>() {

		@Override
		public int compare(FlightItem f1, FlightItem f2) {
			return getComparatorGateArr().compare(f1, f2) == 0 ? getComparatorActualArr2().compare(f1, f2) : getComparatorGateArr().compare(f1, f2);
		}
	};

	/**
	 * Orders by FlightTypes declaration order; flightType must be non-null on both items.
	 */
	public static final Comparator<FlightItem> flightTypeComparator = new Comparator<FlightItem>() {

		@Override
		public int compare(FlightItem f1, FlightItem f2) {
			return f1.flightType.compareTo(f2.flightType);
		}
	};

	public static final Comparator<FlightItem> airlineNameDepBoardComparator = new Comparator<FlightItem>() {

		@Override
		public int compare(FlightItem f1, FlightItem f2) {
			return getComparatorNameAirline().compare(f1, f2) == 0 ? getComparatorDefault().compare(f1, f2) : getComparatorNameAirline().compare(f1, f2);
		}
	};

	public static final Comparator<FlightItem> airlineNameArrBoardComparator = new Comparator<FlightItem>() {

		@Override
		public int compare(FlightItem f1, FlightItem f2) {
			return getComparatorNameAirline().compare(f1, f2) == 0 ? getComparatorActualArr2().compare(f1, f2) : getComparatorNameAirline().compare(f1, f2);
		}
	};

	public static final Comparator<FlightItem> airlineNameRuComparator = new Comparator<FlightItem>() {

		@Override
		public int compare(FlightItem f1, FlightItem f2) {
			return f1.airline.nameRu.compareToIgnoreCase(f2.airline.nameRu);
		}
	};

	public static final Comparator<FlightItem> airlineNameComparator = new Comparator<FlightItem>() {

		@Override
		public int compare(FlightItem f1, FlightItem f2) {
			return f1.airline.name.compareToIgnoreCase(f2.airline.name);
		}
	};

	public static Comparator<FlightItem> getComparatorDepCity(){
		return depCityComparator;
	}
	public static Comparator<FlightItem> getComparatorArrCity(){
		return arrCityComparator;
	}
	public static Comparator<FlightItem> getComparatorDepCityRu(){
		return depCityRuComparator;
	}
	public static Comparator<FlightItem> getComparatorArrCityRu(){
		return arrCityRuComparator;
	}
	/**
	 * Localization 1 selects the nameRu comparison; any other value uses name.
	 */
	public static Comparator<FlightItem> getComparatorNameAirline(){
		if(LocaleController.getLocalization() == 1)
			return airlineNameRuComparator;
		else
			return airlineNameComparator;
	}

	/**
	 * Returns the same comparator as getComparatorFlightName.
	 */
	public static Comparator<FlightItem> getComparatorFlight(){
		return flightNameComparator;
	}

	public static Comparator<FlightItem> getComparatorFlightName(){
		return flightNameComparator;
	}

	public static Comparator<FlightItem> getComparatorStatusLocale(){
		return statusLocaleComparator;
	}

	public static Comparator<FlightItem> getComparatorTermDep(){
		return termDepComparator;
	}

	public static Comparator<FlightItem> getComparatorGateDep(){
		return gateDepComparator;
	}

	public static Comparator<FlightItem> getComparatorTermArr(){
		return termArrComparator;
	}

	public static Comparator<FlightItem> getComparatorGateArr(){
		return gateArrComparator;
	}

	/**
	 * The default tie-breaker in many comparators above is the actual-departure order.
	 */
	public static Comparator<FlightItem> getComparatorDefault(){
		return actualDepComparator;
	}

	public static Comparator<FlightItem> getComparatorScheduledDep(){
		return scheduledDepComparator;
	}

	public static Comparator<FlightItem> getComparatorScheduledArr(){
		return scheduledArrComparator;
	}

	/**
	 * Only DEPARTURE and ARRIVAL are mapped; the combined modes return null, so callers must
	 * handle that before sorting.
	 */
	public static Comparator<FlightItem> getComparatorActual(DirectionMode directionMode) {
		switch (directionMode) {
			case DEPARTURE:
				return actualDepComparator;
			case ARRIVAL:
				return actualArrComparator;
			default:
				return null;
		}
	}

	public static Comparator<FlightItem> getComparatorActualAlt(DirectionMode directionMode) {
		switch (directionMode) {
			case DEPARTURE:
				return actualDepAltComparator;
			case ARRIVAL:
				return actualArrAltComparator;
			default:
				return null;
		}
	}

	public static Comparator<FlightItem> getComparatorActualArr2(){
		return actualArrComparator;
	}

	public static Comparator<FlightItem> getComparatorScheduled(DirectionMode directionMode){
		switch (directionMode){
			case DEPARTURE:
				return scheduledDepComparator;
			case ARRIVAL:
				return scheduledArrComparator;
			default:
				return null;
		}
	}

	public static Comparator<FlightItem> getComparatorAirline(){
		return airlineCodeComparator;
	}

	public static Comparator<FlightItem> getComparatorAirlineBoard(DirectionMode directionMode){
		switch (directionMode){
			case DEPARTURE:
				return airlineNameDepBoardComparator;
			case ARRIVAL:
				return airlineNameArrBoardComparator;
			default:
				return null;
		}
	}

	/**
	 * Sorts by the opposite end of the trip: a departures board orders by arrival city, an
	 * arrivals board by departure city. Localization 1 picks the cityRu variants, and unmapped
	 * modes return null.
	 */
	public static Comparator<FlightItem> getComparatorFromTo(DirectionMode directionMode){
		if(LocaleController.getLocalization() == 1) {
			switch (directionMode) {
			case DEPARTURE:
					return arrCityRuComparator;
			case ARRIVAL:
					return depCityRuComparator;
			}
		} else {
			switch (directionMode) {
			case DEPARTURE:
					return arrCityComparator;
			case ARRIVAL:
					return depCityComparator;
			}
		}
		return null;
	}

	public static Comparator<FlightItem> getComparatorFromToBoard(DirectionMode directionMode){
		if(LocaleController.getLocalization() == 1) {
			switch (directionMode) {
			case DEPARTURE:
					return arrCityRuBoardComparator;
			case ARRIVAL:
					return depCityRuBoardComparator;
			}
		} else {
			switch (directionMode) {
			case DEPARTURE:
					return arrCityBoardComparator;
			case ARRIVAL:
					return depCityBoardComparator;
			}
		}
		return null;
	}

	public static Comparator<FlightItem> getComparatorSearchResult(){
		return searchResultComparator;
	}

	public static Comparator<FlightItem> getComparatorStatus(){
		return statusLocaleComparator;
	}

	public static Comparator<FlightItem> getComparatorStatusBoard(DirectionMode directionMode){
		switch (directionMode){
			case DEPARTURE:
				return statusDepBoardComparator;
			case ARRIVAL:
				return statusArrBoardComparator;
			default:
				return null;
		}
	}


	public static Comparator<FlightItem> getComparatorFlightTypes(){
		return flightTypeComparator;
	}

	public static Comparator<FlightItem> getComparatorchanged() {
		return changedComparator;
	}

	public static Comparator<FlightItem> getComparatorTerm(DirectionMode directionMode){
		switch (directionMode){
			case DEPARTURE:
				return termDepComparator;
			case ARRIVAL:
				return termArrComparator;
			default:
				return null;
		}
	}

	public static Comparator<FlightItem> getComparatorTermBoard(DirectionMode directionMode){
		switch (directionMode){
			case DEPARTURE:
				return termDepBoardComparator;
			case ARRIVAL:
				return termArrBoardComparator;
			default:
				return null;
		}
	}

	public static Comparator<FlightItem> getComparatorGate(DirectionMode directionMode){
		switch (directionMode){
			case DEPARTURE:
				return gateDepComparator;
			case ARRIVAL:
				return gateArrComparator;
			default:
				return null;
		}
	}

	public static Comparator<FlightItem> getComparatorGateBoard(DirectionMode directionMode){
		switch (directionMode){
			case DEPARTURE:
				return gateDepBoardComparator;
			case ARRIVAL:
				return gateArrBoardComparator;
			default:
				return null;
		}
	}

	/**
	 * Rebuilds the helper's visible lists either from the origin copies (codeshares shown) or by
	 * dropping codeshares (hidden), then relabels every date group. In the hiding branch
	 * flightsListOrigin and flightProgressListOrigin must be non-null.
	 */
	public static void filterByCodeshare(FlightSearchHelper flightSearchHelper, boolean showCodeshare){
		if(showCodeshare){
			// Origin lists that are null or empty leave the current visible lists untouched, so
			// showing codeshares never blanks a list.
			if(flightSearchHelper.flightsListOrigin != null && !flightSearchHelper.flightsListOrigin.isEmpty()){
				flightSearchHelper.flightsList.clear();
				flightSearchHelper.flightsList.addAll(flightSearchHelper.flightsListOrigin);
			}

			if(flightSearchHelper.flightsAllListOrigin != null && !flightSearchHelper.flightsAllListOrigin.isEmpty()) {
				flightSearchHelper.flightsAllList.clear();
				flightSearchHelper.flightsAllList.addAll(flightSearchHelper.flightsAllListOrigin);
			}

			if(flightSearchHelper.flightProgressListOrigin != null && !flightSearchHelper.flightProgressListOrigin.isEmpty()) {
				flightSearchHelper.flightProgressList.clear();
				for (Date d : flightSearchHelper.flightProgressListOrigin.keySet())
					flightSearchHelper.flightProgressList.put(d, flightSearchHelper.flightProgressListOrigin.get(d));
			}
		} else {
			// flightsAllList is rebuilt from the filtered flightsList, not from
			// flightsAllListOrigin, so both hold the same non-codeshare flights.
			flightSearchHelper.flightsList.clear();
			for (FlightItem fi : flightSearchHelper.flightsListOrigin) {
				if (!fi.isCodeshare) {
					flightSearchHelper.flightsList.add(fi);
				}
			}

			flightSearchHelper.flightsAllList.clear();
			flightSearchHelper.flightsAllList.addAll(flightSearchHelper.flightsList);

			flightSearchHelper.flightProgressList.clear();
			for (Date d : flightSearchHelper.flightProgressListOrigin.keySet()) {
				List<FlightItem> fiList = new ArrayList<FlightItem>();
				for (FlightItem fi : flightSearchHelper.flightProgressListOrigin.get(d)) {
					if (!fi.isCodeshare) {
						fiList.add(fi);
					}
				}
				flightSearchHelper.flightProgressList.put(d, fiList);
			}
		}

		// Each group's label is "start - end • count" followed by the flights_found text. The end
		// time starts 24 hours after the group key and may be moved by the condition below.
		if(flightSearchHelper.flightProgressList != null && !flightSearchHelper.flightProgressList.isEmpty()) {
			for (Date date : flightSearchHelper.flightProgressList.keySet()) {
				Calendar toCalendar = Calendar.getInstance();
				Calendar fromCalendar = Calendar.getInstance();
				fromCalendar.setTimeInMillis(date.getTime());
				toCalendar.setTimeInMillis(date.getTime());
				fromCalendar.set(Calendar.HOUR_OF_DAY, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
				toCalendar.add(Calendar.HOUR_OF_DAY, +24);
				if ((toCalendar.get(Calendar.DAY_OF_MONTH) > fromCalendar.get(Calendar.DAY_OF_MONTH) && toCalendar.get(Calendar.MONTH) == fromCalendar.get(Calendar.MONTH)) || ((toCalendar.get(Calendar.MONTH) > fromCalendar.get(Calendar.MONTH) && toCalendar.get(Calendar.DAY_OF_MONTH) < fromCalendar.get(Calendar.DAY_OF_MONTH)))) {
					toCalendar.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
					toCalendar.set(Calendar.HOUR_OF_DAY, 24);
					toCalendar.set(Calendar.MINUTE, 0);
				}

				String dateString = LightConvertor.formatTime(date, toCalendar.getTimeZone()) + " - " + LightConvertor.formatTime(toCalendar.getTime(), toCalendar.getTimeZone())
						+ " \u2022 ";
				String fullDateString = dateString + flightSearchHelper.flightProgressList.get(date).size() + " " + FlightHero.getInstance().getResources().getString(R.string.flights_found);

				Spannable spannable = new SpannableString(fullDateString);
				spannable.setSpan(new ForegroundColorSpan(FlightsAdapter.DATE_COLOR), dateString.length(), fullDateString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				for (FlightItem item : flightSearchHelper.flightProgressList.get(date)) {
					// The label is written into groupName on every flight of the group, so the
					// count matches the filtered list just built.
					item.groupName = fullDateString;
				}
			}
		}
	}

	/**
	 * For SearchHelper only BASE and BASE_RETURN flights are kept in both branches, and hiding
	 * also drops codeshares. A null or empty origin in the showing branch leaves flightsList
	 * unchanged.
	 */
	public static void filterByCodeshare(SearchHelper flightSearchHelper, boolean showCodeshare){
		if(showCodeshare){
			if(flightSearchHelper.flightsListOrigin != null && !flightSearchHelper.flightsListOrigin.isEmpty()){
				flightSearchHelper.flightsList.clear();
				for (FlightItem item : flightSearchHelper.flightsListOrigin) {
					if (item.flightType == FlightTypes.BASE || item.flightType == FlightTypes.BASE_RETURN) {
						flightSearchHelper.flightsList.add(item);
					}
				}
			}
		} else {
			flightSearchHelper.flightsList.clear();
			for (FlightItem fi : flightSearchHelper.flightsListOrigin) {
				if (!fi.isCodeshare) {
					if (fi.flightType == FlightTypes.BASE || fi.flightType == FlightTypes.BASE_RETURN) {
						flightSearchHelper.flightsList.add(fi);
					}
				}
			}
		}

	}

	/**
	 * Builds a codeshare row for the designator at codeshareIndex, which must be a valid index.
	 * The clone's list is a separate ArrayList, so removing the entry there leaves item's
	 * codeshares intact.
	 */
	public static FlightItem getCodeshareWithData(FlightItem item, int codeshareIndex){

		FlightItem codeshareItem = new FlightItem().clone(item, true);
		FlightItem.Codeshare c = codeshareItem.codeshares.get(codeshareIndex);
		codeshareItem.airline.code = c.fCode;
		codeshareItem.flightNumber = c.fNumber;
		codeshareItem.codeshares.remove(codeshareIndex);

		codeshareItem.operator = new FlightItem.Codeshare();
		codeshareItem.operator.fCode = item.airline.code;
		codeshareItem.operator.fNumber = item.flightNumber;

		// The codeshare key is the copied code plus the codeshare designator, for example code "X"
		// with "AB" and "12" gives "XAB12".
		codeshareItem.codeShare = codeshareItem.code + codeshareItem.airline.code + codeshareItem.flightNumber;

		return codeshareItem;
	}

	/**
	 * Sample flight with fixed codes, all four local times set to now and status "S". No UTC times
	 * are set, so getTypeFlight skips both clock checks and returns in_future.
	 */
	public static FlightItem createTestItem() {
        FlightItem item = new FlightItem();
        item.code = "test";
        item.flightNumber = "1212";
        item.airline = new AirlineItem();
        item.airline.code = "DL";
        item.airline.logoFilename = "0B.png";
        item.airportDep = new AirportItem();
        item.airportDep.code = "DTW";
        item.airportArr = new AirportItem();
        item.airportArr.code = "LAX";
        item.scheduledDep = new Date();
        item.scheduledArr = new Date();
        item.actualDep = new Date();
        item.actualArr = new Date();
        item.status = "S";

        return item;
    }

    /**
     * Fills exactly the same values as createTestItem, so isEmpty() is false for it because status
     * and both scheduled dates are set.
     */
    public static FlightItem createEmptyItem() {
        FlightItem item = new FlightItem();
        item.code = "test";
        item.flightNumber = "1212";
        item.airline = new AirlineItem();
        item.airline.code = "DL";
        item.airline.logoFilename = "0B.png";
        item.airportDep = new AirportItem();
        item.airportDep.code = "DTW";
        item.airportArr = new AirportItem();
        item.airportArr.code = "LAX";
        item.scheduledDep = new Date();
        item.scheduledArr = new Date();
        item.actualDep = new Date();
        item.actualArr = new Date();
        item.status = "S";

        return item;
    }

}
