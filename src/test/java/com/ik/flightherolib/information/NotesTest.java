/*
 * Robolectric test of an airport's notes tab through a full add, edit and delete round. The note
 * editor is a separate NoteActivity started from the tab. The test opens each queued intent itself
 * and saves through the toolbar. It then hands RESULT_OK back to the airport activity with
 * receiveResult and polls the list until it shows the change. A new user is signed up first and
 * signed out after the test.
 */
package com.ik.flightherolib.information;

import static com.ik.flightherolib.information.InfoTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ik.flightherolib.ActionsController;
import com.ik.flightherolib.R;
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.info.airports.AirportNotesFragment;
import com.ik.flightherolib.information.airport.AirportInformationActivity;
import com.ik.flightherolib.objects.server.NoteItem;
import com.ik.flightherolib.rest.DataLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Notes on an airport, from its notes tab (shown to signed-in users). */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    @Before
    public void setUp() {
        standIn();
    }

    @After
    public void signOut() {
        // Signs out after each test so the signed-in session does not carry over to later tests.
        DataLoader.logout();
    }

    /**
     * Opens the editor intent, types the text and taps save, then waits until the editor finishes
     * itself; the intent must name NoteActivity.
     */
    private static NoteActivity saveNote(Intent intent, String text) {
        assertEquals(NoteActivity.class.getName(), intent.getComponent().getClassName());
        final NoteActivity editor = open(intent);
        ((EditText) editor.findViewById(R.id.note_text)).setText(text);
        tapMenu(editor, R.id.action_save);
        waitFor("note saved", editor::isFinishing);
        return editor;
    }

    @Test
    public void addEditAndDeleteANote() {
        // A newly signed-up user has no notes yet, which the empty-view wait below depends on.
        signUp("Gus");
        ActionsController.startAirportInfo(host(), DBConnector.getAirport("LHR"));
        final AirportInformationActivity airport = open(nextStarted());
        waitFor("airport loaded", () -> !airport.isLoading());
        selectTab(airport, AirportNotesFragment.class);
        final AirportNotesFragment notes = (AirportNotesFragment) airport.fragmentHelper.getFragment(AirportNotesFragment.class.getName());
        final ListView list = notes.getView().findViewById(R.id.list);
        waitFor("no notes yet", () -> notes.getView().findViewById(R.id.empty).getVisibility() == View.VISIBLE);

        notes.getView().findViewById(R.id.add_note).performClick();
        Intent add = nextStarted();
        // The add intent carries a NoteItem already bound to this airport: its objType is 2 and
        // its baseObjCode LHR.
        NoteItem fresh = add.getParcelableExtra(NoteActivity.NOTE_ITEM);
        assertEquals(2, fresh.objType);
        assertEquals("LHR", fresh.baseObjCode);
        saveNote(add, "Lounge in terminal 5");
        // Robolectric does not pass the editor's result back on its own, so the test delivers
        // RESULT_OK to the airport screen, after which the list is expected to show the note.
        shadowOf(airport).receiveResult(add, Activity.RESULT_OK, null);
        waitFor("note listed", () -> list.getAdapter().getCount() == 1);
        assertEquals("Lounge in terminal 5", notes.adapter.getItem(0).textNote);

        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.base).performClick();
        Intent edit = nextStarted();
        saveNote(edit, "Lounge in terminal 5, gate A10");
        shadowOf(airport).receiveResult(edit, Activity.RESULT_OK, null);
        waitFor("note edited", () -> "Lounge in terminal 5, gate A10".equals(notes.adapter.getItem(0).textNote));

        row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.base).performClick();
        Intent open = nextStarted();
        final NoteActivity editor = open(open);
        editor.findViewById(R.id.bt_delete_note).performClick();
        idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("deleted", editor::isFinishing);
        shadowOf(airport).receiveResult(open, Activity.RESULT_OK, null);
        waitFor("no notes again", () -> list.getAdapter().getCount() == 0);
        assertTrue(notes.getView().findViewById(R.id.empty).getVisibility() == View.VISIBLE);
    }
}
