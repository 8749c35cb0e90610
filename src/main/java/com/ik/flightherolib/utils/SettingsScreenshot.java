/*
 * Captures the six unit settings from SettingsDataHelper, so a later snapshot can be compared with
 * an earlier one to see whether any unit changed. Values are read at construction and on update,
 * while clone copies them without reading settings.
 */
package com.ik.flightherolib.utils;

public class SettingsScreenshot {
	
	public int temperature;
	public int speed;
	public int distance;
	public int altitude;
	public int pressure;
	public int precip;

	public SettingsScreenshot() {
		loadValues();
	}
	
	public final void loadValues() {
		temperature = SettingsDataHelper.getData(SettingsDataHelper.TEMPERATURE);
		speed = SettingsDataHelper.getData(SettingsDataHelper.SPEED);
		distance = SettingsDataHelper.getData(SettingsDataHelper.DISTANCE);
		altitude = SettingsDataHelper.getData(SettingsDataHelper.ALTITUDE);
		pressure = SettingsDataHelper.getData(SettingsDataHelper.PRESSURE);
		precip = SettingsDataHelper.getData(SettingsDataHelper.PRECIP);
	}
	
	@Override
	public boolean equals(Object o) {
		SettingsScreenshot anotherO = (SettingsScreenshot) o;
		boolean equal = true;
		equal = equal && temperature == anotherO.temperature;
		equal = equal && speed == anotherO.speed;
		equal = equal && distance == anotherO.distance;
		equal = equal && altitude == anotherO.altitude;
		equal = equal && pressure == anotherO.pressure;
		equal = equal && precip == anotherO.precip;
		
		return equal;
	}
	
	@Override
	public int hashCode() {
		// Each field is added weighted by its position, 1 to 6, and then added once more, so the
		// weights run from 2 to 7. For example, temperature 1 with all others 0 gives 2.
		int prime = 1;
		int hash = 0;
		hash += temperature * prime++;
		hash += speed * prime++;
		hash += distance * prime++;
		hash += altitude * prime++;
		hash += pressure * prime++;
		hash += precip * prime++;
		
		hash += temperature;
		hash += speed;
		hash += distance;
		hash += altitude;
		hash += pressure;
		hash += precip;
		
		return hash;
	}
	
	public void update() {
		loadValues();
	}

	@Override
	public SettingsScreenshot clone() {
		// Uses the boolean constructor, which leaves every field at 0 instead of loading, then
		// copies the six values across.
		SettingsScreenshot clone = new SettingsScreenshot(false);
		clone.temperature = temperature;
		clone.speed = speed;
		clone.distance = distance;
		clone.altitude = altitude;
		clone.pressure = pressure;
		clone.precip = precip;
		return clone;
	}

	//Cloning constructor
	public SettingsScreenshot(boolean loadValues) {

	}
}
