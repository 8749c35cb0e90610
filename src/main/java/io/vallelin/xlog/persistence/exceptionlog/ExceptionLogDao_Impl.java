/*
 * Stores, removes and reads ExceptionLog rows in the exception_log table of the RoomDatabase
 * passed to the constructor. The constructor builds two reusable adapters: one holds the 15-column
 * INSERT OR REPLACE and one holds the DELETE keyed on error. insert and deleteExceptionLogs run
 * those adapters inside a transaction on that database. The two readers bind their arguments to a
 * pooled RoomSQLiteQuery and map each cursor row, column by column, into an ExceptionLog through
 * its 15-argument constructor. They close the cursor and release the query whether or not mapping
 * succeeds.
 */
package io.vallelin.xlog.persistence.exceptionlog;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import io.vallelin.xlog.data.ExceptionLog;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class ExceptionLogDao_Impl implements ExceptionLogDao {
  /**
   * Shared by every method; all writes and queries go through this one database.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfExceptionLog;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfExceptionLog;

  public ExceptionLogDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The statement text is compiled once and reused. bind fills placeholders 1 to 15 in the same
    // order as the column list in createQuery, so adding or reordering a column means changing
    // both together.
    this.__insertionAdapterOfExceptionLog = new EntityInsertionAdapter<ExceptionLog>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes an insert that conflicts on a unique or primary key delete the existing
        // row and write the new one instead of failing. Re-inserting a log with the same key
        // therefore overwrites its counts and timestamps.
        return "INSERT OR REPLACE INTO `exception_log`(`error`,`fatal`,`uncaught`,`sdk_version`,`device_model`,`manufacturer`,`last_seen_at`,`total`,`first_seen_at`,`class_name`,`line_number`,`app_version`,`os_version`,`stack_trace`,`install_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ExceptionLog value) {
        // Nullable String fields are bound as SQL NULL, not as an empty string.
        if (value.getError() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getError());
        }
        final int _tmp;
        // SQLite has no boolean type, so flags are stored as 1 for true and 0 for false; the
        // readers turn any nonzero value back into true.
        _tmp = value.getFatal() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getUncaught() ? 1 : 0;
        stmt.bindLong(3, _tmp_1);
        if (value.getSdkVersion() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSdkVersion());
        }
        if (value.getDeviceModel() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDeviceModel());
        }
        if (value.getManufacturer() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getManufacturer());
        }
        // Numeric fields have no null branch and are always bound as integers.
        stmt.bindLong(7, value.getLastSeenAt());
        stmt.bindLong(8, value.getTotal());
        stmt.bindLong(9, value.getFirstSeenAt());
        if (value.getClassName() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getClassName());
        }
        stmt.bindLong(11, value.getLineNumber());
        if (value.getAppVersion() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getAppVersion());
        }
        if (value.getOsVersion() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getOsVersion());
        }
        if (value.getStackTrace() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getStackTrace());
        }
        if (value.getInstall_id() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getInstall_id());
        }
      }
    };
    // Matches rows only by error text, so every row whose error equals the object's error is
    // deleted and the object's other fields are ignored. A null error binds NULL, which equals
    // nothing, so no row is deleted.
    this.__deletionAdapterOfExceptionLog = new EntityDeletionOrUpdateAdapter<ExceptionLog>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `exception_log` WHERE `error` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ExceptionLog value) {
        if (value.getError() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getError());
        }
      }
    };
  }

  @Override
  public void insert(ExceptionLog exceptionLog) {
    // If insert throws, setTransactionSuccessful is skipped and endTransaction in finally rolls
    // the write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfExceptionLog.insert(exceptionLog);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteExceptionLogs(List<ExceptionLog> exceptionLogs) {
    __db.beginTransaction();
    try {
      // handleMultiple runs the DELETE once per list element. Because all of them run inside one
      // transaction, either every deletion is kept or, on an exception, none is. An empty list
      // commits without deleting anything.
      __deletionAdapterOfExceptionLog.handleMultiple(exceptionLogs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public ExceptionLog getExceptionLog(String error) {
    // The error text is compared exactly, so letter case matters and % or _ inside error are
    // ordinary characters. Without ORDER BY, which matching row LIMIT 1 returns is unspecified.
    final String _sql = "SELECT * FROM exception_log WHERE error = ? LIMIT 1";
    // acquire takes a pooled statement sized for one argument; it must be returned with release,
    // which the finally block below does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Comparing with a bound NULL yields NULL for every row, so a null error always returns null.
    if (error == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, error);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name because SELECT * returns columns in table order. A
      // missing column throws IllegalArgumentException before any row is read.
      final int _cursorIndexOfError = _cursor.getColumnIndexOrThrow("error");
      final int _cursorIndexOfFatal = _cursor.getColumnIndexOrThrow("fatal");
      final int _cursorIndexOfUncaught = _cursor.getColumnIndexOrThrow("uncaught");
      final int _cursorIndexOfSdkVersion = _cursor.getColumnIndexOrThrow("sdk_version");
      final int _cursorIndexOfDeviceModel = _cursor.getColumnIndexOrThrow("device_model");
      final int _cursorIndexOfManufacturer = _cursor.getColumnIndexOrThrow("manufacturer");
      final int _cursorIndexOfLastSeenAt = _cursor.getColumnIndexOrThrow("last_seen_at");
      final int _cursorIndexOfTotal = _cursor.getColumnIndexOrThrow("total");
      final int _cursorIndexOfFirstSeenAt = _cursor.getColumnIndexOrThrow("first_seen_at");
      final int _cursorIndexOfClassName = _cursor.getColumnIndexOrThrow("class_name");
      final int _cursorIndexOfLineNumber = _cursor.getColumnIndexOrThrow("line_number");
      final int _cursorIndexOfAppVersion = _cursor.getColumnIndexOrThrow("app_version");
      final int _cursorIndexOfOsVersion = _cursor.getColumnIndexOrThrow("os_version");
      final int _cursorIndexOfStackTrace = _cursor.getColumnIndexOrThrow("stack_trace");
      final int _cursorIndexOfInstallId = _cursor.getColumnIndexOrThrow("install_id");
      final ExceptionLog _result;
      // Only the first row is read; with no match the method returns null instead of throwing.
      if(_cursor.moveToFirst()) {
        final String _tmpError;
        _tmpError = _cursor.getString(_cursorIndexOfError);
        final boolean _tmpFatal;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFatal);
        _tmpFatal = _tmp != 0;
        final boolean _tmpUncaught;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfUncaught);
        _tmpUncaught = _tmp_1 != 0;
        final String _tmpSdkVersion;
        _tmpSdkVersion = _cursor.getString(_cursorIndexOfSdkVersion);
        final String _tmpDeviceModel;
        _tmpDeviceModel = _cursor.getString(_cursorIndexOfDeviceModel);
        final String _tmpManufacturer;
        _tmpManufacturer = _cursor.getString(_cursorIndexOfManufacturer);
        final long _tmpLastSeenAt;
        _tmpLastSeenAt = _cursor.getLong(_cursorIndexOfLastSeenAt);
        final int _tmpTotal;
        _tmpTotal = _cursor.getInt(_cursorIndexOfTotal);
        final long _tmpFirstSeenAt;
        _tmpFirstSeenAt = _cursor.getLong(_cursorIndexOfFirstSeenAt);
        final String _tmpClassName;
        _tmpClassName = _cursor.getString(_cursorIndexOfClassName);
        final int _tmpLineNumber;
        _tmpLineNumber = _cursor.getInt(_cursorIndexOfLineNumber);
        final String _tmpAppVersion;
        _tmpAppVersion = _cursor.getString(_cursorIndexOfAppVersion);
        final String _tmpOsVersion;
        _tmpOsVersion = _cursor.getString(_cursorIndexOfOsVersion);
        final String _tmpStackTrace;
        _tmpStackTrace = _cursor.getString(_cursorIndexOfStackTrace);
        final String _tmpInstall_id;
        _tmpInstall_id = _cursor.getString(_cursorIndexOfInstallId);
        _result = new ExceptionLog(_tmpError,_tmpFatal,_tmpUncaught,_tmpSdkVersion,_tmpDeviceModel,_tmpManufacturer,_tmpLastSeenAt,_tmpTotal,_tmpFirstSeenAt,_tmpClassName,_tmpLineNumber,_tmpAppVersion,_tmpOsVersion,_tmpStackTrace,_tmpInstall_id);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor frees the query result, and release hands the statement back to the
      // pool; skipping either leaks the cursor or keeps the statement out of reuse.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ExceptionLog> getExceptionLogs(int limit, boolean fatal, boolean uncaught) {
    // Both flags must match exactly, so this query cannot return rows regardless of fatal or
    // uncaught. Without ORDER BY, which rows fill the limit is unspecified.
    final String _sql = "SELECT * FROM exception_log WHERE fatal = ? AND uncaught = ? LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    final int _tmp;
    _tmp = fatal ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    final int _tmp_1;
    _tmp_1 = uncaught ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_1);
    _argIndex = 3;
    // Example: limit 10, fatal true, uncaught false binds 1, 0 and 10. In SQLite a negative LIMIT
    // means no limit, and 0 returns an empty list.
    _statement.bindLong(_argIndex, limit);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfError = _cursor.getColumnIndexOrThrow("error");
      final int _cursorIndexOfFatal = _cursor.getColumnIndexOrThrow("fatal");
      final int _cursorIndexOfUncaught = _cursor.getColumnIndexOrThrow("uncaught");
      final int _cursorIndexOfSdkVersion = _cursor.getColumnIndexOrThrow("sdk_version");
      final int _cursorIndexOfDeviceModel = _cursor.getColumnIndexOrThrow("device_model");
      final int _cursorIndexOfManufacturer = _cursor.getColumnIndexOrThrow("manufacturer");
      final int _cursorIndexOfLastSeenAt = _cursor.getColumnIndexOrThrow("last_seen_at");
      final int _cursorIndexOfTotal = _cursor.getColumnIndexOrThrow("total");
      final int _cursorIndexOfFirstSeenAt = _cursor.getColumnIndexOrThrow("first_seen_at");
      final int _cursorIndexOfClassName = _cursor.getColumnIndexOrThrow("class_name");
      final int _cursorIndexOfLineNumber = _cursor.getColumnIndexOrThrow("line_number");
      final int _cursorIndexOfAppVersion = _cursor.getColumnIndexOrThrow("app_version");
      final int _cursorIndexOfOsVersion = _cursor.getColumnIndexOrThrow("os_version");
      final int _cursorIndexOfStackTrace = _cursor.getColumnIndexOrThrow("stack_trace");
      final int _cursorIndexOfInstallId = _cursor.getColumnIndexOrThrow("install_id");
      // Presized to the row count. The cursor starts before the first row, so moveToNext visits
      // each row once, and an empty result yields an empty list, never null.
      final List<ExceptionLog> _result = new ArrayList<ExceptionLog>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ExceptionLog _item;
        final String _tmpError;
        _tmpError = _cursor.getString(_cursorIndexOfError);
        final boolean _tmpFatal;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfFatal);
        _tmpFatal = _tmp_2 != 0;
        final boolean _tmpUncaught;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfUncaught);
        _tmpUncaught = _tmp_3 != 0;
        final String _tmpSdkVersion;
        _tmpSdkVersion = _cursor.getString(_cursorIndexOfSdkVersion);
        final String _tmpDeviceModel;
        _tmpDeviceModel = _cursor.getString(_cursorIndexOfDeviceModel);
        final String _tmpManufacturer;
        _tmpManufacturer = _cursor.getString(_cursorIndexOfManufacturer);
        final long _tmpLastSeenAt;
        _tmpLastSeenAt = _cursor.getLong(_cursorIndexOfLastSeenAt);
        final int _tmpTotal;
        _tmpTotal = _cursor.getInt(_cursorIndexOfTotal);
        final long _tmpFirstSeenAt;
        _tmpFirstSeenAt = _cursor.getLong(_cursorIndexOfFirstSeenAt);
        final String _tmpClassName;
        _tmpClassName = _cursor.getString(_cursorIndexOfClassName);
        final int _tmpLineNumber;
        _tmpLineNumber = _cursor.getInt(_cursorIndexOfLineNumber);
        final String _tmpAppVersion;
        _tmpAppVersion = _cursor.getString(_cursorIndexOfAppVersion);
        final String _tmpOsVersion;
        _tmpOsVersion = _cursor.getString(_cursorIndexOfOsVersion);
        final String _tmpStackTrace;
        _tmpStackTrace = _cursor.getString(_cursorIndexOfStackTrace);
        final String _tmpInstall_id;
        _tmpInstall_id = _cursor.getString(_cursorIndexOfInstallId);
        // Each row produces a new ExceptionLog, so the list holds independent objects in cursor
        // order.
        _item = new ExceptionLog(_tmpError,_tmpFatal,_tmpUncaught,_tmpSdkVersion,_tmpDeviceModel,_tmpManufacturer,_tmpLastSeenAt,_tmpTotal,_tmpFirstSeenAt,_tmpClassName,_tmpLineNumber,_tmpAppVersion,_tmpOsVersion,_tmpStackTrace,_tmpInstall_id);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
