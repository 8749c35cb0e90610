/*
 * Turns the chats array of a response into ChatItem objects through ChatItemParser. Only chats
 * that list more than one user are kept, and a response without a chats key yields an empty list.
 */
package com.ik.flightherolib.rest.parsers.fligtherocelerons;

import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.ik.flightherolib.objects.server.ChatItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ArrayChatParser extends JsonParser<List<ChatItem>> {

    public ChatItemParser chatItemParser = new ChatItemParser();

    @Override
    public List<ChatItem> parse(JsonNode node) {
        List<ChatItem> list = new ArrayList<>();

        if (node.has("chats")) {
            Iterator<JsonNode> arrIt = node.path("chats").elements();
            while (arrIt.hasNext()) {
                JsonNode o = arrIt.next();
                ChatItem chat = chatItemParser.parseItem(o);
                // Needs chatItemParser to return a non-null users list. A chat with zero or one
                // user is dropped, for example one whose users list holds a single entry.
                if (chat.users.size() > 1) {
                    list.add(chat);
                }
            }
        }

        return list;
    }
}
