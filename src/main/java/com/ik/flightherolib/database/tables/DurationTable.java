/*
 * Caches travel durations between pairs of trip items, keyed by a code that
 * ItemHolder.DurationTime derives from the pair. Each row holds driving, walking, bicycling and
 * transit values. fill walks a trip list pair by pair, takes each pair's duration from the cache
 * or a freshly built DurationTime, and moves the date of optimized items forward. Inserts run in
 * one transaction with conflict replacement.
 */
package com.ik.flightherolib.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.objects.server.ItemHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DurationTable extends AbstractTable<ItemHolder.DurationTime> {
  public static final String NAME = "durations";
  public static final String CODE = "code";
  public static final String DRIVING_TIME = "driving_time";
  public static final String WALKING_TIME = "walking_time";
  public static final String BICYCLING_TIME = "bicycling_time";
  public static final String TRANSIT_TIME = "transit_time";

  /**
   * code is the primary key with ON CONFLICT REPLACE, so storing a pair again overwrites its
   * previous durations.
   */
  public static final String CREATE_SQL = "CREATE TABLE " + NAME +
          " (" + CODE + " TEXT primary key ON CONFLICT REPLACE, " +
          DRIVING_TIME + " REAL, " +
          WALKING_TIME + " REAL, " +
          BICYCLING_TIME + " REAL, " +
          TRANSIT_TIME + " REAL)";
  public static final String DROP_SQL = "DROP TABLE IF EXISTS " + NAME;

  public DurationTable(SQLiteDatabase database) {
    super(database);
  }

  @Override
  public long insertAll(List<ItemHolder.DurationTime> durationTimes) {
    long row = -1;
    getDatabase().beginTransaction();
    try {
      for (ItemHolder.DurationTime durationTime : durationTimes) {
        row = getDatabase().insertWithOnConflict(NAME, null, insertTemplate(durationTime), SQLiteDatabase.CONFLICT_REPLACE);
      }
      getDatabase().setTransactionSuccessful();
    } catch (Exception e) {
      row = -1;
      Log.w(FlightHero.getInstance().getString(R.string.app_name), e.getMessage(), e);
    } finally {
      getDatabase().endTransaction();
    }
    return row;
  }

  public ContentValues insertTemplate(ItemHolder.DurationTime durationTime) {
    ContentValues cv = new ContentValues();
    cv.put(CODE, durationTime.code);
    cv.put(DRIVING_TIME, durationTime.driving);
    cv.put(WALKING_TIME, durationTime.walking);
    cv.put(BICYCLING_TIME, durationTime.bicycling);
    cv.put(TRANSIT_TIME, durationTime.transit);

    return cv;
  }

  /**
   * Visits each adjacent pair (i, i+1), so n items give n−1 pairs and a single item does nothing.
   * An optimized next item is dated at item i's date plus the duration in seconds. For example, a
   * 10:00 start with a duration of 1800 sets the next item to 10:30. Because item i+1 is updated
   * before it becomes item i of the next pair, the shifts can chain along the list.
   */
  public void fill(List<ItemHolder> iList) {
    if (isDestroyed() || iList.isEmpty()) {
      return;
    }
    for (int i = 0; i < iList.size() - 1; i++) {
      ItemHolder item_i = iList.get(i);
      ItemHolder item_i_next = iList.get(i + 1);
      ItemHolder.DurationTime dt = select(item_i, item_i_next);
      if(dt == null) {
        dt = new ItemHolder.DurationTime(item_i, item_i_next);
      }
      // The duration chosen depends on the next item's tripItemType. A zero duration leaves the
      // date untouched.
      long duration = dt.getDuration(item_i_next.tripItemType);
      if (duration != 0 && item_i_next.isOptimized) {
        Calendar c = Calendar.getInstance();
        c.setTime(item_i.getDate(false));
        // The long duration is cast to int seconds before being added.
        c.add(Calendar.SECOND, (int) duration);
        item_i_next.date = c.getTime();
      }
    }
  }

  /**
   * Always returns an object: a DurationTime built from the two items when the table is destroyed
   * or no row matches, otherwise the stored row. The lookup uses a LIKE match on the pair code.
   */
  public ItemHolder.DurationTime select(ItemHolder from, ItemHolder to) {
    ItemHolder.DurationTime r = new ItemHolder.DurationTime(from, to);
    if (isDestroyed()) {
      return r;
    }
    String where = " WHERE " + CODE + " like ?";
    Cursor cursor = getDatabase().rawQuery("SELECT * FROM " + NAME + where, new String[]{String.valueOf(r.code)});
    if (cursor.moveToFirst()) {
      r = selectTemplate(cursor);
    }
    if (cursor != null && !cursor.isClosed())
      cursor.close();
    return r;
  }

  @Override
  public List<ItemHolder.DurationTime> selectAll(SelectDataMapper... arg) {
    List<ItemHolder.DurationTime> rList = new ArrayList<ItemHolder.DurationTime>();
    if (isDestroyed()) {
      return rList;
    }
    // No ordering is applied, so rows come back in whatever order SQLite returns them.
    Cursor cursor = getDatabase().query(NAME, null, null, null, null, null, null);
    if (cursor.moveToFirst()) {
      do {
        rList.add(selectTemplate(cursor));
      } while (cursor.moveToNext());
    }
    if (cursor != null && !cursor.isClosed())
      cursor.close();

    return rList;
  }

  /**
   * The four duration columns are declared REAL but are read through getLong.
   */
  public ItemHolder.DurationTime selectTemplate(Cursor cursor) {
    ItemHolder.DurationTime m = new ItemHolder.DurationTime(cursor.getString(cursor.getColumnIndex(CODE)));
    m.driving = cursor.getLong(cursor.getColumnIndex(DRIVING_TIME));
    m.walking = cursor.getLong(cursor.getColumnIndex(WALKING_TIME));
    m.bicycling = cursor.getLong(cursor.getColumnIndex(BICYCLING_TIME));
    m.transit = cursor.getLong(cursor.getColumnIndex(TRANSIT_TIME));

    return m;
  }

  @Override
  public long insert(ItemHolder.DurationTime dt) {
    List<ItemHolder.DurationTime> list = new ArrayList<ItemHolder.DurationTime>(1);
    list.add(dt);
    return insertAll(list);
  }
}
