/*
 * Stores favourite airlines by code, together with the time each was saved. Rows hold only the
 * code and time, so selectAll returns bare items flagged isFav and lets
 * DBConnector.inflateDataAirlines fill in their other data. isFavourite is a code lookup through
 * isInTable.
 */
package com.ik.flightherolib.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.objects.AirlineItem;

import java.util.List;

public class AirlinesFavoritesTable extends AbstractFavouriteRecentTable<AirlineItem> implements
        AbstractFavouriteRecentTable.IFavourite {

    public static final String NAME = "airline_favorite";

    public static final String AIRLINE_ID = "airline_id";

    /**
     * UNIQUE ON CONFLICT REPLACE on the code means saving an airline again replaces its row with a
     * new time, which moves it to the front of selectAll's newest-first order.
     */
    public static final String CREATE_SQL = "CREATE TABLE " + NAME + " ("
            + PRIME_FIELD + " TEXT UNIQUE ON CONFLICT REPLACE, "
            + AIRLINE_ID + " TEXT, "
            + TIME_FIELD + " INTEGER NOT NULL" + ")";

    public static final String DROP_SQL = "DROP TABLE IF EXISTS " + NAME;

    public AirlinesFavoritesTable(SQLiteDatabase database) {
        super(database, NAME, TableType.FAVORITE);
    }

    @Override
    public boolean isFavourite(String code) {
        return isInTable(code);
    }


    @Override
    public List<AirlineItem> selectAll(SelectDataMapper... mappers) {
        List<AirlineItem> list = super.selectAll(mappers);
        DBConnector.inflateDataAirlines(list);
        return list;
    }

    @Override
    public ContentValues insertTemplate(AirlineItem item){
        // Writes only the code and the current time; airline_id is not set here.
        long time = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(PRIME_FIELD, item.code);
        values.put(TIME_FIELD, time);
        return values;
    }

    @Override
    public AirlineItem selectTemplate(Cursor cursor){
        // Reads only the code; every item read from this table counts as a favourite.
        AirlineItem item = new AirlineItem();
        item.code = cursor.getString(cursor.getColumnIndex(PRIME_FIELD));
        item.isFav = true;
        return item;
    }
}
