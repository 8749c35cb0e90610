/*
 * Caches wifi passwords in wifi_password, one row per unique_id, each pointing at a wifi point
 * through wifi_point_id. All writes go through updateAll, whether they come from insert, insertAll
 * or update, and it inserts with CONFLICT_REPLACE so an existing unique_id is overwritten. Reads
 * map cursor rows to WiFiPassword objects with selectTemplate. WifiPointTable relies on delete and
 * insertAll to replace one point's passwords, and on selectByWiFi to attach them when points are
 * read.
 */
package com.ik.flightherolib.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.objects.server.WiFiPoint;
import com.ik.flightherolib.objects.server.WiFiPoint.WiFiPassword;

import java.util.ArrayList;
import java.util.List;

public class WiFiPasswordTable extends AbstractServerCacheTable<WiFiPassword> {

	public static final String NAME = "wifi_password";

	public static final String UNIQUE_ID = "unique_id";
	public static final String WIFI_POINT_ID = "wifi_point_id";
	public static final String USER_ID = "user_id";
	public static final String PASSWORD = "password";
	public static final String ACTUAL_INDEX = "actual_index";
	public static final String CIPHER_TYPE = "cipher_type";

	/**
	 * Because unique_id is the primary key with ON CONFLICT REPLACE, saving a password with a
	 * known unique code overwrites the old row. user_id is NOT NULL, so a password with a null
	 * userId makes its insert throw and rolls back the whole updateAll batch.
	 */
	public static final String CREATE_SQL = "CREATE TABLE " + NAME + " ("
			+ UNIQUE_ID + "  TEXT primary key ON CONFLICT REPLACE, "
			+ WIFI_POINT_ID + "  TEXT, "
			+ PASSWORD + " TEXT, "
			+ ACTUAL_INDEX + " INT NOT NULL, " + USER_ID + " TEXT NOT NULL, " + CIPHER_TYPE + " INTEGER) ";

	public static final String DROP_SQL = "DROP TABLE IF EXISTS " + NAME;

	public WiFiPasswordTable(final SQLiteDatabase database) {
		super(database);
	}
	
	/**
	 * Removes every password row stored for one point and returns how many rows went. A null id
	 * becomes the text null through String.valueOf.
	 */
	public int delete(String idPoint){
		return getDatabase().delete(NAME, "wifi_point_id=?", new String[] { String.valueOf(idPoint) });
	}

	@Override
	public long insert(WiFiPassword entity) {
		List<WiFiPassword> list = new ArrayList<WiFiPassword>(1);

		list.add(entity);

		return insertAll(list);
	}

	@Override
	public long insertAll(List<WiFiPassword> list) {
		return updateAll(list, false);
	}

	/**
	 * Builds the column values for one row. The unique_id column takes getUniqueCode(), which
	 * decides which stored row a save replaces.
	 */
	public ContentValues insertTemplate(WiFiPassword entity) {
		final ContentValues cv = new ContentValues();

		cv.put(UNIQUE_ID, entity.getUniqueCode());
		cv.put(PASSWORD, entity.password);
		cv.put(ACTUAL_INDEX, entity.actualIndex);
		cv.put(WIFI_POINT_ID, entity.pointId);
		cv.put(USER_ID, entity.userId);
		cv.put(CIPHER_TYPE, entity.cipherType);

		return cv;
	}

	@Override
	public List<WiFiPassword> selectAll(SelectDataMapper... selectDataMappers) {
		List<WiFiPassword> result = new ArrayList<WiFiPassword>();

		if (isDestroyed()) {
			return result;
		}

		// Passing null for every argument selects every column of every row, with no order given.
		Cursor cursor = getDatabase().query(NAME, null, null, null, null, null, null);

		if (cursor.moveToFirst()) {
			do {
				result.add(selectTemplate(cursor));
			} while (cursor.moveToNext());
		}

		if (cursor != null && cursor.isClosed() == false) {
			cursor.close();
		}

		return result;
	}
	
	public List<WiFiPassword> selectByWiFi(WiFiPoint point){
		List<WiFiPassword> result = new ArrayList<WiFiPassword>();

		if (isDestroyed()) {
			return result;
		}
		// SQLite's LIKE treats % and _ in the id as wildcards and matches ASCII letters without
		// regard to case, so it can return more rows than an exact comparison would.
		String whereClause = " WHERE " + WIFI_POINT_ID + " like ?";

		String sql = "SELECT * FROM " + NAME + whereClause;
		
		Cursor cursor = getDatabase().rawQuery(sql, new String[] { String.valueOf(point.serverId) });

		if (cursor.moveToFirst()) {
			do {
				result.add(selectTemplate(cursor));
			} while (cursor.moveToNext());
		}

		if (cursor != null && cursor.isClosed() == false) {
			cursor.close();
		}

		return result;
	}

	/**
	 * Columns are found by name, so this works both with the SELECT * cursor of selectByWiFi and
	 * with the all-columns query of selectAll.
	 */
	public WiFiPassword selectTemplate(Cursor cursor) {
		WiFiPassword password = new WiFiPassword();
		password.password = cursor.getString(cursor.getColumnIndex(PASSWORD));
		password.actualIndex = cursor.getInt(cursor.getColumnIndex(ACTUAL_INDEX));
		password.pointId = cursor.getString(cursor.getColumnIndex(WIFI_POINT_ID));
		password.userId = cursor.getString(cursor.getColumnIndex(USER_ID));
		password.cipherType = cursor.getInt(cursor.getColumnIndex(CIPHER_TYPE));
		return password;
	}

	/**
	 * Goes through the same replacing insert as insertAll, so a row whose unique_id is not yet
	 * stored is created.
	 */
	public long update(WiFiPassword entity) {
		List<WiFiPassword> list = new ArrayList<WiFiPassword>(1);
		list.add(entity);
		return updateAll(list, true);
	}

	/**
	 * All rows are written in one transaction; if an insert throws, the error is logged and
	 * nothing from this list is kept. When called inside another transaction, as
	 * WifiPointTable.insertAll does, that failure rolls back the outer transaction too. Returns
	 * the last insert's row id, or -1 for an empty list or a failed write.
	 */
	public long updateAll(List<WiFiPassword> list, boolean isUpdate) {
		// start data writing session
		getDatabase().beginTransaction();
		long rowId = -1;
		try {
			for (WiFiPassword password : list) {
				// perform insert
				rowId = getDatabase().insertWithOnConflict(NAME, null, insertTemplate(password),
						SQLiteDatabase.CONFLICT_REPLACE);
			}

			// mark data saving session as successful
			getDatabase().setTransactionSuccessful();
		} catch (Exception e) {
			rowId = -1;
			// Logs under the app name as tag. The transaction then ends without being marked
			// successful.
			Log.w(FlightHero.getInstance().getString(R.string.app_name), e.getMessage(), e);
		} finally {
			// end data writing session
			getDatabase().endTransaction();
		}

		return rowId;
	}

}
