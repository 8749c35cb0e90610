/*
 * Pairs two InfoDownload records, a full download and an update, each under its own preference
 * prefix, and uses mode to route the progress getters and mutators to one of them. check
 * recomputes both records and sets mode to true while the download record still needs work,
 * otherwise false. The later per-mode calls act only on the record that mode selects, so check
 * should run before them.
 */
package com.ik.flightherolib.loadservices;

import android.content.Context;

import java.util.Map;

public class InfoGeneral {
    public InfoDownload download;
    public InfoDownload update;
    public boolean mode = true; // if mode true - download, else update

    public InfoGeneral(Context context, String prefsKeyPrefixDownload, String prefsKeyPrefixUpdate) {
        download = new InfoDownload(context, prefsKeyPrefixDownload);
        update = new InfoDownload(context, prefsKeyPrefixUpdate);
    }

    public boolean canDelete() {
        // Since filesToDownload is derived from files, the download clause holds when the file
        // list is known and nothing is left to fetch; the update clause holds the same way, or
        // when the update record has no state at all.
        boolean deleteDownloadOk = !download.isEmpty() &&
                (!download.files.isEmpty() || !download.filesToDownload.isEmpty()) &&
                        (download.files.isEmpty() || download.filesToDownload.isEmpty());
        boolean deleteUpdateOk = update.isEmpty() ||
                (!update.files.isEmpty() || !update.filesToDownload.isEmpty()) &&
                        (update.files.isEmpty() || update.filesToDownload.isEmpty());

        return deleteDownloadOk && deleteUpdateOk;
    }

    public void check() {
        download.computeSizes();
        update.computeSizes();

        if (download.downloadNeeded()) {
            mode = true;
        } else {
            mode = false;
        }
    }

    public void read() {
        download.read();
        update.read();
    }

    public void save() {
        download.save();
        update.save();
    }

    public void clear() {
        download.clear();
        update.clear();
    }

    public void clearFileToDownload() {
        // Only the derived map is cleared; files and filesDownloaded stay, so the next
        // computeSizes rebuilds it.
        if (mode) {
            download.filesToDownload.clear();
        } else {
            update.filesToDownload.clear();
        }
    }

    public Map<String, Long> getFilesToDownload() {
        return mode ? download.filesToDownload : update.filesToDownload;
    }

    public long getDownloadedSize() {
        return mode ? download.filesDownloadedSize : update.filesDownloadedSize;
    }

    public long getDownloadedSizeLast() {
        return mode ? download.filesDownloadedSizeLast : update.filesDownloadedSizeLast;
    }

    public long getTotal() {
        return mode ? download.filesTotalSize : update.filesTotalSize;
    }

    public long getTotalGeneral() {
        return download.filesTotalSize + update.filesTotalSize;
    }

    public void addDownloadedFile(String filename) {
        if (mode) {
            download.filesDownloaded.add(filename);
        } else {
            update.filesDownloaded.add(filename);
        }
    }

    /**
     * The int chunk length is added to a long counter, so the running total can exceed the int
     * range.
     */
    public void addFilesDownloadedSize(int length) {
        if (mode) {
            download.filesDownloadedSize += length;
        } else {
            update.filesDownloadedSize += length;
        }
    }

    /**
     * Copies the current counter into the last value, so a later save stores at least this amount.
     */
    public void updateFilesDownloadedSizeLast() {
        if (mode) {
            download.filesDownloadedSizeLast = download.filesDownloadedSize;
        } else {
            update.filesDownloadedSizeLast = update.filesDownloadedSize;
        }
    }

    public boolean isDownloaded() {
        // A record holding no update state at all counts as downloaded.
        return !download.downloadNeeded() && (update.isEmpty() || !update.downloadNeeded());
    }

    public boolean isDataClear() {
        // True when either record has no file list, not only when both lack one.
        return download.files.isEmpty() || update.files.isEmpty();
    }
}
