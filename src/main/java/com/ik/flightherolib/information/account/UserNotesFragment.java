/*
 * Shows the notes returned by DataLoader.getNotes for NoteItem.NONE and an empty string, and lets
 * the user start a new note in NoteActivity. Every onResume reloads the list. A RESULT_OK for
 * request 1001 calls onResume again, whether it arrives directly or through an ActivityResultEvent
 * on the bus. Without a network, refreshData shows a toast instead of loading.
 */
package com.ik.flightherolib.information.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.adapters.NotesAdapter;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.information.NoteActivity;
import com.ik.flightherolib.objects.server.NoteItem;
import com.ik.flightherolib.rest.DataLoader;
import com.ik.flightherolib.utils.ActivityResultEvent;
import com.ik.flightherolib.webdata.WebData;
import com.melnykov.fab.FloatingActionButton;
import com.squareup.otto.Subscribe;

import java.util.Date;
import java.util.List;

public class UserNotesFragment extends BaseProfileFragment {

    public ListView listView;
    public NotesAdapter notesAdapter;
    public View emptyView;
    public FloatingActionButton addNoteButton;
    public Toast toast;

    public static UserNotesFragment newInstance() {
        UserNotesFragment fragment = new UserNotesFragment();
        fragment.setArguments(R.layout.fragment_info_notes);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 is the request code used when the add button starts NoteActivity. Calling onResume
        // directly reruns super.onResume as well as refreshData, and any other result is ignored.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                onResume();
            }

        }
    }

    @Subscribe
    public void onActivityResultReceived(ActivityResultEvent event) {
        onActivityResult(event.getRequestCode(), event.getResultCode(), event.getData());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BusProvider.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        BusProvider.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshData();

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) view.findViewById(R.id.list);
        addNoteButton = (FloatingActionButton) view.findViewById(R.id.add_note);
        addNoteButton.attachToListView(listView);
        emptyView = view.findViewById(R.id.empty);
        notesAdapter = new NotesAdapter(this);

        listView.setAdapter(notesAdapter);

        addNoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new note starts with objType NONE and the current time as its creation date,
                // and is passed to NoteActivity under the "NOTE_ITEM" key.
                NoteItem newNoteItem = new NoteItem();
                newNoteItem.objType = NoteItem.NONE;
                newNoteItem.createdDate = new Date();
                Intent intent = new Intent(getContext(), NoteActivity.class);
                intent.putExtra("NOTE_ITEM", newNoteItem);
                startActivityForResult(intent, 1001);
            }
        });
    }

    @Override
    public void refreshData() {
        // Offline, the method shows the toast, attaches the empty view and returns before the load
        // indicator starts, so there is nothing to stop.
        if (!WebData.isNetworkAvailable()) {
            if (toast != null) toast.cancel();
            toast = Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_SHORT);
            toast.show();
            listView.setEmptyView(emptyView);
            return;
        }
        startLoadIndicator();

        DataLoader.getNotes(NoteItem.NONE, "", new DataLoader.AsyncCallback<List<NoteItem>>() {
            @Override
            public void onResult(final List<NoteItem> noteItems) {
                stopLoadIndicator();
                listView.setEmptyView(emptyView);
                // The adapter's list is replaced with the returned list as a whole, then redrawn.
                notesAdapter.noteItems = noteItems;
                notesAdapter.notifyDataSetChanged();

            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Repeats the offline toast each time this page becomes visible without a network.
        if (isVisibleToUser && !WebData.isNetworkAvailable()) {
            if (toast != null) toast.cancel();
            toast = Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_SHORT);
            toast.show();
        }
    }
}
