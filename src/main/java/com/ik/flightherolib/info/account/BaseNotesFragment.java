/*
 * Shows the notes tied to the host activity's initial object, and reloads them from the data
 * loader each time the fragment resumes. Each result goes to the adapter and back to the host
 * activity. The floating button builds a new note with objType, the object's unique code and the
 * current date, then opens the note editor with request code 1001. Results reach onActivityResult
 * directly or through a listener object that stays on the bus from onCreate to onDestroy. An OK
 * result for 1001 calls onResume again, which reloads the list.
 */
package com.ik.flightherolib.info.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.ik.flightherolib.R;
import com.ik.flightherolib.adapters.NotesAdapter;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.info.AbstractInfoActivity;
import com.ik.flightherolib.info.BaseInfoFragment;
import com.ik.flightherolib.information.NoteActivity;
import com.ik.flightherolib.objects.server.NoteItem;
import com.ik.flightherolib.rest.DataLoader;
import com.ik.flightherolib.utils.ActivityResultEvent;
import com.melnykov.fab.FloatingActionButton;
import com.squareup.otto.Subscribe;

import java.util.Date;
import java.util.List;

public abstract class BaseNotesFragment<T extends AbstractInfoActivity<?>> extends BaseInfoFragment<T> {
    public ListView listView;
    public NotesAdapter adapter;
    public FloatingActionButton addNoteButton;
    public View emptyView;
    /**
     * Object type sent with the notes query and copied into every new note; it stays 0 unless
     * something assigns it.
     */
    public int objType;

    // Forwards activity results delivered over the bus to this fragment
    @SuppressWarnings("UnusedDeclaration")
    public Object busListener = new Object() {
        @Subscribe
        public void onActivityResultReceived(ActivityResultEvent event) {
            int requestCode = event.getRequestCode();
            int resultCode = event.getResultCode();
            Intent data = event.getData();

            // Sends bus-delivered results through the same handler as direct results, so both
            // paths behave the same.
            onActivityResult(requestCode, resultCode, data);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only code 1001 with RESULT_OK, the code the add button uses, triggers a reload; calling
        // onResume directly repeats the super call and the fetch.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            onResume();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the listener is on the bus for the
        // fragment's whole lifetime, including while it is paused.
        BusProvider.register(this.busListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.unregister(this.busListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen always refreshes the list; the
        // callback uses listView and adapter, which onViewCreated assigns.
        DataLoader.getNotes(objType, getInnerActivity().getInitObject().getUniqueCode(), new DataLoader.AsyncCallback<List<NoteItem>>() {
            @Override
            public void onResult(List<NoteItem> result) {
                // The empty view is attached only when a result arrives.
                listView.setEmptyView(emptyView);
                // Replaces the adapter's list as a whole instead of merging it.
                adapter.noteItems = result;
                adapter.notifyDataSetChanged();
                getInnerActivity().setNotes(result);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.list);
        addNoteButton = (FloatingActionButton) view.findViewById(R.id.add_note);
        addNoteButton.attachToListView(listView);
        emptyView = view.findViewById(R.id.empty);

        adapter = new NotesAdapter(this);
        listView.setAdapter(adapter);

        addNoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoteItem noteItem = new NoteItem();
                noteItem.objType = objType;
                noteItem.baseObjCode = getInnerActivity().getInitObject().getUniqueCode();
                noteItem.createdDate = new Date();

                Intent intent = new Intent(getContext(), NoteActivity.class);
                intent.putExtra("NOTE_ITEM", noteItem);
                // 1001 is the request code onActivityResult checks before reloading.
                startActivityForResult(intent, 1001);
            }
        });
    }
}
