/*
 * Keeps the recently used places as Google ids with a millisecond timestamp, while the full place
 * details live in the place table. Inserting writes the recent rows and passes the same items to
 * the place table within one try block. Listing maps each code back through the place table,
 * newest first. A trigger statement caps the list at LIMIT entries, and isRecent is answered by a
 * LIKE match on the id.
 */
package com.ik.flightherolib.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.database.StorageHelper;
import com.ik.flightherolib.objects.server.PlaceItem;

import java.util.ArrayList;
import java.util.List;

public class PlaceRecentTable extends AbstractTable<PlaceItem> implements AbstractFavouriteRecentTable.IRecent {

	public final static String NAME            = "place_recent";

	public final static String PRIME_FIELD            = "code";

    /**
     * Re-adding a place already in the list replaces its row, which refreshes its time instead of
     * adding a duplicate.
     */
    public static final String CREATE_SQL = "CREATE TABLE "+NAME+" ("
            + PRIME_FIELD + " TEXT UNIQUE ON CONFLICT REPLACE, "
            + "time"  + " INTEGER NOT NULL)";

    public final static String DROP_SQL   = "DROP TABLE IF EXISTS " + NAME;

    public static final int LIMIT = 10;
    public final static String CREATE_LIMIT_TRIGGER_SQL;

    static
    {
        // When an insert brings the count of codes to 11, the trigger computes LIMIT 11 - 10 = 1
        // and deletes the oldest code by time; at 10 or fewer codes nothing is removed.
        CREATE_LIMIT_TRIGGER_SQL = String.format(
                "CREATE TRIGGER tr_%1$s_insert_limit " +
                        "AFTER INSERT ON %1$s " +
                        "WHEN (SELECT COUNT(DISTINCT %3$s) FROM %1$s)>=%2$d " +
                        "BEGIN  " +
                        "DELETE FROM %1$s WHERE %3$s IN (SELECT DISTINCT %3$s FROM %1$s ORDER BY %4$s LIMIT (SELECT COUNT(DISTINCT %3$s) - %2$d FROM %1$s)); " +
                        "END",
                NAME, LIMIT, PRIME_FIELD, "time");
    }

    public PlaceRecentTable(SQLiteDatabase db) {
        super(db);
    }

    @Override
    public long insert(PlaceItem e) {
        List<PlaceItem> rows = new ArrayList<>(1);
        rows.add(e);
        return insertAll(rows);
    }

    @Override
    public long insertAll(List<PlaceItem> rows) {
        long res = -1;

        getDatabase().beginTransaction();
        try {
            for (PlaceItem row : rows) {
                res = getDatabase().insertWithOnConflict(NAME, null, insertTemplate(row), SQLiteDatabase.CONFLICT_REPLACE);
            }
            // The same rows go to the place table so that selectAll can later find their details.
            // The call comes before setTransactionSuccessful, so if it throws, the recent rows are
            // rolled back.
            StorageHelper.getInstance().getPlaceTable().insertAll(rows);
            getDatabase().setTransactionSuccessful();
        } catch (Exception ex) {
            res = -1;
            Log.w(FlightHero.getInstance().getString(R.string.app_name), ex.getMessage(), ex);
        } finally {
            getDatabase().endTransaction();
        }

        return res;
    }

    public ContentValues insertTemplate(PlaceItem row){
        // Each row gets the time at which it is converted, so the rows of one batch get equal or
        // increasing times.
        final long now = System.currentTimeMillis();
        ContentValues cv = new ContentValues();
        // The code column holds the Google id, not the server id, which is what selectTemplate
        // looks up.
        cv.put(PRIME_FIELD, row.googleId);
        cv.put("time", now);
        return cv;
    }

    public boolean isInTable(final String googleId) {
        if (!isDestroyed()) {
            final String query = "SELECT * FROM " + NAME + " WHERE " + PRIME_FIELD + " LIKE ?";
            final Cursor cursor = getDatabase().rawQuery(query, new String[] { String.valueOf(googleId) });
            if (cursor.moveToFirst()) {
                cursor.close();
                return true;
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return false;
    }

    @Override
    public List<PlaceItem> selectAll(SelectDataMapper... mapper) {

        List<PlaceItem> res = new ArrayList<>();
        Cursor cursor = getDatabase().query(NAME, null, null, null, null, null, "time DESC");
        if (cursor.moveToFirst()) {
            do {
                final PlaceItem e = selectTemplate(cursor);
                // A place whose details the place table no longer holds comes back null and is
                // left out of the list.
                if (e != null) {
                    res.add(e);
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return res;
    }

    // The place details are kept in the place table, looked up by Google id.
    public PlaceItem selectTemplate(Cursor cursor) {
        // Column 0 is the code column, because the query selects all columns in CREATE_SQL order.
        return StorageHelper.getInstance().getPlaceTable().selectByGoogleId(cursor.getString(0));
    }

    @Override
    public boolean isRecent(final String id) {
        return isInTable(id);
    }
}
