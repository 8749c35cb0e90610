/*
 * Builds one user list from the friend_requests and friends arrays of a response, parsing each
 * element with UserItemParser. Requests come first and friends after them. Each group is sorted by
 * name on its own, so the whole list is not in one name order. The skipRequests flag, fixed at
 * construction, drops the request group.
 */
package com.ik.flightherolib.rest.parsers.fligtherocelerons;

import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.ik.flightherolib.objects.server.UserItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ArrayFriendParser extends JsonParser<List<UserItem>> {


    public UserItemParser userItemParser = new UserItemParser();
    /**
     * Read on every parse call; the constructor always overwrites this default.
     */
    public boolean skipRequests = false;

    public ArrayFriendParser(boolean skipRequests) {
        super();
        this.skipRequests = skipRequests;
    }

    @Override
    public List<UserItem> parse(JsonNode node) {
        List<UserItem> list = new ArrayList<>();
        // When requests are skipped, the result holds only friends.
        if (!skipRequests) {
            if (node.has("friend_requests")) {
                List<UserItem> requests = new ArrayList<>();
                Iterator<JsonNode> arrIt = node.path("friend_requests").elements();
                while (arrIt.hasNext()) {
                    JsonNode o = arrIt.next();

                    UserItem item = userItemParser.parse(o);
                    // Clears both flags so a request entry is told apart from friends, which get
                    // isMyFriend set to true below.
                    item.isMyFriend = false;
                    item.isMyRequest = false;
                    requests.add(item);
                }
                // Sorting before addAll keeps requests ahead of friends, for example requests B, A
                // and friends D, C give A, B, C, D.
                Collections.sort(requests, UserItem.getComparatorByName());
                list.addAll(requests);
            }
        }

        if (node.has("friends")) {
            List<UserItem> friends = new ArrayList<>();
            Iterator<JsonNode> arrIt = node.path("friends").elements();
            while (arrIt.hasNext()) {
                JsonNode o = arrIt.next();

                UserItem item = userItemParser.parse(o);
                // isMyRequest is left as UserItemParser set it.
                item.isMyFriend = true;
                friends.add(item);
            }
            Collections.sort(friends, UserItem.getComparatorByName());
            list.addAll(friends);
        }


        return list;
    }
}
