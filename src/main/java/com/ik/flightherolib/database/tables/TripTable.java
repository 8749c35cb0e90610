/*
 * Stores server-synced trips in the "trips" table and keeps each trip's places in step through the
 * trip-item holder table reached via StorageHelper. Writes go through insertAll, which replaces
 * the trip row by server_id, then deletes and re-inserts that trip's places. Reads go through
 * selectTemplate, which rebuilds a TripItem from the current cursor row and attaches its places
 * from the holder table. Reads return empty results once the table reports itself destroyed.
 */
package com.ik.flightherolib.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.database.StorageHelper;
import com.ik.flightherolib.objects.server.TripItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TripTable extends AbstractServerCacheTable<TripItem> {
	public static final String NAME      = "trips";
	public static final String TRIP_NAME = "trip_name";
	public static final String TRIP_TYPE = "trip_type";
	public static final String DATE_START = "date_start";
	public static final String DATE_END   = "date_end";
	public static final String CONFIRMED   = "confirmed";
	/**
	 * Because server_id is the primary key with ON CONFLICT REPLACE, saving a trip whose id is
	 * already stored overwrites the old row instead of failing.
	 */
	public static final String CREATE_SQL = "CREATE TABLE " + NAME + " (" +
			"server_id  TEXT primary key ON CONFLICT REPLACE, " +
			TRIP_NAME + " TEXT NOT NULL, " +
			TRIP_TYPE + " INT NOT NULL, " +
			DATE_START + " INTEGER NOT NULL DEFAULT (STRFTIME('%s', 'NOW'))," +
			DATE_END + " INTEGER NOT NULL DEFAULT (STRFTIME('%s', 'NOW'))," +
			CONFIRMED + " INTEGER DEFAULT 0" +
			")";

	public static final String DROP_SQL = "DROP TABLE IF EXISTS " + NAME;



	public TripTable(SQLiteDatabase database) {
		super(database);
	}


	/**
	 * Wraps the item in a one-element list so that a single save takes the same transaction and
	 * place-sync path as a batch.
	 */
	@Override
	public long insert(TripItem item) {
		List<TripItem> list = new ArrayList<TripItem>(1);
		list.add(item);
		return insertAll(list);
	}

	public int delete(TripItem item) {
		return getDatabase().delete(NAME, "server_id==?", new String[]{String.valueOf(item.serverId)});
	}

	public int getCount(){
		return (int) DatabaseUtils.queryNumEntries(getDatabase(), NAME);
	}

	@Override
	public long insertAll(List<TripItem> items) {
		long result = -1;

		getDatabase().beginTransaction();

		try {
			for (TripItem item : items) {
				// The row is replaced first, then the trip's old places are removed and its
				// current places added, so the stored places match item.getPlaces() exactly.
				result = getDatabase().insertWithOnConflict(NAME, null, insertTemplate(item), SQLiteDatabase.CONFLICT_REPLACE);
				StorageHelper.getInstance().getTripItemHolderTable().delete(item.serverId);
				if (!item.getPlaces().isEmpty()) {
					StorageHelper.getInstance().getTripItemHolderTable().insertAll(item.getPlaces());
				}
			}

			getDatabase().setTransactionSuccessful();
		} catch (Exception e) {
			// The exception is logged with the app name as tag and swallowed, so callers see only
			// the -1 result; endTransaction without setTransactionSuccessful rolls back this
			// database's writes.
			Log.w(FlightHero.getInstance().getString(R.string.app_name), e.getMessage(), e);
			result = -1;
		} finally {
			getDatabase().endTransaction();
		}

		return result;
	}


	/**
	 * Maps one TripItem to column values, storing dateStart and dateEnd as Date.getTime()
	 * milliseconds, so both dates must be non-null.
	 */
	public ContentValues insertTemplate(TripItem item){
		ContentValues cv = new ContentValues();
		cv.put("server_id", item.serverId);
		cv.put(TRIP_NAME, item.name);
		cv.put(TRIP_TYPE, item.tripType);
		cv.put(DATE_START, item.dateStart.getTime());
		cv.put(DATE_END, item.dateEnd.getTime());
		cv.put(CONFIRMED, item.confirmed);
		return cv;
	}

	@Override
	public List<TripItem> selectAll(SelectDataMapper... mappers) {
		List<TripItem> result = new ArrayList<TripItem>();

		if(!isDestroyed()) {
			Cursor cursor = getDatabase().query(NAME, null, null, null, null, null,
					DATE_START + " ASC");

			if (cursor.moveToFirst()) {
				do {
					result.add(selectTemplate(cursor));
				} while (cursor.moveToNext());
			}

			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Looks trips up with LIKE on server_id and returns the first match in date_start order, or
	 * null when none matches or the table is destroyed.
	 */
	public TripItem selectById(String code) {
		List<TripItem> result = new ArrayList<TripItem>();

		if(!isDestroyed()) {
			String condition = " WHERE server_id like ?";
			Cursor cursor = getDatabase().rawQuery("SELECT * FROM " + NAME + condition + " ORDER BY " + DATE_START + " ASC",
					new String[]{String.valueOf(code)});

			if (cursor.moveToFirst()) {
				do {
					result.add(selectTemplate(cursor));
				} while (cursor.moveToNext());
			}

			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return result.isEmpty() ? null : result.get(0);
	}

	public TripItem selectTemplate(Cursor cursor){
		TripItem item = new TripItem();
		item.serverId = cursor.getString(cursor.getColumnIndex("server_id"));
		item.name = cursor.getString(cursor.getColumnIndex(TRIP_NAME));
		item.tripType = cursor.getInt(cursor.getColumnIndex(TRIP_TYPE));
		item.dateStart = new Date(cursor.getLong(cursor.getColumnIndex(DATE_START)));
		item.dateEnd = new Date(cursor.getLong(cursor.getColumnIndex(DATE_END)));
		// Only a stored value of exactly 1 reads back as confirmed; 0, other numbers and NULL all
		// give false.
		item.confirmed = 1 == cursor.getInt(cursor.getColumnIndex(CONFIRMED));
		// Places are fetched per trip, so reading N trips costs N extra holder-table lookups.
		item.setPlaces(StorageHelper.getInstance().getTripItemHolderTable().selectByTrip(item));
		return item;
	}
}
