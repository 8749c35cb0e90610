/*
 * Base for tables that keep favourite or recent items keyed by a code column, with a time column.
 * Subclasses supply insertTemplate and selectTemplate to map items to rows and back. insert,
 * insertAll and selectAll all go through those two methods and the table name. Reads are skipped
 * once destroy has been called. markFavorite compares an in-memory list against every stored row
 * to set favourite flags.
 */
package com.ik.flightherolib.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.objects.BaseGroupObject;
import com.ik.flightherolib.objects.FlightItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractFavouriteRecentTable <T extends BaseGroupObject> extends AbstractTable<T>{
    /**
     * Column holding each item's code; delete and isInTable compare against it with LIKE.
     */
    public static final String PRIME_FIELD = "code";

    public enum TableType {
        FAVORITE, RECENT
    }

    public final String tableName;
    public final TableType type;

    public AbstractFavouriteRecentTable(SQLiteDatabase database, String tableName, TableType type) {
        super(database);
        this.tableName = tableName;
        this.type = type;
    }

    /**
     * Removes rows whose code matches with LIKE, which in SQLite ignores ASCII case and treats %
     * and _ in the code as wildcards; returns the number of rows deleted.
     */
    public int delete(String code) {
        String where = PRIME_FIELD + " LIKE ?";
        return getDatabase().delete(tableName, where, new String[]{String.valueOf(code)});
    }

    public int getCount(){
        // Counts every row, whether or not the table has been destroyed.
        return (int)DatabaseUtils.queryNumEntries(getDatabase(), tableName);
    }

    @Override
    public long insertAll(List<T> list){
        // Ends as the row id of the last insert, or -1 when the list is empty or any insert fails.
        // CONFLICT_REPLACE makes a row with an existing code replace the old one instead of
        // failing.
        long id = -1;
        // One transaction makes the batch all-or-nothing and avoids a separate commit per row.
        getDatabase().beginTransaction();
        try {
            for (T item : list) {
                ContentValues values = insertTemplate(item);
                id = getDatabase().insertWithOnConflict(tableName, null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
            }
            // Reached only when every insert succeeded. On an exception endTransaction rolls back
            // the whole batch, the exception is logged and -1 is returned.
            getDatabase().setTransactionSuccessful();
        }catch(Exception e){
            id = -1;
            Log.w(FlightHero.getInstance().getString(R.string.app_name), e.getMessage(), e);
        }finally {
            getDatabase().endTransaction();
        }
        return id;
    }

    public abstract ContentValues insertTemplate(T item);
    public abstract T selectTemplate(Cursor cursor);

    /**
     * True if any row's code matches id under the same LIKE rules as delete; false once the table
     * is destroyed.
     */
    public boolean isInTable(String id) {
        if (!isDestroyed()){
            String query = "SELECT * FROM " + tableName+" WHERE " + PRIME_FIELD + " LIKE ?";
            Cursor cursor = getDatabase().rawQuery(query, new String[]{String.valueOf(id)});
            if (cursor.moveToFirst()) {
                cursor.close();
                return true;
            }
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return false;
    }

    /**
     * Has effect only on a FAVORITE table with a non-empty list. Every item's isFav is cleared
     * first, so items no longer stored lose the flag.
     */
    public void markFavorite(List<T> baseObjectList) {
        if (baseObjectList != null && !baseObjectList.isEmpty()){
            if (type == TableType.FAVORITE){
                for (T t : baseObjectList){
                    t.isFav = false;
                }

                // Input items are indexed by unique code and, for FlightItems with an infoUrl, by
                // that URL. If two items share a key, only the later one is kept and updated.
                Map<String, T> codeMap = new HashMap<>(baseObjectList.size());
                Map<String, T> refMap = new HashMap<String, T>(baseObjectList.size());

                for (int i=0; i < baseObjectList.size(); i++){
                    T baseObject = baseObjectList.get(i);
                    codeMap.put(baseObject.getUniqueCode(), baseObject);
                    if (baseObject instanceof FlightItem){
                        FlightItem fi = (FlightItem)baseObject;
                        if (!TextUtils.isEmpty(fi.infoUrl)){
                            refMap.put(fi.infoUrl, baseObject);
                        }
                    }

                }

                // Loads all stored rows through selectAll, which subclasses may override. When a
                // stored row's unique code matches an input item, that item gets isFav; for
                // flights it also gets the stored monitoring state, isDone and flightId.
                List<T> resultList = selectAll();
                for (T baseObject : resultList){
                    T object = codeMap.get(baseObject.getUniqueCode());
                    if (object != null){
                        object.isFav = true;
                        if (baseObject instanceof FlightItem){
                            FlightItem selectFi = (FlightItem) object;
                            FlightItem fi = (FlightItem) baseObject;
                            selectFi.isMonitored = fi.isMonitored;
                            selectFi.isDone = fi.isDone;
                            selectFi.flightId = fi.flightId;
                        }
                    }

                    // Flights are also matched by infoUrl, so an item whose unique code differs
                    // from the stored one is still flagged; in that case the stored code and the
                    // scheduled and actual times are copied onto it as well.
                    if (baseObject instanceof FlightItem){
                        FlightItem fi = (FlightItem) baseObject;
                        if (!TextUtils.isEmpty(fi.infoUrl)){
                            FlightItem selectFi = (FlightItem) refMap.get(fi.infoUrl);
                            if (selectFi != null){
                                selectFi.isFav = true;
                                selectFi.isMonitored = fi.isMonitored;
                                selectFi.code = fi.code;
                                selectFi.code = baseObject.code;
                                selectFi.actualArr = fi.actualArr;
                                selectFi.actualArrUtc = fi.actualArrUtc;
                                selectFi.actualDep = fi.actualDep;
                                selectFi.actualDepUtc = fi.actualDepUtc;
                                selectFi.isActualArr = fi.isActualArr;
                                selectFi.isActualDep = fi.isActualDep;
                                selectFi.isEstimatedArr = fi.isEstimatedArr;
                                selectFi.isEstimatedDep = fi.isEstimatedDep;
                                selectFi.scheduledArr = fi.scheduledArr;
                                selectFi.scheduledArrUtc = fi.scheduledArrUtc;
                                selectFi.scheduledDep = fi.scheduledDep;
                                selectFi.scheduledDepUtc = fi.scheduledDepUtc;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public List<T> selectAll(SelectDataMapper<T>... mappers) {
        List<T> result = new ArrayList<>();
        if (!isDestroyed()){
            // Mappers are ignored; all rows are read newest first by time, and pos numbers them
            // from 0 in that order, e.g. the most recently stored item gets pos 0.
            Cursor cursor = getDatabase().query(tableName, null, null, null, null, null, TIME_FIELD + " DESC");
            if (cursor.moveToFirst()) {
                int pos = 0;
                do {
                    T item = selectTemplate(cursor);
                    item.pos  = pos++;
                    result.add(item);
                } while (cursor.moveToNext());
            }
            if(cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return result;
    }

    @Override
    public long insert(T item){
        // Wraps the single item so it follows the same transactional path and returns the same id
        // or -1.
        List<T> list = new ArrayList<>(1);
        list.add(item);
        return insertAll(list);
    }

    /**
     * Implemented by favourite tables to answer membership by code.
     */
    public interface IFavourite {
        public boolean isFavourite(String code);
    }

    /**
     * Counterpart of IFavourite for recent tables.
     */
    public interface IRecent {
        public boolean isRecent(String code);
    }
}
