/*
 * Adds up the duration value of every leg in the first route of a directions response and returns
 * the total as an Integer.
 */
package com.ik.flightherolib.rest.parsers.directions;

import static com.ik.flightherolib.rest.parsers.directions.Keys.DURATION;
import static com.ik.flightherolib.rest.parsers.directions.Keys.LEGS;
import static com.ik.flightherolib.rest.parsers.directions.Keys.ROUTES;
import static com.ik.flightherolib.rest.parsers.directions.Keys.VALUE;

import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Iterator;

public class OptimizeTimeParser extends JsonParser<Integer>
{
    @Override
    public Integer parse(JsonNode parser)
    {
        int time = 0;

        // No routes gives 0, and only the first route counts; a leg lacking duration.value reads
        // as 0, so legs of 600 and 900 sum to 1500.
        if (parser.path(ROUTES).elements().hasNext()) {
            for (Iterator<JsonNode> iter = parser.path(ROUTES).elements().next().path(LEGS).elements(); iter
                    .hasNext(); ) {
                JsonNode elem = iter.next();

                time += elem.path(DURATION).path(VALUE).asInt();
            }
        }

        return time;
    }
}
