/*
 * Holds a user id, Wi-Fi point id and password, plus a connected flag that starts false.
 */
package com.ik.flightherolib.objects;

public class WiFiTracks {
	public boolean connected = false;
	public String userId = "";
	public String wifiPointId = "";
	public String password = "";
	public WiFiTracks(String userId, String wifiPointId, String password) {
		this.userId = userId;
		this.wifiPointId = wifiPointId;
		this.password = password;
	}
}
