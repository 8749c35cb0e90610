/*
 * Parses the acList array of an aircraft feed into FlightPosition objects. Each element goes to
 * one shared AircraftParser, airport stubs are replaced with database records, and the list can be
 * limited to aircraft whose Icao equals icaoFilter.
 */
package com.ik.flightherolib.rest.parsers.virtualradar;

import android.text.TextUtils;

import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.objects.FlightPosition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ArrayAircraftParser extends JsonParser<List<FlightPosition>> {

    /**
     * Null or empty means no filtering; it is set only through the one-argument constructor.
     */
    public String icaoFilter;
    public AircraftParser aircraftParser;


    public ArrayAircraftParser(String icao){
        aircraftParser = new AircraftParser();
        this.icaoFilter = icao;
    }

    public ArrayAircraftParser(){
        aircraftParser = new AircraftParser();
    }


    @Override
    public List<FlightPosition> parse(JsonNode rootNode) {
        List<FlightPosition> flightPositions = new ArrayList<>();

        // path returns a missing node when acList is absent, so the loop runs zero times and an
        // empty list is returned.
        Iterator<JsonNode> iterator = rootNode.path(Keys.AC_LIST).elements();
        while ((iterator.hasNext())) {

            JsonNode node = iterator.next();
            FlightPosition jItem = aircraftParser.parse(node);
            // When either airport code is non-empty, both stubs are replaced by DBConnector
            // lookups. This turns the code-only objects from AircraftParser into full records.
            if(!TextUtils.isEmpty(jItem.airportArr.codeICAO) || !TextUtils.isEmpty(jItem.airportDep.codeICAO)){
                jItem.airportArr = DBConnector.getAirportICAO(jItem.airportArr.codeICAO);
                jItem.airportDep = DBConnector.getAirportICAO(jItem.airportDep.codeICAO);
            }

            if(TextUtils.isEmpty(icaoFilter)) {
                flightPositions.add(jItem);
            } else if(jItem.flightRecord.ICAO.equals(icaoFilter)){
                flightPositions.add(jItem);
            }
        }

        return flightPositions;
    }

}
