/*
 * Hands the fetched notes to the activity's setNotes, then redraws the notes card from the
 * activity's notes list.
 */
package com.ik.flightherolib.info.airlines;

import com.ik.flightherolib.objects.server.NoteItem;
import com.ik.flightherolib.rest.DataLoader;

import java.util.List;

public class NotesLoadCallback implements DataLoader.AsyncCallback<List<NoteItem>> {
	public final AirlineInfoDataLoader loader;

	public NotesLoadCallback(AirlineInfoDataLoader loader) {
		this.loader = loader;
	}

	@Override
	public void onResult(List<NoteItem> result) {
		loader.creator.activity.setNotes(result);
		AirlineInfoActivity.getViews(loader.creator.activity).updateNotesCard();
	}
}
