/*
 * Caches arrival board results as rows that tie a board signature to a flight fhid, stamped by
 * default with the current Unix time in seconds.
 */
package com.ik.flightherolib.database.tables;

import android.database.sqlite.SQLiteDatabase;

public class BoardArrivalTable extends AbstractFlightCacheTable {
    public static final String NAME = "board_arrival";
    public static final int LIMIT = 10;
    /**
     * Counts distinct signatures, not rows: with 11 after an insert, every row of one signature,
     * chosen by time order, is deleted, however many fhids it held.
     */
    public static final String CREATE_LIMIT_TRIGGER_SQL = String.format("CREATE TRIGGER tr_%1$s_insert_limit AFTER INSERT ON %1$s WHEN (SELECT COUNT(DISTINCT %3$s) FROM %1$s)>=%2$d BEGIN  DELETE FROM %1$s WHERE %3$s IN (SELECT DISTINCT %3$s FROM %1$s ORDER BY %4$s LIMIT (SELECT COUNT(DISTINCT %3$s) - %2$d FROM %1$s)); END", NAME, LIMIT, "signature", "time");
    public static final String DROP_SQL = "DROP TABLE IF EXISTS board_arrival";
    public static final String CREATE_SQL = "CREATE TABLE board_arrival" + " (signature INTEGER NOT NULL, "
            + "fhid TEXT NOT NULL, "
            + "time INTEGER NOT NULL DEFAULT (STRFTIME('%s', 'NOW')))";

    public BoardArrivalTable(SQLiteDatabase db) {
        super(db, NAME);
    }
}
