/*
 * Stores thumbnail image URLs and their authors under a hex index string, with ThumbNail as the
 * row model. insertTemplate and selectTemplate convert between a ThumbNail and the table columns,
 * so reads and writes share the same column names. selectByAircraft returns the URL-to-author
 * pairs for one index, and every insert overload funnels into insertAll's single transaction.
 */
package com.ik.flightherolib.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Store thumbnail url
 */
public class ThumbNailsTable extends AbstractTable<ThumbNailsTable.ThumbNail> {

    public static final String NAME = " thumbnails";
    public static final String ID = "id";
    public static final String HEX_INDEX = "hex_index";
    public static final String URL = "url";
    public static final String AUTHOR = "author";

    /**
     * Only id is unique, and it is generated, so the same hex index and URL can be stored more
     * than once.
     */
    public static final String CREATE_SQL = "CREATE TABLE " + NAME + " (" 
            +  ID  + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            +  HEX_INDEX + " TEXT NOT NULL,"
            +  URL + " TEXT NOT NULL,"
            +  AUTHOR + " TEXT NOT NULL)";
    public static final String DROP_SQL = "DROP TABLE IF EXISTS " + NAME;

    public ThumbNailsTable(SQLiteDatabase database) {
        super(database);
    }

    /**
     * Leaves out id so SQLite assigns it; CONFLICT_REPLACE in insertAll therefore has no key to
     * collide on.
     */
    public ContentValues insertTemplate(final ThumbNail data) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(HEX_INDEX, data.hexIndex);
        contentValues.put(URL, data.url);
        contentValues.put(AUTHOR, data.author);
        return contentValues;
    }

    /**
     * Reads by column name and leaves id unread, so a ThumbNail never carries its row id.
     */
    public ThumbNail selectTemplate(Cursor cursor) {
        ThumbNail data = new ThumbNail();
        data.hexIndex = cursor.getString(cursor.getColumnIndex(HEX_INDEX));
        data.url = cursor.getString(cursor.getColumnIndex(URL));
        data.author = cursor.getString(cursor.getColumnIndex(AUTHOR));
        return data;
    }

    public Map<String, String> selectByAircraft(String hexIndex) {
        Map<String, String> result = new HashMap<String, String>();
        if(!isDestroyed()) {
            String selection = " WHERE " + 
                    HEX_INDEX + " like ?";
            String sql = "SELECT * FROM " + NAME + selection;
            Cursor cursor = getDatabase().rawQuery(sql, new String[]{String.valueOf(hexIndex)});
            if(cursor.moveToFirst()) {
                do {
                    ThumbNail data = selectTemplate(cursor);
                    // The map is keyed by URL, so duplicate rows for one URL collapse into one
                    // entry, and the last row read sets the author.
                    result.put(data.url, data.author);
                } while (cursor.moveToNext());
            }
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    public List<ThumbNail> selectAll(SelectDataMapper... mappers) {
        List<ThumbNail> list = new ArrayList<ThumbNail>();
        if (!isDestroyed()) {
            // Returns every stored row with no filter; the mappers argument is not used.
            Cursor c = getDatabase().query(NAME, null, null, null, null, null, null);
            if (c.moveToFirst()) {
                do {
                    list.add(selectTemplate(c));
                } while (c.moveToNext());
            }
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return list;
    }

    /**
     * All items are written in one transaction. Any exception leaves it unmarked, so
     * endTransaction rolls back every row. The returned value is the last row id, or -1 for an
     * empty list. After a failure it is -1.
     */
    @Override
    public long insertAll(List<ThumbNail> data) {
        getDatabase().beginTransaction();
        long result = -1;
        try {
        	for (ThumbNail item : data) {
        		result = getDatabase().insertWithOnConflict(ThumbNailsTable.NAME, null, 
        		        insertTemplate(item), SQLiteDatabase.CONFLICT_REPLACE);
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
    
    @Override
    public long insert(ThumbNail item) {
        List<ThumbNail> itemsList = new ArrayList<ThumbNail>(1);
        itemsList.add(item);
        return insertAll(itemsList);
    }
    
    /**
     * Builds one ThumbNail per map entry under the same key; the list starts at capacity 1 and
     * grows as needed. An empty map writes nothing.
     */
    public long insert(String key, Map<String, String> authorsByUrl) {
        List<ThumbNail> itemsList = new ArrayList<ThumbNail>(1);
        for (String thumbSource : authorsByUrl.keySet()) {
            String thumbnailAuthor = authorsByUrl.get(thumbSource);
            ThumbNail data = new ThumbNail(key, thumbSource, thumbnailAuthor);
            itemsList.add(data);
        }
        
        return insertAll(itemsList);
    }

    /**
     * Non-static inner class, so each instance needs an enclosing ThumbNailsTable, as it has
     * inside this class's methods. Fields start as empty strings rather than null.
     */
    public class ThumbNail {

        public String hexIndex = "";
        public String url = "";
        public String author = "";

        public ThumbNail() {}

        public ThumbNail(final String key, final String url, final String author) {
            this.hexIndex = key;
            this.url = url;
            this.author = author;
        }
    }
}
