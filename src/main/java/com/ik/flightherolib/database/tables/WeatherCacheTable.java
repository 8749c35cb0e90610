/*
 * Tracks when weather was last cached for each airport code, while the weather data itself is kept
 * in the weather table reached through StorageHelper. insertAll deletes old rows for the given
 * codes, hands the items to the weather table, then records a fresh millisecond timestamp per
 * code. select reverses this path, loading the weather and attaching that timestamp. A trigger
 * trims the table to MAX_NUMBER_OF_ENTITIES_IN_TABLE rows.
 */
package com.ik.flightherolib.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.ik.flightherolib.database.StorageHelper;
import com.ik.flightherolib.database.WeatherWrapper;
import com.ik.flightherolib.utils.L;
import com.ik.flightherolib.utils.LightConvertor;

import java.util.ArrayList;
import java.util.List;

public class WeatherCacheTable extends AbstractTable<WeatherWrapper> {
	public static final String NAME = "weather_cache";
	public static final String CODE_FIELD = "airportCode";
	private static final int MAX_NUMBER_OF_ENTITIES_IN_TABLE = 20;
	private static final String TIME_FIELD = "time";

	public static final String CREATE_SQL = "CREATE TABLE " + NAME + " ("+
			CODE_FIELD + " TEXT UNIQUE ON CONFLICT REPLACE, " +
			TIME_FIELD + " INTEGER NOT NULL" +
			")";

	// Keeps only the most recently cached airports in the table
	public static final String CREATE_LIMIT_TRIGGER_SQL = String.format(
			"CREATE TRIGGER tr_%1$s_insert_limit AFTER INSERT ON %1$s" +
					" WHEN (SELECT COUNT(*) FROM %1$s)>=%2$d" +
					" BEGIN " +
					" DELETE FROM %1$s WHERE %3$s IN (SELECT %3$s FROM %1$s ORDER BY %4$s LIMIT (SELECT COUNT(*) - %2$d FROM %1$s));" +
					" END", NAME, MAX_NUMBER_OF_ENTITIES_IN_TABLE, CODE_FIELD, TIME_FIELD);

	public static final String DROP_SQL = "DROP TABLE IF EXISTS " + NAME;


	public WeatherCacheTable(SQLiteDatabase database) {
		super(database);
	}

	/**
	 * Builds one DELETE ... IN (...) statement from SQL-escaped codes; a null code becomes the
	 * literal text 'null'. Callers must pass at least one item, because an empty list yields "IN
	 * ()".
	 */
	public final void delete(List<WeatherWrapper> items) {
		StringBuffer query;
		List<String> codes = new ArrayList<>();
		for (WeatherWrapper item : items) {
			codes.add(DatabaseUtils.sqlEscapeString(String.valueOf(item.airportCode)));
		}
		String codesString = LightConvertor.join(codes, ",");
		query = new StringBuffer("DELETE FROM ").append(NAME).append(" WHERE ").append(CODE_FIELD).append(" IN (").append(codesString).append(")");
		getDatabase().execSQL(query.toString());
	}

	@Override
	public long insert(WeatherWrapper item) {
		List<WeatherWrapper> items = new ArrayList<>();
		items.add(item);
		return insertAll(items);
	}

	@Override
	public long insertAll(List<WeatherWrapper> items) {
		long result = -1;
		if(items == null || items.isEmpty()){
			return result;
		}

		// The delete and the weather-table insert run before the transaction begins, so a later
		// failure does not undo them.
		delete(items);
		StorageHelper.getInstance().getWeatherTable().insertAll(items);
		getDatabase().beginTransaction();

		try {
			for (WeatherWrapper item : items) {
				ContentValues cv = new ContentValues();
				cv.put(CODE_FIELD, item.airportCode);
				// Times are stored in milliseconds, and the trigger compares these values to
				// decide which rows to evict.
				cv.put(TIME_FIELD, System.currentTimeMillis());
				result = getDatabase().insert(NAME, null, cv);
			}
			getDatabase().setTransactionSuccessful();

		} catch (Exception e){
			result = -1;
			L.logE(e);
		} finally {
			getDatabase().endTransaction();
		}

		return result;
	}

	/**
	 * Returns null when the weather table has no entry for the code; when the entry exists but
	 * this table has no row for it, lastWeatherUpdate is left as it was.
	 */
	public WeatherWrapper select(String airportCode) {
		WeatherWrapper weatherWrapper = StorageHelper.getInstance().getWeatherTable().select(airportCode);
		if (weatherWrapper != null) {
			String query = "SELECT "+TIME_FIELD+" FROM " + NAME+" WHERE "+CODE_FIELD+"=?";
			Cursor cursor = getDatabase().rawQuery(query, new String[]{String.valueOf(airportCode)});
			if (cursor.moveToFirst()) {
				weatherWrapper.lastWeatherUpdate = cursor.getLong(cursor.getColumnIndex(TIME_FIELD));
			}
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}


		return weatherWrapper;
	}
	@Override
	public List<WeatherWrapper> selectAll(SelectDataMapper... mappers) {
		return null;
	}
}
