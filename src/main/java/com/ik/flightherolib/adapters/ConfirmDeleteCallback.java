/*
 * Handles the buttons of the material delete-confirmation dialog for a ticket photo. The positive
 * button removes the photo through its adapter and refreshes the list, and any button closes the
 * dialog.
 */
package com.ik.flightherolib.adapters;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class ConfirmDeleteCallback implements MaterialDialog.SingleButtonCallback {
    public final DeletePhotoLongClickListener listener;

    public ConfirmDeleteCallback(DeletePhotoLongClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        if (which == DialogAction.POSITIVE){
            TicketsPhotoAdapter.requestPhotoRemoval(listener.adapter, listener.item, listener.position);
            listener.adapter.notifyDataSetChanged();
        }
        // The dialog is built with autoDismiss(false), so it stays open until this dismiss call.
        dialog.dismiss();
    }
}
