/*
 * Shows a multi-leg flight schedule on a Google map by wrapping each leg in its own
 * FlightMapObject and handing drawing, inflation and location gathering to those leg objects. With
 * more than one leg, the distance and time figures are summed from the first two legs. The time
 * figures also add the connection layover, whose elapsed part is measured from the first leg's
 * actual arrival. With one leg or none, these figures fall back to the parent's values for the
 * whole schedule. inflateOnMap has to run before focus, because focus uses the map inflater that
 * inflateOnMap stores.
 */
package com.ik.flightherolib.googlemaps;

import android.annotation.SuppressLint;
import android.text.format.DateUtils;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.FlightSchedule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class FlightScheduleMapObject extends FlightMapObject {
	/**
	 * Leg wrappers in schedule order. Index 0 is the leg before the connection. The list is
	 * emptied by destroy.
	 */
	public List<FlightMapObject> flightLegs = new ArrayList<FlightMapObject>();
	
	public FlightScheduleMapObject(FlightSchedule flightSchedule) {
		super(flightSchedule);
		
		for (FlightItem flightLeg : flightSchedule.flightLegs) {
			// Each leg record gets a new empty full-trail list before it is wrapped, so any trail
			// points it held are no longer referenced from the record.
			flightLeg.flightRecord.fullTrails = new ArrayList<>();
			flightLegs.add(new FlightMapObject(flightLeg));
		}
	}
	
	/** Minutes spent at the connection since the first leg landed, capped at the connection time. */
	public final long getConnectionElapsed() {
		int connections = ((FlightSchedule) mFlight).getConnections();
		long connectionValue = 0L;
		if (connections > 0) {
			if (flightLegs.get(0).mFlight.actualArrUtc != null) {
				long nowMillis = System.currentTimeMillis();
				// The arrival time is cut to the whole minute in GMT, and the integer division
				// drops any partial minute. Example: an arrival at 10:15:40 counts as 10:15, so at
				// 10:47:59 the result is 32.
				Calendar arrivalCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
				arrivalCalendar.setTime(flightLegs.get(0).mFlight.actualArrUtc);
				arrivalCalendar.set(Calendar.SECOND, 0);
				arrivalCalendar.set(Calendar.MILLISECOND, 0);
				long connectionTimeElapsed = (nowMillis - arrivalCalendar.getTimeInMillis()) / DateUtils.MINUTE_IN_MILLIS;
				
				// Before arrival the difference is negative and the result stays 0. Past the
				// layover it is held at the total, so with a total of 60 and 75 minutes gone it
				// returns 60.
				if (connectionTimeElapsed >= 0) {
					if (connectionTimeElapsed > getConnectionTotal()) {
						connectionValue = getConnectionTotal();
					} else {
						connectionValue = connectionTimeElapsed;
					}
				}
			}
		}
		return connectionValue;
	}
	
	/**
	 * Never negative, because getConnectionElapsed is clamped to the range from 0 to the total. It
	 * reaches 0 once the layover has passed.
	 */
	public final long getConnectionRemain() {
		return getConnectionTotal() - getConnectionElapsed();
	}
	
	/**
	 * Returns zero when the schedule reports no connections, whatever getConnectionTime holds. The
	 * value is compared against whole minutes in getConnectionElapsed.
	 */
	public final long getConnectionTotal() {
		int connections = ((FlightSchedule) mFlight).getConnections();
		long connectionValue = 0L;
		if (connections > 0) {
			connectionValue = ((FlightSchedule) mFlight).getConnectionTime();
		}
		return connectionValue;
	}
	
	@Override
	public void destroy() {
		// Each leg is destroyed before the list is cleared, so later calls iterate over nothing.
		// The parent is torn down last.
		for (FlightMapObject flightLeg : flightLegs) {
			flightLeg.destroy();
		}
		flightLegs.clear();
		
		super.destroy();
	}
	
	@Override
	public void drawRoute(GoogleMap googleMap) {
		// Only the legs draw routes. The schedule draws none of its own.
		for (FlightMapObject flightLeg : flightLegs) {
			flightLeg.drawRoute(googleMap);
		}
	}
	
	@Override
	public void focus() {
		// Centers on the combined leg locations, also passing the first leg's departure point and
		// a zoom of 12. Does nothing when there are no legs or the departure point has no
		// coordinates.
		if (!flightLegs.isEmpty()) {
			if (flightLegs.get(0).mDepAirport.mAirport.point != null) {
				MapHelper.centerMarkersOnScreen(mapInflater.googleMap, getLocations(), MapHelper.MARKERS_PADDING, flightLegs.get(0).mDepAirport.mAirport.point, 12.0F, null);
			}
		}
	}
	
	@Override
	public float getDistance() {
		float fls;
		// Only legs 0 and 1 are summed. Any third or later leg is left out here and in the
		// distance and time overrides below.
		if (flightLegs.size() > 1) {
			fls = flightLegs.get(0).getDistance() + flightLegs.get(1).getDistance();
		} else {
			fls = super.getDistance();
		}
		return fls;
	}
	
	@Override
	public float getDistanceDone() {
		float flsDone;
		if (flightLegs.size() > 1) {
			flsDone = flightLegs.get(0).getDistanceDone() + flightLegs.get(1).getDistanceDone();
		} else {
			flsDone = super.getDistanceDone();
		}
		return flsDone;
	}
	
	@Override
	public float getDistanceRemain() {
		float flsRemain;
		if (flightLegs.size() > 1) {
			flsRemain = flightLegs.get(0).getDistanceRemain() + flightLegs.get(1).getDistanceRemain();
		} else {
			flsRemain = super.getDistanceRemain();
		}
		return flsRemain;
	}
	
	@Override
	public List<LatLng> getLocations() {
		// Points are joined in leg order with no de-duplication.
		ArrayList<List<LatLng>> legPoints = new ArrayList<List<LatLng>>();
		for (FlightMapObject flightLeg : flightLegs) {
			legPoints.add(flightLeg.getLocations());
		}
		
		List<LatLng> res = new ArrayList<LatLng>();
		for (List<LatLng> points : legPoints) {
			res.addAll(points);
		}
		return res;
	}
	
	@Override
	public float getPercentageTraversedPath() {
		float flsPercentage;
		if (flightLegs.size() > 1) {
			// Progress is based on time rather than distance, so the layover wait counts. Example:
			// legs of 90 and 60 with a 30-minute connection give a total of 180, and 120 elapsed
			// gives 0.667.
			long timeElapsed = getTimeElapsed();
			flsPercentage = (float) timeElapsed / getTimeTotal();
		} else {
			flsPercentage = super.getPercentageTraversedPath();
		}
		return flsPercentage;
	}
	
	@Override
	public long getTimeElapsed() {
		long flsTimeElapsed;
		if (flightLegs.size() > 1) {
			// Adds leg 0, leg 1 and the connection's elapsed minutes. getTimeRemain and
			// getTimeTotal follow the same pattern with the matching connection figures.
			flsTimeElapsed = flightLegs.get(0).getTimeElapsed() + flightLegs.get(1).getTimeElapsed() + getConnectionElapsed();
		} else {
			flsTimeElapsed = super.getTimeElapsed();
		}
		return flsTimeElapsed;
	}
	
	@Override
	public long getTimeRemain() {
		long flsTimeRemain;
		if (flightLegs.size() > 1) {
			flsTimeRemain = flightLegs.get(0).getTimeRemain() + flightLegs.get(1).getTimeRemain() + getConnectionRemain();
		} else {
			flsTimeRemain = super.getTimeRemain();
		}
		return flsTimeRemain;
	}
	
	@Override
	public long getTimeTotal() {
		long flsTimeTotal;
		if (flightLegs.size() > 1) {
			flsTimeTotal = flightLegs.get(0).getTimeTotal() + flightLegs.get(1).getTimeTotal() + getConnectionTotal();
		} else {
			flsTimeTotal = super.getTimeTotal();
		}
		return flsTimeTotal;
	}
	
	@Override
	public void inflateOnMap(MapInflater inflater) {
		this.mapInflater = inflater;
		
		// The traversed path is set up on the schedule itself before any leg is inflated.
		initTraversedPath();
		
		// Only one leg shows the plane: the first unfinished one, or the last one when all are done
		boolean canShowPlane = true;
		for (int i = 0; i < flightLegs.size(); i++) {
			// A leg counts as finished when its elapsed time equals its total. Trace for three
			// legs that are finished, in progress and not started: false, true, false. For two
			// finished legs: false, true.
			if (flightLegs.get(i).getTimeElapsed() == flightLegs.get(i).getTimeTotal()) {
				if (i != flightLegs.size() - 1) {
					flightLegs.get(i).setShouldShowPlane(false);
				} else {
					flightLegs.get(i).setShouldShowPlane(true);
					canShowPlane = false;
				}
			} else {
				if (canShowPlane) {
					flightLegs.get(i).setShouldShowPlane(true);
					canShowPlane = false;
				} else {
					flightLegs.get(i).setShouldShowPlane(false);
				}
			}
			
			// The schedule's clustering flag is passed to each leg before that leg inflates.
			flightLegs.get(i).setShouldBeClustered(shouldBeClustered);
			flightLegs.get(i).inflateOnMap(inflater);
		}
	}
	
	@Override
	public View getInfoView() {
		// The schedule has no info view or info window of its own. The two click handlers below
		// both return false.
		return null;
	}
	
	@Override
	public View getInfoWindow() {
		return null;
	}
	
	@Override
	public boolean onInfoWindowClick() {
		return false;
	}
	
	@Override
	public boolean onMarkerClick() {
		return false;
	}
}
