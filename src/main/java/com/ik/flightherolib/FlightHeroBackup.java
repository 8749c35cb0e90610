/*
 * Backup agent that backs up the "settings" and "user_settings" preference files and the app
 * database file under two helper keys. It holds StorageHelper.LOCK during backup and restore, so
 * code that takes the same lock cannot touch the storage mid-copy. Restore is skipped when the
 * installed versionCode cannot be read or is at most VERSION_CODE_OLD.
 */
package com.ik.flightherolib;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.BackupManager;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.ParcelFileDescriptor;

import com.ik.flightherolib.database.StorageHelper;

import java.io.IOException;

public class FlightHeroBackup extends BackupAgentHelper {
    public static final String BACKUP_KEY_NEW_FILES = "flighthero_files";
    public static final String BACKUP_KEY_NEW_PREFS = "flighthero_prefs";
    public static final String BACKUP_KEY_OLD = "myprefs";
    /**
     * FileBackupHelper resolves paths against the files directory, so the ".." prefix reaches the
     * databases directory beside it.
     */
    public static final String DATABASE_FILE = "../databases/flighthero.db";
    public static final int VERSION_CODE_OLD = 38;

    /**
     * Only tells the backup service that data has changed; the backup itself runs later through
     * onBackup.
     */
    public static void requestBackup(Context context) {
        new BackupManager(context).dataChanged();
    }

    public void onCreate() {
        addHelper(BACKUP_KEY_NEW_PREFS, new SharedPreferencesBackupHelper(this, "settings", "user_settings"));
        addHelper(BACKUP_KEY_NEW_FILES, new FileBackupHelper(this, DATABASE_FILE));
    }

    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) throws IOException {
        synchronized (StorageHelper.LOCK) {
            super.onBackup(oldState, data, newState);
        }
    }

    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException {
        PackageInfo info = null;
        try {
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Checks the installed app's versionCode, not appVersionCode of the backup data. At 38 or
        // below (or 0 when the lookup fails) nothing is restored; 39 restores.
        if ((info != null ? info.versionCode : 0) > VERSION_CODE_OLD) {
            synchronized (StorageHelper.LOCK) {
                super.onRestore(data, appVersionCode, newState);
            }
        }
    }
}
