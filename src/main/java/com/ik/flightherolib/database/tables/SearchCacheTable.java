package com.ik.flightherolib.database.tables;

import android.database.sqlite.SQLiteDatabase;

/**
 * Cache flights searches query<br>
 * Store not more than {@link SearchCacheTable#LIMIT} of queries
 */
public class SearchCacheTable extends AbstractFlightCacheTable {

    /**
     * Name of table which use to keep
     */
    public static final String NAME = "search_cache";
    /**
     * Length of table which use to keep
     */
    public static final int LIMIT = 10;

    /**
     * SQL statement
     */
    public static final String DROP_SQL = "DROP TABLE IF EXISTS " + NAME;
    /**
     * SQL statement
     */
    public static final String CREATE_SQL = "CREATE TABLE " + NAME + " (" 
            + "signature" + " INTEGER NOT NULL, " 
            + "fhid"      + " TEXT NOT NULL, " 
            + "time"      + " INTEGER NOT NULL DEFAULT (STRFTIME('%s', 'NOW')))";
    /**
     * SQL statement
     */
    public static final String CREATE_LIMIT_TRIGGER_SQL = String.format(
            "CREATE TRIGGER tr_%1$s_insert_limit AFTER INSERT ON %1$s " +
            "WHEN (SELECT COUNT(DISTINCT %3$s) FROM %1$s)>=%2$d " +
            "BEGIN " +
            " DELETE FROM %1$s WHERE %3$s IN (SELECT DISTINCT %3$s FROM %1$s " +
                    "ORDER BY %4$s LIMIT (SELECT COUNT(DISTINCT %3$s) - %2$d FROM %1$s)); " +
            "END",
            NAME, LIMIT, "signature", "time");

    /**
     * Passes NAME so the shared cache logic works on this table. Through its trigger the table
     * keeps at most LIMIT distinct signatures; with 11 signatures the oldest one is deleted.
     */
    public SearchCacheTable(SQLiteDatabase database) {
        super(database, NAME);
    }
}
