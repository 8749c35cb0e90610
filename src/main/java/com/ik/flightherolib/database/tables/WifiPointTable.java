/*
 * Caches wifi access points per airport in wifi_points, keyed by server_id. Each point's passwords
 * are kept in step through the password table from StorageHelper. insertAll writes points with
 * CONFLICT_REPLACE, then deletes and re-inserts each point's passwords, all inside one
 * transaction. Every read goes through selectTemplate, which runs one selectByWiFi query per
 * point. A list of n points therefore costs n + 1 queries.
 */
package com.ik.flightherolib.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.database.StorageHelper;
import com.ik.flightherolib.objects.server.WiFiPoint;
import com.ik.flightherolib.objects.server.WiFiPoint.WiFiPassword;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WifiPointTable extends AbstractServerCacheTable<WiFiPoint> {

	public static final String NAME = "wifi_points";

	public static final String SSID = "ssid";
	public static final String AIRPORT_CODE = "airport_code";
	public static final String MAC_ADDRESS = "mac_address";
	public static final String CREATED_DATE = "created_date";

	/**
	 * server_id is the primary key with ON CONFLICT REPLACE, so reinserting a point overwrites it.
	 * The created_date default applies only when the column is omitted, and insertTemplate always
	 * supplies it.
	 */
	public static final String CREATE_SQL = "CREATE TABLE " + NAME + " (server_id TEXT primary key ON CONFLICT REPLACE, "
			+ SSID + " TEXT NOT NULL, "
			+ AIRPORT_CODE + " TEXT NOT NULL, "
			+ MAC_ADDRESS + " TEXT NOT NULL, "
			+ CREATED_DATE + " INTEGER NOT NULL DEFAULT (STRFTIME('%s', 'NOW'))" + ")";

	public static final String DROP_SQL = "DROP TABLE IF EXISTS " + NAME;

	public WifiPointTable(final SQLiteDatabase database) {
		super(database);
	}

	/**
	 * Only the point's own row is deleted; rows for it in wifi_password stay until deleted through
	 * the password table.
	 */
	public int delete(WiFiPoint point){
		return getDatabase().delete(NAME, "server_id=?", new String[] { String.valueOf(point.serverId) });
	}

	@Override
	public long insert(WiFiPoint entity) {
		List<WiFiPoint> list = new ArrayList<WiFiPoint>(1);

		list.add(entity);

		return insertAll(list);
	}

	/**
	 * Each point and its passwords are written in one outer transaction. The password table's own
	 * transaction nests inside it, so a failure for any point rolls back the whole list. Returns
	 * the last point's row id, or -1 for an empty list or when the list is rolled back.
	 */
	@Override
	public long insertAll(List<WiFiPoint> list) {
		// start data writing session
		getDatabase().beginTransaction();
		long rowId = -1;
		try {
			for (WiFiPoint point : list) {
				// perform insert
				rowId = getDatabase().insertWithOnConflict(NAME, null, insertTemplate(point),
						SQLiteDatabase.CONFLICT_REPLACE);
				// replace the stored passwords of this point
				StorageHelper.getInstance().getWifiPasswordTable().delete(point.serverId);
				// The stored passwords have just been deleted, so a point with an empty
				// passwordList ends up with none stored. A null passwordList throws here and rolls
				// back the whole list.
				if (!point.passwordList.isEmpty())
					StorageHelper.getInstance().getWifiPasswordTable().insertAll(point.passwordList);
			}

			// mark data saving session as successful
			getDatabase().setTransactionSuccessful();
		} catch (Exception e) {
			rowId = -1;
			Log.w(FlightHero.getInstance().getString(R.string.app_name), e.getMessage(), e);
		} finally {
			// end data writing session
			getDatabase().endTransaction();
		}

		return rowId;
	}

	/**
	 * createdDate must not be null: getTime would throw, and insertAll then rolls back the list.
	 * The date is stored as epoch milliseconds.
	 */
	public ContentValues insertTemplate(WiFiPoint entity) {
		final ContentValues cv = new ContentValues();

		cv.put("server_id", entity.serverId);
		cv.put(SSID, entity.SSID);
		cv.put(AIRPORT_CODE, entity.airportCode);
		cv.put(MAC_ADDRESS, entity.macAddress);
		cv.put(CREATED_DATE, entity.createdDate.getTime());
		return cv;
	}

	@Override
	public List<WiFiPoint> selectAll(SelectDataMapper... selectDataMappers) {
		List<WiFiPoint> result = new ArrayList<WiFiPoint>();

		if (isDestroyed()) {
			return result;
		}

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
	
	public List<WiFiPoint> selectByAirport(String code){
		List<WiFiPoint> result = new ArrayList<WiFiPoint>();

		if (isDestroyed()) {
			return result;
		}
		// LIKE matches the airport code without regard to ASCII case and treats % and _ as
		// wildcards. Results come oldest first by created_date.
		String whereClause = " WHERE " + AIRPORT_CODE + " like ?";

		String sql = "SELECT * FROM " + NAME + whereClause + " ORDER BY "+CREATED_DATE+" ASC";
		
		Cursor cursor = getDatabase().rawQuery(sql, new String[] { String.valueOf(code) });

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

	public WiFiPoint selectTemplate(Cursor cursor) {
		WiFiPoint point = new WiFiPoint();
		point.serverId = cursor.getString(cursor.getColumnIndex("server_id"));
		point.SSID = cursor.getString(cursor.getColumnIndex(SSID));
		point.airportCode = cursor.getString(cursor.getColumnIndex(AIRPORT_CODE));
		point.macAddress = cursor.getString(cursor.getColumnIndex(MAC_ADDRESS));
		// created_date is read back as milliseconds, the unit insertTemplate writes.
		point.createdDate = new Date(cursor.getLong(cursor.getColumnIndex(CREATED_DATE)));
		// Each point runs its own password query. The result is copied into a new list, so
		// passwordList is never null after a read.
		List<WiFiPassword> pwds = StorageHelper.getInstance().getWifiPasswordTable().selectByWiFi(point);
		point.passwordList = new ArrayList<WiFiPoint.WiFiPassword>();
		point.passwordList.addAll(pwds);
		return point;
	}

}
