/*
 * Stores per-period weather rows for an airport, linked to a parent record through wi_id.
 * insertAll(long, String, List) builds one INSERT OR REPLACE ... SELECT statement holding every
 * element and runs it with execSQL. insert(long, String, WeatherData) wraps a single element for
 * that same path.
 */
package com.ik.flightherolib.database.tables;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.ik.flightherolib.objects.WeatherItem;

import java.util.ArrayList;
import java.util.List;

public class WeatherDayTable extends AbstractTable<WeatherItem.WeatherData> {

    public static final String NAME = "airport_day_weather";

    /**
     * The _id column autoincrements and is never supplied by the insert, so each insert adds new
     * rows rather than replacing earlier ones.
     */
    public static final String CREATE_SQL = "CREATE TABLE " + NAME + " ("+
			"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
			"wi_id INTEGER DEFAULT 0, " +
			"airportCode TEXT, " +
			"period INTEGER NOT NULL DEFAULT 0, " +
			"tempF INTEGER NOT NULL DEFAULT 0, " +
			"windspeedKmph INTEGER NOT NULL DEFAULT 0, " +
			"winddir16Point TEXT, " +
			"weatherCode INTEGER NOT NULL DEFAULT 0, " +
			"weatherDesc TEXT, " +
			"precipMM REAL NOT NULL DEFAULT 0, " +
			"humidity TEXT, " +
			"visibility INTEGER NOT NULL DEFAULT 0,  " +
			"pressure INTEGER NOT NULL DEFAULT 0, " +
			"cloudcover INTEGER DEFAULT 0, "+
			"feelsLikeC INTEGER DEFAULT 0, "+
			"feelsLikeF INTEGER DEFAULT 0"+
			")";

	public static final String DROP_SQL = "DROP TABLE IF EXISTS " + NAME;


	public WeatherDayTable(SQLiteDatabase database) {
		super(database);
	}

	@Override
	public long insert(WeatherItem.WeatherData item) {
		return 0;
	}

	/**
	 * weatherDatas needs at least one element, because otherwise the statement has a column list
	 * but no SELECT. Text values are SQL-escaped, and a null becomes the text 'null'; numbers are
	 * appended as literals.
	 */
	public void insertAll(long wiID, String airportCode, List<WeatherItem.WeatherData> weatherDatas){
		StringBuilder sql = new StringBuilder();
		sql.append("INSERT OR REPLACE INTO ").append(NAME)
			.append(" (wi_id, airportCode,period,tempF,windspeedKmph,winddir16Point,weatherCode,weatherDesc,precipMM,humidity,visibility,pressure,cloudcover,feelsLikeC,feelsLikeF)");
		int i=0;
		for(WeatherItem.WeatherData weatherData: weatherDatas){
			// Each further element is joined with UNION. Since period differs on every row, no two
			// SELECTs are identical and UNION removes none of them.
			if(i>0){
				sql.append(" UNION");
			}
			sql.append(" SELECT ");
			sql.append(wiID).append(", ");
			sql.append(DatabaseUtils.sqlEscapeString(String.valueOf(airportCode))).append(", ");
			// period is the element's position in the list, so three elements are stored with
			// periods 0, 1 and 2.
			sql.append(i).append(", ");
			sql.append(weatherData.tempF).append(", ");
			sql.append(weatherData.windspeedKmph).append(", ");
			sql.append(DatabaseUtils.sqlEscapeString(String.valueOf(weatherData.winddir16Point))).append(", ");
			sql.append(weatherData.weatherCode).append(", ");
			sql.append(DatabaseUtils.sqlEscapeString(String.valueOf(weatherData.weatherDesc))).append(", ");
			sql.append(weatherData.precipMM).append(", ");
			sql.append(DatabaseUtils.sqlEscapeString(String.valueOf(weatherData.humidity))).append(", ");
			sql.append(weatherData.visibility).append(", ");
			sql.append(weatherData.pressure).append(", ");
			sql.append(weatherData.cloudcover).append(", ");
			sql.append(weatherData.feelsLikeC).append(", ");
			sql.append(weatherData.feelsLikeF);
			i++;
		}
		sql.append(";");
		getDatabase().execSQL(sql.toString());

	}

	public void insert(long wiID, String airportCode, WeatherItem.WeatherData item){
		List<WeatherItem.WeatherData> list = new ArrayList<>();
		list.add(item);
		insertAll(wiID, airportCode, list);
	}

	@Override
	public long insertAll(List<WeatherItem.WeatherData> items) {
		return 0;
	}

	@Override
	public List<WeatherItem.WeatherData> selectAll(SelectDataMapper... mappers) {
		return null;
	}
}
