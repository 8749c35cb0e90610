/*
 * Runs as the positive-button handler of the plain AlertDialog delete prompt. It removes the
 * captured photo through its adapter and refreshes the list, without checking which button fired.
 */
package com.ik.flightherolib.adapters;

import android.content.DialogInterface;

public class DeleteDialogClickListener implements DialogInterface.OnClickListener {
    public final DeletePhotoLongClickListener listener;

    public DeleteDialogClickListener(DeletePhotoLongClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        TicketsPhotoAdapter.requestPhotoRemoval(listener.adapter, listener.item, listener.position);
        listener.adapter.notifyDataSetChanged();
    }
}
