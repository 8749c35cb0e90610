/*
 * Carries out the copy choice from the migration prompt in the background. It inserts default data
 * and copies the previous user folder into the new user's folder, then finishes login. Item,
 * callback and mode come from the MigrationDialogCallback that started it.
 */
package com.ik.flightherolib.rest;

import android.os.AsyncTask;

import com.ik.flightherolib.Router;
import com.ik.flightherolib.utils.DataStorage;
import com.ik.flightherolib.utils.SharedPreferencesHelper;

import java.io.IOException;

public class FolderCopyTask extends AsyncTask<Void, Void, Void> {
    public final MigrationDialogCallback listener;
    /**
     * This flag is set on the worker thread and read in onPostExecute, which AsyncTask runs only
     * after doInBackground returns.
     */
    private boolean copyFailed;

    public FolderCopyTask(MigrationDialogCallback listener) {
        this.listener = listener;
    }

    @Override
    public Void doInBackground(Void... params) {
        DataLoader.insertFromDefault();
        try {
            DataStorage.copyDirectory(Router.getPrevUserFolder(), Router.getNewUserFolder(listener.item.user_id));
        } catch (IOException e) {
            e.printStackTrace();
            copyFailed = true;
        }
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        if (!copyFailed) {
            // The per-user flag is saved only after a copy without IOException, but login
            // completes either way.
            SharedPreferencesHelper.edit().putBoolean(listener.item.user_id, true).commit();
        }
        DataLoader.completeUserLogin(listener.item, listener.callback, listener.mode);
    }
}
