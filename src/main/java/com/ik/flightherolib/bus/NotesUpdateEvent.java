/*
 * Bus event holding its own copy of the updated notes list; passing a null list throws.
 */
package com.ik.flightherolib.bus;

import com.ik.flightherolib.objects.server.NoteItem;

import java.util.ArrayList;
import java.util.List;

public class NotesUpdateEvent {
    public List<NoteItem> updated = new ArrayList<>();

    public NotesUpdateEvent(List<NoteItem> updated) {
        this.updated.addAll(updated);
    }
}
