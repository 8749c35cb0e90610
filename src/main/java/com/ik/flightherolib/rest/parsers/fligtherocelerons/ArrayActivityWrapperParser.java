/*
 * Turns the activity array of a server response into ActivityWrapper objects. Each wrapper pairs
 * an ActivityItem with the comment it refers to. parseItem reads the same activity fields as
 * ArrayActivityParser.parseItem. For comment and like activities it then parses the nested comment
 * or like object with the shared CommentItemParser. It returns null for entries that are dropped,
 * and parse keeps only the non-null results in array order.
 */
package com.ik.flightherolib.rest.parsers.fligtherocelerons;

import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.ik.flightherolib.objects.server.ActivityItem;
import com.ik.flightherolib.objects.server.ActivityWrapper;
import com.ik.flightherolib.objects.server.CommentItem;
import com.ik.flightherolib.rest.AppRest;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class ArrayActivityWrapperParser extends JsonParser<List<ActivityWrapper>> {

    /**
     * Parses the nested comment or like object of each activity and is reused for every element.
     */
    public CommentItemParser commentItemParser = new CommentItemParser();

    /**
     * Returns null when a comment or like activity lacks its nested object, and when the type is
     * PHOTO, TICKET or TRIP. Any other type returns a wrapper whose object stays unset.
     */
    public final ActivityWrapper parseItem(JsonNode node) {
        ActivityWrapper wrapper = new ActivityWrapper();
        //parse activityItem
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
                // Shifts the parsed instant by the local zone offset; for example, 10:00 UTC under
                // UTC+2 becomes 12:00 UTC. A parse failure is only logged and leaves createdDate
                // unset.
                long offset = Calendar.getInstance().getTimeZone().getOffset(item.createdDate.getTime());
                long newTime = item.createdDate.getTime() + offset;
                item.createdDate.setTime(newTime);

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // The item is attached before the type checks, so every non-null wrapper carries its
        // ActivityItem.
        wrapper.item = item;

        // type 2: comment
        if (item.objType == ActivityItem.COMMENT) {
            // asText on a JSON null gives the text "null". This test therefore drops the entry
            // both when comment is missing and when it is null.
            if (!node.has("comment") || node.path("comment").asText().equals("null")) {
                return null;
            }
            CommentItem comment = commentItemParser.parseItem(node.path("comment"));
            if (comment != null) {
                wrapper.object = comment;
            }

        }
        // type 4: like
        if (item.objType == ActivityItem.LIKE) {
            // Same rule as for comments: a missing or JSON-null like drops the whole activity.
            if (!node.has("like") || node.path("like").asText().equals("null")) {
                return null;
            }

            // Likes are parsed with the comment parser too, so the wrapper's object is a
            // CommentItem either way.
            CommentItem comment = commentItemParser.parseItem(node.path("like"));
            if (comment != null) {
                wrapper.object = comment;
            }
        }
        // types 1, 3 and 5 are skipped
        if (item.objType == ActivityItem.PHOTO || item.objType == ActivityItem.TICKET || item.objType == ActivityItem.TRIP) {
            // Discards the wrapper built above. parse filters the null out, so these three types
            // never reach the result list.
            wrapper = null;
        }

        return wrapper;
    }

    @Override
    public List<ActivityWrapper> parse(JsonNode node) {
        List<ActivityWrapper> list = new ArrayList<>();

        if (node.has("activity")) {
            Iterator<JsonNode> arrIt = node.path("activity").elements();
            while (arrIt.hasNext()) {
                JsonNode o = arrIt.next();

                ActivityWrapper activity = parseItem(o);
                // Skips the entries that parseItem rejected, so the list can be shorter than the
                // array.
                if (activity != null) {
                    list.add(activity);
                }

            }
        }

        return list;
    }
}
