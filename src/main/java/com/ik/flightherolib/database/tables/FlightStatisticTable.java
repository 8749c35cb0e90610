/*
 * Caches on-time statistics per flight, keyed by a text fhid that comes from the wrapper's
 * uniqueCode. Writes use one multi-row INSERT OR REPLACE. Reads return either a single statistic
 * looked up by key or a list of all rows. Both readers take columns by position, so each SELECT's
 * column order must match the cursor indexes 0 to 13 in its mapping. fhid is UNIQUE ON CONFLICT
 * REPLACE, so each key keeps exactly one row.
 */
package com.ik.flightherolib.database.tables;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.ik.flightherolib.database.FlightStatisticWrapper;
import com.ik.flightherolib.objects.FlightItem;

import java.util.ArrayList;
import java.util.List;

public class FlightStatisticTable extends AbstractTable<FlightStatisticWrapper>{

    public static final String NAME = "flight_statistic";

    /**
     * Counts are INTEGER; percentages, stars and cumulative values are REAL; every column defaults
     * to 0.
     */
    public static final String CREATE_SQL ="CREATE TABLE " + NAME + " ("
            + "fhid TEXT UNIQUE ON CONFLICT REPLACE, "
            + "observations INTEGER NOT NULL DEFAULT 0, "
            + "ontime INTEGER NOT NULL DEFAULT 0, "
            + "late15 INTEGER NOT NULL DEFAULT 0, "
            + "late30 INTEGER NOT NULL DEFAULT 0, "
            + "late45 INTEGER NOT NULL DEFAULT 0, "
            + "cancelled INTEGER NOT NULL DEFAULT 0, "
            + "diverted INTEGER NOT NULL DEFAULT 0, "
            + "ontimePercent REAL NOT NULL DEFAULT 0,"
            + "allStars REAL NOT NULL DEFAULT 0, "
            + "allDelayCumulative REAL NOT NULL DEFAULT 0,"
            + "allOntimeCumulative REAL NOT NULL DEFAULT 0, "
            + "delayMin INTEGER NOT NULL DEFAULT 0,"
            + "delayMax INTEGER NOT NULL DEFAULT 0, "
            + "delayMean  REAL  NOT NULL DEFAULT 0) ";

    public static final String DROP_SQL = "DROP TABLE IF EXISTS " +NAME;

    public FlightStatisticTable(SQLiteDatabase db){
        super(db);
    }

    /**
     * Builds "INSERT OR REPLACE INTO flight_statistic (...) VALUES (k1, ...), (k2, ...);" from the
     * items. The first item opens with " VALUES (", each later item closes the previous tuple with
     * ")," before opening " (", and the final ");" closes the last tuple. For two items the text
     * ends "VALUES ('a', 5, ...), ('b', 7, ...);". Only the key is quoted; numeric fields are
     * appended as Java prints them. The method returns 0 regardless of the rows written.
     */
    @Override
    public long insertAll(List<FlightStatisticWrapper> items) {
        SQLiteDatabase database = getDatabase();

        StringBuilder sql = new StringBuilder();
        sql.append("INSERT OR REPLACE INTO ").append(NAME)
                .append(" ("
                        + "fhid, " +
                        "observations, " +
                        "ontime, " +
                        "late15, " +
                        "late30, " +
                        "late45, " +
                        "cancelled, " +
                        "diverted, " +
                        "ontimePercent, " +
                        "allStars, " +
                        "allDelayCumulative, " +
                        "allOntimeCumulative," +
                        "delayMin, " +
                        "delayMax, " +
                        "delayMean " +
                        ")");
        boolean first = true;
        for (FlightStatisticWrapper object : items)
        {
            if ( ! first)
            {
                sql.append("),");
            }

            // The key passes through sqlEscapeString, so quotes in it are escaped, and
            // String.valueOf turns a null uniqueCode into the text "null".
            sql.append(first ? " VALUES (" : " (")
                    .append(DatabaseUtils.sqlEscapeString(String.valueOf(object.uniqueCode)))
                    .append(", ").append(object.observations)
                    .append(", ").append(object.ontime)
                    .append(", ").append(object.late15)
                    .append(", ").append(object.late30)
                    .append(", ").append(object.late45)
                    .append(", ").append(object.cancelled)
                    .append(", ").append(object.diverted)
                    .append(", ").append(object.ontimePercent)
                    .append(", ").append(object.allStars)
                    .append(", ").append(object.allDelayCumulative)
                    .append(", ").append(object.allOntimeCumulative)
                    .append(", ").append(object.delayMin)
                    .append(", ").append(object.delayMax)
                    .append(", ").append(object.delayMean);
            first = false;
        }
        sql.append(");");
        database.execSQL(sql.toString());
        return 0L;
    }

    /**
     * Looks up rows whose fhid matches the escaped key by LIKE with no wildcard added. Returns
     * null when no row matches or the table is destroyed.
     */
    public FlightItem.FlightStatistic select(String statUrl){
        List<FlightItem.FlightStatistic> flightStatistic = new ArrayList<>();
        if(!isDestroyed()) {
            String wherePart = " WHERE fhid like " + DatabaseUtils.sqlEscapeString(String.valueOf(statUrl));

            String selectQuery = "SELECT " +
                    "observations, " +
                    "ontime, " +
                    "late15, " +
                    "late30, " +
                    "late45, " +
                    "cancelled, " +
                    "diverted, " +
                    "ontimePercent," +
                    "allStars, " +
                    "allDelayCumulative, " +
                    "allOntimeCumulative," +
                    "delayMin, " +
                    "delayMax, " +
                    "delayMean" +
                    " FROM " + NAME + wherePart;

            Cursor cursor = getDatabase().rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                // A single statistic object is reused across rows, so if several rows match, the
                // returned values are those of the last row read.
                FlightItem.FlightStatistic statistic = new FlightItem.FlightStatistic();
                do {
                    statistic.observations = cursor.getInt(0);
                    statistic.ontime = cursor.getInt(1);
                    statistic.late15 = cursor.getInt(2);
                    statistic.late30 = cursor.getInt(3);
                    statistic.late45 = cursor.getInt(4);
                    statistic.cancelled = cursor.getInt(5);
                    statistic.diverted = cursor.getInt(6);
                    statistic.ontimePercent = cursor.getDouble(7);
                    statistic.allStars = cursor.getDouble(8);
                    statistic.allDelayCumulative = cursor.getDouble(9);
                    statistic.allOntimeCumulative = cursor.getDouble(10);
                    statistic.delayMin = cursor.getInt(11);
                    statistic.delayMax = cursor.getInt(12);
                    statistic.delayMean = cursor.getInt(13);
                } while (cursor.moveToNext());
                flightStatistic.add(statistic);
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return flightStatistic.isEmpty()? null : flightStatistic.get(0);
    }

    /**
     * Reads all rows, or those matching the WHERE clause built from whereParts, which must be
     * non-null. There is no ORDER BY, so SQLite decides the row order. An empty list is returned
     * when there are no rows or the table is destroyed.
     */
    @Override
    public List<FlightItem.FlightStatistic> selectAll(AbstractTable.SelectDataMapper... whereParts) {
        List<FlightItem.FlightStatistic> flightStatistic = new ArrayList<>();
        if(!isDestroyed()) {
            StringBuilder selectQuery = new StringBuilder();

            // This column order fixes the cursor indexes used below: observations at 0, through
            // delayMean at 13.
            selectQuery.append("SELECT ")
                    .append("observations, ontime, late15, late30, late45, cancelled, diverted, ontimePercent,allStars, allDelayCumulative, allOntimeCumulative,delayMin, delayMax, delayMean")
                    .append(" FROM ").append(NAME);

            if (whereParts.length > 0) {
                selectQuery.append(createWhereClause(whereParts));
            }

            Cursor cursor = getDatabase().rawQuery(selectQuery.toString(), null);
            if (cursor.moveToFirst()) {
                // A new object is filled and added for each row read.
                do {
                    FlightItem.FlightStatistic statistic = new FlightItem.FlightStatistic();
                    statistic.observations = cursor.getInt(0);
                    statistic.ontime = cursor.getInt(1);
                    statistic.late15 = cursor.getInt(2);
                    statistic.late30 = cursor.getInt(3);
                    statistic.late45 = cursor.getInt(4);
                    statistic.cancelled = cursor.getInt(5);
                    statistic.diverted = cursor.getInt(6);
                    statistic.ontimePercent = cursor.getDouble(7);
                    statistic.allStars = cursor.getDouble(8);
                    statistic.allDelayCumulative = cursor.getDouble(9);
                    statistic.allOntimeCumulative = cursor.getDouble(10);
                    statistic.delayMin = cursor.getInt(11);
                    statistic.delayMax = cursor.getInt(12);
                    statistic.delayMean = cursor.getInt(13);
                    flightStatistic.add(statistic);
                } while (cursor.moveToNext());
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return flightStatistic;
    }

    /**
     * Wraps the item so a single write takes the same multi-row path as insertAll, and returns its
     * 0.
     */
    @Override
    public long insert(FlightStatisticWrapper item) {
        List<FlightStatisticWrapper> list = new ArrayList<>(1);
        list.add(item);
        return insertAll(list);
    }
}
