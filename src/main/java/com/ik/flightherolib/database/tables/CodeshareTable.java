/*
 * Stores the codeshare flight numbers and the operating carrier for each flight fhid, marking the
 * operator row with isOperator 1. insertAll writes each flight's codeshares, plus one operator row
 * for codeshare flights with a known operator, in one transaction. fill reads them back for a
 * whole list in a single IN query and repopulates each item. selectAll is unsupported, so fill is
 * the read path.
 */
package com.ik.flightherolib.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.utils.L;

import java.util.ArrayList;
import java.util.List;

public class CodeshareTable extends AbstractTable<FlightItem> {
    public static final String NAME = "flight_codeshares";
    public static final String IS_OPERATOR = "isOperator";

    /**
     * The unique key spans all four columns with IGNORE, so the same codeshare written twice for a
     * flight keeps one row, while the same code and number as operator and as codeshare make two
     * rows.
     */
    public static final String CREATE_SQL = "CREATE TABLE flight_codeshares" + " (fhid TEXT, "
            + "fCode TEXT, "
            + "fNumber TEXT NOT NULL DEFAULT 0, "
            + IS_OPERATOR + " INTEGER DEFAULT 0, "
            + "UNIQUE (fhid,fCode,fNumber," + IS_OPERATOR + ") ON CONFLICT IGNORE)";
    public static final String DROP_SQL = "DROP TABLE IF EXISTS flight_codeshares";

    public CodeshareTable(SQLiteDatabase db) {
        super(db);
    }

    public void fill(List<FlightItem> list) {
        if (isDestroyed() || list.isEmpty()) return;
        for (FlightItem item : list) {
            // Clearing first lets fill run again on the same items without duplicating codeshares;
            // operator is not reset, so an item with no stored operator row keeps its earlier
            // value.
            item.codeshares.clear();
        }

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT fhid,fCode,fNumber,").append(IS_OPERATOR).append(" FROM ").append(NAME)
                .append(" WHERE fhid IN (");
        String[] args = new String[list.size()];
        boolean isFirst = true;
        int index = 0;
        // One placeholder per item: three flights give IN (?,?,?) with their unique codes bound as
        // arguments.
        for (FlightItem o : list) {
            if (!isFirst) sql.append(",");
            sql.append("?");
            args[index++] = String.valueOf(o.getUniqueCode());
            isFirst = false;
        }
        sql.append(")");

        Cursor c = getDatabase().rawQuery(sql.toString(), args);

        if (c.moveToFirst()) {
            do {
                String fhid = c.getString(0);
                FlightItem.Codeshare codeshare = new FlightItem.Codeshare();
                codeshare.fCode = c.getString(1);
                codeshare.fNumber = c.getString(2);
                boolean isOperator = c.getInt(3) == 1;
                // Every item whose unique code matches receives the row, so two list entries for
                // the same flight share one Codeshare object.
                for (FlightItem item : list) {
                    if (item.getUniqueCode().equals(fhid)) {
                        if (isOperator) {
                            item.operator = codeshare;
                        } else {
                            item.codeshares.add(codeshare);
                        }
                    }
                }
            }
            while (c.moveToNext());
        }

        if (c != null && !c.isClosed())
            c.close();
    }

    @Override
    public long insertAll(List<FlightItem> objects) {
        long id = -1;
        getDatabase().beginTransaction();
        try {
            for (FlightItem o : objects) {
                for (FlightItem.Codeshare codeshare : o.codeshares) {
                    ContentValues cv = new ContentValues();
                    cv.put("fhid", o.getUniqueCode());
                    cv.put("fCode", codeshare.fCode);
                    cv.put("fNumber", codeshare.fNumber);
                    cv.put(IS_OPERATOR, 0);
                    id = getDatabase().insertWithOnConflict(NAME, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
                }
                // An operator row is written only for a codeshare flight whose operator is set.
                if (o.isCodeshare && o.operator != null) {
                    ContentValues cv = new ContentValues();
                    cv.put("fhid", o.getUniqueCode());
                    cv.put("fCode", o.operator.fCode);
                    cv.put("fNumber", o.operator.fNumber);
                    cv.put(IS_OPERATOR, 1);
                    id = getDatabase().insertWithOnConflict(NAME, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
                }
            }
            // Any exception skips this, so endTransaction rolls back every row of the batch and -1
            // is returned.
            getDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            id = -1;
            L.logE(e);
        } finally {
            getDatabase().endTransaction();
        }
        return id;
    }

    @Override
    public List<FlightItem> selectAll(SelectDataMapper<FlightItem>... mappers) {
        throw new UnsupportedOperationException("use other fill method");
    }

    @Override
    public long insert(FlightItem object) {
        List<FlightItem> list = new ArrayList<FlightItem>();
        list.add(object);
        return insertAll(list);
    }
}
