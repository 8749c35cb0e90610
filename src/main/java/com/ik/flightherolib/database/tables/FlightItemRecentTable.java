/*
 * Keeps a short list of recently viewed flights. Each row holds only a flight unique code and the
 * time it was last inserted, while the flight details go into flight_item through the shared
 * flight table. A trigger trims the table to the newest rows after each insert. selectAll joins
 * the two tables, flags the results as recent and lets the favourites table mark which ones are
 * favourites.
 */
package com.ik.flightherolib.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ik.flightherolib.database.SQLiteStringUtils;
import com.ik.flightherolib.database.StorageHelper;
import com.ik.flightherolib.objects.FlightItem;

import java.util.ArrayList;
import java.util.List;

public class FlightItemRecentTable extends AbstractFavouriteRecentTable<FlightItem> {
    public static final String NAME = "flight_item_recent";

    public static final int LIMIT = 20;
    // keeps only the newest LIMIT rows after each insert
    public static final String CREATE_LIMIT_TRIGGER_SQL = String.format ("CREATE TRIGGER tr_%1$s_insert_limit "
                    + "AFTER INSERT ON %1$s WHEN (SELECT COUNT(*) FROM %1$s)>=%2$d "
                    + "BEGIN" + "  DELETE FROM %1$s WHERE %3$s IN " + "(SELECT %3$s FROM %1$s "
                    + "ORDER BY %4$s LIMIT (SELECT COUNT(*) - %2$d FROM %1$s)); END",
            NAME, LIMIT, "code", "time");
    /**
     * code is the primary key with ON CONFLICT REPLACE, so viewing a flight again replaces its row
     * with a new time and moves it to the top instead of adding a duplicate.
     */
    public static final String CREATE_SQL = "CREATE TABLE " + NAME + " (" +
            "code TEXT primary key ON CONFLICT REPLACE, "
            + "time INTEGER NOT NULL)";

    public static final String DROP_SQL = "DROP TABLE IF EXISTS " +NAME;

    public FlightItemRecentTable(SQLiteDatabase database) {
        super(database, NAME, TableType.RECENT);
    }

    public void deleteAll(){
        getDatabase().execSQL("DELETE FROM " + NAME);
    }

    /**
     * The recent rows are written first, then the full flight items go into flight_item so the
     * join in selectAll finds them; the flight table's result is returned.
     */
    @Override
    public long insertAll(List<FlightItem> items) {
        super.insertAll(items);

        return StorageHelper.getInstance().getFlightTable().insertAll(items);

    }

    @Override
    public List<FlightItem> selectAll(AbstractTable.SelectDataMapper... whereParts){
        List<FlightItem> flightItems = new ArrayList<>();
        if(!isDestroyed()) {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT " + SQLiteStringUtils.join("FI",FlightItemTable.FIELDS)+
                    " FROM flight_item as FI INNER JOIN " +
                    NAME + " as R ON FI.fhid = R.code");

            if (whereParts != null && whereParts.length > 0)
            {
                sql.append(createWhereClause(whereParts));
            }
            sql.append(" ORDER BY R.time DESC");
            // If StorageHelper has no flight table yet, the empty list is returned before any
            // query runs.
            if(StorageHelper.getInstance().getFlightTable() == null) {
              return flightItems;
            }
            StorageHelper.getInstance().getFlightTable().getItems(flightItems, sql.toString());

            // set recent flag
            for (FlightItem item : flightItems) {
                item.isRecent = true;
            }
            // Recent rows carry no favourite data, so the favourite flags come from the favourites
            // table.
            StorageHelper.getInstance().getFlightsFavorites().markFavorite(flightItems);
        }
        return flightItems;
    }

    @Override
    public ContentValues insertTemplate(FlightItem item) {
        ContentValues values = new ContentValues();
        long currentTime = System.currentTimeMillis();

        values.put("code", item.getUniqueCode());
        values.put("time", currentTime);

        return values;
    }

    @Override
    public FlightItem selectTemplate(Cursor cursor) {
        FlightItem item = new FlightItem();
        // Reads column 0 as the code, so the cursor must put code first, as this table's own
        // layout does.
        item.code = cursor.getString(0);
        item.isRecent = true;
        return item;
    }

    @Override
    public long insert(FlightItem item) {
        List<FlightItem> list = new ArrayList<>(1);
        list.add(item);
        return insertAll(list);
    }
}
