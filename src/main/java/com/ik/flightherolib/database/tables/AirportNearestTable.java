/*
 * Caches airports with their coordinates, one row per airport code, and builds on AbstractTable
 * directly. A single insert is wrapped in a one-item list and goes through the transactional
 * insertAll. selectAll reads every row and numbers the items in cursor order, then fills them from
 * DBConnector, marks the airport favourites and sorts with comparatorPos.
 */
package com.ik.flightherolib.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.database.StorageHelper;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.BaseGroupObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AirportNearestTable extends AbstractTable<AirportItem> {
    public static final String NAME = "airport_nearest";
    public static final String AIRPORT_CODE = "airport_code";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    /**
     * The column declares IGNORE, but insertAll passes CONFLICT_REPLACE, and SQLite lets the
     * statement's algorithm override the column's, so a repeated code replaces the row.
     */
    public static final String CREATE_SQL = "CREATE TABLE airport_nearest" + " (" + AIRPORT_CODE + " TEXT UNIQUE ON CONFLICT IGNORE, "
            + LATITUDE + " REAL, "
            + LONGITUDE + " REAL)";
    public static final String DROP_SQL = "DROP TABLE IF EXISTS airport_nearest";

    public AirportNearestTable(SQLiteDatabase db) {
        super(db);
    }

    public ContentValues insertTemplate(AirportItem object) {
        ContentValues cv = new ContentValues();
        cv.put(AIRPORT_CODE, object.code);
        // A null point throws here; insertAll catches it, rolls the whole batch back and returns
        // -1.
        cv.put(LATITUDE, object.point.latitude);
        cv.put(LONGITUDE, object.point.longitude);
        return cv;
    }

    @Override
    public long insertAll(List<AirportItem> objects) {
        // Stays -1 for an empty list or a rolled-back transaction. Otherwise it holds the row id returned by the last insert.
        long id = -1;
        // One transaction covers the list, so an exception anywhere leaves none of its rows
        // written, because endTransaction without setTransactionSuccessful rolls back.
        getDatabase().beginTransaction();
        try {
            for (AirportItem o : objects) {
                id = getDatabase().insertWithOnConflict(NAME, null, insertTemplate(o), SQLiteDatabase.CONFLICT_REPLACE);
            }
            getDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            id = -1;
            Log.w(FlightHero.getInstance().getString(R.string.app_name), e.getMessage(), e);
        } finally {
            getDatabase().endTransaction();
        }
        return id;
    }

    @Override
    public long insert(AirportItem object) {
        List<AirportItem> list = new ArrayList<AirportItem>(1);
        list.add(object);
        return insertAll(list);
    }

    public AirportItem selectTemplate(Cursor cursor) {
        AirportItem item = new AirportItem();
        item.code = cursor.getString(0);
        // Indexes follow table order airport_code, latitude, longitude, which the full-row query
        // in selectAll returns.
        item.point = new LatLng(cursor.getDouble(1), cursor.getDouble(2));
        return item;
    }

    @Override
    public List<AirportItem> selectAll(SelectDataMapper<AirportItem>... mappers) {
        List<AirportItem> objects = new ArrayList<AirportItem>();
        // The mappers argument is not used; a destroyed table skips the query, but the empty list
        // still passes through the inflate, mark and sort steps.
        if (!isDestroyed()) {
            Cursor c = getDatabase().query(NAME, null, null, null, null, null, null);
            if (c.moveToFirst()) {
                int count = 0;
                do {
                    AirportItem item = selectTemplate(c);
                    // Three rows become pos 0, 1 and 2, recording cursor order on each item before
                    // inflating.
                    item.pos = count++;
                    objects.add(item);
                } while (c.moveToNext());
            }
            if (c != null && !c.isClosed())
                c.close();
        }
        DBConnector.inflateDataAirports(objects);
        StorageHelper.getInstance().getAirportsFavorites().markFavorite(objects);
        Collections.sort(objects, BaseGroupObject.comparatorPos);
        return objects;
    }
}
