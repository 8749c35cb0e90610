/*
 * Describes one aircraft seen nearby, built from a callsign, an ICAO value and optionally a
 * distance. The constructors split the callsign into a three-character airline prefix, looked up
 * through DBConnector, and a flight number. The display getters use those parts first and
 * otherwise fall back to the raw callsign, then to ICAO, then to a localized "n/a" string.
 */
package com.ik.flightherolib.objects;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.utils.localize.LocaleController;

public class NearFlight {

    public String callsign;
    public AirlineItem airlineItem;
    public String flightNumber;

    public String ICAO;

    /**
     * Starts at 0,0 rather than null, so reading pos before setPos is called still gives a usable
     * value.
     */
    public LatLng pos = new LatLng(0, 0);
    public float distance;
    public boolean selected;

    public NearFlight(String callsign, String icao) {
        this.callsign = callsign;
        this.selected = false;
        this.ICAO = icao;
        // The callsign needs at least three characters: "ABC123" gives lookup key "ABC" and flight
        // number "123". When the lookup returns null, flightNumber stays null, so the getters fall
        // back to the callsign.
        if (!TextUtils.isEmpty(callsign) && callsign.length() > 2) {
            airlineItem = DBConnector.getAirlineICAO(callsign.substring(0, 3));

            if (airlineItem != null) {
                flightNumber = callsign.substring(3);
            }
        }
    }

    /**
     * Repeats the parsing of the two-argument constructor, so any change to the callsign split has
     * to be made in both.
     */
    public NearFlight(String callsign, String icao, float distance) {
        this.callsign = callsign;
        this.selected = false;
        this.ICAO = icao;
        if (!TextUtils.isEmpty(callsign) && callsign.length() > 2) {
            airlineItem = DBConnector.getAirlineICAO(callsign.substring(0, 3));

            if (airlineItem != null) {
                flightNumber = callsign.substring(3);
            }
        }
        this.distance = distance;
    }

    public String getDistance() {
        // The cast truncates after the division by 1000, so 12750 becomes 12 and any value under
        // 1000 becomes 0.
        return LocaleController.getLocaleDistance((int) (distance / 1000));
    }

    public void setPos(LatLng pos) {
        this.pos = pos;
    }

    /**
     * Shows both code forms, as in "AB 123 / ABC 123". Only the IATA code and the flight number
     * are checked for emptiness before this form is chosen.
     */
    public String getFlightNumber() {
        if (airlineItem != null &&
                !TextUtils.isEmpty(airlineItem.carrierIataCode)
                && !TextUtils.isEmpty(flightNumber))
            return airlineItem.carrierIataCode + " " + flightNumber
                    + " / " + airlineItem.carrierIcaoCode + " " + flightNumber;
        else if (!TextUtils.isEmpty(callsign))
            return callsign;
        else if (!TextUtils.isEmpty(this.ICAO))
            return ICAO;
        else
            return FlightHero.getInstance().getString(R.string.n_a);
    }

    public String getFlightNumberIata() {
        if (airlineItem != null &&
                !TextUtils.isEmpty(airlineItem.carrierIataCode)
                && !TextUtils.isEmpty(flightNumber))
            return airlineItem.carrierIataCode + " " + flightNumber;
        else if (!TextUtils.isEmpty(callsign))
            return callsign;
        else if (!TextUtils.isEmpty(this.ICAO))
            return ICAO;
        else
            return FlightHero.getInstance().getString(R.string.n_a);
    }

    /**
     * Unlike the other getters, this one has no fallback and returns an empty string.
     */
    public String getFlightNumberIcao() {
        if (airlineItem != null &&
                !TextUtils.isEmpty(airlineItem.carrierIcaoCode)
                && !TextUtils.isEmpty(flightNumber))
            return airlineItem.carrierIcaoCode + " " + flightNumber;
        else return "";
    }
}
