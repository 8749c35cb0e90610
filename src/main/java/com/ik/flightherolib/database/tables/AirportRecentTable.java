/*
 * Records recently viewed airport codes with the time of the last write and a custom flag, and an
 * insert trigger caps the table at its newest entries. insertTemplate stamps each write with the
 * current time. selectAll builds items through selectTemplate and completes them via DBConnector.
 * It then marks those found in the airport favourites and sorts by position.
 */
package com.ik.flightherolib.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.database.StorageHelper;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.BaseGroupObject;

import java.util.Collections;
import java.util.List;

public class AirportRecentTable extends AbstractFavouriteRecentTable<AirportItem> implements AbstractFavouriteRecentTable.IRecent {
    public static final String NAME = "airport_recent";
    public static final String IS_CUSTOM = "IS_CUSTOM";
    public static final int LIMIT = 20;
    /**
     * Fires after every insert once 20 or more rows exist and drops COUNT minus 20 rows with the
     * lowest time: 22 rows lose their two oldest, and 20 rows lose none because the LIMIT is 0.
     */
    public static final String CREATE_LIMIT_TRIGGER_SQL = String.format("CREATE TRIGGER tr_%1$s_insert_limit AFTER INSERT ON %1$s WHEN (SELECT COUNT(*) FROM %1$s)>=%2$d BEGIN  DELETE FROM %1$s WHERE %3$s IN (SELECT %3$s FROM %1$s ORDER BY %4$s LIMIT (SELECT COUNT(*) - %2$d FROM %1$s)); END", NAME, LIMIT, "code", "time");
    /**
     * A code written again replaces its existing row, so the entry gets a new time and becomes the
     * newest for the trigger.
     */
    public static final String CREATE_SQL = "CREATE TABLE airport_recent (code TEXT UNIQUE ON CONFLICT REPLACE, " +
            "time INTEGER NOT NULL, " + IS_CUSTOM + " BOOLEAN)";
    public static final String DROP_SQL = "DROP TABLE IF EXISTS airport_recent";

    public AirportRecentTable(SQLiteDatabase db) {
        super(db, NAME, TableType.RECENT);
    }

    @Override
    public boolean isRecent(String code) {
        return isInTable(code);
    }

    @Override
    public List<AirportItem> selectAll(SelectDataMapper<AirportItem>... mappers) {
        List<AirportItem> airports = super.selectAll(mappers);
        DBConnector.inflateDataAirports(airports);
        StorageHelper.getInstance().getAirportsFavorites().markFavorite(airports);
        Collections.sort(airports, BaseGroupObject.comparatorPos);
        return airports;
    }

    @Override
    public ContentValues insertTemplate(AirportItem object) {
        final long time = System.currentTimeMillis();
        ContentValues cv = new ContentValues();
        cv.put("code", object.code);
        cv.put("time", time);
        cv.put(IS_CUSTOM, object.isCustom);
        return cv;
    }

    @Override
    public AirportItem selectTemplate(Cursor cursor) {
        AirportItem item = new AirportItem();
        item.code = cursor.getString(0);
        item.isRecent = true;
        // IS_CUSTOM is column 2; without a third column in the cursor the item counts as not
        // custom.
        if (cursor.getColumnCount() > 2) {
            item.isCustom = (cursor.getInt(2) > 0);
        } else {
            item.isCustom = false;
        }
        return item;
    }
}
