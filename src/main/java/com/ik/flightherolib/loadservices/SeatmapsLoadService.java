/*
 * Gives AbstractLoadService the seat-map settings through createLoadData, with the folder path
 * taken from Router and this class's simple name as the preference prefix.
 */
package com.ik.flightherolib.loadservices;

import com.ik.flightherolib.Router;

public class SeatmapsLoadService extends AbstractLoadService {
    public static final String CONFIG_FILE_NAME = "SeatmapsConfigUpdate.xml";
    public static final String DATA_URL = "http://203.0.113.1:81/static/content/aircrafts_seatmaps/";
    public static final String KEY_PREFIX = SeatmapsLoadService.class.getSimpleName();

    @Override
    public LoadData createLoadData() {
        // The config URL is built from DATA_URL, so the config file and the data files share one
        // base address.
        return new LoadData(DATA_URL + "!AircraftsSeatmapsConfigUpdate.json", CONFIG_FILE_NAME,
                DATA_URL, Router.getAirlineMap().getAbsolutePath(), KEY_PREFIX);
    }
}
