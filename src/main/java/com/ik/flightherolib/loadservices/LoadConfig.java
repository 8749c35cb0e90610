/*
 * Holds where a config file comes from and where it is kept: its URL, its local directory, its
 * file name and the joined full path.
 */
package com.ik.flightherolib.loadservices;

public class LoadConfig {
    public String configFileName;
    public String configUrl;
    public String configPath;
    public String configFullPath;

    public LoadConfig(String path, String url, String name) {
        configPath = path;
        configUrl = url;
        configFileName = name;
        // Joined by plain concatenation, so path must end with a separator, e.g. "/data/" +
        // "cfg.xml"; the setters for path and name do not update this field.
        configFullPath = path + name;
    }

    public String getConfigFileName() {
        return configFileName;
    }

    public void setConfigFileName(String configFileName) {
        this.configFileName = configFileName;
    }

    public String getConfigUrl() {
        return configUrl;
    }

    public void setConfigUrl(String configUrl) {
        this.configUrl = configUrl;
    }

    public String getConfigPath() {
        return configPath;
    }

    public void setConfigPath(String configPath) {
        this.configPath = configPath;
    }

    public String getConfigFullPath() {
        return configFullPath;
    }

    public void setConfigFullPath(String configFullPath) {
        this.configFullPath = configFullPath;
    }
}
