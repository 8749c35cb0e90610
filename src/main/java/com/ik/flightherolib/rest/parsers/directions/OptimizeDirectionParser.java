/*
 * Turns a directions response into the waypoint order of its first route as a list of integers, so
 * waypoint_order [2, 0, 1] gives the list [2, 0, 1].
 */
package com.ik.flightherolib.rest.parsers.directions;

import static com.ik.flightherolib.rest.parsers.directions.Keys.ROUTES;
import static com.ik.flightherolib.rest.parsers.directions.Keys.WAYPOINT_ORDER;

import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OptimizeDirectionParser extends JsonParser<List<Integer>>
{
    @Override
    public List<Integer> parse(JsonNode parser)
    {
        List<Integer> list = new ArrayList<>();

        // path() yields a missing node rather than null, so an absent or empty routes array skips
        // the loop and an empty list comes back.
        if (parser.path(ROUTES).elements().hasNext()) {
            for (Iterator<JsonNode> iter = parser.path(ROUTES).elements().next().path(WAYPOINT_ORDER).elements(); iter
                    .hasNext(); ) {
                JsonNode elem = iter.next();

                list.add(elem.asInt());
            }
        }

        return list;
    }
}
