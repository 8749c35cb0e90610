/*
 * Tracks one group of downloadable files (name to size) and which names are already done, and
 * stores both in the default SharedPreferences under keys built from keyPrefix. read loads the
 * lists and the last saved byte count, then computeSizes derives filesToDownload,
 * filesDownloadedSize and filesTotalSize from files and filesDownloaded; save writes the state
 * back. The derived fields only agree with files and filesDownloaded after computeSizes has run,
 * so call it after changing either before relying on downloadNeeded.
 */
package com.ik.flightherolib.loadservices;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoDownload {
    public Context context;
    public Set<String> filesDownloaded = new HashSet<>();
    public long filesDownloadedSize = 0;
    /**
     * Byte count loaded from preferences by read; computeSizes never recomputes it, unlike
     * filesDownloadedSize.
     */
    public long filesDownloadedSizeLast = 0;
    /**
     * Derived by computeSizes: the entries of files whose names are not in filesDownloaded.
     */
    public Map<String, Long> filesToDownload = new HashMap<>();
    public long filesTotalSize = 0;
    public Map<String, Long> files = new HashMap<>();
    public String keyPrefix;

    public InfoDownload(Context context, String prefsKeyPrefix) {
        this.context = context;
        this.keyPrefix = prefsKeyPrefix;
    }

    public void save() {
        try {
            JSONArray arr = new JSONArray();
            for (String s : files.keySet()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("name", s);
                jsonObject.put("size", files.get(s));
                arr.put(jsonObject);
            }

            JSONArray downloadedArray = new JSONArray();
            for (String s : filesDownloaded) {
                downloadedArray.put(s);
            }

            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(keyPrefix + "_files", (arr.length() > 0) ? arr.toString() : null)
                    .putString(keyPrefix + "_files_downloaded", (downloadedArray.length() > 0) ? downloadedArray.toString() : null)
                    .putLong(keyPrefix + "_files_downloaded_size", Math.max(filesDownloadedSize, filesDownloadedSizeLast))
                    .commit();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void clear() {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(keyPrefix + "_files", null)
                .putString(keyPrefix + "_files_downloaded", null)
                .putLong(keyPrefix + "_files_downloaded_size", 0)
                .commit();
    }

    /**
     * Resets the in-memory state but leaves filesDownloadedSizeLast untouched, so isEmpty can
     * still be false after this call.
     */
    public void clearData() {
        filesToDownload.clear();
        files.clear();
        filesDownloadedSize = 0;
        filesTotalSize = 0;
        filesDownloaded.clear();
    }

    public boolean isEmpty() {
        return filesToDownload.isEmpty() && files.isEmpty() &&
                filesDownloadedSize == 0 && filesTotalSize == 0 && filesDownloadedSizeLast == 0 &&
                filesDownloaded.isEmpty();
    }

    public void read() {
        // Clearing first keeps entries from an earlier read from mixing in.
        clearData();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String filesString = sp.getString(keyPrefix + "_files", null);
        String filesDownloaderString = sp.getString(keyPrefix + "_files_downloaded", null);

        try {
            if (!TextUtils.isEmpty(filesString)) {
                JSONArray arr = new JSONArray(filesString);
                for (int i = 0; i < arr.length(); i++) {
                    // Each element must be a JSON object with a name and a numeric size; a
                    // JSONException stops parsing at that point but keeps the entries already
                    // read, and the size lookup and computeSizes below still run.
                    JSONObject jsonObject = (JSONObject) arr.get(i);
                    files.put(jsonObject.getString("name"), jsonObject.getLong("size"));
                }
            }

            if (!TextUtils.isEmpty(filesDownloaderString)) {
                JSONArray arr = new JSONArray(filesDownloaderString);
                for (int i = 0; i < arr.length(); i++) {
                    String filename = arr.getString(i);
                    filesDownloaded.add(filename);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        filesDownloadedSizeLast = sp.getLong(keyPrefix + "_files_downloaded_size", 0);

        computeSizes();
    }

    /**
     * Example: files {a:100, b:200} and downloaded {a} give a downloaded size of 100,
     * filesToDownload {b:200} and a total of 300; names in filesDownloaded that are absent from
     * files are ignored.
     */
    public void computeSizes() {
        filesTotalSize = 0;
        filesDownloadedSize = 0;
        filesToDownload.clear();
        for (String filename : files.keySet()) {
            long size = files.get(filename);
            if (filesDownloaded.contains(filename)) {
                filesDownloadedSize += size;
            } else {
                filesToDownload.put(filename, size);
            }
            filesTotalSize += size;
        }
    }

    public boolean downloadNeeded() {
        // isEmpty also checks filesDownloadedSizeLast, so a record holding only a stored size
        // passes this guard and, with an empty file list, reports that a download is needed.
        if (isEmpty()) {
            return false;
        }
        // needed when no file list is known yet or some files are still missing
        return files.isEmpty() || !filesToDownload.isEmpty();
    }
}
