/*
 * Keeps the recent-flights list as rows of a flight's unique code and the time it was stored. A
 * trigger caps the table at LIMIT rows by evicting the oldest. selectAll joins these rows with the
 * flight_item table to load full FlightItems newest first, then marks each one as recent and
 * applies favourite flags.
 */
package com.ik.flightherolib.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ik.flightherolib.database.SQLiteStringUtils;
import com.ik.flightherolib.database.StorageHelper;
import com.ik.flightherolib.objects.FlightItem;

import java.util.ArrayList;
import java.util.List;

public class FlightItemCacheTable extends AbstractFavouriteRecentTable<FlightItem> {

  public static final String NAME = "flight_item_cache";
  public static final String CREATE_SQL = "CREATE TABLE " + NAME +
          " (code TEXT primary key ON CONFLICT REPLACE, " +
          "time INTEGER NOT NULL)";
  public static final String DROP_SQL = "DROP TABLE IF EXISTS " + NAME;
  public static final int LIMIT = 100;
  /**
   * After each insert, once the table holds at least LIMIT rows, the trigger deletes the COUNT −
   * LIMIT rows with the smallest time. For example, inserting the 101st row deletes the single
   * oldest row, leaving 100. At exactly 100 rows, LIMIT 0 deletes nothing.
   */
  public static final String CREATE_LIMIT_TRIGGER_SQL = String.format("CREATE TRIGGER tr_%1$s_insert_limit AFTER INSERT ON %1$s "
          + "WHEN (SELECT COUNT(*) FROM %1$s)>=%2$d "
          + "BEGIN "
          + " DELETE FROM %1$s WHERE %3$s IN (SELECT %3$s FROM %1$s ORDER BY %4$s LIMIT "
          + "(SELECT COUNT(*) - %2$d FROM %1$s));"
          + " END", NAME, LIMIT, "code", "time");

  public FlightItemCacheTable(SQLiteDatabase database) {
    super(database, NAME, TableType.RECENT);
  }

  public void deleteAll() {
    getDatabase().execSQL("DELETE FROM " + NAME);
  }

  @Override
  public long insertAll(List<FlightItem> itemList) {
    return super.insertAll(itemList);
  }

  /**
   * Filters the joined query with a clause built from ("fhid", code). It returns null when nothing
   * matches or when any exception occurs.
   */
  public FlightItem select(String code) {
    try {
      List<FlightItem> fiList = selectAll(new SelectDataMapper("fhid", code));
      if (fiList.isEmpty()) {
        return null;
      }
      return fiList.get(0);
    } catch (Exception e) {
      return null;
    }
  }

  @Override
  public List<FlightItem> selectAll(SelectDataMapper... arg) {
    List<FlightItem> rList = new ArrayList<FlightItem>();
    if (isDestroyed()) {
      return rList;
    }

    StringBuilder sql = new StringBuilder();
    // The INNER JOIN drops cache rows whose code has no matching flight_item fhid, so such entries
    // never appear in the results.
    sql.append("SELECT " + SQLiteStringUtils.join("FI", FlightItemTable.FIELDS)
            + ",time FROM flight_item as FI INNER JOIN " + NAME + " as R ON FI.fhid = R.code");
    if (arg != null && arg.length > 0) {
      sql.append(createWhereClause(arg));
    }
    sql.append(" ORDER BY R.time DESC");
    // The flight table runs the query and fills rList. The loop and markFavorite below then set
    // flags on the items it loaded.
    StorageHelper.getInstance().getFlightTable().getItems(rList, sql.toString());
    for (FlightItem fi : rList) {
      fi.isRecent = true;
    }
    StorageHelper.getInstance().getFlightsFavorites().markFavorite(rList);
    return rList;
  }

  @Override
  public ContentValues insertTemplate(FlightItem flightItem) {
    // Storing a code again replaces its row with a fresh time. This moves the flight to the top of
    // the DESC ordering and away from trigger eviction.
    long time = System.currentTimeMillis();
    ContentValues cv = new ContentValues();
    cv.put("code", flightItem.getUniqueCode());
    cv.put("time", time);
    return cv;
  }

  @Override
  public FlightItem selectTemplate(Cursor cursor) {
    FlightItem item = new FlightItem();
    item.code = cursor.getString(0);
    item.isRecent = true;

    return item;
  }

  @Override
  public long insert(FlightItem fi) {
    List<FlightItem> list = new ArrayList<FlightItem>(1);
    list.add(fi);
    return insertAll(list);
  }
}
