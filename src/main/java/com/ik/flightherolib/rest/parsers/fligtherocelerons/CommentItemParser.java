/*
 * Builds a CommentItem from JSON, accepting either a wrapper with a "comment" field or the comment
 * object itself. parseItem copies each optional field only when its key is present, so fields
 * whose key is absent keep CommentItem's own defaults. The created time is parsed with the shared
 * AppRest.SDF_PARSE and then shifted by the device's zone offset.
 */
package com.ik.flightherolib.rest.parsers.fligtherocelerons;

import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.ik.flightherolib.objects.server.CommentItem;
import com.ik.flightherolib.rest.AppRest;

import java.text.ParseException;
import java.util.Calendar;

public class CommentItemParser extends JsonParser<CommentItem> {

    @Override
    public CommentItem parse(JsonNode result) {

        if (result.has(Keys.COMMENT)) {
            return parseItem(result.path(Keys.COMMENT));
        } else {
            return parseItem(result);
        }
    }

    public CommentItem parseItem(JsonNode item) {
        CommentItem commentItem = new CommentItem();

        commentItem.serverId = item.path(Keys.COMMENT_ID).asText();
        // A JSON null id reads back as the text "null"; it is turned into "" so callers test for
        // emptiness only.
        if (commentItem.serverId.equals("null")) commentItem.serverId = "";
        if (item.has(Keys.TEXT)) commentItem.textComment = item.path(Keys.TEXT).asText();
        if (item.has(Keys.TYPE)) commentItem.objType = item.path(Keys.TYPE).asInt();
        if (item.has(Keys.TYPE_ID)) commentItem.baseObjCode = item.path(Keys.TYPE_ID).asText();
        if (item.has(Keys.RATING)) commentItem.rating = item.path(Keys.RATING).asInt();
        if (item.has(Keys.LANGUAGE)) commentItem.lang = item.path(Keys.LANGUAGE).asText();
        if (item.has(Keys.COUNTER_LIKE)) commentItem.likes = item.path(Keys.COUNTER_LIKE).asInt();
        // Comparing the lower-cased text accepts a JSON boolean true as well as strings such as
        // "True". Anything else, including 1, gives false.
        if (item.has(Keys.IS_LIKED)) commentItem.iLike = item.path(Keys.IS_LIKED).asText().toLowerCase().equals("true");
        if (item.has(Keys.PARENT_ID)) {
            commentItem.parentId = item.path(Keys.PARENT_ID).asText();
            if (commentItem.parentId.equals("null"))
                commentItem.parentId = "";
        }
        if (item.has(Keys.CREATED)) {
            try {
                commentItem.createdDate = AppRest.SDF_PARSE.parse(item.path(Keys.CREATED).asText());
                long time = commentItem.createdDate.getTime();
                // getOffset is taken at the parsed instant, so daylight saving is applied for that
                // moment. In a zone at UTC+3 it returns 10,800,000 ms, so 12:00 becomes 15:00. On
                // a ParseException the stack trace is printed and createdDate is not assigned.
                long offsetDB = Calendar.getInstance().getTimeZone().getOffset(time);
                time += offsetDB;
                commentItem.createdDate.setTime(time);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return commentItem;
    }
}
