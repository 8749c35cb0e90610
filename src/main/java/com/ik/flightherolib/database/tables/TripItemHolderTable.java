/*
 * Caches the items of a trip as holder rows, each pointing by type and type id at a place or
 * flight kept in other tables. Writes go through updateAll, which stores each holder inside one
 * transaction and, depending on the item type, also writes the place or flight it wraps. Reads go
 * through selectTemplate, which rebuilds the holder and loads its wrapped object back from the
 * place or flight table. Holders are keyed by server id and grouped by parent trip id, and
 * selectByTrip also fills durations for the list it returns.
 */
package com.ik.flightherolib.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.database.StorageHelper;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.server.ItemHolder;
import com.ik.flightherolib.objects.server.PlaceItem;
import com.ik.flightherolib.objects.server.TripItem;
import com.ik.flightherolib.rest.ModelsUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TripItemHolderTable extends AbstractServerCacheTable<ItemHolder>{
    
    public final static String NAME = "trip_item_holder";
    public final static String TYPE = "type";
    public final static String PARENT_TRIP_ID = "parent_trip_id";
    public final static String SERIAL_NUMBER = "serial_number";
    public final static String CUSTOM_NAME = "custom_name";
    public final static String DATE = "date";
    public final static String NOTES = "notes";
    public final static String TRIP_ITEM_TYPE = "trip_item_type";
    public final static String TRIP_ITEM_TYPE_ID = "trip_item_type_id";
    public final static String IS_OPTIMIZED = "is_optimized";

    public static final String DROP_SQL = "DROP TABLE IF EXISTS " + NAME;
    /**
     * server_id replaces on conflict, so writing a holder with an existing server id overwrites
     * its row instead of failing. The default date is in seconds, but insertTemplate always
     * supplies milliseconds.
     */
    public static final String CREATE_SQL = "CREATE TABLE " + NAME + " (" 
            + "server_id " + " TEXT primary key ON CONFLICT REPLACE, "
            + PARENT_TRIP_ID + " TEXT NOT NULL, "
            + SERIAL_NUMBER + " INT NOT NULL, "
            + TYPE + " INT NOT NULL, "
            + CUSTOM_NAME + " TEXT, "
            + NOTES + " TEXT, " 
            + TRIP_ITEM_TYPE + " INT NOT NULL, "
            + TRIP_ITEM_TYPE_ID + " TEXT NOT NULL, "
            + IS_OPTIMIZED + " INT, "
            + DATE + " INTEGER NOT NULL DEFAULT (STRFTIME('%s', 'NOW')))";

    public TripItemHolderTable(SQLiteDatabase database) {
        super(database);
    }
    
    @Override
    public long insert(ItemHolder item) {
        List<ItemHolder> itemsList = new ArrayList<ItemHolder>(1);
        itemsList.add(item);
        return insertAll(itemsList);
    }
    
    /**
     * Plain inserts keep an already-optimized flag; update is the path that can clear it.
     */
    @Override
    public long insertAll(List<ItemHolder> items) {
        return updateAll(items, false);
    }
    
    public long update(ItemHolder item) {
        List<ItemHolder> itemsList = new ArrayList<ItemHolder>(1);
        itemsList.add(item);
        return updateAll(itemsList, true);
    }
    
    /**
     * If any item or its wrapped object throws, the result is -1 and the unmarked transaction
     * makes endTransaction roll back the holder rows. On success it returns the row id of the last
     * holder; an empty list returns -1.
     */
    public long updateAll(List<ItemHolder> items, boolean updateIsOptimized) {
        getDatabase().beginTransaction();
        long result = -1;
        try {
            for (ItemHolder item : items) {
                // check if it was optimized
                if (!updateIsOptimized) {
                    ItemHolder oldItemHolder = selectById(item.serverId);
                    if (oldItemHolder != null && oldItemHolder.isOptimized) {
                        item.isOptimized = oldItemHolder.isOptimized;
                    }
                }
                
                // With CONFLICT_REPLACE, an existing row with this server id is deleted and a new
                // one inserted; the new row id is kept as the result.
                result = getDatabase().insertWithOnConflict(TripItemHolderTable.NAME, null, 
                        insertTemplate(item), SQLiteDatabase.CONFLICT_REPLACE);
                // Both place types go to the place table; for any other type besides these three,
                // only the holder row is stored.
                switch (item.type) {
                case ItemHolder.CUSTOM_PLACE_TYPE:
                    StorageHelper.getInstance().getPlaceTable().insert((PlaceItem) item.getObject());
                    break;
                case ItemHolder.GOOGLE_PLACE_TYPE:
                    StorageHelper.getInstance().getPlaceTable().insert((PlaceItem) item.getObject());
                    break;
                case ItemHolder.FLIGHT_TYPE:
                    // When a flight with the same unique code is already stored, clone is called
                    // on the incoming flight with it before the flight is written back.
                    FlightItem flightItem = StorageHelper.getInstance().getFlightTable()
                            .selectFlight(((FlightItem) item.getObject()).getUniqueCode());
                    if (flightItem != null) {
                        ((FlightItem) item.getObject()).clone(flightItem);
                    }
                    StorageHelper.getInstance().getFlightTable().insert((FlightItem) item.getObject());
                    break;
                }
            }
            getDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            result = -1;
            Log.w(FlightHero.getInstance().getString(R.string.app_name), 
            	  e.getMessage(), e);
        } finally {
            getDatabase().endTransaction();
        }
        
        return result;
    }
    
    public int delete(ItemHolder item) {
        // == is SQLite equality here; because server_id is the primary key, at most one row is
        // deleted.
        return getDatabase().delete(NAME, "server_id" + "==?", new String[]{String.valueOf(item.serverId)});
    }

    /**
     * Matches parent_trip_id and removes every holder of that trip.
     */
    public int delete(String parentTripId) {
        return getDatabase().delete(NAME, PARENT_TRIP_ID + "==?", new String[]{String.valueOf(parentTripId)});
    }
    
    public ContentValues insertTemplate(final ItemHolder item) {
        ContentValues initialValues = new ContentValues();
        
        initialValues.put(TYPE, item.type);
        initialValues.put("server_id", item.serverId);
        initialValues.put(PARENT_TRIP_ID, item.parentTripId);
        initialValues.put(SERIAL_NUMBER, item.position);
        initialValues.put(CUSTOM_NAME, item.customName);
        // A missing date is stamped with the current time in milliseconds, which selectTemplate
        // reads back as a Date.
        initialValues.put(DATE, (item.date == null ? new Date() : item.date).getTime());
        initialValues.put(NOTES, item.notes);
        initialValues.put(TRIP_ITEM_TYPE, item.tripItemType);
        initialValues.put(TRIP_ITEM_TYPE_ID, item.getTypeId());
        // Stored as 1 or 0; selectTemplate treats any positive value as true.
        initialValues.put(IS_OPTIMIZED, (item.isOptimized ? 1 : 0));
        
        return initialValues;
    }

    @Override
    public List<ItemHolder> selectAll(SelectDataMapper... mappers) {
        List<ItemHolder> list = new ArrayList<ItemHolder>();
        
        if(!isDestroyed()) {
            // Mappers are ignored: every holder is returned, oldest date first, each with its
            // wrapped object loaded.
            Cursor c = getDatabase().query(NAME, null, null, null, null, null, DATE + " ASC");
            if(c.moveToFirst()) {
                do {
                    list.add(selectTemplate(c));
                } while (c.moveToNext());
            }
            if(c != null && !c.isClosed()) {
                c.close();
            }
        }
        
        return list;
    }
    
    public final ItemHolder selectById(String serverId) {
        ItemHolder itemHolder = null;
        if (!isDestroyed()) {
            // LIKE makes the match case-insensitive for ASCII and treats % or _ in the id as
            // wildcards; if several rows match, the loop keeps the last one. Returns null when
            // nothing matches or the table is destroyed.
            String sql = "SELECT * FROM " + NAME + " WHERE " + "server_id"
                    + " like ?" + " ORDER BY " + DATE + " ASC";
            Cursor c = getDatabase().rawQuery(sql, new String[]{String.valueOf(serverId)});
            if (c.moveToFirst()) {
                do {
                    itemHolder = selectTemplate(c);
                } while (c.moveToNext());
            }
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return itemHolder;
    }
    
    public List<ItemHolder> selectByTrip(TripItem tripItem) {
        List<ItemHolder> list = new ArrayList<ItemHolder>();
        if(!isDestroyed()) {
            String sql = "SELECT * FROM " + NAME + " WHERE " + PARENT_TRIP_ID + " like ?" + " ORDER BY " + DATE + " ASC";
            // Matches on the trip's server id against each holder's parent trip id.
            Cursor c = getDatabase().rawQuery(sql, new String[]{String.valueOf(tripItem.serverId)});
            if(c.moveToFirst()) {
                do {
                    list.add(selectTemplate(c));
                } while (c.moveToNext());
            }
            if(c != null && !c.isClosed()) {
                c.close();
            }
        }
        // Also runs when the table is destroyed, in which case it receives an empty list.
        StorageHelper.getInstance().getDurationTable().fill(list);
        return list;
    } 

    public ItemHolder selectTemplate(Cursor cursor) {
        ItemHolder item = new ItemHolder();
        item.type           = cursor.getInt(cursor.getColumnIndex(TYPE));
        item.serverId       = cursor.getString(cursor.getColumnIndex("server_id"));
        item.parentTripId   = cursor.getString(cursor.getColumnIndex(PARENT_TRIP_ID));
        item.position       = cursor.getInt(cursor.getColumnIndex(SERIAL_NUMBER));
        item.customName     = cursor.getString(cursor.getColumnIndex(CUSTOM_NAME));
        item.notes          = cursor.getString(cursor.getColumnIndex(NOTES));
        item.tripItemType   = cursor.getInt(cursor.getColumnIndex(TRIP_ITEM_TYPE));
        item.date           = new Date(cursor.getLong(cursor.getColumnIndex(DATE)));
        item.typeId         = cursor.getString(cursor.getColumnIndex(TRIP_ITEM_TYPE_ID));
        item.isOptimized    = cursor.getInt(cursor.getColumnIndex(IS_OPTIMIZED)) > 0;
        
        // Rebuilds the wrapped object from the type id: both place types read the place table, and
        // flights read the flight table and then pass through ModelsUtils.updateFlightItemDb. No
        // lookup is made for any other type.
        switch (item.type) {
        case ItemHolder.GOOGLE_PLACE_TYPE:
            item.setObject(StorageHelper.getInstance().getPlaceTable().selectById(item.getTypeId()));
            break;

        case ItemHolder.CUSTOM_PLACE_TYPE:
            item.setObject(StorageHelper.getInstance().getPlaceTable().selectById(item.getTypeId()));
            break;

        case ItemHolder.FLIGHT_TYPE:
            FlightItem flightItem = StorageHelper.getInstance().getFlightTable().selectFlight(item.getTypeId());
            ModelsUtils.updateFlightItemDb(flightItem);
            item.setObject(flightItem);
            break;
        }
        
        return item;
    }

}
