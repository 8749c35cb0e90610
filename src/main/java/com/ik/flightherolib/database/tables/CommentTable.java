/*
 * Stores comments locally in the "comments" SQLite table, converting each CommentWrapper (a
 * CommentItem plus its UserItem) to a row and back. insertTemplate builds the column values, and
 * insertAll writes a batch inside one transaction with conflict replacement. selectTemplate
 * rebuilds a wrapper from the current cursor row and is shared by selectAll, selectLastComment and
 * both selectByCode overloads. Every query returns an empty list, or null for selectLastComment,
 * once isDestroyed() reports true.
 */
package com.ik.flightherolib.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.objects.server.CommentItem;
import com.ik.flightherolib.objects.server.CommentWrapper;
import com.ik.flightherolib.objects.server.UserItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommentTable extends AbstractServerCacheTable<CommentWrapper> {
  public static final String NAME = "comments";
  public static final String COMMENT_ID = "comment_id";
  public static final String BASE_OBJ_CODE = "base_obj_code";
  public static final String OBJ_TYPE = "obj_type";
  public static final String LANG = "lang";
  public static final String RATING = "rating";
  public static final String TEXT_COMMENT = "text_comment";
  public static final String USER_ID = "user_id";
  public static final String USER_NAME = "user_name";
  public static final String CREATED_DATE = "created_date";

  /**
   * The created_date default yields seconds since the epoch, but insertTemplate always supplies
   * created_date in milliseconds, so rows written through this class never use the default.
   */
  public static final String CREATE_SQL = "CREATE TABLE " + NAME + " ("
          + COMMENT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
          + "server_id TEXT, "
          + BASE_OBJ_CODE + " TEXT NOT NULL, "
          + OBJ_TYPE + " INTEGER NOT NULL, "
          + LANG + " TEXT NOT NULL, "
          + RATING + " INTEGER NOT NULL, "
          + TEXT_COMMENT + " TEXT, "
          + USER_ID + " TEXT, "
          + USER_NAME + " TEXT, "
          + "is_deleted INTEGER, "
          + CREATED_DATE + " INTEGER DEFAULT (STRFTIME('%s', 'NOW'))"
          + ")";
  public static final String DROP_SQL = "DROP TABLE IF EXISTS " + NAME;

  public CommentTable(SQLiteDatabase database) {
    super(database);
  }

  /**
   * Removes any row whose local id equals item.commentId or whose server_id matches item.serverId.
   * The two conditions are joined by OR, so a row matching either one is deleted. The result is
   * the number of rows removed.
   */
  public int delete(CommentItem item) {
    return getDatabase().delete(
            NAME,
            COMMENT_ID + "==" + item.commentId + " or server_id like ?",
            new String[]{String.valueOf(item.serverId)});
  }

  /**
   * Returns the row id from the last insert, or -1 if the list is empty or any insert throws. A
   * throw skips setTransactionSuccessful, so endTransaction rolls back every row of the batch, not
   * just the failing one.
   */
  @Override
  public long insertAll(List<CommentWrapper> commentWrappers) {
    long row = -1;
    getDatabase().beginTransaction();
    try {
      for (CommentWrapper wrapper : commentWrappers) {
        // CONFLICT_REPLACE means a wrapper whose positive commentId already exists overwrites that
        // row instead of failing.
        row = getDatabase().insertWithOnConflict(NAME, null, insertTemplate(wrapper), SQLiteDatabase.CONFLICT_REPLACE);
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

  /**
   * commentId is written only when it is positive. A new comment with id 0 therefore gets an
   * AUTOINCREMENT id, while a known id makes the insert replace the stored row. is_deleted is
   * always reset to 0.
   */
  public ContentValues insertTemplate(CommentWrapper wrapper) {
    ContentValues cv = new ContentValues();
    if (wrapper.item.commentId > 0) {
      cv.put(COMMENT_ID, wrapper.item.commentId);
    }
    cv.put("server_id", wrapper.item.serverId);
    cv.put(BASE_OBJ_CODE, wrapper.item.baseObjCode);
    cv.put(OBJ_TYPE, wrapper.item.objType);
    cv.put(LANG, wrapper.item.lang);
    cv.put(RATING, wrapper.item.rating);
    cv.put(TEXT_COMMENT, wrapper.item.textComment);
    cv.put(USER_ID, wrapper.user.user_id);
    cv.put(USER_NAME, wrapper.user.getName());
    // With no date, the current time in milliseconds is stored.
    if (wrapper.item.createdDate != null) {
      cv.put(CREATED_DATE, wrapper.item.createdDate.getTime());
    } else {
      cv.put(CREATED_DATE, System.currentTimeMillis());
    }
    cv.put("is_deleted", 0);
    return cv;
  }

  /**
   * The mapper arguments are ignored, and every row comes back oldest first by created_date.
   */
  @Override
  public List<CommentWrapper> selectAll(SelectDataMapper... arg) {
    List<CommentWrapper> commentWrapperList = new ArrayList<CommentWrapper>();
    if (isDestroyed()) {
      return commentWrapperList;
    }
    Cursor cursor = getDatabase().query(NAME, null, null, null, null, null, CREATED_DATE + " ASC");
    if (cursor.moveToFirst()) {
      do {
        commentWrapperList.add(selectTemplate(cursor));
      } while (cursor.moveToNext());
    }
    if (cursor != null && !cursor.isClosed())
      cursor.close();
    return commentWrapperList;
  }

  /**
   * Returns the newest row by created_date, or null when nothing matches or the table is
   * destroyed.
   */
  public CommentWrapper selectLastComment(String baseObjCode, int objType) {
    // Every matching row is read, but only the first is kept. With DESC ordering, that first row
    // is the newest.
    List<CommentWrapper> commentWrappers = new ArrayList<CommentWrapper>();
    if (isDestroyed()) {
      return commentWrappers.isEmpty() ? null : commentWrappers.get(0);
    }
    String where1 = " WHERE " + BASE_OBJ_CODE + " like ?";
    // objType is an int concatenated straight into the SQL. Only baseObjCode is bound.
    String where2 = " AND " + OBJ_TYPE + " == " + objType;
    Cursor cursor = getDatabase().rawQuery("SELECT * FROM " + NAME + where1 + where2 + " ORDER BY " + CREATED_DATE + " DESC",
            new String[]{String.valueOf(baseObjCode)});
    if (cursor.moveToFirst()) {
      do {
        commentWrappers.add(selectTemplate(cursor));
      } while (cursor.moveToNext());
    }
    if (cursor != null && !cursor.isClosed())
      cursor.close();
    return commentWrappers.isEmpty() ? null : commentWrappers.get(0);
  }

  /**
   * objType arrives as a String and is bound as text. SQLite applies the INTEGER column's numeric
   * affinity to the bound value, so "3" still matches a stored 3.
   */
  public List<CommentWrapper> selectByCode(String baseObjCode, String objType) {
    List<CommentWrapper> commentWrapperList = new ArrayList<CommentWrapper>();
    if (isDestroyed()) {
      return commentWrapperList;
    }
    String where1 = " WHERE " + BASE_OBJ_CODE + " like ?";
    String where2 = " AND " + OBJ_TYPE + " == ?";
    Cursor cursor = getDatabase().rawQuery("SELECT * FROM " + NAME + where1 + where2 + " ORDER BY " + CREATED_DATE + " ASC",
            new String[]{String.valueOf(baseObjCode), String.valueOf(objType)});
    if (cursor.moveToFirst()) {
      do {
        commentWrapperList.add(selectTemplate(cursor));
      } while (cursor.moveToNext());
    }
    if (cursor != null && !cursor.isClosed())
      cursor.close();
    return commentWrapperList;
  }

  /**
   * Same as the two-filter overload, plus a case-insensitive LIKE match on lang.
   */
  public List<CommentWrapper> selectByCode(String baseObjCode, String objType, String lang) {
    List<CommentWrapper> commentWrapperList = new ArrayList<CommentWrapper>();
    if (isDestroyed()) {
      return commentWrapperList;
    }
    String where1 = " WHERE " + BASE_OBJ_CODE + " like ?";
    String where2 = " AND " + OBJ_TYPE + " == ?";
    String where3 = " AND " + LANG + " like ?";
    Cursor cursor = getDatabase().rawQuery("SELECT * FROM " + NAME + where1 + where2 + where3 + " ORDER BY " + CREATED_DATE + " ASC",
            new String[]{String.valueOf(baseObjCode), String.valueOf(objType), String.valueOf(lang)});
    if (cursor.moveToFirst()) {
      do {
        commentWrapperList.add(selectTemplate(cursor));
      } while (cursor.moveToNext());
    }
    if (cursor != null && !cursor.isClosed())
      cursor.close();
    return commentWrapperList;
  }

  /**
   * Columns are looked up by name, so this works with SELECT * whatever the column order.
   * is_deleted is not read. created_date is taken as epoch milliseconds, matching what
   * insertTemplate stores.
   */
  public CommentWrapper selectTemplate(Cursor cursor) {
    CommentItem comment = new CommentItem();
    UserItem user = new UserItem();

    comment.commentId = cursor.getInt(cursor.getColumnIndex(COMMENT_ID));
    comment.serverId = cursor.getString(cursor.getColumnIndex("server_id"));
    comment.baseObjCode = cursor.getString(cursor.getColumnIndex(BASE_OBJ_CODE));
    comment.objType = cursor.getInt(cursor.getColumnIndex(OBJ_TYPE));
    comment.lang = cursor.getString(cursor.getColumnIndex(LANG));
    comment.rating = cursor.getInt(cursor.getColumnIndex(RATING));
    comment.textComment = cursor.getString(cursor.getColumnIndex(TEXT_COMMENT));
    user.user_id = cursor.getString(cursor.getColumnIndex(USER_ID));
    // The name is set directly from the stored column, whereas insertTemplate stored the value
    // from getName().
    user.name = cursor.getString(cursor.getColumnIndex(USER_NAME));
    comment.createdDate = new Date(cursor.getLong(cursor.getColumnIndex(CREATED_DATE)));
    return new CommentWrapper(comment, user);
  }

  /**
   * Wraps the single wrapper in a list, so its return value and rollback behaviour are those of
   * insertAll.
   */
  @Override
  public long insert(CommentWrapper wrapper) {
    List<CommentWrapper> wrappers = new ArrayList<CommentWrapper>(1);
    wrappers.add(wrapper);
    return insertAll(wrappers);
  }
}
