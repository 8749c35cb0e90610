/*
 * Stores a set of flight codes, one row per code, in a single-column SQLite table whose UNIQUE
 * constraint replaces a duplicate instead of failing. A single insert is wrapped in a one-item
 * list and goes through the batch insert, which writes inside one transaction. Lookups and deletes
 * match codes with LIKE. Listing rebuilds FlightItem objects that carry only the code.
 */
package com.ik.flightherolib.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.ik.flightherolib.objects.FlightItem;

import java.util.ArrayList;
import java.util.List;

public class FlightTicketTable extends AbstractTable<FlightItem> {

	public static final String TABLE_NAME 			= "flight_ticket";
	public static final String PRIME_FIELD 			= "code";
	
	/**
	 * Only the code column exists, so nothing else about a FlightItem survives a round trip
	 * through this table.
	 */
	public static final String CREATE_SQL = "CREATE TABLE "+TABLE_NAME+" ("
			+PRIME_FIELD+" TEXT UNIQUE ON CONFLICT REPLACE)";

	public static final String DROP_SQL = "DROP TABLE IF EXISTS "+TABLE_NAME;

	public FlightTicketTable(SQLiteDatabase db) {
		super(db);
	}

	@Override
	public long insert(FlightItem e) {
		List<FlightItem> rows = new ArrayList<FlightItem>(1);
		rows.add(e);
		return insertAll(rows);
	}

	@Override
	public long insertAll(List<FlightItem> rows) {
		// Stays -1 for an empty list; otherwise it holds the row id returned for the last item,
		// because each loop pass overwrites it.
		long res = -1;

		getDatabase().beginTransaction();
		try {
			for (FlightItem e : rows) {
				ContentValues cv = new ContentValues();
				cv.put(PRIME_FIELD, e.code);
				res = getDatabase().insertWithOnConflict(TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
			}
			getDatabase().setTransactionSuccessful();
		} finally {
			// If an insert throws, setTransactionSuccessful is never reached, so endTransaction
			// rolls back the whole batch and the exception still propagates to the caller.
			getDatabase().endTransaction();
		}
		return res;
	}

	public int delete(String code) {
		// LIKE treats % and _ in the code as wildcards and ignores ASCII case; String.valueOf
		// turns a null code into the text null.
		return getDatabase().delete(TABLE_NAME, PRIME_FIELD + " LIKE ?", new String[] { String.valueOf(code) });
	}

	@Override
	public List<FlightItem> selectAll(SelectDataMapper... mapper) {
		List<FlightItem> res = new ArrayList<FlightItem>();
		if (!isDestroyed()) {
			Cursor cursor = getDatabase().query(TABLE_NAME, null, null, null, null, null, null);
			if (cursor.moveToFirst()) {
				do {
					FlightItem e = new FlightItem();
					e.code = cursor.getString(0);
					res.add(e);
				} while (cursor.moveToNext());
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return res;
	}

	public boolean isInTable(String code) {
		if (!isDestroyed()) {
			String query = "SELECT * FROM " + TABLE_NAME + " WHERE " + PRIME_FIELD + " LIKE ?";
			Cursor cursor = getDatabase().rawQuery(query, new String[] { String.valueOf(code) });
			boolean found = cursor.moveToFirst();
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (found)
				return true;
		}
		return false;
	}

	public int getCount() {
		// Unlike the selects, this does not check isDestroyed before querying.
		return (int) DatabaseUtils.queryNumEntries(getDatabase(), TABLE_NAME);
	}

}
