/*
 * Groups the settings one load service needs: the config URL and file name, the base URL for data
 * files, the local folder, and a preference prefix from which two prefixes are derived, one for
 * the InfoDownload download record and one for the update record.
 */
package com.ik.flightherolib.loadservices;

public class LoadData {
    /**
     * Suffixes for the two records: prefix "X" gives "X_download" and "X_update", and InfoDownload
     * then appends names such as "_files", giving "X_download_files".
     */
    public static final String KEY_DOWNLOAD = "_download";
    public static final String KEY_UPDATE = "_update";

    public String configUrl;

    public String configFileName;

    public String dataUrl;

    /**
     * Both shown subclasses pass an absolute path obtained from Router.
     */
    public String dataFolderName;

    public String prefsKeyPrefix;

    public LoadData(String configUrl, String configFileName, String dataUrl, String dataFolderName, String prefsKeyPrefix) {
        this.configUrl = configUrl;
        this.configFileName = configFileName;
        this.dataUrl = dataUrl;
        this.dataFolderName = dataFolderName;
        this.prefsKeyPrefix = prefsKeyPrefix;
    }

    public String getConfigFileName() {
        return configFileName;
    }

    public String getConfigUrl() {
        return configUrl;
    }

    public String getDataFolderName() {
        return dataFolderName;
    }

    public String getDataUrl() {
        return dataUrl;
    }

    public String getPrefsKeyPrefixDownload() {
        return prefsKeyPrefix + KEY_DOWNLOAD;
    }

    public String getPrefsKeyPrefixUpdate() {
        return prefsKeyPrefix + KEY_UPDATE;
    }
}
