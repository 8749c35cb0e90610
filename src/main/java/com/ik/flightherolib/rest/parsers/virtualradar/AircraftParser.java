/*
 * Maps one aircraft object from a JSON aircraft list into a FlightPosition. Identity fields go on
 * the FlightPosition itself, while position, motion and aircraft details go on a Position that is
 * stored as flightRecord. Each key is read only when present, so an absent key leaves that field
 * as it was. The airport fields keep only the ICAO code, and the operator code is resolved through
 * DBConnector. ArrayAircraftParser calls parse once for each list element.
 */
package com.ik.flightherolib.rest.parsers.virtualradar;

import android.text.TextUtils;

import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.maps.model.LatLng;
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.FlightPosition;
import com.ik.flightherolib.objects.Position;

import java.util.Date;
import java.util.regex.Pattern;

public class AircraftParser extends JsonParser<FlightPosition>{

    /**
     * Accepts two or three letters followed by one to four letters or digits. For example "BAW12"
     * passes, while "12AB" and "ABCDEFGH" fail, because matches() needs the whole string to fit.
     */
    public final Pattern callsignPattern = Pattern.compile("[a-zA-Z]{2,3}[a-zA-Z0-9]{1,4}",Pattern.CASE_INSENSITIVE);

    @Override
    public FlightPosition parse(JsonNode rootNode) {
        FlightPosition jItem = new  FlightPosition();

        jItem.code = rootNode.path(Keys.ID).asText();
        if (rootNode.has(Keys.CALL)) {
            String callsign = rootNode.path(Keys.CALL).asText();

            // An empty or non-matching callsign is stored as an empty string rather than kept.
            jItem.callsign = TextUtils.isEmpty(callsign)||!callsignPattern.matcher(callsign).matches()?
                    "":callsign;
        }
        if (rootNode.has(Keys.REG)) jItem.tailNumber = rootNode.path(Keys.REG).asText();

        Position location = new Position();

        if (rootNode.has(Keys.LAT)) location.lat =  rootNode.path(Keys.LAT).asDouble(0.0d);
        if (rootNode.has(Keys.LONG)) location.lon =   rootNode.path(Keys.LONG).asDouble(0.0d);

        if (rootNode.has(Keys.SPD)) {
            location.speedMph =  rootNode.path(Keys.SPD).asInt(0);
            // Converts knots to miles per hour and rounds to the nearest value by adding 0.5
            // before the int cast: 100 becomes 115.078 + 0.5, which truncates to 115.
            location.speedMph = (int) (location.speedMph * 1.15078 + 0.5);
        }

        if (rootNode.has(Keys.ALT)) location.altitudeFt =  rootNode.path(Keys.ALT).asInt(0);
        if (rootNode.has(Keys.TRAK))  location.heading =  rootNode.path(Keys.TRAK).asInt(0);


        // hasNonNull skips keys whose value is JSON null. The plain has check, as used for Brng
        // and Vsi, accepts a JSON null, and asInt(0) then yields 0.
        if (rootNode.hasNonNull(Keys.YEAR))  location.year =  rootNode.path(Keys.YEAR).asInt(0);
        if (rootNode.has(Keys.BRNG))  location.bearing = rootNode.path(Keys.BRNG).asInt(0);
        if (rootNode.has(Keys.VSI))  location.verVel = rootNode.path(Keys.VSI).asInt(0);


        if (rootNode.hasNonNull(Keys.ICAO))  location.ICAO = rootNode.path(Keys.ICAO).asText();
        if (rootNode.hasNonNull(Keys.ID)) location.identifier = rootNode.path(Keys.ID).asText();
        if (rootNode.hasNonNull(Keys.REG)) location.registration = rootNode.path(Keys.REG).asText();
        if (rootNode.hasNonNull(Keys.SQK)) location.squawk = rootNode.path(Keys.SQK).asInt();
        if (rootNode.hasNonNull(Keys.SPECIES)) location.species = rootNode.path(Keys.SPECIES).asInt();

        if (rootNode.hasNonNull(Keys.IN_HG)) location.airPressure = rootNode.path(Keys.IN_HG).asInt();
        if (rootNode.hasNonNull(Keys.ENG_TYPE)) location.engType = rootNode.path(Keys.ENG_TYPE).asInt();
        if (rootNode.hasNonNull(Keys.MDL)) location.model = rootNode.path(Keys.MDL).asText();
        if (rootNode.hasNonNull(Keys.CNUM)) location.cNum = rootNode.path(Keys.CNUM).asText();
        if (rootNode.hasNonNull(Keys.WTC)) location.wtc = rootNode.path(Keys.WTC).asInt();
        if (rootNode.hasNonNull(Keys.COU)) location.country = rootNode.path(Keys.COU).asText();
        if (rootNode.hasNonNull(Keys.MIL)) location.military = rootNode.path(Keys.MIL).asBoolean();


        if (rootNode.has(Keys.FROM)) {
            jItem.airportDep = new AirportItem();
            String from = rootNode.path(Keys.FROM).asText();
            // Keeps only the text before the first space, so "EGLL London Heathrow" becomes
            // "EGLL"; text with no space is kept whole.
            jItem.airportDep.codeICAO = from.indexOf(" ") < 0 ? from : from.substring(0, from.indexOf(" "));
        }
        if (rootNode.has(Keys.TO)) {
            jItem.airportArr = new AirportItem();
            String to = rootNode.path(Keys.TO).asText();
            jItem.airportArr.codeICAO = to.indexOf(" ") < 0 ? to : to.substring(0, to.indexOf(" "));
        }

        if (rootNode.has(Keys.OP_ICAO)) {
            jItem.airline.carrierIcaoCode = rootNode.get(Keys.OP_ICAO).asText();
            // The airline record returned by DBConnector replaces jItem.airline. The operator name
            // from the feed is applied only when that record is flagged custom.
            jItem.airline = DBConnector.getAirlineICAO(jItem.airline.carrierIcaoCode);
            if(jItem.airline.isCustom && rootNode.hasNonNull(Keys.OP))
                jItem.airline.name = rootNode.path(Keys.OP).asText();
        }
        if (rootNode.hasNonNull(Keys.TYPE)) {jItem.aircraft.code = rootNode.get(Keys.TYPE).asText(); }

        if (rootNode.has(Keys.POS_TIME)) {
            try{
                // PosTime is read as a long and passed to Date as milliseconds since the epoch.
                location.lastObserver = new Date(rootNode.path(Keys.POS_TIME).asLong());
            }catch ( Exception e) {e.printStackTrace();}
        }

        jItem.flightRecord = location;
        // The map point is built after all reads, so it always matches the lat and lon stored in
        // flightRecord.
        jItem.point = new LatLng(location.lat, location.lon);
        return jItem;
    }
}
