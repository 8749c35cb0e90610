/*
 * Keeps the user's favourite flights in the local SQLite database, one row per flight unique code,
 * with per-flight flags (monitored, done, confirmed), a distance and a flight id; the flight
 * details themselves sit in the flight_item table. Inserts write the favourite rows through the
 * superclass and then the full flight items through the shared flight table from StorageHelper.
 * Reads join flight_item (alias FI) to this table (alias R) on FI.fhid = R.code and pass the SQL
 * to that flight table's getItems, which fills the result list. Every read checks isDestroyed
 * first and yields an empty list or null when the table is destroyed.
 */
package com.ik.flightherolib.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.ik.flightherolib.database.SQLiteStringUtils;
import com.ik.flightherolib.database.StorageHelper;
import com.ik.flightherolib.objects.FlightItem;

import java.util.ArrayList;
import java.util.List;

public class FlightItemFavoritesTable extends AbstractFavouriteRecentTable<FlightItem>{
    public static final String NAME = "flight_item_favorite";

    public static final String IS_MONITORED_FIELD = "isMonitored";
    public static final String TOTAL_DISTANCE_FIELD = "totalDistance";
    public static final String IS_DONE_FIELD = "isDone";
    public static final String CONFIRMED_FIELD = "confirmed";
    public static final String FLIGHT_ID = "flight_id";

    /**
     * The code column is the primary key with ON CONFLICT REPLACE, so favouriting a flight that is
     * already stored replaces its row, with a fresh time, instead of failing. The flag columns
     * hold 0 or 1 and default to 0.
     */
    public static final String CREATE_SQL = "CREATE TABLE " + NAME + " (" +
            "code TEXT primary key ON CONFLICT REPLACE, "
            + FLIGHT_ID + " TEXT, "
            + "time INTEGER NOT NULL, "
            + IS_MONITORED_FIELD + " INTEGER DEFAULT 0, "
            + TOTAL_DISTANCE_FIELD + " INTEGER DEFAULT 0, "
            + IS_DONE_FIELD + " INTEGER DEFAULT 0,"
            + CONFIRMED_FIELD + " INTEGER DEFAULT 0)";

    public static final String DROP_SQL = "DROP TABLE IF EXISTS " +NAME;

    public FlightItemFavoritesTable(SQLiteDatabase database){
        super(database, NAME, TableType.FAVORITE);
    }

    /**
     * Deletes by code LIKE the escaped unique code with no wildcard added, and returns the row
     * count that SQLiteDatabase.delete reports (0 when the flight was not a favourite).
     */
    public int delete(FlightItem object){
       return getDatabase().delete(NAME, "code LIKE " + DatabaseUtils.sqlEscapeString(String.valueOf(object.getUniqueCode())), null);
    }


    /**
     * Empties the favourites table only; the matching flight_item rows are left in place.
     */
    public void deleteAll()
    {
        getDatabase().execSQL("DELETE FROM " + NAME);
    }

    /**
     * The order matters: the favourite rows go in through the superclass first, then the flight
     * details go into flight_item so the joins in the select methods can find them. The value
     * returned is the flight table's result, not the superclass one.
     */
    @Override
    public long insertAll(List<FlightItem> items) {
        super.insertAll(items);

        return StorageHelper.getInstance().getFlightTable().insertAll(items);
    }

    /**
     * Looks up the row by unique code and, when it exists, copies its flags and flight id onto the
     * passed object and sets isFav. When there is no row, or the table is destroyed, the object is
     * not touched, so the result is whatever isFav already held; for example, an object marked
     * true earlier still reports true.
     */
    public boolean isFavourite(FlightItem flight){
        if(!isDestroyed()) {
            String query = "SELECT * FROM " + NAME
                    + " WHERE code LIKE " + DatabaseUtils.sqlEscapeString(String.valueOf(flight.getUniqueCode()));
            Cursor cursor = getDatabase().rawQuery(query, null);
            if (cursor.moveToFirst())
            {
                flight.isFav = true;
                flight.isMonitored = cursor.getInt(cursor.getColumnIndex(IS_MONITORED_FIELD)) == 1;
                flight.isDone = cursor.getInt(cursor.getColumnIndex(IS_DONE_FIELD)) == 1;
                flight.confirmed = cursor.getInt(cursor.getColumnIndex(CONFIRMED_FIELD)) == 1;
                flight.flightId = cursor.getString(cursor.getColumnIndex(FLIGHT_ID));
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return flight.isFav;
    }



    /**
     * Prefix match: the trailing % means code "AB12" also matches a stored code "AB12X". A
     * SQLiteException, for example when the table does not exist, is printed and treated as no
     * rows. When nothing matches, the input object itself becomes the only element, so callers
     * always get at least one item.
     */
    public List<FlightItem> select(FlightItem data){
        List<FlightItem> flightItems = new ArrayList<>();
        if(!isDestroyed()) {
            try {
                // The five R columns follow FI's fields so that each result row carries the
                // favourite flags and flight id along with the flight data.
                String sql = "SELECT " + SQLiteStringUtils.join("FI", FlightItemTable.FIELDS)+ "," +
                        "R." + FlightItemFavoritesTable.FLIGHT_ID + "," +
                        "R." + FlightItemFavoritesTable.IS_MONITORED_FIELD + "," +
                        "R." + FlightItemFavoritesTable.TOTAL_DISTANCE_FIELD + "," +
                        "R." + FlightItemFavoritesTable.IS_DONE_FIELD + "," +
                        "R." + FlightItemFavoritesTable.CONFIRMED_FIELD + "" +
                        " FROM flight_item as FI INNER JOIN " +
                        NAME + " as R ON FI.fhid = R.code"
                        + " WHERE R.code LIKE " + DatabaseUtils.sqlEscapeString(data.getUniqueCode() + "%");
                sql += "";
                StorageHelper.getInstance().getFlightTable().getItems(flightItems, sql);
            }catch (SQLiteException no_table_exception){
                no_table_exception.printStackTrace();
            }
        }
        if(flightItems.isEmpty()){
            flightItems.add(data);
        }
        return flightItems;
    }

    /**
     * Returns all favourites, newest first by time, optionally filtered by the WHERE clause that
     * createWhereClause builds from whereParts; null or empty whereParts means no filter. Unlike
     * select, a SQLiteException is not caught here.
     */
    @Override
    public List<FlightItem> selectAll(AbstractTable.SelectDataMapper... whereParts) {
        List<FlightItem> flightItems = new ArrayList<>();
        if(!isDestroyed()) {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT " + SQLiteStringUtils.join("FI", FlightItemTable.FIELDS)+ "," +
                    "R." + FlightItemFavoritesTable.FLIGHT_ID + "," +
                    "R." + FlightItemFavoritesTable.IS_MONITORED_FIELD + "," +
                    "R." + FlightItemFavoritesTable.TOTAL_DISTANCE_FIELD + "," +
                    "R." + FlightItemFavoritesTable.IS_DONE_FIELD + "," +
                    "R." + FlightItemFavoritesTable.CONFIRMED_FIELD + "" +
                    " FROM flight_item as FI INNER JOIN " +
                    NAME + " as R ON FI.fhid = R.code");

            if(whereParts != null && whereParts.length > 0)
            {
                sql.append(createWhereClause(whereParts));
            }
            sql.append(" ORDER BY time DESC");

            StorageHelper.getInstance().getFlightTable().getItems(flightItems, sql.toString());

            // set favourites;
            for(FlightItem item : flightItems){
                item.isFav = true;
            }
        }
        return flightItems;
    }

    /**
     * Prefix match on R.flight_id. Returns the first joined row, or null when nothing matches, the
     * table is destroyed, or the query throws SQLiteException. There is no ORDER BY, so when
     * several rows match, SQLite decides which one comes first.
     */
    public FlightItem selectByFlightId(String id){
        List<FlightItem> flightItems = new ArrayList<>();
        if(!isDestroyed()) {
            try {
                String sql = "SELECT " + SQLiteStringUtils.join("FI", FlightItemTable.FIELDS) + "," +
                        "R." + FlightItemFavoritesTable.FLIGHT_ID + "," +
                        "R." + FlightItemFavoritesTable.IS_MONITORED_FIELD + "," +
                        "R." + FlightItemFavoritesTable.TOTAL_DISTANCE_FIELD + "," +
                        "R." + FlightItemFavoritesTable.IS_DONE_FIELD + "," +
                        "R." + FlightItemFavoritesTable.CONFIRMED_FIELD +
                        " FROM flight_item as FI INNER JOIN " +
                        NAME + " as R ON FI.fhid = R.code"
                        + " WHERE R." + FlightItemFavoritesTable.FLIGHT_ID + " LIKE " + DatabaseUtils.sqlEscapeString(id + "%");
                sql += "";
                StorageHelper.getInstance().getFlightTable().getItems(flightItems, sql);


            } catch (SQLiteException no_table_exception) {
                no_table_exception.printStackTrace();
            }
        }
        return flightItems.isEmpty()? null : flightItems.get(0);
    }

    /**
     * Works like selectByFlightId, but the prefix match is on FI.fhid, which equals R.code through
     * the join, so callers pass a unique code or the start of one.
     */
    public FlightItem selectByFlightUniqueCode(String id){
        List<FlightItem> flightItems = new ArrayList<>();
        if(!isDestroyed()) {
            try {
                String sql = "SELECT " + SQLiteStringUtils.join("FI", FlightItemTable.FIELDS)+ "," +
                        "R." + FlightItemFavoritesTable.FLIGHT_ID + "," +
                        "R." + FlightItemFavoritesTable.IS_MONITORED_FIELD + "," +
                        "R." + FlightItemFavoritesTable.TOTAL_DISTANCE_FIELD + "," +
                        "R." + FlightItemFavoritesTable.IS_DONE_FIELD + "," +
                        "R." + FlightItemFavoritesTable.CONFIRMED_FIELD + " "+
                        "FROM flight_item as FI INNER JOIN " +
                        NAME + " as R ON FI.fhid = R.code"
                        + " WHERE FI.fhid LIKE " + DatabaseUtils.sqlEscapeString(id + "%");
                sql += "";
                StorageHelper.getInstance().getFlightTable().getItems(flightItems, sql);

            }catch (SQLiteException no_table_exception){
                no_table_exception.printStackTrace();
            }
        }
        return flightItems.isEmpty()? null: flightItems.get(0);
    }

    /**
     * Returns every favourite whose flight item has a tripit value matching the argument by LIKE,
     * with no wildcard added. String.valueOf turns a null argument into the text "null".
     * SQLiteException is not caught here.
     */
    public List<FlightItem> selectByTripTt(String tripIt){
        List<FlightItem> flightItems = new ArrayList<>();
        if(!isDestroyed()) {
            String sql = "SELECT " + SQLiteStringUtils.join("FI", FlightItemTable.FIELDS)+ "," +
                    "R." + FlightItemFavoritesTable.FLIGHT_ID + "," +
                    "R." + FlightItemFavoritesTable.IS_MONITORED_FIELD + "," +
                    "R." + FlightItemFavoritesTable.TOTAL_DISTANCE_FIELD + "," +
                    "R." + FlightItemFavoritesTable.IS_DONE_FIELD + "," +
                    "R." + FlightItemFavoritesTable.CONFIRMED_FIELD+ "" +
                    " FROM flight_item as FI INNER JOIN " +
                    NAME + " as R ON FI.fhid = R.code"
                    + " WHERE FI.tripit LIKE " + DatabaseUtils.sqlEscapeString(String.valueOf(tripIt));
            sql += "";
            StorageHelper.getInstance().getFlightTable().getItems(flightItems, sql);
        }
        return flightItems;
    }

    /**
     * Finds a favourite with the same airline code and flight number as the given flight, whatever
     * its other fields, and returns the first match or null. data.airline must be non-null or the
     * field access throws NullPointerException.
     */
    public FlightItem selectFlightForNotify(FlightItem data){
        List<FlightItem> flightItems = new ArrayList<>();
        if(!isDestroyed()) {
            String sql = "SELECT " + SQLiteStringUtils.join("FI", FlightItemTable.FIELDS)+ "," +
                    "R." + FlightItemFavoritesTable.FLIGHT_ID + "," +
                    "R." + FlightItemFavoritesTable.IS_MONITORED_FIELD + "," +
                    "R." + FlightItemFavoritesTable.TOTAL_DISTANCE_FIELD + "," +
                    "R." + FlightItemFavoritesTable.IS_DONE_FIELD + ","+
                    "R." + FlightItemFavoritesTable.CONFIRMED_FIELD + " "+
                    "FROM flight_item as FI INNER JOIN " +
                    NAME + " as R ON FI.fhid = R.code"
                    + " WHERE FI.airlineCode LIKE " + DatabaseUtils.sqlEscapeString(String.valueOf(data.airline.code)) + " "
                    + "and FI.flightNumber LIKE " + DatabaseUtils.sqlEscapeString(String.valueOf(data.flightNumber));
            StorageHelper.getInstance().getFlightTable().getItems(flightItems, sql);
        }
        return flightItems.isEmpty()? null: flightItems.get(0);
    }


    /**
     * Builds the favourite row. time is the current clock in milliseconds, so re-inserting a
     * flight refreshes its position in the time ordering through the REPLACE conflict rule. The
     * booleans are stored as 0 or 1 by ContentValues, and distanceMiles goes into the
     * totalDistance column.
     */
    @Override
    public ContentValues insertTemplate(FlightItem item) {
        ContentValues values = new ContentValues();
        long currentTime = System.currentTimeMillis();

        values.put("code", item.getUniqueCode());
        values.put("time", currentTime);

        values.put(IS_MONITORED_FIELD, item.isMonitored);
        values.put(TOTAL_DISTANCE_FIELD, item.distanceMiles);

        values.put(IS_DONE_FIELD, item.isDone);
        values.put(CONFIRMED_FIELD, item.confirmed);
        values.put(FLIGHT_ID, item.flightId);

        return values;
    }

    /**
     * Maps a row of this table alone, not the join, back to a FlightItem that has only code,
     * flags, distance and flight id set. isFav is always true because the row exists.
     */
    @Override
    public FlightItem selectTemplate(Cursor cursor) {
        FlightItem flightItem = new FlightItem();
        flightItem.code = cursor.getString(cursor.getColumnIndex("code"));
        flightItem.isFav = true;
        flightItem.isMonitored =  cursor.getInt(cursor.getColumnIndex(IS_MONITORED_FIELD)) == 1;
        flightItem.distanceMiles = cursor.getInt(cursor.getColumnIndex(TOTAL_DISTANCE_FIELD));
        flightItem.isDone = cursor.getInt(cursor.getColumnIndex(IS_DONE_FIELD)) == 1;
        flightItem.confirmed = cursor.getInt(cursor.getColumnIndex(CONFIRMED_FIELD)) == 1;
        flightItem.flightId = cursor.getString(cursor.getColumnIndex(FLIGHT_ID));

        return flightItem;
    }

    /**
     * Wraps the item in a one-element list so a single insert follows the same two-table path as
     * insertAll, and returns that method's result.
     */
    @Override
    public long insert(FlightItem item) {
        List<FlightItem> list = new ArrayList<>(1);
        list.add(item);
        return insertAll(list);
    }
}
