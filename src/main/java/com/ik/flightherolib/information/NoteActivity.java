/*
 * Shows one NoteItem passed under NOTE_ITEM and treats it as new or existing depending on whether
 * serverId is empty. A new note gets a "new" title and focus with the keyboard raised, and saving
 * stamps createdDate and calls DataLoader.addNote. An existing note shows its date and owner,
 * offers a delete button behind a confirmation dialog, and saving calls DataLoader.editNote. A
 * successful save or a delete sets RESULT_OK, and onBackPressed hides the keyboard before
 * finishing.
 */
package com.ik.flightherolib.information;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.ik.flightherolib.BaseFragmentActivity;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.objects.server.NoteItem;
import com.ik.flightherolib.rest.DataLoader;
import com.ik.flightherolib.webdata.WebData;

import java.util.Date;

public class NoteActivity extends BaseFragmentActivity {

    /**
     * Extras key under which the caller passes the parcelable NoteItem.
     */
    public static final String NOTE_ITEM = "NOTE_ITEM";
    public NoteItem note;
    public EditText noteText;

    @Override
    public void onBackPressed() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(noteText.getWindowToken(), 0);
        super.onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);
        Bundle extra = getIntent().getExtras();

        if (extra != null) {
            note = extra.getParcelable(NOTE_ITEM);
        }

        // An existing note (non-empty serverId) gets the text_note title alone. Otherwise the
        // title is text_new, a space, then text_note.
        setTitle(note != null && !TextUtils.isEmpty(note.serverId) ? getResources().getString(R.string.text_note) : getResources().getString(R.string.text_new) + " " + getResources().getString(R.string.text_note));

        if (note != null) {
            noteText = (EditText) findViewById(R.id.note_text);
            noteText.setText(note.textNote);
            // Only an existing note shows the date and owner name, and its text field starts
            // without focus.
            if (!TextUtils.isEmpty(note.serverId)) {
                ((TextView) findViewById(R.id.note_data)).setText(note.getDateString());
                ((TextView) findViewById(R.id.note_owner_name)).setText(note.nameObj);
                noteText.clearFocus();
            } else {
                noteText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(noteText, 0);
                // For a new note the keyboard is requested twice: first with showSoftInput, then
                // with toggleSoftInput using SHOW_FORCED and HIDE_IMPLICIT_ONLY.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }

        ImageButton deleteNote = (ImageButton) findViewById(R.id.bt_delete_note);


        // The delete button and divider are made visible, and the click handler attached, only
        // when the note already has a serverId.
        if (!TextUtils.isEmpty(note.serverId)) {
            deleteNote.setVisibility(View.VISIBLE);
            findViewById(R.id.divider).setVisibility(View.VISIBLE);
            deleteNote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new MaterialDialog.Builder(NoteActivity.this)
                            .title(R.string.delete_note)
                            .positiveText(R.string.yes)
                            .negativeText(R.string.no)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                    // getNote returns this activity's note field. The delete
                                    // callback sets RESULT_OK and closes whatever Boolean comes
                                    // back.
                                    DataLoader.deleteNote(getNote(NoteActivity.this), new DataLoader.AsyncCallback<Boolean>() {
                                        @Override
                                        public void onResult(Boolean result) {
                                            setResult(Activity.RESULT_OK);
                                            onBackPressed();
                                        }
                                    });
                                }
                            })
                            .theme(Theme.LIGHT)
                            .show();
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_save, menu);
        // Returning true lets Android display the inflated save menu.
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            // When there is no network, saving stops here with a short toast. The typed text is
            // not copied into the note and the activity stays open.
            if (!WebData.isNetworkAvailable()) {
                Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_SHORT).show();
                return false;
            }

            // The text is copied into the note before choosing between edit and add, so both
            // requests send the current content.
            note.textNote = noteText.getText().toString();
            if (!TextUtils.isEmpty(note.serverId)) {
                DataLoader.editNote(note, new DataLoader.AsyncCallback<Boolean>() {

                    @Override
                    public void onResult(Boolean result) {
                        // For a false or null result the activity stays open with a toast and no
                        // result is set, so the user can save again.
                        if (!Boolean.TRUE.equals(result)) {
                            Toast.makeText(FlightHero.getInstance(), "Note was not saved", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        NoteActivity.this.setResult(Activity.RESULT_OK);
                        NoteActivity.this.onBackPressed();
                    }
                });
            } else {
                // Only new notes get createdDate, set to the current device time before addNote.
                note.createdDate = new Date();
                DataLoader.addNote(note, new DataLoader.AsyncCallback<Boolean>() {

                    @Override
                    public void onResult(Boolean result) {
                        if (!Boolean.TRUE.equals(result)) {
                            Toast.makeText(FlightHero.getInstance(), "Note was not saved", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        NoteActivity.this.setResult(Activity.RESULT_OK);
                        NoteActivity.this.onBackPressed();
                    }
                });
            }
        } else if (item.getItemId() == android.R.id.home) {
            setResult(Activity.RESULT_CANCELED);
            onBackPressed();
        }
        // Returns false for every item, even after save or home has been handled.
        return false;
    }

    @Override
    public void onPrepareToolBar(Toolbar toolbar) {
        super.onPrepareToolBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The close icon replaces the navigation icon, and the listener set above sends its clicks
        // through onBackPressed.
        toolbar.setNavigationIcon(R.drawable.icn_white_close);
    }

    /**
     * Static accessor for a given activity's note. The delete dialog callback uses it to read the
     * note it passes to deleteNote.
     */
    public static NoteItem getNote(NoteActivity noteActivity) {
        return noteActivity.note;
    }

}
