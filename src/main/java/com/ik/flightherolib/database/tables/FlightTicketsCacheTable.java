/*
 * Caches ticket text per fhid together with a millisecond timestamp and serves it back for five
 * minutes. insert stores the ticket, its hashCode as a signature, and the current time. select
 * returns the newest entry for an id and deletes every row for that id once that entry is older
 * than five minutes. A trigger statement, built once in the static block, caps the table at LIMIT
 * distinct signatures.
 */
package com.ik.flightherolib.database.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ik.flightherolib.objects.TicketObject;

import java.util.List;

public class FlightTicketsCacheTable extends AbstractTable<TicketObject.TicketItem> {
	public final static String				NAME		= "tickets_details";

	public final static String				DATA		= "data";

	/**
	 * The column default fills time in seconds, but insert always supplies milliseconds, which is
	 * the unit select compares against.
	 */
	public static final String				CREATE_SQL	= "CREATE TABLE "
																+ NAME
																+ " (signature INTEGER NOT NULL, fhid TEXT NOT NULL, "
																+ DATA
																+ " TEXT, time INTEGER NOT NULL DEFAULT (STRFTIME('%s', 'NOW')))";

	public final static String				DROP_SQL	= "DROP TABLE IF EXISTS " + NAME;

	public static final int					LIMIT		= 10;
	public final static String				CREATE_LIMIT_TRIGGER_SQL;

	static {
		// Once an insert leaves LIMIT or more distinct signatures, the trigger deletes the rows of
		// the oldest surplus signatures by time. For example, 12 signatures give LIMIT 12 - 10 = 2
		// and remove the two earliest; at exactly 10 the LIMIT is 0 and nothing is removed.
		CREATE_LIMIT_TRIGGER_SQL = String.format("CREATE TRIGGER tr_%1$s_insert_limit "
																	+ "AFTER INSERT ON %1$s "
																	+ "WHEN (SELECT COUNT(DISTINCT %3$s) FROM %1$s)>=%2$d "
																	+ "BEGIN  "
																	+ "DELETE FROM %1$s WHERE %3$s IN (SELECT DISTINCT %3$s FROM %1$s ORDER BY %4$s LIMIT (SELECT COUNT(DISTINCT %3$s) - %2$d FROM %1$s)); "
																	+ "END", NAME, LIMIT, "signature", "time");
	}

	public FlightTicketsCacheTable(SQLiteDatabase db) {
		super(db);
	}

	@Override
	public long insert(final TicketObject.TicketItem e) {
		return 0;
	}

	@Override
	public long insertAll(final List<TicketObject.TicketItem> rows) {
		return 0;
	}

	public int delete(final String fhid) {
		// Removes every cached row for the id by exact match, whereas select matches with LIKE.
		return getDatabase().delete(NAME, "fhid=?", new String[] { String.valueOf(fhid) });
	}

	/**
	 * Returns the cached data for the given id, or an empty string if there is none
	 * or it is older than five minutes (expired entries are deleted).
	 */
	public String select(final String fhid) {
		final long now = System.currentTimeMillis();
		long time = 0L;
		String res = "";
		if (!isDestroyed()) {
			final String where = " WHERE fhid like ?";
			// Rows come oldest first and the loop keeps overwriting, so res and time end up
			// holding the last row read, which is the newest.
			final String query = "SELECT " + DATA + ",time FROM " + NAME + where + " ORDER BY time ASC";
			Cursor cursor = getDatabase().rawQuery(query, new String[] { String.valueOf(fhid) });
			if (cursor.moveToFirst()) {
				do {
					res = cursor.getString(0);
					time = cursor.getLong(1);
				} while (cursor.moveToNext());
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		// Also taken when no row was found or the table is destroyed, because time stays 0. A row
		// stored 301000 ms ago is expired; one stored 299000 ms ago is kept.
		if (now - time > 300 * 1000) {
			delete(fhid);
			res = "";
		}
		return res;
	}

	public void insert(final String ticket, final String fhid) {
		try {

			final long time = System.currentTimeMillis();
			// Equal ticket text yields an equal signature, so the trigger counts each distinct
			// ticket text once.
			final int hash = ticket.hashCode();
			// The table has no unique key, so OR REPLACE never fires and each call adds a new row;
			// select then picks the newest.
			getDatabase().execSQL(
					"INSERT OR REPLACE INTO " + NAME + " (" + "signature" + ", " + "fhid" + ", "
							+ DATA + ", " + "time" + ")" + "VALUES(?,?,?,?);",
					new Object[] { hash, String.valueOf(fhid), ticket, time });

		} catch (Exception ex) {
			// Failures are only printed, and the caller gets no signal that nothing was cached.
			ex.printStackTrace();
		}
	}

	@Override
	public List<? super TicketObject.TicketItem> selectAll(SelectDataMapper... mapper) {
		return null;
	}
}
