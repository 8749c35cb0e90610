/*
 * Turns a chat JSON object into a ChatItem with its members. parse unwraps the "chat" field and
 * calls parseItem, which reads the chat's id, code and label. Each "people" entry is then handed
 * to UserItemParser.parseItem.
 */
package com.ik.flightherolib.rest.parsers.fligtherocelerons;

import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.ik.flightherolib.objects.server.ChatItem;
import com.ik.flightherolib.objects.server.UserItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChatItemParser extends JsonParser<ChatItem> {

    public UserItemParser userItemParser = new UserItemParser();

    @Override
    public ChatItem parse(JsonNode result) {
        return parseItem(result.path(Keys.CHAT));
    }

    public ChatItem parseItem(JsonNode item) {
        ChatItem chatItem = new ChatItem();
        // path() on a missing key gives a node whose asText() is "", while a JSON null gives the
        // text "null". Neither case is filtered here.
        chatItem.serverId = item.path(Keys.CHAT_ID).asText();
        chatItem.code = item.path(Keys.CODE).asText();
        chatItem.label = item.path(Keys.LABEL).asText();
        // users is always set to a list, empty when "people" is absent, so callers can iterate
        // without a null check.
        List<UserItem> users = new ArrayList<>();
        if (item.has(Keys.PEOPLE)) {
            Iterator<JsonNode> it = item.path(Keys.PEOPLE).elements();
            while (it.hasNext()) {
                JsonNode itemUser = it.next();
                users.add(userItemParser.parseItem(itemUser));
            }
        }
        chatItem.users = users;
        return chatItem;
    }
}
