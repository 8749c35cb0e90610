/*
 * Turns the activity array of a server response into a list of ActivityItem objects. parse walks
 * the array and hands each element to parseItem. parseItem reads the activity id, the optional
 * type and type_id, and a creation time shifted to local wall time. An optional key that is
 * missing leaves that field at the item's default. A response without an activity key yields an
 * empty list.
 */
package com.ik.flightherolib.rest.parsers.fligtherocelerons;

import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.ik.flightherolib.objects.server.ActivityItem;
import com.ik.flightherolib.rest.AppRest;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class ArrayActivityParser extends JsonParser<List<ActivityItem>> {

    /**
     * Checks with has before each optional read, so a missing type does not become 0 through
     * asInt.
     */
    public final ActivityItem parseItem(JsonNode node) {
        ActivityItem item = new ActivityItem();
        item.serverId = node.path("activity_id").asText();
        if (node.has("type")) {
            item.objType = node.path("type").asInt();
        }
        if (node.has("type_id")) {
            item.baseObjCode = node.path("type_id").asText();
        }
        if (node.has("created")) {
            try {
                item.createdDate = AppRest.SDF_PARSE.parse(node.path("created").asText());
                // Adds the device time zone's offset at that instant to the parsed value. For
                // example, 10:00 UTC in a UTC+3 zone becomes 13:00 UTC. A malformed string is only
                // logged and leaves createdDate unset.
                long offset = Calendar.getInstance().getTimeZone().getOffset(item.createdDate.getTime());
                long newTime = item.createdDate.getTime() + offset;
                item.createdDate.setTime(newTime);

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return item;
    }

    @Override
    public List<ActivityItem> parse(JsonNode node) {
        List<ActivityItem> list = new ArrayList<>();

        // The list is empty, not null, when the key is absent.
        if (node.has("activity")) {
            Iterator<JsonNode> arrIt = node.path("activity").elements();
            while (arrIt.hasNext()) {
                JsonNode o = arrIt.next();
                list.add(parseItem(o));
            }
        }


        return list;
    }
}
