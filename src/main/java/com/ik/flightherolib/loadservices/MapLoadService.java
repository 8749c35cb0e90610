/*
 * Gives AbstractLoadService the airport-map settings through createLoadData: the remote config
 * URL, the local config file name, the base URL for data files, a target folder path from Router,
 * and this class's simple name as the preference prefix.
 */
package com.ik.flightherolib.loadservices;

import com.ik.flightherolib.Router;

public class MapLoadService extends AbstractLoadService {
    public static final String CONFIG_URL = "http://203.0.113.1:81/static/content/airports_maps/!AirportMapsConfigUpdate.json";
    public static final String CONFIG_FILE_NAME = "AirportMapsConfigUpdate.xml";
    public static final String DATA_URL = "http://203.0.113.1:81/static/content/airports_maps/";

    /**
     * Evaluates to "MapLoadService", so the stored keys look like "MapLoadService_download_files".
     */
    public static final String KEY_PREFIX = MapLoadService.class.getSimpleName();

    @Override
    public LoadData createLoadData() {
        return new LoadData(CONFIG_URL, CONFIG_FILE_NAME, DATA_URL, Router.getAirportMap().getAbsolutePath(), KEY_PREFIX);
    }
}
