/*
 * Shows the notes for the object the host activity was opened with, and reloads them through
 * DataLoader when the view is created, on pull-to-refresh, and when the note screen returns OK.
 * onViewCreated connects the list, adapter, empty view and add button, attaches pull-to-refresh,
 * then starts the first load. The add button starts NoteActivity with a new NoteItem and request
 * code 1001. Activity results can also arrive on the event bus, and both routes end in the same
 * onActivityResult.
 */
package com.ik.flightherolib.information;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.seltavo.PullToRefreshAttacher;
import com.seltavo.PullToRefreshLayout;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.adapters.NotesAdapter;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.objects.server.NoteItem;
import com.ik.flightherolib.rest.DataLoader;
import com.ik.flightherolib.utils.ActivityResultEvent;
import com.ik.flightherolib.webdata.WebData;
import com.melnykov.fab.FloatingActionButton;
import com.squareup.otto.Subscribe;

import java.util.Date;
import java.util.List;

public abstract class BaseNotesFragment<T extends AbstactInformationActivity<?>> extends BaseInformationFragment<T> implements PullToRefreshAttacher.OnRefreshListener {

    public ListView listView;
    public FloatingActionButton addNoteButton;
    public NotesAdapter adapter;
    public View emptyView;
    /**
     * Sent to DataLoader.getNotes and copied into each new note; nothing in this class assigns it,
     * so it stays 0 unless set from outside.
     */
    public int objType;
    /**
     * Empty until onViewCreated copies the init object's unique code into it.
     */
    public String objCode = "";

    // Forwards activity results posted on the bus to this fragment
    public Object busSubscriber = new Object() {
        @Subscribe
        public void onActivityResultReceived(ActivityResultEvent event) {
            int requestCode = event.getRequestCode();
            int resultCode = event.getResultCode();
            Intent data = event.getData();

            // Bus-delivered results go through the fragment's own handler, so they reload the list
            // the same way a direct result does.
            BaseNotesFragment.this.onActivityResult(requestCode, resultCode, data);
        }
    };

    public void initPtr(View mainContainer) {
        ((PullToRefreshLayout) mainContainer.findViewById(R.id.ptr_layout)).setPullToRefreshAttacher(getInnerActivity().getPullToRefreshAttacher(), this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 is the request code the add button uses to open NoteActivity; any other code, or a
        // cancelled result, leaves the list as it is.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            onRefresh();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so the subscriber receives events for the whole
        // life of the fragment.
        BusProvider.register(busSubscriber);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.unregister(busSubscriber);
    }

    @Override
    public boolean onRefresh() {
        // When the fragment is detached no load starts and false is returned.
        if (!isAdded()) {
            return false;
        }
        getInnerActivity().getPullToRefreshAttacher().setRefreshing(true);
        // Uses the init object's code directly rather than objCode.
        DataLoader.getNotes(objType, getInnerActivity().getInitObject().getUniqueCode(), new DataLoader.AsyncCallback<List<NoteItem>>() {
            @Override
            public void onResult(List<NoteItem> result) {
                // The callback may run after the activity has gone. Only the spinner reset is
                // guarded, while the list and adapter are still updated.
                if (getInnerActivity() != null) {
                    getInnerActivity().getPullToRefreshAttacher().setRefreshing(false);
                }
                // The empty view is attached only here, so the placeholder first appears once a
                // load has finished.
                listView.setEmptyView(emptyView);
                // The result replaces the adapter's list outright; it does not merge with it.
                adapter.noteItems = result;
                adapter.notifyDataSetChanged();
            }
        });
        return true;
    }

    @Override
    public void onRefreshStarted(View view) {
        onRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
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
        objCode = getInnerActivity().getInitObject().getUniqueCode();
        addNoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a network connection a toast is shown and the editor is not opened.
                if (!WebData.isNetworkAvailable()) {
                    Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_SHORT).show();
                    return;
                }
                NoteItem note = new NoteItem();
                note.objType = objType;
                note.baseObjCode = objCode;
                note.createdDate = new Date();
                Intent intent = new Intent(getContext(), NoteActivity.class);

                intent.putExtra("NOTE_ITEM", note);
                BaseNotesFragment.this.startActivityForResult(intent, 1001);
            }
        });

        // Pull-to-refresh is attached before the first load, which then sets the shared spinner to
        // refreshing.
        initPtr(view);
        onRefresh();
    }
}
