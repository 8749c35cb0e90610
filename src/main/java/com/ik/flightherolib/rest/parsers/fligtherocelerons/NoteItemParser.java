/*
 * Builds a NoteItem directly from the given node, with no wrapper unwrapping. Optional fields are
 * set only when their key is present. Created and updated times are parsed with AppRest.SDF_PARSE
 * and shifted forward by the device's zone offset at that instant.
 */
package com.ik.flightherolib.rest.parsers.fligtherocelerons;

import com.apihelper.parsers.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.ik.flightherolib.objects.server.NoteItem;
import com.ik.flightherolib.rest.AppRest;

import java.text.ParseException;
import java.util.Calendar;

public class NoteItemParser extends JsonParser<NoteItem> {

    @Override
    public NoteItem parse(JsonNode item) {
        NoteItem noteItem = new NoteItem();
        // Unlike CommentItemParser, a JSON null note_id is kept here as the text "null".
        noteItem.serverId = item.path(Keys.NOTE_ID).asText();
        if (item.has(Keys.TEXT)) noteItem.textNote = item.path(Keys.TEXT).asText();
        if (item.has(Keys.TYPE)) noteItem.objType = item.path(Keys.TYPE).asInt();
        if (item.has(Keys.TYPE_ID)) noteItem.baseObjCode = item.path(Keys.TYPE_ID).asText();
        if (item.has(Keys.CREATED)) {
            try {
                noteItem.createdDate = AppRest.SDF_PARSE.parse(item.path(Keys.CREATED).asText());
                long time = noteItem.createdDate.getTime();
                // The offset is that of the default zone at the parsed instant, so at UTC+2 it
                // adds 7,200,000 ms.
                long offsetDB = Calendar.getInstance().getTimeZone().getOffset(time);
                time += offsetDB;
                noteItem.createdDate.setTime(time);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (item.has(Keys.UPDATED)) {
            try {
                // The "null" check comes first, so a note never edited gets a null updatedDate
                // instead of failing in parse. The offset shift below is skipped in that case.
                noteItem.updatedDate = item.path(Keys.UPDATED).asText().equals("null") ? null : AppRest.SDF_PARSE.parse(item.path(Keys.UPDATED).asText());
                if (noteItem.updatedDate != null) {
                    long time = noteItem.updatedDate.getTime();
                    long offsetDB = Calendar.getInstance().getTimeZone().getOffset(time);
                    time += offsetDB;
                    noteItem.updatedDate.setTime(time);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return noteItem;
    }
}
