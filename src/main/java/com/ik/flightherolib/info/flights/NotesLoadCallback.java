/*
 * Receives the notes loaded for a flight, stores them on the activity through setNotes and redraws
 * the notes item, which shows the first note or a placeholder.
 */
package com.ik.flightherolib.info.flights;

import com.ik.flightherolib.objects.server.NoteItem;
import com.ik.flightherolib.rest.DataLoader;

import java.util.List;

public class NotesLoadCallback implements DataLoader.AsyncCallback<List<NoteItem>> {
	private final FlightDataLoader loader;

	public NotesLoadCallback(FlightDataLoader flightDataLoader) {
		this.loader = flightDataLoader;
	}

	@Override
	public void onResult(List<NoteItem> notes) {
		loader.creator.activity.setNotes(notes);
		loader.creator.activity.views.refreshNotes();
	}
}
