/*
 * Reacts to the buttons of a migration dialog. Declining skips the copy and completes login at
 * once. Accepting runs FolderCopyTask, which completes login after copying. Any other button does
 * nothing, so login stays unfinished.
 */
package com.ik.flightherolib.rest;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ik.flightherolib.objects.server.UserItem;
import com.ik.flightherolib.utils.SharedPreferencesHelper;

/**
 * Handles the data-migration prompt for a user; the preference keyed by user_id is set in both
 * branches, after a copy only when the copy succeeded.
 */
public final class MigrationDialogCallback implements MaterialDialog.SingleButtonCallback {
    public final UserItem item;
    public final DataLoader.AsyncCallback callback;
    public final int mode;

    public MigrationDialogCallback(UserItem item, DataLoader.AsyncCallback callback, int mode) {
        this.item = item;
        this.callback = callback;
        this.mode = mode;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog,
                        @NonNull DialogAction which) {
        if (which == DialogAction.NEGATIVE) {
            // commit writes synchronously, so the flag is stored before login completes.
            SharedPreferencesHelper.edit().putBoolean(item.user_id, true).commit();
            DataLoader.completeUserLogin(item, callback, mode);
        } else if (which == DialogAction.POSITIVE) {
            FolderCopyTask task = new FolderCopyTask(this);
            // The task reads item, callback and mode back from this object.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
