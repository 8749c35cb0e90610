/*
 * Implements BCaptureDao over a Room database for the bcapture table. The constructor builds three
 * reusable objects once: an insert-or-replace adapter, a delete-by-id adapter and a shared
 * delete-all statement. Each write method runs inside its own transaction. Each read method
 * acquires a pooled RoomSQLiteQuery, binds its arguments in placeholder order, walks the cursor
 * and maps rows to BCaptureEntity or numbers. It closes the cursor and releases the query in a
 * finally block. Apart from the database and those three objects, no state is kept between calls.
 */
package io.vallelin.persistence.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import io.vallelin.persistence.db.entity.BCaptureEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter fields use raw types while the constructor builds generic instances, which is what
 * raises the unchecked warnings.
 */
@SuppressWarnings("unchecked")
public class BCaptureDao_Impl implements BCaptureDao {
  /**
   * Every query and transaction in this class runs against this database, which the caller
   * supplies.
   */
  private final RoomDatabase __db;
  private final EntityInsertionAdapter __insertionAdapterOfBCaptureEntity;
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfBCaptureEntity;
  /**
   * This single statement is reused across calls, so each use must acquire it and release it
   * again.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllRowsInTable;
  public BCaptureDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBCaptureEntity = new EntityInsertionAdapter<BCaptureEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, which leaves the choice of id to the table. Any other
        // id goes in as given, and OR REPLACE then overwrites a row that conflicts on a unique
        // key. For example, id 0 inserts a new row, while id 7 replaces an existing row 7.
        return "INSERT OR REPLACE INTO `bcapture`(`id`,`mac_address`,`uuid`,`major`,`minor`,`mumm`,`distance`,`bluetooth_name`,`locationTime`,`scannedAt`,`hasLocation`,`layout_name`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BCaptureEntity value) {
        // Parameter indexes are 1-based and follow the column list in the query; reordering either
        // side misplaces values.
        stmt.bindLong(1, value.getId());
        // Each reference-typed field is written as SQL NULL when absent, so the stored row keeps
        // the difference between null and a value.
        if(value.mac_address == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.mac_address);
        }
        if(value.uuid == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.uuid);
        }
        if(value.major == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.major);
        }
        if(value.minor == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.minor);
        }
        if(value.mumm == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.mumm);
        }
        if(value.distance == null) {
          stmt.bindNull(7);
        } else {
          // The null check must come first because bindDouble unboxes the Double, and a null would
          // throw NullPointerException.
          stmt.bindDouble(7, value.distance);
        }
        if(value.bluetooth_name == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.bluetooth_name);
        }
        if(value.locationTime == null) {
          stmt.bindNull(9);
        } else {
          // The same unboxing rule applies to the Long timestamps here and at the next binding.
          stmt.bindLong(9, value.locationTime);
        }
        if(value.scannedAt == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.scannedAt);
        }
        final int _tmp;
        // SQLite has no boolean type, so the flag is stored as 1 or 0; the read paths turn any
        // nonzero value back into true.
        _tmp = value.hasLocation ? 1 : 0;
        stmt.bindLong(11, _tmp);
        if(value.layoutName == null) {
          stmt.bindNull(12);
        } else {
          // The field layoutName is written to the column layout_name.
          stmt.bindString(12, value.layoutName);
        }
      }
    };
    this.__deletionAdapterOfBCaptureEntity = new EntityDeletionOrUpdateAdapter<BCaptureEntity>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by id only; the entity's other fields play no part in the delete.
        return "DELETE FROM `bcapture` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BCaptureEntity value) {
        // An entity whose id has no row deletes nothing and raises no error.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAllRowsInTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM bcapture";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(List<BCaptureEntity> bleActivities) {
    // The whole list goes in under one transaction. If any row throws, setTransactionSuccessful is
    // skipped and endTransaction rolls back every row of the call. An empty list commits nothing.
    __db.beginTransaction();
    try {
      __insertionAdapterOfBCaptureEntity.insert(bleActivities);
      // This call marks the commit and must stay the last step in the try block; anything that
      // throws after it would still be committed.
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction in finally ends the transaction on both paths, committing only if it was
      // marked successful.
      __db.endTransaction();
    }
  }

  @Override
  public void insert(BCaptureEntity bcapture) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfBCaptureEntity.insert(bcapture);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(List<BCaptureEntity> bleActivities) {
    __db.beginTransaction();
    try {
      // handleMultiple deletes each entity by id; inside the transaction, either all of them go or
      // none do.
      __deletionAdapterOfBCaptureEntity.handleMultiple(bleActivities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(BCaptureEntity bleActivity) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfBCaptureEntity.handle(bleActivity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllRowsInTable() {
    // The shared statement is acquired before the transaction and released in finally after
    // endTransaction, so it returns for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllRowsInTable.acquire();
    __db.beginTransaction();
    try {
      // The number of rows deleted is returned by executeUpdateDelete but not passed on.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllRowsInTable.release(_stmt);
    }
  }

  @Override
  public int countBCaptures() {
    final String _sql = "SELECT COUNT(*) FROM bcapture";
    // The pooled query takes 0 arguments because the SQL has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // COUNT(*) yields one row even on an empty table, giving 0; the else branch still returns 0
      // if the cursor has no row.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released back to its pool, on success and on
      // failure alike.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<BCaptureEntity> loadBCaptures(long count) {
    // Without ORDER BY, SQLite decides which rows fill the limit. A negative count means no limit
    // in SQLite, so -1 returns every row.
    final String _sql = "SELECT * FROM bcapture LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, count);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before the loop. A missing column makes
      // getColumnIndexOrThrow throw before any row is read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfMacAddress = _cursor.getColumnIndexOrThrow("mac_address");
      final int _cursorIndexOfUUID = _cursor.getColumnIndexOrThrow("uuid");
      final int _cursorIndexOfMajor = _cursor.getColumnIndexOrThrow("major");
      final int _cursorIndexOfMinor = _cursor.getColumnIndexOrThrow("minor");
      final int _cursorIndexOfMumm = _cursor.getColumnIndexOrThrow("mumm");
      final int _cursorIndexOfDistance = _cursor.getColumnIndexOrThrow("distance");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("bluetooth_name");
      final int _cursorIndexOfLocationTime = _cursor.getColumnIndexOrThrow("locationTime");
      final int _cursorIndexOfScannedAt = _cursor.getColumnIndexOrThrow("scannedAt");
      final int _cursorIndexOfHasLocation = _cursor.getColumnIndexOrThrow("hasLocation");
      final int _cursorIndexOfLayoutName = _cursor.getColumnIndexOrThrow("layout_name");
      // The list is presized to the cursor's row count, so adding rows needs no regrowth.
      final List<BCaptureEntity> _result = new ArrayList<BCaptureEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BCaptureEntity _item;
        _item = new BCaptureEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpMac_address;
        // getString returns null for a NULL column, so the string fields need no isNull check.
        _tmpMac_address = _cursor.getString(_cursorIndexOfMacAddress);
        _item.mac_address = _tmpMac_address;
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUUID);
        _item.uuid = _tmpUuid;
        final String _tmpMajor;
        _tmpMajor = _cursor.getString(_cursorIndexOfMajor);
        _item.major = _tmpMajor;
        final String _tmpMinor;
        _tmpMinor = _cursor.getString(_cursorIndexOfMinor);
        _item.minor = _tmpMinor;
        final String _tmpMumm;
        _tmpMumm = _cursor.getString(_cursorIndexOfMumm);
        _item.mumm = _tmpMumm;
        final Double _tmpDistance;
        // The numeric getters give a number rather than null for a NULL column. Checking isNull
        // first keeps a missing distance as null instead of 0.
        if (_cursor.isNull(_cursorIndexOfDistance)) {
          _tmpDistance = null;
        } else {
          _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
        }
        _item.distance = _tmpDistance;
        final String _tmpBluetooth_name;
        _tmpBluetooth_name = _cursor.getString(_cursorIndexOfName);
        _item.bluetooth_name = _tmpBluetooth_name;
        final Long _tmpLocationTime;
        if (_cursor.isNull(_cursorIndexOfLocationTime)) {
          _tmpLocationTime = null;
        } else {
          _tmpLocationTime = _cursor.getLong(_cursorIndexOfLocationTime);
        }
        _item.locationTime = _tmpLocationTime;
        final Long _tmpScannedAt;
        if (_cursor.isNull(_cursorIndexOfScannedAt)) {
          _tmpScannedAt = null;
        } else {
          _tmpScannedAt = _cursor.getLong(_cursorIndexOfScannedAt);
        }
        _item.scannedAt = _tmpScannedAt;
        final boolean _tmpHasLocation;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHasLocation);
        // This is the inverse of the 1/0 binding on insert; any nonzero value reads as true.
        _tmpHasLocation = _tmp != 0;
        _item.hasLocation = _tmpHasLocation;
        final String _tmpLayoutName;
        _tmpLayoutName = _cursor.getString(_cursorIndexOfLayoutName);
        _item.layoutName = _tmpLayoutName;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countBCapturesAtTime(long locationTime) {
    // A row whose locationTime is NULL never matches = ?, so it is never counted here.
    final String _sql = "SELECT COUNT(*) FROM bcapture WHERE locationTime = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, locationTime);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<BCaptureEntity> loadBCapturesAtTime(long locationTime, long count) {
    // Only rows at exactly this locationTime qualify, capped at count rows.
    final String _sql = "SELECT * FROM bcapture WHERE locationTime = ? ORDER BY locationTime DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // Argument indexes follow the placeholder order: the time first, then the limit.
    int _argIndex = 1;
    _statement.bindLong(_argIndex, locationTime);
    _argIndex = 2;
    _statement.bindLong(_argIndex, count);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfMacAddress = _cursor.getColumnIndexOrThrow("mac_address");
      final int _cursorIndexOfUUID = _cursor.getColumnIndexOrThrow("uuid");
      final int _cursorIndexOfMajor = _cursor.getColumnIndexOrThrow("major");
      final int _cursorIndexOfMinor = _cursor.getColumnIndexOrThrow("minor");
      final int _cursorIndexOfMumm = _cursor.getColumnIndexOrThrow("mumm");
      final int _cursorIndexOfDistance = _cursor.getColumnIndexOrThrow("distance");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("bluetooth_name");
      final int _cursorIndexOfLocationTime = _cursor.getColumnIndexOrThrow("locationTime");
      final int _cursorIndexOfScannedAt = _cursor.getColumnIndexOrThrow("scannedAt");
      final int _cursorIndexOfHasLocation = _cursor.getColumnIndexOrThrow("hasLocation");
      final int _cursorIndexOfLayoutName = _cursor.getColumnIndexOrThrow("layout_name");
      final List<BCaptureEntity> _result = new ArrayList<BCaptureEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BCaptureEntity _item;
        _item = new BCaptureEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpMac_address;
        _tmpMac_address = _cursor.getString(_cursorIndexOfMacAddress);
        _item.mac_address = _tmpMac_address;
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUUID);
        _item.uuid = _tmpUuid;
        final String _tmpMajor;
        _tmpMajor = _cursor.getString(_cursorIndexOfMajor);
        _item.major = _tmpMajor;
        final String _tmpMinor;
        _tmpMinor = _cursor.getString(_cursorIndexOfMinor);
        _item.minor = _tmpMinor;
        final String _tmpMumm;
        _tmpMumm = _cursor.getString(_cursorIndexOfMumm);
        _item.mumm = _tmpMumm;
        final Double _tmpDistance;
        if (_cursor.isNull(_cursorIndexOfDistance)) {
          _tmpDistance = null;
        } else {
          _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
        }
        _item.distance = _tmpDistance;
        final String _tmpBluetooth_name;
        _tmpBluetooth_name = _cursor.getString(_cursorIndexOfName);
        _item.bluetooth_name = _tmpBluetooth_name;
        final Long _tmpLocationTime;
        if (_cursor.isNull(_cursorIndexOfLocationTime)) {
          _tmpLocationTime = null;
        } else {
          _tmpLocationTime = _cursor.getLong(_cursorIndexOfLocationTime);
        }
        _item.locationTime = _tmpLocationTime;
        final Long _tmpScannedAt;
        if (_cursor.isNull(_cursorIndexOfScannedAt)) {
          _tmpScannedAt = null;
        } else {
          _tmpScannedAt = _cursor.getLong(_cursorIndexOfScannedAt);
        }
        _item.scannedAt = _tmpScannedAt;
        final boolean _tmpHasLocation;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHasLocation);
        _tmpHasLocation = _tmp != 0;
        _item.hasLocation = _tmpHasLocation;
        final String _tmpLayoutName;
        _tmpLayoutName = _cursor.getString(_cursorIndexOfLayoutName);
        _item.layoutName = _tmpLayoutName;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countDistinctTimes() {
    // COUNT(DISTINCT ...) skips NULL. For times 5, 5, 7 and NULL the result is 2.
    final String _sql = "SELECT COUNT(DISTINCT(locationTime)) FROM bcapture ORDER BY locationTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Long> loadDistinctTimes(long count) {
    // DISTINCT keeps NULL as a value of its own, and SQLite sorts NULL lowest, so it comes last
    // under DESC. For times 5, 5, 7 and NULL with count 3 the result is [7, 5, null], one more
    // entry than countDistinctTimes reports.
    final String _sql = "SELECT DISTINCT(locationTime) FROM bcapture ORDER BY locationTime DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, count);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Long _item;
        // A NULL time is added as a null element instead of a 0, so callers must handle null
        // entries.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getLong(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countBCapturesMatching(String uuid, String major, String minor) {
    // With = ?, a null argument bound as NULL never equals anything, so passing null for uuid,
    // major or minor counts 0 rows.
    final String _sql = "SELECT COUNT(*) FROM bcapture WHERE uuid = ? AND major = ? AND minor = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // Each string argument is bound as NULL or as text, in the same order as the placeholders.
    if(uuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uuid);
    }
    _argIndex = 2;
    if(major == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, major);
    }
    _argIndex = 3;
    if(minor == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, minor);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<BCaptureEntity> loadBCapturesMatching(String uuid, String major, String minor,
      long count) {
    // This uses the same match rules as countBCapturesMatching, so a null argument returns an
    // empty list. It has no ORDER BY, so SQLite picks which matches fill the limit.
    final String _sql = "SELECT * FROM bcapture WHERE uuid = ? AND major = ? AND minor = ? LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if(uuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uuid);
    }
    _argIndex = 2;
    if(major == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, major);
    }
    _argIndex = 3;
    if(minor == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, minor);
    }
    _argIndex = 4;
    // The limit is bound last, at index 4, after the three match values.
    _statement.bindLong(_argIndex, count);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfMacAddress = _cursor.getColumnIndexOrThrow("mac_address");
      final int _cursorIndexOfUUID = _cursor.getColumnIndexOrThrow("uuid");
      final int _cursorIndexOfMajor = _cursor.getColumnIndexOrThrow("major");
      final int _cursorIndexOfMinor = _cursor.getColumnIndexOrThrow("minor");
      final int _cursorIndexOfMumm = _cursor.getColumnIndexOrThrow("mumm");
      final int _cursorIndexOfDistance = _cursor.getColumnIndexOrThrow("distance");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("bluetooth_name");
      final int _cursorIndexOfLocationTime = _cursor.getColumnIndexOrThrow("locationTime");
      final int _cursorIndexOfScannedAt = _cursor.getColumnIndexOrThrow("scannedAt");
      final int _cursorIndexOfHasLocation = _cursor.getColumnIndexOrThrow("hasLocation");
      final int _cursorIndexOfLayoutName = _cursor.getColumnIndexOrThrow("layout_name");
      // The list holds one new entity per matching row; rows whose id was written as 0 come back
      // with the id the table assigned.
      final List<BCaptureEntity> _result = new ArrayList<BCaptureEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BCaptureEntity _item;
        _item = new BCaptureEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpMac_address;
        _tmpMac_address = _cursor.getString(_cursorIndexOfMacAddress);
        _item.mac_address = _tmpMac_address;
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUUID);
        _item.uuid = _tmpUuid;
        final String _tmpMajor;
        _tmpMajor = _cursor.getString(_cursorIndexOfMajor);
        _item.major = _tmpMajor;
        final String _tmpMinor;
        _tmpMinor = _cursor.getString(_cursorIndexOfMinor);
        _item.minor = _tmpMinor;
        final String _tmpMumm;
        _tmpMumm = _cursor.getString(_cursorIndexOfMumm);
        _item.mumm = _tmpMumm;
        final Double _tmpDistance;
        if (_cursor.isNull(_cursorIndexOfDistance)) {
          _tmpDistance = null;
        } else {
          _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
        }
        _item.distance = _tmpDistance;
        final String _tmpBluetooth_name;
        _tmpBluetooth_name = _cursor.getString(_cursorIndexOfName);
        _item.bluetooth_name = _tmpBluetooth_name;
        final Long _tmpLocationTime;
        if (_cursor.isNull(_cursorIndexOfLocationTime)) {
          _tmpLocationTime = null;
        } else {
          _tmpLocationTime = _cursor.getLong(_cursorIndexOfLocationTime);
        }
        _item.locationTime = _tmpLocationTime;
        final Long _tmpScannedAt;
        if (_cursor.isNull(_cursorIndexOfScannedAt)) {
          _tmpScannedAt = null;
        } else {
          _tmpScannedAt = _cursor.getLong(_cursorIndexOfScannedAt);
        }
        _item.scannedAt = _tmpScannedAt;
        final boolean _tmpHasLocation;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHasLocation);
        _tmpHasLocation = _tmp != 0;
        _item.hasLocation = _tmpHasLocation;
        final String _tmpLayoutName;
        _tmpLayoutName = _cursor.getString(_cursorIndexOfLayoutName);
        _item.layoutName = _tmpLayoutName;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
