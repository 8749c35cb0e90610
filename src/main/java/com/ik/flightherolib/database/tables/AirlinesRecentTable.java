/*
 * Keeps the most recently used airline codes, each with the time of its last write and a custom
 * flag, and an insert trigger trims the table to the newest entries. insertTemplate stamps every
 * write with the current time. Reads go through the inherited selectAll and selectTemplate, then
 * DBConnector fills in the airlines, StorageHelper's airline favourites mark them, and the list is
 * sorted by position.
 */
package com.ik.flightherolib.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.database.StorageHelper;
import com.ik.flightherolib.objects.AirlineItem;
import com.ik.flightherolib.objects.BaseGroupObject;

import java.util.Collections;
import java.util.List;

public class AirlinesRecentTable extends AbstractFavouriteRecentTable<AirlineItem> implements AbstractFavouriteRecentTable.IRecent {
    public static final String NAME = "airline_recent";
    public static final int LIMIT = 20;
    /**
     * After any insert that leaves 20 or more rows, this deletes COUNT minus 20 rows with the
     * smallest time, oldest first. With 21 rows one is removed; with exactly 20 the LIMIT is 0 and
     * nothing goes.
     */
    public static final String CREATE_LIMIT_TRIGGER_SQL = String.format("CREATE TRIGGER tr_%1$s_insert_limit AFTER INSERT ON %1$s WHEN (SELECT COUNT(*) FROM %1$s)>=%2$d BEGIN" +
            "  DELETE FROM %1$s WHERE %3$s IN (SELECT %3$s FROM %1$s ORDER BY %4$s LIMIT (SELECT COUNT(*) - %2$d FROM %1$s)); END", NAME, LIMIT, "code", "time");
    public static final String DROP_SQL = "DROP TABLE IF EXISTS airline_recent";
    public static final String IS_CUSTOM = "IS_CUSTOM";
    /**
     * Code is unique with REPLACE, so writing an airline again swaps its row for one with a fresh
     * time instead of adding a duplicate.
     */
    public static final String CREATE_SQL = "CREATE TABLE airline_recent (code TEXT UNIQUE ON CONFLICT REPLACE, "
            + "time INTEGER NOT NULL, " + IS_CUSTOM + " BOOLEAN)";

    public AirlinesRecentTable(SQLiteDatabase db) {
        super(db, NAME, TableType.RECENT);
    }

    @Override
    public boolean isRecent(String code) {
        return isInTable(code);
    }

    @Override
    public List<AirlineItem> selectAll(SelectDataMapper<AirlineItem>... mappers) {
        List<AirlineItem> airlines = super.selectAll(mappers);
        DBConnector.inflateDataAirlines(airlines);
        StorageHelper.getInstance().getAirlinesFavorites().markFavorite(airlines);
        Collections.sort(airlines, BaseGroupObject.comparatorPos);
        return airlines;
    }

    @Override
    public ContentValues insertTemplate(AirlineItem object) {
        final long time = System.currentTimeMillis();
        ContentValues cv = new ContentValues();
        cv.put("code", object.code);
        cv.put("time", time);
        cv.put(IS_CUSTOM, object.isCustom);
        return cv;
    }

    @Override
    public AirlineItem selectTemplate(Cursor cursor) {
        AirlineItem item = new AirlineItem();
        item.code = cursor.getString(0);
        item.isRecent = true;
        // IS_CUSTOM is column 2 in table order; a cursor with two or fewer columns leaves the flag
        // false.
        if (cursor.getColumnCount() > 2) {
            item.isCustom = (cursor.getInt(2) > 0);
        } else {
            item.isCustom = false;
        }
        return item;
    }
}
