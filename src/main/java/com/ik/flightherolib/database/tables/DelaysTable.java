/*
 * Caches airport delay indexes, one row per airportCode. insertAll builds a single INSERT OR
 * REPLACE statement for the whole batch and stamps every row with the same time. If SQLite rejects
 * the statement, it retries recursively on halves of the list. selectAll returns DelayIndexes
 * newest first, optionally filtered by a where clause built from the mappers.
 */
package com.ik.flightherolib.database.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.ik.flightherolib.database.DelaysWrapper;
import com.ik.flightherolib.objects.DelayIndexes;

import java.util.ArrayList;
import java.util.List;

public class DelaysTable extends AbstractTable<DelaysWrapper> {
  public static final String NAME = "airport_delays";
  /**
   * UNIQUE ON CONFLICT REPLACE on airportCode means re-inserting an airport replaces its earlier
   * row.
   */
  public static final String CREATE_SQL = "CREATE TABLE " + NAME + " (airportCode INTEGER UNIQUE ON CONFLICT REPLACE, " +
          "time INTEGER NOT NULL DEFAULT 0, normalizedScore REAL NOT NULL DEFAULT 0, " +
          "dateEnd TEXT,  delta REAL NOT NULL DEFAULT 0)";

  public static final String DROP_SQL = "DROP TABLE IF EXISTS " + NAME;

  public DelaysTable(SQLiteDatabase database) {
    super(database);
  }

  @Override
  public long insert(DelaysWrapper delaysWrapper) {
    List<DelaysWrapper> dwList = new ArrayList<DelaysWrapper>(1);
    dwList.add(delaysWrapper);
    return insertAll(dwList);
  }

  @Override
  public long insertAll(List<DelaysWrapper> delaysWrappers) {
    // Builds one statement of the form INSERT OR REPLACE ... SELECT a, t, s, ?, d UNION SELECT
    // .... The numeric values are appended as text, and only dateEnd uses a placeholder. UNION
    // drops exact duplicate SELECT rows.
    StringBuilder sql = new StringBuilder("INSERT OR REPLACE INTO ");
    sql.append(NAME);
    sql.append(" (airportCode,time,normalizedScore,dateEnd,delta)");

    // dateEnd values are bound as parameters instead of being quoted into the statement
    List<Object> args = new ArrayList<Object>();
    // One timestamp for the whole batch, so rows from one call share the same time.
    long time = System.currentTimeMillis();
    boolean emptyList = true;
    for (DelaysWrapper d : delaysWrappers) {
      if (!emptyList) {
        sql.append(" UNION");
      }
      sql.append(" SELECT ");
      sql.append(d.airportCode);
      sql.append(", ");
      sql.append(time);
      sql.append(", ");
      sql.append(d.normalizedScore);
      sql.append(", ");
      sql.append("?");
      // A null dateEnd is bound as SQL NULL.
      args.add(d.dateEnd);
      sql.append(", ");
      sql.append(d.delta);
      emptyList = false;
    }

    // An empty list executes nothing and returns 0.
    if (emptyList) {
      return 0;
    }
    sql.append(";");
    try {
      getDatabase().execSQL(sql.toString(), args.toArray());
    } catch (SQLiteException e) {
      // A failing batch of 10 retries as items 0–4 and 5–9, and so on down to single items. A
      // single item that still fails rethrows up through every level. No transaction wraps the
      // halves, so halves already written stay written.
      int size = delaysWrappers.size();
      if (size < 2) {
        throw e;
      }
      insertAll(delaysWrappers.subList(0, size / 2));
      insertAll(delaysWrappers.subList(size / 2, size));
    }
    // Always returns 0, not a row id.
    return 0;
  }

  @Override
  public List<DelayIndexes> selectAll(SelectDataMapper... mappers) {
    List<DelayIndexes> dList = new ArrayList<>();
    if (isDestroyed()) {
      return dList;
    }
    String order = " ORDER BY time desc";
    StringBuilder sql = new StringBuilder()
            .append("SELECT normalizedScore, dateEnd, delta FROM ")
            .append(NAME);
    if(mappers.length > 0) {
      sql.append(createWhereClause(mappers));
    }
    sql.append(order);
    // Columns are read by position, so indexes 0, 1 and 2 must stay in step with the SELECT list
    // normalizedScore, dateEnd, delta.
    Cursor cursor = getDatabase().rawQuery(sql.toString(), null);
    if (cursor.moveToFirst()) {
      do {
        DelayIndexes di = new DelayIndexes();
        di.normalizedScore = cursor.getFloat(0);
        di.dateEnd = cursor.getString(1);
        di.delta = cursor.getFloat(2);
        dList.add(di);
      } while (cursor.moveToNext());
    }
    if (cursor != null && !cursor.isClosed())
      cursor.close();

    return dList;
  }


}
