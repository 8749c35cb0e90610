/*
 * Caches currency prices keyed by a from_to pair, each with a price and the time it was recorded.
 * Writes go through insertAll in one transaction. selectByFromTo returns only rows stamped within
 * the last hour, so older prices are kept but treated as stale.
 */
package com.ik.flightherolib.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;

import java.util.ArrayList;
import java.util.List;

public class CurrencyTable extends AbstractServerCacheTable<CurrencyTable.Currency> {

  public static final String NAME = "currency";
  public static final String FROM_TO = "from_to";
  public static final String PRICE = "price";
  public static final String TIME = "time";

  /**
   * UNIQUE ON CONFLICT REPLACE on from_to keeps a single row per pair: storing a new price for a
   * pair replaces the old row.
   */
  public static final String CREATE_SQL = "CREATE TABLE " + NAME +
          " (" + FROM_TO + " TEXT UNIQUE ON CONFLICT REPLACE, " + PRICE +
          " REAL" + " REAL NOT NULL DEFAULT -1, " +
          TIME + " INTEGER NOT NULL DEFAULT 0)";
  public static final String DROP_SQL = "DROP TABLE IF EXISTS " + NAME;

  public CurrencyTable(SQLiteDatabase database) {
    super(database);
  }

  @Override
  public long insertAll(List<Currency> cList) {
    long row = -1;
    getDatabase().beginTransaction();
    try {
      for (Currency c : cList) {
        row = getDatabase().insertWithOnConflict(NAME, null, insertTemplate(c), SQLiteDatabase.CONFLICT_REPLACE);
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

  public ContentValues insertTemplate(Currency c) {
    ContentValues cv = new ContentValues();
    cv.put(FROM_TO, c.fromTo);
    cv.put(PRICE, c.price);
    cv.put(TIME, c.time);

    return cv;
  }

  @Override
  public List<Currency> selectAll(SelectDataMapper... arg) {
    List<Currency> rList = new ArrayList<Currency>();
    if (isDestroyed()) {
      return rList;
    }
    Cursor cursor = getDatabase().query(NAME, null, null, null, null, null, TIME + " ASC");
    if (cursor.moveToFirst()) {
      do {
        rList.add(selectTemplate(cursor));
      } while (cursor.moveToNext());
    }
    if (cursor != null && !cursor.isClosed())
      cursor.close();

    return rList;
  }

  public List<Currency> selectByFromTo(String fromTo) {
    List<Currency> rList = new ArrayList<Currency>();
    if (isDestroyed()) {
      return rList;
    }
    String where = " WHERE " + FROM_TO + " like ?";
    Cursor cursor = getDatabase().rawQuery("SELECT * FROM " + NAME + where, new String[]{String.valueOf(fromTo)});
    if (cursor.moveToFirst()) {
      do {
        Currency c = selectTemplate(cursor);
        // The freshness window is 3,600,000 ms. For example, a row stamped at 12:00 is returned
        // until 13:00 and skipped afterwards.
        if (c.time >= System.currentTimeMillis() - 60 * 60 * 1000L) {
          rList.add(c);
        }
      } while (cursor.moveToNext());
    }
    if (cursor != null && !cursor.isClosed())
      cursor.close();

    return rList;
  }

  public Currency selectTemplate(Cursor cursor) {
    Currency m = new Currency();
    m.fromTo = cursor.getString(cursor.getColumnIndex(FROM_TO));
    m.price = cursor.getFloat(cursor.getColumnIndex(PRICE));
    m.time = cursor.getLong(cursor.getColumnIndex(TIME));

    return m;
  }

  @Override
  public long insert(Currency currency) {
    List<CurrencyTable.Currency> list = new ArrayList<CurrencyTable.Currency>(1);
    list.add(currency);
    return insertAll(list);
  }

  /**
   * time defaults to the moment the object is created, so a Currency stored without setting time
   * is stamped with its construction time.
   */
  public static class Currency {

    public String fromTo;
    public float price;
    public long time = System.currentTimeMillis();
  }
}
