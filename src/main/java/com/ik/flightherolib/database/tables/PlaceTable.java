/*
 * Stores place details, one row per place, keyed by server id or, when a place has none, by its
 * Google id. insertTemplate and selectTemplate convert between PlaceItem and columns, and
 * selectTemplate reverses the key fallback by clearing a server id that equals the Google id.
 * Batch inserts run in one transaction and return -1 on failure. Lookups return the first row that
 * matches a Google id or a key. The recent-places table reads through selectByGoogleId and writes
 * through insertAll.
 */
package com.ik.flightherolib.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.objects.server.PlaceItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlaceTable extends AbstractServerCacheTable<PlaceItem> {

    public final static String NAME            = "places";

    public static final String GOOGLE_ID       = "google_id";
    public static final String PLACE_NAME      = "place_name";
    public static final String TYPES = "types";
    public static final String TRIP_TYPES      = "trip_types";

    public static final String ICON            = "icon";
    public static final String RATINGS         = "ratings";
    public static final String LATITUDE        = "latitude";
    public static final String LONGITUDE       = "longitude";
    public static final String CITY            = "city";
    public static final String ADDRESS         = "address";
    /**
     * Writing a row whose key already exists replaces the whole row, so the latest copy of a place
     * wins.
     */
    public static final String CREATE_SQL = "CREATE TABLE " + NAME + " (" + "server_id" + " TEXT primary key ON CONFLICT REPLACE, " +
            GOOGLE_ID + " TEXT, " + TRIP_TYPES + " TEXT NOT NULL, " + PLACE_NAME + " TEXT, " + ICON + " TEXT, " + RATINGS + " TEXT, " + ADDRESS + " TEXT, " +
            CITY + " TEXT, " +TYPES+" TEXT, " + LATITUDE + " REAL NOT NULL, " + LONGITUDE + " REAL NOT NULL)";

    public final static String DROP_SQL   = "DROP TABLE IF EXISTS " + NAME;

    public PlaceTable(SQLiteDatabase db) {
        super(db);
    }

    public int delete(String googleId) {
        // Matches the server_id column, which equals the Google id only for places saved without a
        // server id.
        return getDatabase().delete(NAME, "server_id" + "==?", new String[] { String.valueOf(googleId) });
    }

    @Override
    public long insertAll(List<PlaceItem> rows) {
        long res = -1;

        getDatabase().beginTransaction();
        try {
            for (PlaceItem row : rows) {
                res = getDatabase().insertWithOnConflict(NAME, null, insertTemplate(row), SQLiteDatabase.CONFLICT_REPLACE);
            }
            getDatabase().setTransactionSuccessful();
        } catch (Exception ex) {
            // Any exception skips setTransactionSuccessful, so endTransaction rolls back the whole
            // batch.
            res = -1;
            Log.w(FlightHero.getInstance().getString(R.string.app_name), ex.getMessage(), ex);
        } finally {
            getDatabase().endTransaction();
        }

        return res;
    }

    public ContentValues insertTemplate(PlaceItem row) {
        ContentValues cv = new ContentValues();
        // Places without a server id are keyed by their Google id
        cv.put("server_id", TextUtils.isEmpty(row.serverId) ? row.googleId : row.serverId );
        cv.put(GOOGLE_ID, row.googleId);
        // Arrays.toString writes an array of a and b as [a, b], and a null array as the text null,
        // which still passes the NOT NULL constraint. The types column receives the same text.
        cv.put(TRIP_TYPES, Arrays.toString(row.types));
        cv.put(PLACE_NAME, row.name);
        cv.put(LATITUDE, row.latitude);
        cv.put(LONGITUDE, row.longitude);
        cv.put(ICON, row.icon);
        cv.put(RATINGS, row.rating);
        cv.put(ADDRESS, row.address);
        cv.put(CITY, row.city);
        cv.put(TYPES, Arrays.toString(row.types));
        return cv;
    }

    public PlaceItem selectTemplate(Cursor cursor) {
        PlaceItem row = new PlaceItem();
        row.serverId = cursor.getString(cursor.getColumnIndex("server_id"));
        row.googleId = cursor.getString(cursor.getColumnIndex(GOOGLE_ID));
        // setTypes is called with trip_types and later with types; rows written by insertTemplate
        // hold the same text in both.
        row.setTypes(cursor.getString(cursor.getColumnIndex(TRIP_TYPES)));
        row.name = cursor.getString(cursor.getColumnIndex(PLACE_NAME));
        row.latitude = cursor.getDouble(cursor.getColumnIndex(LATITUDE));
        row.longitude = cursor.getDouble(cursor.getColumnIndex(LONGITUDE));
        row.icon = cursor.getString(cursor.getColumnIndex(ICON));
        row.rating = cursor.getString(cursor.getColumnIndex(RATINGS));
        row.address = cursor.getString(cursor.getColumnIndex(ADDRESS));
        row.city = cursor.getString(cursor.getColumnIndex(CITY));
        row.setTypes(cursor.getString(cursor.getColumnIndex(TYPES)));

        // A place saved with an empty server id comes back with serverId null, so an empty string
        // and null cannot be told apart after a round trip.
        if (row.serverId.equals(row.googleId)) {
            row.serverId = null;
        }

        return row;
    }

    @Override
    public List<PlaceItem> selectAll(SelectDataMapper... filters) {
        List<PlaceItem> res = new ArrayList<>();
        if (!isDestroyed()) {
            Cursor cursor = getDatabase().query(NAME, null, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    res.add(selectTemplate(cursor));
                } while (cursor.moveToNext());
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return res;
    }

    @Override
    public long insert(PlaceItem row) {
        List<PlaceItem> rows = new ArrayList<>(1);
        rows.add(row);
        return insertAll (rows);
    }

    public PlaceItem selectByGoogleId(final String googleId) {
        List<PlaceItem> res = new ArrayList<>();
        if (!isDestroyed()) {
            // Exact match, unlike the LIKE lookups elsewhere. google_id is not unique, so several
            // rows can match, and only the first in cursor order is returned.
            String where = " WHERE " + GOOGLE_ID + " = ?";
            final String query = "SELECT * FROM " + NAME + where;
            Cursor cursor = getDatabase().rawQuery(query, new String[] { String.valueOf(googleId) });
            if (cursor.moveToFirst()) {
                do {
                    res.add(selectTemplate(cursor));
                } while (cursor.moveToNext());
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return (res.isEmpty()) ? null : res.get(0);
    }

    public PlaceItem selectById(final String id) {
        List<PlaceItem> res = new ArrayList<>();
        if (!isDestroyed()) {
            // server_id is the primary key, so at most one row matches.
            String where = " WHERE " + "server_id" + " = ?";
            final String query = "SELECT * FROM " + NAME + where;
            Cursor cursor = getDatabase().rawQuery(query, new String[] { String.valueOf(id) });
            if (cursor.moveToFirst()) {
                do {
                    res.add(selectTemplate(cursor));
                } while (cursor.moveToNext());
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return (res.isEmpty()) ? null : res.get(0);
    }
}
