/*
 * Turns the tickets array of a response into PhotoItem objects through TicketItemParser, so
 * tickets come back typed as photo items. A response without a tickets key yields an empty list.
 */
package com.ik.flightherolib.rest.parsers.fligtherocelerons;

import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.ik.flightherolib.objects.PhotoItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ArrayTicketParser extends JsonParser<List<PhotoItem>> {

    public TicketItemParser ticketItemParser = new TicketItemParser();

    @Override
    public List<PhotoItem> parse(JsonNode node) {
        List<PhotoItem> list = new ArrayList<>();

        if(node.has("tickets")) {
            Iterator<JsonNode> arrIt = node.path("tickets").elements();
            while (arrIt.hasNext()) {
                JsonNode o = arrIt.next();
                // Every element is added without filtering, so the list length equals the array
                // length.
                list.add(ticketItemParser.parse(o));
            }
        }

        return list;
    }
}
