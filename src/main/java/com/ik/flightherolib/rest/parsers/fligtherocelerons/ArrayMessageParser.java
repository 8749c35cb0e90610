/*
 * Parses chat messages in two shapes. parse walks chat.messages of a chat response and maps each
 * element with parseItem. parsePushItem maps a single flat push payload that also carries the
 * sender's profile and room id. parseItem reads with path, so missing keys give empty text, while
 * parsePushItem reads with get and needs every key it uses.
 */
package com.ik.flightherolib.rest.parsers.fligtherocelerons;

import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.ik.flightherolib.objects.server.MessageItem;
import com.ik.flightherolib.objects.server.UserItem;
import com.ik.flightherolib.rest.AppRest;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class ArrayMessageParser extends JsonParser<List<MessageItem>> {

    public final MessageItem parseItem(JsonNode node) {
        MessageItem item = new MessageItem();

        // path keeps these three reads from throwing on a missing key.
        item.serverId = node.path("message_id").asText();
        item.message = node.path("message").asText();
        item.fromId = node.path("from").asText();

        if (node.has("date")) {

            try {
                item.date = AppRest.SDF_PARSE.parse(node.path("date").asText());
                // Moves the parsed instant forward by the local zone offset at that time, so UTC
                // 08:00 in UTC+1 becomes 09:00. A bad date string is logged and leaves date unset.
                long offset = Calendar.getInstance().getTimeZone().getOffset(item.date.getTime());
                long newTime = item.date.getTime() + offset;
                item.date.setTime(newTime);

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return item;
    }

    public MessageItem parsePushItem(JsonNode node) {
        MessageItem item = new MessageItem();
        item.user = new UserItem();
        // get returns null for an absent key, so a payload missing any field read here throws a
        // NullPointerException.
        item.user.user_id = node.get("user_id").asText();
        item.user.name = node.get("name").asText();
        item.user.surname = node.get("surname").asText();
        item.user.nickName = node.get("nickname").asText();

        item.chatId = node.get("room_id").asText();
        item.message = node.get("text").asText();
        // created_at is stored as the serverId, and the date field is not set for push messages.
        item.serverId = node.get("created_at").asText();

        return item;
    }


    @Override
    public List<MessageItem> parse(JsonNode node) {
        List<MessageItem> list = new ArrayList<>();

        if (node.has("chat")) {
            // An absent messages key under chat gives an empty iterator, so the list can be empty
            // even when chat exists.
            Iterator<JsonNode> arrIt = node.path("chat").path("messages").elements();
            while (arrIt.hasNext()) {
                JsonNode o = arrIt.next();
                list.add(parseItem(o));
            }
        }

        return list;
    }
}
