/*
 * Turns the users array of a response into UserItem objects in array order. Each element goes to
 * the held UserItemParser, and a response without a users key yields an empty list.
 */
package com.ik.flightherolib.rest.parsers.fligtherocelerons;

import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.ik.flightherolib.objects.server.UserItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ArrayUserItemParser extends JsonParser<List<UserItem>> {

    public UserItemParser userItemParser = new UserItemParser();

    @Override
    public List<UserItem> parse(JsonNode node) {
        List<UserItem> list = new ArrayList<>();

        if(node.has("users")) {
            Iterator<JsonNode> arrIt = node.path("users").elements();
            while (arrIt.hasNext()) {
                JsonNode o = arrIt.next();
                // Unlike ArrayFriendParser, this sets no friend or request flags and does not
                // sort.
                list.add(userItemParser.parse(o));
            }
        }

        return list;
    }
}
