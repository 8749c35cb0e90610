/*
 * Saves and restores hotel booking search parameters, one row per airport iata code. Check-in and
 * check-out are stored as text, and radius, stars, sort order and currency as integers. insertAll
 * writes each with INSERT OR REPLACE. select fills a SearchParams in place and reports whether a
 * row existed, and selectAll returns null.
 */
package com.ik.flightherolib.database.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ik.flightherolib.info.BaseBookingFragment;

import java.util.ArrayList;
import java.util.List;

public class BookingTable extends AbstractTable<BaseBookingFragment.SearchParams> {
    public static final String NAME = "booking";

    public static final String CREATE_SQL = "CREATE TABLE booking" + " (_id TEXT primary key ON CONFLICT REPLACE, checkin TEXT, checkout TEXT, radius INTEGER," +
            "stars INTEGER, sortby INTEGER, currency INTEGER)";

    public static final String DROP_SQL = "DROP TABLE IF EXISTS booking";

    public BookingTable(SQLiteDatabase db) {
        super(db);
    }

    @Override
    public long insertAll(List<BaseBookingFragment.SearchParams> objects) {
        // Left at 0, because execSQL returns no row id, so 0 is returned for any batch.
        long id = 0;

        for (BaseBookingFragment.SearchParams o : objects) {
            final String _id = o.iata;
            final String checkin = o.getCheckin();
            final String checkout = o.getCheckout();
            final int radius = o.radius;
            final int stars = o.stars;
            final int sortby = o.sortby;
            final int currency = o.currency;

            final String sql = "INSERT OR REPLACE INTO " + NAME + " (_id, checkin, checkout, radius, stars, sortby, currency)" +
                    " VALUES (?,?,?,?,?,?,?);";
            // A null iata or date becomes the text "null" through String.valueOf and is stored
            // that way.
            getDatabase().execSQL(sql, new Object[]{String.valueOf(_id), String.valueOf(checkin), String.valueOf(checkout),
                    radius, stars, sortby, currency});
        }
        return id;
    }

    public boolean select(BaseBookingFragment.SearchParams object) {
        final String sql = "SELECT * FROM " + NAME + " WHERE _id=?";
        Cursor c = getDatabase().rawQuery(sql, new String[]{String.valueOf(object.iata)});
        // True only when a row for this iata exists; on false the object keeps its current values
        // untouched.
        final boolean res = c.moveToFirst();
        if (res) {
            // Indexes follow table order _id, checkin, checkout, radius, stars, sortby, currency.
            object.setCheckin(c.getString(1));
            object.setCheckout(c.getString(2));
            object.radius = c.getInt(3);
            object.stars = c.getInt(4);
            object.sortby = c.getInt(5);
            object.currency = c.getInt(6);
        }
        if (c != null && !c.isClosed())
            c.close();
        return res;
    }


    @Override
    public long insert(BaseBookingFragment.SearchParams object) {
        List<BaseBookingFragment.SearchParams> list = new ArrayList<BaseBookingFragment.SearchParams>(1);
        list.add(object);
        return insertAll(list);
    }

    @Override
    public List<? super BaseBookingFragment.SearchParams> selectAll(SelectDataMapper<BaseBookingFragment.SearchParams>... mappers) {
        return null;
    }
}
