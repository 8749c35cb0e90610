/*
 * Stores daily airport forecasts in airport_weather, one row per airport per day. Saving first
 * deletes everything stored for the given airports in both airport_weather and
 * airport_day_weather. Each day row is then inserted, and its new row id is passed to the
 * day-weather table from StorageHelper together with that day's timeOfDay periods. Current
 * conditions are passed with parent id -1, and select reads them back from airport_day_weather
 * rows whose wi_id is -1. Reading builds one WeatherWrapper per airport code, attaching each day's
 * period rows by their wi_id in period order.
 */
package com.ik.flightherolib.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ik.flightherolib.database.StorageHelper;
import com.ik.flightherolib.database.WeatherWrapper;
import com.ik.flightherolib.objects.WeatherItem;
import com.ik.flightherolib.utils.LightConvertor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WeatherTable extends AbstractTable<WeatherWrapper> {

	public static final String NAME = "airport_weather";

	public static final String DROP_SQL = "DROP TABLE IF EXISTS " + NAME;
	/**
	 * The date column holds Date.getTime() milliseconds, which select turns back into a Date. Rows
	 * carry the airport code and no foreign key, so deleteForAirports clears them by code.
	 */
	public static final String CREATE_SQL = "CREATE TABLE " + NAME
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
			"airportCode TEXT, "+
			"date INTEGER NOT NULL DEFAULT 0, "+
			"maxtempF INTEGER NOT NULL DEFAULT 0, "+
			" mintempF INTEGER NOT NULL DEFAULT 0, "+
			"sunrise TEXT, sunset TEXT,"+
			"moonrise TEXT, moonset TEXT)";




	public WeatherTable(SQLiteDatabase database) {
		super(database);
	}

	/**
	 * Returns null for a null or empty code, and when no row is stored for it. Otherwise it
	 * returns the first wrapper that select(List) builds.
	 */
	public WeatherWrapper select(String airportCode) {
		if (TextUtils.isEmpty(airportCode)) {
			return null;
		}

		// A fresh, mutable list is needed because select(List) overwrites its entries with quoted
		// literals.
		List<String> codeArray = new ArrayList<String>();
		codeArray.add(airportCode);
		List<WeatherWrapper> result = select(codeArray);


		// check result
		if (result != null && !result.isEmpty()) {
			return result.get(0);
		}

		return null;
	}

	/**
	 * Goes through insertAll, so saving one wrapper also wipes whatever was stored for that
	 * airport beforehand.
	 */
	@Override
	public long insert(WeatherWrapper weatherWrapper) {
		List<WeatherWrapper> list = new ArrayList<WeatherWrapper>(1);

		list.add(weatherWrapper);

		return insertAll(list);
	}

	@Override
	public long insertAll(List<WeatherWrapper> list) {
		// Deletion runs before any insert and in no transaction, so the old rows are already gone
		// if a later insert throws.
		deleteForAirports(list);


		for (WeatherWrapper weatherWrapper : list) {

			try {

				for (WeatherItem weatherItem : weatherWrapper.weatherList) {

					String[] names = {"airportCode", "date", "maxtempF", "mintempF", "sunrise", "sunset", "moonrise", "moonset"};

					ContentValues cv = new ContentValues();
					cv.put(names[0],  weatherWrapper.airportCode);
					cv.put(names[1],  weatherItem.date.getTime());
					cv.put(names[2],  weatherItem.maxtempF);
					cv.put(names[3],  weatherItem.mintempF);
					cv.put(names[4], weatherItem.sunrise);
					cv.put(names[5],  weatherItem.sunset);
					cv.put(names[6],  weatherItem.moonrise);
					cv.put(names[7],  weatherItem.moonset);



					// The new row id becomes the wi_id that select later uses to find this day's
					// period rows in airport_day_weather.
					long weatherRowId = getDatabase().insert(NAME, null, cv);


					StorageHelper.getInstance().getWeatherDayTable().insertAll(weatherRowId, weatherWrapper.airportCode, weatherItem.timeOfDay);

				}

				// Parent id -1 marks the airport's current conditions, matching the wi_id = -1
				// query in select.
				StorageHelper.getInstance().getWeatherDayTable().insert(-1L, weatherWrapper.airportCode, weatherWrapper.currentWeather);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Always returns 0. An exception stops only that airport's rows and is printed, and rows
		// written before it remain.
		return 0;
	}

	//Delete all data for these airports
	public final void deleteForAirports(List<WeatherWrapper> list) {
		List<String> codeArray = new ArrayList<String>();

		for (WeatherWrapper weatherWrapper : list) {
			// String.valueOf turns a null code into the text null. sqlEscapeString wraps each code
			// in single quotes and doubles inner quotes, for example O'H becomes 'O''H', so the
			// joined text can go straight into the IN list.
			codeArray.add(DatabaseUtils.sqlEscapeString(String.valueOf(weatherWrapper.airportCode)));
		}

		String inList = LightConvertor.join(codeArray, ",");
		//delete from weather
		getDatabase().execSQL("DELETE FROM " + WeatherTable.NAME+" WHERE airportCode IN ("+ inList +")");

		//delete from weather day
		getDatabase().execSQL("DELETE FROM airport_day_weather WHERE airportCode IN ("+ inList +")");
	}

	public List<WeatherWrapper> select(List<String> airportCodeList) {

		// Entries are replaced in place, so after the call the caller's list holds quoted literals
		// instead of the plain codes.
		for (int c = 0; c < airportCodeList.size(); c++) {
			airportCodeList.set(c, DatabaseUtils.sqlEscapeString(String.valueOf(airportCodeList.get(c))));
		}

		List<WeatherWrapper> result = new ArrayList<WeatherWrapper>();

		// A destroyed table yields an empty list. The caller's list has already been rewritten by
		// this point.
		if (isDestroyed()) {
			return result;
		}

		String inList = LightConvertor.join(airportCodeList, ",");

		Cursor cursor = getDatabase().rawQuery("SELECT _id, airportCode, date, maxtempF, mintempF, sunrise, sunset, moonrise, moonset FROM " + NAME+" WHERE airportCode IN ("+inList+")", null);
		if (cursor.moveToFirst()) {
			WeatherWrapper weatherWrapper = null;
			long wi_id = 0;
			// Starting from an empty string makes the first row with a non-empty code open a new
			// wrapper.
			String lasAirportCode = "";

			while (true) {
				wi_id = cursor.getLong(0);

				String curAirportCode = cursor.getString(1);
				// A new wrapper starts whenever a row's code differs from the previous row's. The
				// finished wrapper is added to the result, and current conditions are loaded once
				// for the new code.
				if (!lasAirportCode.equals(curAirportCode)) {
					if (weatherWrapper != null) {
						result.add(weatherWrapper);
					}

					weatherWrapper = new WeatherWrapper(curAirportCode);

					String cur_weatherCurrentQueryString = "SELECT "+
							"tempF, windspeedKmph, winddir16Point, weatherCode,"+
							"weatherDesc, precipMM, humidity, visibility,"+
							"pressure, cloudcover, feelsLikeC, feelsLikeF"+
							" FROM airport_day_weather WHERE wi_id = -1 AND airportCode="+DatabaseUtils.sqlEscapeString(String.valueOf(curAirportCode));

					//Current weather
					Cursor cursorTimeOfDay = null;
					// Any failure here is printed and leaves currentWeather as the new wrapper
					// left it. The day rows for this airport are still read.
					try {
						cursorTimeOfDay = getDatabase().rawQuery(cur_weatherCurrentQueryString, null);

						if (cursorTimeOfDay.moveToFirst()) {
							WeatherItem.WeatherData timeOfWeather = new WeatherItem.WeatherData();

							timeOfWeather.tempF = cursorTimeOfDay.getInt(0);
							timeOfWeather.windspeedKmph = cursorTimeOfDay.getInt(1);
							timeOfWeather.winddir16Point = cursorTimeOfDay.getString(2);
							timeOfWeather.weatherCode = cursorTimeOfDay.getInt(3);
							timeOfWeather.weatherDesc = cursorTimeOfDay.getString(4);
							timeOfWeather.precipMM = cursorTimeOfDay.getDouble(5);
							timeOfWeather.humidity = cursorTimeOfDay.getInt(6);
							timeOfWeather.visibility = cursorTimeOfDay.getInt(7);
							timeOfWeather.pressure = cursorTimeOfDay.getInt(8);
							timeOfWeather.cloudcover = cursorTimeOfDay.getInt(9);
							timeOfWeather.feelsLikeC = cursorTimeOfDay.getInt(10);
							timeOfWeather.feelsLikeF = cursorTimeOfDay.getInt(11);

							weatherWrapper.currentWeather = timeOfWeather;
						}

					}
					catch(Exception e) {
						e.printStackTrace();
					}
					finally {
						if (cursorTimeOfDay != null && !cursorTimeOfDay.isClosed()) {
							cursorTimeOfDay.close();
						}
					}

					lasAirportCode = curAirportCode;
				}

				WeatherItem weatherItem = new WeatherItem();
				weatherItem.date = new Date(cursor.getLong(2));
				weatherItem.maxtempF = cursor.getInt(3);
				weatherItem.mintempF = cursor.getInt(4);
				weatherItem.sunrise = cursor.getString(5);
				weatherItem.sunset = cursor.getString(6);
				weatherItem.moonrise = cursor.getString(7);
				weatherItem.moonset = cursor.getString(8);


				String weatherQueryString = "SELECT "+
						"tempF, windspeedKmph, winddir16Point, weatherCode,"+
						"weatherDesc, precipMM, humidity, visibility,"+
						"pressure, cloudcover, feelsLikeC, feelsLikeF"+
						" FROM airport_day_weather WHERE wi_id =" + wi_id+ " ORDER BY period asc";

				Cursor cursorTimeOfDay = null;
				try {
					cursorTimeOfDay = getDatabase().rawQuery(weatherQueryString, null);

					if (cursorTimeOfDay.moveToFirst()) {
						// The n-th period row, ordered by period, fills the n-th existing entry of
						// the item's timeOfDay list. Nothing is added to that list here.
						int slot = 0;
						do {
							WeatherItem.WeatherData timeOfWeather = weatherItem.timeOfDay.get(slot++);

							timeOfWeather.tempF = cursorTimeOfDay.getInt(0);
							timeOfWeather.windspeedKmph = cursorTimeOfDay.getInt(1);
							timeOfWeather.winddir16Point = cursorTimeOfDay.getString(2);
							timeOfWeather.weatherCode = cursorTimeOfDay.getInt(3);
							timeOfWeather.weatherDesc = cursorTimeOfDay.getString(4);
							timeOfWeather.precipMM = cursorTimeOfDay.getDouble(5);
							timeOfWeather.humidity = cursorTimeOfDay.getInt(6);
							timeOfWeather.visibility = cursorTimeOfDay.getInt(7);
							timeOfWeather.pressure = cursorTimeOfDay.getInt(8);
							timeOfWeather.cloudcover = cursorTimeOfDay.getInt(9);
							timeOfWeather.feelsLikeC = cursorTimeOfDay.getInt(10);
							timeOfWeather.feelsLikeF = cursorTimeOfDay.getInt(11);

						} while (cursorTimeOfDay.moveToNext());
					}

				}
				catch(Exception e) {
					e.printStackTrace();
				}
				finally {
					if (cursorTimeOfDay != null && !cursorTimeOfDay.isClosed()) {
						cursorTimeOfDay.close();
					}
				}


				weatherWrapper.weatherList.add(weatherItem);

				// After the last row, the open wrapper has not been added yet, so it is added here
				// before the loop ends.
				if (!cursor.moveToNext()) {
					if (weatherWrapper != null) {
						result.add(weatherWrapper);
					}
					break;
				}
			}

		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return result;
	}

	@Override
	public List<WeatherWrapper> selectAll(SelectDataMapper... selectDataMappers) {
		return null;
	}

}
