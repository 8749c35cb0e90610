/*
 * Reads a prebuilt table of rental-car places, each row giving a country, city, location and
 * sublocation. exists checks the SQLite catalog so callers can tell whether the table is present
 * before querying it. selectAll maps whole rows into RentalcarsItem objects, while selectCountries
 * and selectCities return distinct values for a country-then-city choice. Each query opens a
 * cursor, copies its rows into a new list and closes the cursor.
 */
package com.ik.flightherolib.database.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ik.flightherolib.objects.RentalcarsItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Rental cars table
 */
public class RentalcarsTable extends AbstractTable<RentalcarsItem>{
    
    /**
     * Table name
     */
    public static final String NAME = "rentalcars_en";
    
    public static final String KEY_ID = "_id";
    
    public static final String KEY_COUNTRY = "country";
                                                
    public static final String KEY_CITY = "city";
    
    public static final String KEY_LOCATION = "location";
    
    public static final String KEY_SUBLOCATION = "sublocation";
    
    public RentalcarsTable(SQLiteDatabase database){
        super(database);
    }
    
    public boolean exists() {
        boolean result = false;
        Cursor cursor = null;
        try{
            // The name is inlined from the constant; a matching row in sqlite_master means the
            // table exists.
            String query = "SELECT name FROM sqlite_master WHERE type='table' AND name='" + NAME + "'";
            
            cursor = getDatabase().rawQuery(query, null);
            
            if (cursor != null && cursor.getCount() > 0) {
               result = true;
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        finally{
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        
        return result;
    }
    
    @Override
    public List<RentalcarsItem> selectAll(SelectDataMapper... mappers) {
        // A varargs call with no mappers passes an empty array, not null, so createWhereClause
        // still runs; only an explicit null skips the clause.
        String sql = "SELECT * FROM " + NAME + (mappers == null ? "" : createWhereClause(mappers));
        
        List<RentalcarsItem> list = new ArrayList<RentalcarsItem>();
        Cursor cursor = getDatabase().rawQuery(sql, null);
        
        // An empty result leaves the list empty rather than null.
        if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
            do {
                RentalcarsItem item = new RentalcarsItem();
                // Columns are found by name, so their order in the table does not matter here.
                item.id = cursor.getInt(cursor.getColumnIndex(KEY_ID));
                item.country = cursor.getString(cursor.getColumnIndex(KEY_COUNTRY));
                item.city = cursor.getString(cursor.getColumnIndex(KEY_CITY));
                item.location = cursor.getString(cursor.getColumnIndex(KEY_LOCATION));
                item.sublocation = cursor.getString(cursor.getColumnIndex(KEY_SUBLOCATION));
            
                list.add(item);
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        
        return list;
    }
    
    public List<String> selectCities(String country) {
        String sql = "SELECT DISTINCT city FROM " + NAME + " WHERE country=?";
        List<String> list = new ArrayList<String>();
        
        // String.valueOf turns a null country into the text "null", which must then match
        // literally. The match is exact and case-sensitive, unlike the LIKE lookups in other
        // tables.
        Cursor cursor = getDatabase().rawQuery(sql, new String[]{String.valueOf(country)});
        if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
            do {
                String city = cursor.getString(0);
                list.add(city);
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return list;
    }
    
    public List<String> selectCountries() {
        // With DISTINCT and no ORDER BY, SQLite decides the order of the countries.
        String sql = "SELECT DISTINCT country FROM " + NAME;
        List<String> list = new ArrayList<String>();
        
        Cursor cursor = getDatabase().rawQuery(sql, null);
        if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
            do {
                String country = cursor.getString(0);
                list.add(country);
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        
        return list;
    }
    
    @Override
    public long insertAll(List<RentalcarsItem> items) {
        return 0;
    }
    
    @Override
    public long insert(RentalcarsItem item) {
        List<RentalcarsItem> itemsList = new ArrayList<RentalcarsItem>();
        itemsList.add(item);
        // Delegates to insertAll with a one-item list and returns whatever it returns.
        return insertAll(itemsList);
    }
}
