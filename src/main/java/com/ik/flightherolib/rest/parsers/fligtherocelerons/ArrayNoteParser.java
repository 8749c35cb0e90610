/*
 * Turns the notes array of a response into NoteItem objects in array order. Each element goes to
 * the held NoteItemParser, and a response without a notes key yields an empty list.
 */
package com.ik.flightherolib.rest.parsers.fligtherocelerons;

import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.ik.flightherolib.objects.server.NoteItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ArrayNoteParser extends JsonParser<List<NoteItem>> {

    public NoteItemParser noteItemParser = new NoteItemParser();

    @Override
    public List<NoteItem> parse(JsonNode node) {
        List<NoteItem> list = new ArrayList<>();

        if(node.has("notes")) {
            Iterator<JsonNode> arrIt = node.path("notes").elements();
            while (arrIt.hasNext()) {
                JsonNode o = arrIt.next();
                // Every element is kept, so the list length matches the array length.
                list.add(noteItemParser.parse(o));
            }
        }

        return list;
    }
}
