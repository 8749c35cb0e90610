/*
 * Maps a check-in key to a venue id in a two-column table, using NameValuePair objects whose name
 * is the key and whose value is the venue id. Writing a key that already exists replaces its old
 * venue id through the primary key's conflict clause.
 */
package com.ik.flightherolib.database.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FoursquareCheckinTable extends AbstractTable<NameValuePair> {
	public static final String	NAME		= "foursquare_checkin";
	public static final String	CREATE_SQL	= "CREATE TABLE " + NAME + " (_id TEXT primary key ON CONFLICT REPLACE, venueId TEXT)";
	public static final String	DROP_SQL	= "DROP TABLE IF EXISTS " + NAME;

	public FoursquareCheckinTable(final SQLiteDatabase db) {
		super(db);
	}

	@Override
	public long insert(final NameValuePair e) {
		List<NameValuePair> rows = new ArrayList<NameValuePair>(1);
		rows.add(e);
		return insertAll(rows);
	}

	@Override
	public long insertAll(final List<NameValuePair> rows) {

		// Each pair is written by its own statement with no enclosing transaction, so a failure
		// partway through leaves the earlier pairs stored. The method returns 0 however many pairs
		// were written.
		for (final NameValuePair row : rows) {
			final String _id = row.getName();
			final String venueId = row.getValue();

			// String.valueOf stores a null name or value as the text null.
			getDatabase().execSQL(
					"INSERT OR REPLACE INTO " + NAME + " (" + "_id" + ", " + "venueId" + ")" + " VALUES (?,?);",
					new Object[] { String.valueOf(_id), String.valueOf(venueId) });

		}
		return 0L;

	}

	/**
	 * Returns a pair of the given key and its stored venue id, or null when the key is absent. The
	 * key match is exact.
	 */
	public NameValuePair select(final String key) {
		final String query = "SELECT venueId FROM " + NAME + " WHERE " + "_id" + "=?";
		Cursor cursor = getDatabase().rawQuery(query, new String[] { String.valueOf(key) });
		if (cursor.moveToFirst()) {
			final NameValuePair pair = new BasicNameValuePair(key, cursor.getString(0));
			cursor.close();
			return pair;
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return null;
	}

	@Override
	public List<? super NameValuePair> selectAll(final SelectDataMapper... mapper) {
		return null;
	}
}
