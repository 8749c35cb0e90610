/*
 * Saves and restores flight filter settings, one row per filter id. Each row holds airlines,
 * statuses and airports as text, plus two time positions and a codeshare flag. insert and
 * insertAll write with INSERT OR REPLACE, so saving a filter again overwrites its row. select
 * copies a stored row back into the given object, and selectAll returns null, so reads go through
 * select.
 */
package com.ik.flightherolib.database.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ik.flightherolib.filters.FlightFilterController.FlightFilterObject;

import java.util.ArrayList;
import java.util.List;

public class BoardFilterTable extends AbstractTable<FlightFilterObject> {
    public static final String NAME = "board_filter";
    public static final String CREATE_SQL = "CREATE TABLE board_filter" + " (_id TEXT primary key ON CONFLICT REPLACE, airline TEXT, status TEXT, airport TEXT,timeAgo INTEGER, timeAfter INTEGER, codeshare BOOLEAN)";

    public static final String DROP_SQL = "DROP TABLE IF EXISTS board_filter";

    public BoardFilterTable(SQLiteDatabase db) {
        super(db);
    }

    @Override
    public long insertAll(List<FlightFilterObject> objects) {
        // Never changed: execSQL gives no row id, so insertAll returns 0 whatever it wrote.
        long id = 0;

        for (FlightFilterObject o : objects) {
            final String _id = o.getId();
            final String airline = o.getAirlinesString();
            final String status = o.getStatusesString();
            final String airport = o.getAirportString();
            final int timeAgo = o.getTimeAgoPosition();
            final int timeAfter = o.getTimeAfterPosition();
            // Stored as 1 or 0; select reads it back as true only for 1.
            final int codeshare = o.isShowCodeshares() ? 1 : 0;

            final String sql = "INSERT OR REPLACE INTO " + NAME + " (_id, airline, status, airport, timeAgo, timeAfter, codeshare) VALUES (?,?,?,?,?,?,?);";
            // String.valueOf turns a null getter result into the text "null", which is what gets
            // stored and later handed back to the setters.
            getDatabase().execSQL(sql, new Object[]{String.valueOf(_id), String.valueOf(airline), String.valueOf(status),
                    String.valueOf(airport), timeAgo, timeAfter, codeshare});
        }
        return id;
    }

    public void select(FlightFilterObject object) {
        final String sql = "SELECT * FROM " + NAME + " WHERE _id=?";
        Cursor c = getDatabase().rawQuery(sql, new String[]{String.valueOf(object.getId())});
        // Indexes follow table order _id, airline, status, airport, timeAgo, timeAfter, codeshare.
        // If no row matches, the object is left unchanged.
        if (c.moveToFirst()) {
            object.setAirlineString(c.getString(1));
            object.setStatusString(c.getString(2));
            object.setAirportsString(c.getString(3));
            object.setTimeAgo(c.getInt(4));
            object.setTimeAfter(c.getInt(5));
            object.setShowCodeshares(c.getInt(6) == 1);
        }
        if (c != null && !c.isClosed())
            c.close();
    }

    @Override
    public long insert(FlightFilterObject object) {
        List<FlightFilterObject> list = new ArrayList<FlightFilterObject>(1);
        list.add(object);
        // A single filter is written through the same path as a batch.
        return insertAll(list);
    }

    @Override
    public List<? super FlightFilterObject> selectAll(SelectDataMapper<FlightFilterObject>... mappers) {
        return null;
    }
}
