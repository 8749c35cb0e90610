/*
 * Long-press handler bound to one photo row; it asks the user to confirm deletion. It captures the
 * adapter, photo and row position at bind time and passes itself to the dialog callbacks, which
 * read those fields to call TicketsPhotoAdapter.requestPhotoRemoval. The adapter's layout resource
 * decides which dialog style is shown.
 */
package com.ik.flightherolib.adapters;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.ik.flightherolib.R;
import com.ik.flightherolib.objects.PhotoItem;
import com.ik.flightherolib.utils.TipsHelper;

public class DeletePhotoLongClickListener implements android.view.View.OnLongClickListener {
    public final TicketsPhotoAdapter adapter;
    public final PhotoItem item;
    /**
     * Index captured when the row was bound; it is passed unchanged to removal when the user
     * confirms.
     */
    public final int position;

    public DeletePhotoLongClickListener(TicketsPhotoAdapter adapter, PhotoItem item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        TipsHelper.onActionDone("tip_delete_photo");
        // The adapter_item_flight_photo layout gets a light MaterialDialog with autoDismiss off,
        // so ConfirmDeleteCallback closes it. Any other layout gets a framework AlertDialog with
        // DeleteDialogClickListener on OK.
        if (adapter.mResLayout == R.layout.adapter_item_flight_photo) {
            new MaterialDialog.Builder(adapter.mContext)
                    .content(R.string.ticketdialog_message)
                    .positiveText(android.R.string.ok)
                    .negativeText(android.R.string.no)
                    .autoDismiss(false)
                    .cancelable(true)
                    .onAny(new ConfirmDeleteCallback(this))
                    .theme(Theme.LIGHT)
                    .show();
        } else {
            new AlertDialog.Builder(adapter.mContext)
                    .setMessage(R.string.ticketdialog_message)
                    .setPositiveButton(android.R.string.ok,
                            new DeleteDialogClickListener(this))
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).show();
        }

        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
