/*
 * Builds a trail of points from the Cot array of the first aircraft in acList that has a non-null
 * Cot, then stops, so later aircraft are ignored.
 */
package com.ik.flightherolib.rest.parsers.virtualradar;

import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.maps.model.LatLng;
import com.ik.flightherolib.objects.Trail;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ArrayTrailsParser extends JsonParser<List<Trail>> {


    @Override
    public  List<Trail> parse(JsonNode rootNode) {

        List<Trail> trails = new ArrayList<>();

        Iterator<JsonNode> iterator = rootNode.path(Keys.AC_LIST).elements();
        while(iterator.hasNext()){
            JsonNode node = iterator.next();
            if(!node.hasNonNull(Keys.COT)) continue;

            Iterator<JsonNode> itTrails = node.path(Keys.COT).elements();

            // lat and lon carry over from one group to the next, so a group that is cut short
            // reuses the previous group's value.
            float lat = 0,lon = 0;
            while (itTrails.hasNext()) {

                // Cot is a flat array read in groups of four: latitude, longitude, a skipped
                // value, then altitude. For example [51.5, -0.1, 0, 3000] yields one Trail at
                // (51.5, -0.1) with altitude 3000.
                Trail trail = new Trail();
                if (itTrails.hasNext()) lat = (float) itTrails.next().asDouble();
                if (itTrails.hasNext()) lon = (float) itTrails.next().asDouble();
                trail.latLng = new LatLng(lat,lon);

                if (itTrails.hasNext()) itTrails.next();
                if (itTrails.hasNext()) trail.altitude = itTrails.next().asInt();

                trails.add(trail);
            }
            break;
        }
        return trails;
    }
}
