/*
 * Caches departure board results, linking each board signature to flight fhids, with time
 * defaulting to the current Unix seconds.
 */
package com.ik.flightherolib.database.tables;

import android.database.sqlite.SQLiteDatabase;

public class BoardDepartureTable extends AbstractFlightCacheTable {
    public static final String NAME = "board_departure";
    public static final int LIMIT = 10;
    /**
     * The cap is 10 distinct signatures: once an insert makes 11, all rows of one signature picked
     * by time order are removed together.
     */
    public static final String CREATE_LIMIT_TRIGGER_SQL = String.format("CREATE TRIGGER tr_%1$s_insert_limit AFTER INSERT ON %1$s WHEN (SELECT COUNT(DISTINCT %3$s) FROM %1$s)>=%2$d BEGIN  DELETE FROM %1$s WHERE %3$s IN (SELECT DISTINCT %3$s FROM %1$s ORDER BY %4$s LIMIT (SELECT COUNT(DISTINCT %3$s) - %2$d FROM %1$s)); END", NAME, LIMIT, "signature", "time");
    public static final String DROP_SQL = "DROP TABLE IF EXISTS board_departure";
    public static final String CREATE_SQL = "CREATE TABLE board_departure" + " (signature INTEGER NOT NULL, "
            + "fhid TEXT NOT NULL, "
            + "time INTEGER NOT NULL DEFAULT (STRFTIME('%s', 'NOW')))";

    public BoardDepartureTable(SQLiteDatabase db) {
        super(db, NAME);
    }
}
