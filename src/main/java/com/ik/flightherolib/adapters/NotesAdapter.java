/*
 * List adapter for notes that shows each note's text, date and owner name. Tapping a row opens the
 * note's detail screen for a result.
 */
package com.ik.flightherolib.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ik.flightherolib.BaseFragment;
import com.ik.flightherolib.R;
import com.ik.flightherolib.information.NoteActivity;
import com.ik.flightherolib.objects.server.NoteItem;

import java.util.ArrayList;
import java.util.List;

public class NotesAdapter extends BaseAdapter{

    public List<NoteItem> noteItems = new ArrayList<>();
    public BaseFragment fragment;


    public NotesAdapter(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override public int getCount() { return noteItems.size(); }

    @Override public NoteItem getItem(int position) { return noteItems.get(position); }

    @Override public long getItemId(int position) { return position; }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not reused.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_note, parent, false);

        ((TextView)view.findViewById(R.id.note_text)).setText(noteItems.get(position).textNote);
        ((TextView)view.findViewById(R.id.note_data)).setText(noteItems.get(position).getDateString());
        ((TextView)view.findViewById(R.id.note_owner_name)).setText(noteItems.get(position).nameObj);

        view.findViewById(R.id.base).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(parent.getContext(), NoteActivity.class);
                intent.putExtra("NOTE_ITEM", noteItems.get(position));
                // Started through the fragment, so the result with request code 1001 goes to that
                // fragment's onActivityResult.
                fragment.startActivityForResult(intent, 1001);
            }
        });

        return view;
    }
}
