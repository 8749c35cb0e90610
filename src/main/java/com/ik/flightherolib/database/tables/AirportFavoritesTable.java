/*
 * Holds favourite airports as rows of code, airport id and save time, with one row per code.
 * isFavourite is a membership test through the inherited table lookup. selectAll turns the stored
 * codes and ids into AirportItem objects, which DBConnector then fills with full airport data.
 */
package com.ik.flightherolib.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.objects.AirportItem;

import java.util.List;

public class AirportFavoritesTable extends AbstractFavouriteRecentTable<AirportItem> implements AbstractFavouriteRecentTable.IFavourite {
    public static final String NAME = "airport_favorite";
    public static final String AIRPORT_ID = "airport_id";
    /**
     * Saving a code that is already present replaces its row, so the airport id and time are
     * overwritten rather than duplicated.
     */
    public static final String CREATE_SQL = "CREATE TABLE airport_favorite" +
            " (code TEXT UNIQUE ON CONFLICT REPLACE, " +
            AIRPORT_ID + " TEXT, " +
            "time INTEGER NOT NULL)";
    public static final String DROP_SQL = "DROP TABLE IF EXISTS airport_favorite";

    public AirportFavoritesTable(SQLiteDatabase db) {
        super(db, NAME, TableType.FAVORITE);
    }

    @Override
    public boolean isFavourite(String code) {
        return isInTable(code);
    }

    @Override
    public List<AirportItem> selectAll(SelectDataMapper<AirportItem>... mappers) {
        List<AirportItem> airports = super.selectAll(mappers);
        DBConnector.inflateDataAirports(airports);
        return airports;
    }

    @Override
    public ContentValues insertTemplate(AirportItem object) {
        final long time = System.currentTimeMillis();
        ContentValues cv = new ContentValues();
        cv.put("code", object.code);
        cv.put(AIRPORT_ID, object.airportId);
        cv.put("time", time);
        return cv;
    }

    @Override
    public AirportItem selectTemplate(Cursor cursor) {
        AirportItem item = new AirportItem();
        // Columns are found by name, so this works whatever column order the cursor has.
        item.code = cursor.getString(cursor.getColumnIndex("code"));
        item.isFav = true;
        item.airportId = cursor.getString(cursor.getColumnIndex(AIRPORT_ID));
        return item;
    }
}
