/*
 * Caches trip-import entries in the "tripit" table, keyed by a unique external code. insertAll
 * writes items in one transaction, and populateItem reads a row back into a TripItItem. The other
 * methods check, fetch, count or delete rows by external code. populateItem reads columns by
 * position, so it relies on the column order in CREATE_SQL and on the SELECT * queries that feed
 * it.
 */
package com.ik.flightherolib.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.ik.flightherolib.objects.TripItItem;

import java.util.ArrayList;
import java.util.List;

public class TripitTable extends AbstractTable<TripItItem> {

    public static final String TABLE_NAME = "tripit";
    public static final String PRIME_FIELD = "externalCode";
    /**
     * The UNIQUE ON CONFLICT REPLACE constraint on externalCode makes an insert with a known code
     * replace the earlier row.
     */
    public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + " (" +
            PRIME_FIELD + " TEXT UNIQUE ON CONFLICT REPLACE, " +
            "delWithTrip INTEGER, " +
            "objId TEXT, " +
            "objName TEXT, " +
            "type INTEGER, " +
            "isEmptyTrip INTEGER DEFAULT 1)";
    public static final String DROP_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;



    public TripitTable(SQLiteDatabase database) {
        super(database);
    }

    /**
     * Delegates through a one-element list so a single insert gets the same transaction handling
     * as a batch.
     */
    @Override
    public long insert(TripItItem item) {
        List<TripItItem> tripItItems = new ArrayList<TripItItem>(1);
        tripItItems.add(item);
        return insertAll(tripItItems);
    }

    @Override
    public long insertAll(List<TripItItem> itItems) {
        getDatabase().beginTransaction();
        long result = -1;
        try {
            for (TripItItem item : itItems) {
                ContentValues cv = new ContentValues();
                cv.put("externalCode", item.externalCode);
                cv.put("delWithTrip", item.delWithTrip);
                cv.put("objId", item.objId);
                cv.put("objName", item.objName);
                // A null type is stored as 0, which populateItem reads back as
                // TripItTypes.values()[0], so a null type becomes the first enum constant after a
                // round trip.
                if (item.type == null) {
                    cv.put("type", 0);
                } else {
                    cv.put("type", item.type.ordinal());
                }
                cv.put("isEmptyTrip", item.isEmptyTrip);
                result = getDatabase().insertWithOnConflict(TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            }
            getDatabase().setTransactionSuccessful();
        } finally {
            getDatabase().endTransaction();
        }
        return result;
    }

    /**
     * Indexes 0 to 5 follow the CREATE_SQL order externalCode, delWithTrip, objId, objName, type,
     * isEmptyTrip; a null item leaves the cursor untouched. Flags are true only when the stored
     * value is 1, and type is the enum ordinal saved by insertAll.
     */
    public final void populateItem(TripItItem item, Cursor cursor) {
        if (item == null) {
            return;
        }
        item.externalCode = cursor.getString(0);
        item.delWithTrip = cursor.getInt(1) == 1;
        item.objId = cursor.getString(2);
        item.objName = cursor.getString(3);
        item.type = TripItItem.TripItTypes.values()[cursor.getInt(4)];
        item.isEmptyTrip = cursor.getInt(5) == 1;
    }

    @Override
    public List<TripItItem> selectAll(SelectDataMapper... mappers) {
        List<TripItItem> itItems = new ArrayList<TripItItem>();
        if (!isDestroyed()) {
            Cursor cursor = getDatabase().query(TABLE_NAME, null, null, null, null, null,
                    null);
            if (cursor.moveToFirst()) {
                do {
                    TripItItem item = new TripItItem();
                    populateItem(item, cursor);
                    itItems.add(item);
                } while (cursor.moveToNext());
            }
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return itItems;
    }

    public int delete(String externalCode) {
        return getDatabase().delete(TABLE_NAME, "externalCode LIKE ?", new String[]{String.valueOf(externalCode)});
    }

    /**
     * Returns true when at least one row matches the code under LIKE, and false when none matches
     * or the table is destroyed.
     */
    public boolean isInTable(String externalCode) {
        if (isDestroyed()) {
            return false;
        }
        String condition = "SELECT * FROM " + TABLE_NAME + " WHERE " + PRIME_FIELD + " LIKE ?";

        Cursor cursor = getDatabase().rawQuery(condition, new String[]{String.valueOf(externalCode)});
        boolean found = cursor.moveToFirst();
        if (null != cursor && !cursor.isClosed()) {
            cursor.close();
        }
        return found;
    }

    public boolean canUpdateOrInsert(String externalCode) {
        if (!isDestroyed()) {
            String condition = "SELECT * FROM " + TABLE_NAME + " WHERE " + PRIME_FIELD + " LIKE ?";

            Cursor cursor = getDatabase().rawQuery(condition, new String[]{String.valueOf(externalCode)});
            if (cursor.moveToFirst()) {
                TripItItem item = new TripItItem();
                populateItem(item, cursor);
            }
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return true;
    }


    /**
     * Uses an exact "=" match, unlike the LIKE lookups elsewhere, and fills the caller's item in
     * place only when a row is found; otherwise the item keeps its current field values.
     */
    public void select(String externalCode, TripItItem item) {
        if (!isDestroyed()) {
            StringBuffer query = new StringBuffer("SELECT * FROM ")
                    .append(TABLE_NAME).append(" WHERE ")
                    .append(PRIME_FIELD)
                    .append("=?");
            Cursor cursor = getDatabase().rawQuery(query.toString(), new String[]{String.valueOf(externalCode)});
            if (cursor.moveToFirst()) {
                populateItem(item, cursor);
            }
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    public int getCount() {
        return (int) DatabaseUtils.queryNumEntries(getDatabase(), TABLE_NAME);
    }

}
