/*
 * Stores, deletes and reads VisualLocXEntity rows in the visual_locx table through a Room database
 * handle. Writes use two adapters built in the constructor: an insert-or-replace adapter that
 * binds all twenty-two columns, and a delete adapter that binds only the id. Every write method
 * wraps its adapter call in its own transaction. Reads acquire a pooled RoomSQLiteQuery, bind
 * their arguments, walk the cursor and copy each column into a fresh entity, turning SQL NULL into
 * Java null. One-shot reads release the statement when they finish, while LiveData reads keep it
 * until the wrapper is finalized and recompute whenever the invalidation tracker reports a change
 * to visual_locx.
 */
package io.vallelin.persistence.db.dao;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker.Observer;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;
import android.support.annotation.NonNull;

import io.vallelin.persistence.db.entity.VisualLocXEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The two adapter fields are declared with raw types, so calling insert or handleMultiple on them
 * with typed lists is unchecked; this annotation silences those warnings for the whole class.
 */
@SuppressWarnings("unchecked")
public class VisualLocXDao_Impl implements VisualLocXDao {
  /**
   * Every statement in this class runs against this database. It supplies the transactions used by
   * the write methods, query() for the reads, and the invalidation tracker that the LiveData reads
   * subscribe to.
   */
  private final RoomDatabase __db;

  /**
   * Holds the INSERT OR REPLACE statement for visual_locx. Both insert and insertAll go through
   * it, and its bind method maps one entity onto the twenty-two placeholders in column order.
   */
  private final EntityInsertionAdapter __insertionAdapterOfVisualLocXEntity;

  /**
   * Holds the DELETE-by-id statement. Both delete and deleteAll go through it, so only an entity's
   * id decides which row is removed.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfVisualLocXEntity;

  /**
   * Only stores the database and builds the two adapters. No SQL runs until one of the DAO methods
   * is called, so constructing this object has no database side effects.
   */
  public VisualLocXDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The anonymous subclass supplies both the SQL text and the rule for binding one entity to it;
    // the adapter runs the pair for each entity it is given.
    this.__insertionAdapterOfVisualLocXEntity = new EntityInsertionAdapter<VisualLocXEntity>(__db) {
      @Override
      public String createQuery() {
        // The column list fixes the parameter numbers used in bind: id is 1, lat is 2 and so on up
        // to age at 22, so a new column must be added in the same position in both places.
        // nullif(?, 0) writes NULL instead of an id of 0. OR REPLACE makes a row that clashes on a
        // unique key, such as an existing id, replace the stored row instead of failing the
        // insert.
        return "INSERT OR REPLACE INTO `visual_locx`(`id`,`lat`,`lng`,`alt`,`horz_acc`,`vert_acc`,`hdng`,`speed`,`loc_at`,`capt_at`,`net`,`bat`,`bgrnd`,`ipv4`,`ipv6`,`provider`,`wifi_ssid`,`wifi_bssid`,`createdAt`,`nstat`,`fix`,`age`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // bind fills parameters 1 to 22 in the same order as the column list. Each wrapper field is
      // tested for null first and bound with bindNull, because unboxing a null Double, Long or
      // Integer into a primitive bind call would throw a NullPointerException.
      @Override
      public void bind(SupportSQLiteStatement stmt, VisualLocXEntity value) {
        // The id is bound unconditionally through getId(). An id of 0 reaches the database as NULL
        // because of the nullif in the SQL, and any other id names the row to insert or replace.
        stmt.bindLong(1, value.getId());
        if (value.lat == null) {
          stmt.bindNull(2);
        } else {
          // Coordinates are stored as SQLite REAL values; for example, a lat of 47.5 is bound as
          // 47.5 at index 2 and read back with getDouble.
          stmt.bindDouble(2, value.lat);
        }
        if (value.lng == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindDouble(3, value.lng);
        }
        if (value.alt == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindDouble(4, value.alt);
        }
        if (value.horz_acc == null) {
          stmt.bindNull(5);
        } else {
          // horz_acc is unboxed to a float and widened to double by bindDouble. The read methods
          // narrow it back with getFloat, so precision beyond float is never kept for this field
          // or for vert_acc, hdng and speed.
          stmt.bindDouble(5, value.horz_acc);
        }
        if (value.vert_acc == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindDouble(6, value.vert_acc);
        }
        if (value.hdng == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindDouble(7, value.hdng);
        }
        if (value.speed == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindDouble(8, value.speed);
        }
        if (value.loc_at == null) {
          stmt.bindNull(9);
        } else {
          // loc_at is bound as an integer. It is the column that every read in this class filters
          // or sorts on, so leaving it null keeps the row out of every loc_at comparison.
          stmt.bindLong(9, value.loc_at);
        }
        if (value.capt_at == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.capt_at);
        }
        if (value.net == null) {
          stmt.bindNull(11);
        } else {
          // Text fields such as net are bound with bindString only when non-null, because a null
          // string must be sent through bindNull instead.
          stmt.bindString(11, value.net);
        }
        if (value.bat == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.bat);
        }
        // SQLite has no boolean type, so bgrnd is first turned into an Integer: true becomes 1 and
        // false becomes 0. A null Boolean stays null and is bound as NULL at index 13, which keeps
        // three states in the column.
        final Integer _tmp;
        if (value.bgrnd == null) {
          _tmp = null;
        } else {
          _tmp = value.bgrnd ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, _tmp);
        }
        if (value.ipv4 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.ipv4);
        }
        if (value.ipv6 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.ipv6);
        }
        if (value.provider == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.provider);
        }
        if (value.wifi_ssid == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.wifi_ssid);
        }
        if (value.wifi_bssid == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.wifi_bssid);
        }
        if (value.createdAt == null) {
          stmt.bindNull(19);
        } else {
          // createdAt, like loc_at and capt_at, is a Long written as an integer; a null value is
          // stored as NULL, not as 0.
          stmt.bindLong(19, value.createdAt);
        }
        if (value.nstat == null) {
          stmt.bindNull(20);
        } else {
          // nstat is an Integer bound through bindLong, which widens it; the read side narrows it
          // again with getInt.
          stmt.bindLong(20, value.nstat);
        }
        if (value.fix == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.fix);
        }
        if (value.age == null) {
          stmt.bindNull(22);
        } else {
          // age is the last of the twenty-two parameters; the count here must match the
          // placeholders in createQuery, or binding would fail on an out-of-range index.
          stmt.bindLong(22, value.age);
        }
      }
    };
    // The delete adapter matches only on id, so the other fields of the entity passed in play no
    // part. An id that matches no row deletes nothing and raises no error.
    this.__deletionAdapterOfVisualLocXEntity = new EntityDeletionOrUpdateAdapter<VisualLocXEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `visual_locx` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VisualLocXEntity value) {
        // Unlike the insert, this SQL has no nullif, so an entity whose id is 0 targets a row
        // whose id is literally 0.
        stmt.bindLong(1, value.getId());
      }
    };
  }

  /**
   * All rows of the list are written inside one transaction. If any row throws, the exception
   * leaves before setTransactionSuccessful, and endTransaction rolls back every row of this call.
   * An empty list commits a transaction with no writes.
   */
  @Override
  public void insertAll(List<VisualLocXEntity> visualLocXEntities) {
    // The transaction must begin before the adapter runs, so that the adapter's statements belong
    // to it and can be rolled back together.
    __db.beginTransaction();
    try {
      __insertionAdapterOfVisualLocXEntity.insert(visualLocXEntities);
      // Success is marked only after the adapter has returned normally; reaching this line is what
      // lets endTransaction commit instead of rolling back.
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction runs in finally, so the transaction is always closed. It commits when the
      // success flag was set and rolls back otherwise, for example after a constraint error thrown
      // from the adapter.
      __db.endTransaction();
    }
  }

  /**
   * Writes one entity in its own transaction. Because of OR REPLACE, inserting an entity whose id
   * already exists overwrites that stored row with every field of the entity.
   */
  @Override
  public void insert(VisualLocXEntity visualLocXEntity) {
    __db.beginTransaction();
    try {
      // A failure here skips the success flag below, so the finally block rolls the single insert
      // back.
      __insertionAdapterOfVisualLocXEntity.insert(visualLocXEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * handleMultiple runs the DELETE once for each entity, all inside one transaction, so a failure
   * part way leaves every row in place. The adapter's return value is not kept here, so callers
   * cannot learn how many rows matched.
   */
  @Override
  public void deleteAll(List<VisualLocXEntity> visualLocXEntities) {
    __db.beginTransaction();
    try {
      // The list is walked in its own order; duplicate entities just repeat a delete that has
      // already removed the row.
      __deletionAdapterOfVisualLocXEntity.handleMultiple(visualLocXEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes the single row whose id equals the entity's id, inside its own transaction; nothing
   * happens if no row has that id.
   */
  @Override
  public void delete(VisualLocXEntity visualLocXEntity) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfVisualLocXEntity.handle(visualLocXEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the row whose loc_at equals locatedAt, or null when none does. Because the WHERE
   * clause pins loc_at to one value, the ORDER BY does not choose by time. If several rows share
   * that loc_at, LIMIT 1 keeps just one of them.
   */
  @Override
  public VisualLocXEntity loadVisualLocXEntity(final long locatedAt) {
    final String _sql = "SELECT * FROM visual_locx WHERE loc_at = ? ORDER BY loc_at DESC LIMIT 1";
    // acquire takes a statement from Room's pool sized for one argument. It must be handed back
    // with release() once the cursor is done, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Argument slots are numbered from 1, matching the single ? in the SQL.
    _statement.bindLong(_argIndex, locatedAt);
    // The query runs on the calling thread and returns a cursor that stays open until it is closed
    // below.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before any row is read. getColumnIndexOrThrow
      // throws IllegalArgumentException if SELECT * lacks one of these names, for example after a
      // column is renamed in the table.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfLat = _cursor.getColumnIndexOrThrow("lat");
      final int _cursorIndexOfLng = _cursor.getColumnIndexOrThrow("lng");
      final int _cursorIndexOfAlt = _cursor.getColumnIndexOrThrow("alt");
      final int _cursorIndexOfHorzAcc = _cursor.getColumnIndexOrThrow("horz_acc");
      final int _cursorIndexOfVertAcc = _cursor.getColumnIndexOrThrow("vert_acc");
      final int _cursorIndexOfHdng = _cursor.getColumnIndexOrThrow("hdng");
      final int _cursorIndexOfSpeed = _cursor.getColumnIndexOrThrow("speed");
      final int _cursorIndexOfLocAt = _cursor.getColumnIndexOrThrow("loc_at");
      final int _cursorIndexOfCaptAt = _cursor.getColumnIndexOrThrow("capt_at");
      final int _cursorIndexOfNet = _cursor.getColumnIndexOrThrow("net");
      final int _cursorIndexOfBat = _cursor.getColumnIndexOrThrow("bat");
      final int _cursorIndexOfBgrnd = _cursor.getColumnIndexOrThrow("bgrnd");
      final int _cursorIndexOfIpv4 = _cursor.getColumnIndexOrThrow("ipv4");
      final int _cursorIndexOfIpv6 = _cursor.getColumnIndexOrThrow("ipv6");
      final int _cursorIndexOfProvider = _cursor.getColumnIndexOrThrow("provider");
      final int _cursorIndexOfWifiSsid = _cursor.getColumnIndexOrThrow("wifi_ssid");
      final int _cursorIndexOfWifiBssid = _cursor.getColumnIndexOrThrow("wifi_bssid");
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
      final int _cursorIndexOfNstat = _cursor.getColumnIndexOrThrow("nstat");
      final int _cursorIndexOfFix = _cursor.getColumnIndexOrThrow("fix");
      final int _cursorIndexOfAge = _cursor.getColumnIndexOrThrow("age");
      final VisualLocXEntity _result;
      // moveToFirst returns false when no row matched, which sends control to the null branch
      // below.
      if(_cursor.moveToFirst()) {
        _result = new VisualLocXEntity();
        // The id is read with getInt and passed through setId; the insert side writes it through
        // getId and bindLong.
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        // The primitive cursor getters cannot express NULL, so each nullable numeric column is
        // tested with isNull first. This keeps an absent latitude as null instead of turning it
        // into a number.
        if (_cursor.isNull(_cursorIndexOfLat)) {
          _result.lat = null;
        } else {
          _result.lat = _cursor.getDouble(_cursorIndexOfLat);
        }
        if (_cursor.isNull(_cursorIndexOfLng)) {
          _result.lng = null;
        } else {
          _result.lng = _cursor.getDouble(_cursorIndexOfLng);
        }
        if (_cursor.isNull(_cursorIndexOfAlt)) {
          _result.alt = null;
        } else {
          _result.alt = _cursor.getDouble(_cursorIndexOfAlt);
        }
        if (_cursor.isNull(_cursorIndexOfHorzAcc)) {
          _result.horz_acc = null;
        } else {
          // The accuracy, heading and speed columns are read back with getFloat, matching the
          // float type of those entity fields.
          _result.horz_acc = _cursor.getFloat(_cursorIndexOfHorzAcc);
        }
        if (_cursor.isNull(_cursorIndexOfVertAcc)) {
          _result.vert_acc = null;
        } else {
          _result.vert_acc = _cursor.getFloat(_cursorIndexOfVertAcc);
        }
        if (_cursor.isNull(_cursorIndexOfHdng)) {
          _result.hdng = null;
        } else {
          _result.hdng = _cursor.getFloat(_cursorIndexOfHdng);
        }
        if (_cursor.isNull(_cursorIndexOfSpeed)) {
          _result.speed = null;
        } else {
          _result.speed = _cursor.getFloat(_cursorIndexOfSpeed);
        }
        if (_cursor.isNull(_cursorIndexOfLocAt)) {
          _result.loc_at = null;
        } else {
          _result.loc_at = _cursor.getLong(_cursorIndexOfLocAt);
        }
        if (_cursor.isNull(_cursorIndexOfCaptAt)) {
          _result.capt_at = null;
        } else {
          _result.capt_at = _cursor.getLong(_cursorIndexOfCaptAt);
        }
        // Text columns are assigned straight from getString with no isNull test; the field
        // receives whatever getString returns for a NULL cell.
        _result.net = _cursor.getString(_cursorIndexOfNet);
        if (_cursor.isNull(_cursorIndexOfBat)) {
          _result.bat = null;
        } else {
          _result.bat = _cursor.getInt(_cursorIndexOfBat);
        }
        // bgrnd is decoded in two steps. NULL becomes null, and any stored integer becomes true
        // unless it is 0. For example, 1 gives true, 0 gives false, and 2 would also give true.
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfBgrnd)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfBgrnd);
        }
        if (_tmp == null) {
          _result.bgrnd = null;
        } else {
          _result.bgrnd = _tmp != 0;
        }
        _result.ipv4 = _cursor.getString(_cursorIndexOfIpv4);
        _result.ipv6 = _cursor.getString(_cursorIndexOfIpv6);
        _result.provider = _cursor.getString(_cursorIndexOfProvider);
        _result.wifi_ssid = _cursor.getString(_cursorIndexOfWifiSsid);
        _result.wifi_bssid = _cursor.getString(_cursorIndexOfWifiBssid);
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _result.createdAt = null;
        } else {
          _result.createdAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        }
        if (_cursor.isNull(_cursorIndexOfNstat)) {
          _result.nstat = null;
        } else {
          _result.nstat = _cursor.getInt(_cursorIndexOfNstat);
        }
        _result.fix = _cursor.getString(_cursorIndexOfFix);
        if (_cursor.isNull(_cursorIndexOfAge)) {
          _result.age = null;
        } else {
          _result.age = _cursor.getLong(_cursorIndexOfAge);
        }
      } else {
        // An empty result yields null rather than an empty entity, so callers have to check for
        // null.
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor in finally frees it even when a column lookup throws partway through
      // the mapping.
      _cursor.close();
      // release() returns the statement to Room's pool, so it must not be used after this line;
      // that is why it comes last, after the cursor is closed.
      _statement.release();
    }
  }

  /**
   * The LiveData version of loadVisualLocXEntity. The statement is bound once here with locatedAt
   * and then reused by every recomputation. The LiveData emits the matching entity or null, and
   * emits again after changes to visual_locx.
   */
  @Override
  public LiveData<VisualLocXEntity> loadLiveVisualLocXEntity(final long locatedAt) {
    final String _sql = "SELECT * FROM visual_locx WHERE loc_at = ? ORDER BY loc_at DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, locatedAt);
    // ComputableLiveData calls compute when its LiveData becomes active and again after
    // invalidate(); getLiveData at the end hands out the LiveData that this wrapper feeds.
    return new ComputableLiveData<VisualLocXEntity>() {
      // The observer is created on the first compute and held in this field. The tracker only
      // keeps a weak reference to it, so this field is what keeps it reachable for as long as the
      // wrapper lives.
      private Observer _observer;

      @Override
      protected VisualLocXEntity compute() {
        // The null check makes the registration happen once per LiveData, even though compute runs
        // again after every invalidation.
        if (_observer == null) {
          // The observer watches only the visual_locx table. Its onInvalidated calls invalidate(),
          // which marks the current value stale and schedules another compute.
          _observer = new Observer("visual_locx") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          // The weak registration means the tracker does not keep this LiveData alive. Once
          // nothing references the wrapper, its observer can be collected and stops receiving
          // callbacks.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Every compute reuses the same bound statement, so each run sees the same locatedAt and
        // reflects the table as it is at that moment.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfLat = _cursor.getColumnIndexOrThrow("lat");
          final int _cursorIndexOfLng = _cursor.getColumnIndexOrThrow("lng");
          final int _cursorIndexOfAlt = _cursor.getColumnIndexOrThrow("alt");
          final int _cursorIndexOfHorzAcc = _cursor.getColumnIndexOrThrow("horz_acc");
          final int _cursorIndexOfVertAcc = _cursor.getColumnIndexOrThrow("vert_acc");
          final int _cursorIndexOfHdng = _cursor.getColumnIndexOrThrow("hdng");
          final int _cursorIndexOfSpeed = _cursor.getColumnIndexOrThrow("speed");
          final int _cursorIndexOfLocAt = _cursor.getColumnIndexOrThrow("loc_at");
          final int _cursorIndexOfCaptAt = _cursor.getColumnIndexOrThrow("capt_at");
          final int _cursorIndexOfNet = _cursor.getColumnIndexOrThrow("net");
          final int _cursorIndexOfBat = _cursor.getColumnIndexOrThrow("bat");
          final int _cursorIndexOfBgrnd = _cursor.getColumnIndexOrThrow("bgrnd");
          final int _cursorIndexOfIpv4 = _cursor.getColumnIndexOrThrow("ipv4");
          final int _cursorIndexOfIpv6 = _cursor.getColumnIndexOrThrow("ipv6");
          final int _cursorIndexOfProvider = _cursor.getColumnIndexOrThrow("provider");
          final int _cursorIndexOfWifiSsid = _cursor.getColumnIndexOrThrow("wifi_ssid");
          final int _cursorIndexOfWifiBssid = _cursor.getColumnIndexOrThrow("wifi_bssid");
          final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
          final int _cursorIndexOfNstat = _cursor.getColumnIndexOrThrow("nstat");
          final int _cursorIndexOfFix = _cursor.getColumnIndexOrThrow("fix");
          final int _cursorIndexOfAge = _cursor.getColumnIndexOrThrow("age");
          final VisualLocXEntity _result;
          if(_cursor.moveToFirst()) {
            _result = new VisualLocXEntity();
            // The mapping from here on matches the one-shot read, so a column change must be made
            // in both methods and in the insert adapter to keep them in step.
            _result.setId(_cursor.getInt(_cursorIndexOfId));
            if (_cursor.isNull(_cursorIndexOfLat)) {
              _result.lat = null;
            } else {
              _result.lat = _cursor.getDouble(_cursorIndexOfLat);
            }
            if (_cursor.isNull(_cursorIndexOfLng)) {
              _result.lng = null;
            } else {
              _result.lng = _cursor.getDouble(_cursorIndexOfLng);
            }
            if (_cursor.isNull(_cursorIndexOfAlt)) {
              _result.alt = null;
            } else {
              _result.alt = _cursor.getDouble(_cursorIndexOfAlt);
            }
            if (_cursor.isNull(_cursorIndexOfHorzAcc)) {
              _result.horz_acc = null;
            } else {
              _result.horz_acc = _cursor.getFloat(_cursorIndexOfHorzAcc);
            }
            if (_cursor.isNull(_cursorIndexOfVertAcc)) {
              _result.vert_acc = null;
            } else {
              _result.vert_acc = _cursor.getFloat(_cursorIndexOfVertAcc);
            }
            if (_cursor.isNull(_cursorIndexOfHdng)) {
              _result.hdng = null;
            } else {
              _result.hdng = _cursor.getFloat(_cursorIndexOfHdng);
            }
            if (_cursor.isNull(_cursorIndexOfSpeed)) {
              _result.speed = null;
            } else {
              _result.speed = _cursor.getFloat(_cursorIndexOfSpeed);
            }
            if (_cursor.isNull(_cursorIndexOfLocAt)) {
              _result.loc_at = null;
            } else {
              _result.loc_at = _cursor.getLong(_cursorIndexOfLocAt);
            }
            if (_cursor.isNull(_cursorIndexOfCaptAt)) {
              _result.capt_at = null;
            } else {
              _result.capt_at = _cursor.getLong(_cursorIndexOfCaptAt);
            }
            _result.net = _cursor.getString(_cursorIndexOfNet);
            if (_cursor.isNull(_cursorIndexOfBat)) {
              _result.bat = null;
            } else {
              _result.bat = _cursor.getInt(_cursorIndexOfBat);
            }
            final Integer _tmp;
            // bgrnd uses the same NULL / zero / nonzero decoding as in the one-shot read.
            if (_cursor.isNull(_cursorIndexOfBgrnd)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfBgrnd);
            }
            if (_tmp == null) {
              _result.bgrnd = null;
            } else {
              _result.bgrnd = _tmp != 0;
            }
            _result.ipv4 = _cursor.getString(_cursorIndexOfIpv4);
            _result.ipv6 = _cursor.getString(_cursorIndexOfIpv6);
            _result.provider = _cursor.getString(_cursorIndexOfProvider);
            _result.wifi_ssid = _cursor.getString(_cursorIndexOfWifiSsid);
            _result.wifi_bssid = _cursor.getString(_cursorIndexOfWifiBssid);
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _result.createdAt = null;
            } else {
              _result.createdAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            }
            if (_cursor.isNull(_cursorIndexOfNstat)) {
              _result.nstat = null;
            } else {
              _result.nstat = _cursor.getInt(_cursorIndexOfNstat);
            }
            _result.fix = _cursor.getString(_cursorIndexOfFix);
            if (_cursor.isNull(_cursorIndexOfAge)) {
              _result.age = null;
            } else {
              _result.age = _cursor.getLong(_cursorIndexOfAge);
            }
          } else {
            // When the matching row has been deleted, a later compute emits null to observers.
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed here. The statement must stay usable for the next compute
          // triggered by the observer, so it is not released in this finally block.
          _cursor.close();
        }
      }

      // finalize releases the shared statement when the wrapper is garbage collected, since no
      // further compute can run after that. When this happens is up to the garbage collector.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Counts the rows whose loc_at is one of the values in locsAt. The IN list gets one placeholder
   * per element; for example, {100, 200, 300} gives "... WHERE loc_at IN(?,?,?)" with arguments 1
   * to 3.
   */
  @Override
  public int countVisualLocXAtTimes(Set<Long> locsAt) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT COUNT(*) FROM visual_locx WHERE loc_at IN(");
    // The size is read once and used both to write the placeholders and to size the statement. The
    // set must not change before the binding loop ends, or the bound values would not line up with
    // the placeholders.
    final int _inputSize = locsAt.size();
    // appendPlaceholders writes that many question marks separated by commas. An empty set gives
    // "IN()", which SQLite accepts as an empty list that matches no row, so the count is 0.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // No fixed arguments come before the list, so the statement needs exactly as many slots as the
    // set has elements.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0 + _inputSize);
    int _argIndex = 1;
    // Values are bound in the set's iteration order. Order has no effect on an IN test, so any Set
    // implementation works.
    for (Long _item : locsAt) {
      // A null element is bound as NULL. It contributes no matches, because equality with NULL is
      // never true in SQL.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // COUNT(*) yields one row even when nothing matches, so getInt(0) reads 0 in that case; the
      // else branch covers a cursor with no rows.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // The cursor and the statement are freed in finally, in the same order as in the other
      // one-shot reads.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Loads every row whose loc_at is in locsAt, largest loc_at first. For example, the set {100,
   * 300} against rows at 100, 200 and 300 returns the 300 row and then the 100 row. An empty set
   * gives "IN()" and an empty list.
   */
  @Override
  public List<VisualLocXEntity> loadVisualLocXAtTimes(Set<Long> locsAt) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM visual_locx WHERE loc_at IN(");
    final int _inputSize = locsAt.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // The closing parenthesis and the ORDER BY are appended after the placeholders, so the
    // statement text is complete before acquire sizes it.
    _stringBuilder.append(") ORDER BY loc_at DESC");
    final String _sql = _stringBuilder.toString();
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0 + _inputSize);
    int _argIndex = 1;
    for (Long _item : locsAt) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfLat = _cursor.getColumnIndexOrThrow("lat");
      final int _cursorIndexOfLng = _cursor.getColumnIndexOrThrow("lng");
      final int _cursorIndexOfAlt = _cursor.getColumnIndexOrThrow("alt");
      final int _cursorIndexOfHorzAcc = _cursor.getColumnIndexOrThrow("horz_acc");
      final int _cursorIndexOfVertAcc = _cursor.getColumnIndexOrThrow("vert_acc");
      final int _cursorIndexOfHdng = _cursor.getColumnIndexOrThrow("hdng");
      final int _cursorIndexOfSpeed = _cursor.getColumnIndexOrThrow("speed");
      final int _cursorIndexOfLocAt = _cursor.getColumnIndexOrThrow("loc_at");
      final int _cursorIndexOfCaptAt = _cursor.getColumnIndexOrThrow("capt_at");
      final int _cursorIndexOfNet = _cursor.getColumnIndexOrThrow("net");
      final int _cursorIndexOfBat = _cursor.getColumnIndexOrThrow("bat");
      final int _cursorIndexOfBgrnd = _cursor.getColumnIndexOrThrow("bgrnd");
      final int _cursorIndexOfIpv4 = _cursor.getColumnIndexOrThrow("ipv4");
      final int _cursorIndexOfIpv6 = _cursor.getColumnIndexOrThrow("ipv6");
      final int _cursorIndexOfProvider = _cursor.getColumnIndexOrThrow("provider");
      final int _cursorIndexOfWifiSsid = _cursor.getColumnIndexOrThrow("wifi_ssid");
      final int _cursorIndexOfWifiBssid = _cursor.getColumnIndexOrThrow("wifi_bssid");
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
      final int _cursorIndexOfNstat = _cursor.getColumnIndexOrThrow("nstat");
      final int _cursorIndexOfFix = _cursor.getColumnIndexOrThrow("fix");
      final int _cursorIndexOfAge = _cursor.getColumnIndexOrThrow("age");
      // getCount, which reports the whole result size, is used to size the list up front before
      // any row is read.
      final List<VisualLocXEntity> _result = new ArrayList<VisualLocXEntity>(_cursor.getCount());
      // A fresh cursor sits before its first row, so the first moveToNext lands on row one. The
      // loop ends after the last row, and an empty result leaves the list empty.
      while(_cursor.moveToNext()) {
        final VisualLocXEntity _item_1;
        // A new entity is created for each row, so the elements of the returned list do not share
        // any state.
        _item_1 = new VisualLocXEntity();
        _item_1.setId(_cursor.getInt(_cursorIndexOfId));
        if (_cursor.isNull(_cursorIndexOfLat)) {
          _item_1.lat = null;
        } else {
          _item_1.lat = _cursor.getDouble(_cursorIndexOfLat);
        }
        if (_cursor.isNull(_cursorIndexOfLng)) {
          _item_1.lng = null;
        } else {
          _item_1.lng = _cursor.getDouble(_cursorIndexOfLng);
        }
        if (_cursor.isNull(_cursorIndexOfAlt)) {
          _item_1.alt = null;
        } else {
          _item_1.alt = _cursor.getDouble(_cursorIndexOfAlt);
        }
        if (_cursor.isNull(_cursorIndexOfHorzAcc)) {
          _item_1.horz_acc = null;
        } else {
          _item_1.horz_acc = _cursor.getFloat(_cursorIndexOfHorzAcc);
        }
        if (_cursor.isNull(_cursorIndexOfVertAcc)) {
          _item_1.vert_acc = null;
        } else {
          _item_1.vert_acc = _cursor.getFloat(_cursorIndexOfVertAcc);
        }
        if (_cursor.isNull(_cursorIndexOfHdng)) {
          _item_1.hdng = null;
        } else {
          _item_1.hdng = _cursor.getFloat(_cursorIndexOfHdng);
        }
        if (_cursor.isNull(_cursorIndexOfSpeed)) {
          _item_1.speed = null;
        } else {
          _item_1.speed = _cursor.getFloat(_cursorIndexOfSpeed);
        }
        if (_cursor.isNull(_cursorIndexOfLocAt)) {
          _item_1.loc_at = null;
        } else {
          _item_1.loc_at = _cursor.getLong(_cursorIndexOfLocAt);
        }
        if (_cursor.isNull(_cursorIndexOfCaptAt)) {
          _item_1.capt_at = null;
        } else {
          _item_1.capt_at = _cursor.getLong(_cursorIndexOfCaptAt);
        }
        _item_1.net = _cursor.getString(_cursorIndexOfNet);
        if (_cursor.isNull(_cursorIndexOfBat)) {
          _item_1.bat = null;
        } else {
          _item_1.bat = _cursor.getInt(_cursorIndexOfBat);
        }
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfBgrnd)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfBgrnd);
        }
        if (_tmp == null) {
          _item_1.bgrnd = null;
        } else {
          _item_1.bgrnd = _tmp != 0;
        }
        _item_1.ipv4 = _cursor.getString(_cursorIndexOfIpv4);
        _item_1.ipv6 = _cursor.getString(_cursorIndexOfIpv6);
        _item_1.provider = _cursor.getString(_cursorIndexOfProvider);
        _item_1.wifi_ssid = _cursor.getString(_cursorIndexOfWifiSsid);
        _item_1.wifi_bssid = _cursor.getString(_cursorIndexOfWifiBssid);
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _item_1.createdAt = null;
        } else {
          _item_1.createdAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        }
        if (_cursor.isNull(_cursorIndexOfNstat)) {
          _item_1.nstat = null;
        } else {
          _item_1.nstat = _cursor.getInt(_cursorIndexOfNstat);
        }
        _item_1.fix = _cursor.getString(_cursorIndexOfFix);
        if (_cursor.isNull(_cursorIndexOfAge)) {
          _item_1.age = null;
        } else {
          _item_1.age = _cursor.getLong(_cursorIndexOfAge);
        }
        // Rows are appended in cursor order, which keeps the descending loc_at order from the SQL.
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts all rows in visual_locx. The statement is acquired with zero argument slots because the
   * SQL has no placeholders.
   */
  @Override
  public int countVisualLocXEntities() {
    final String _sql = "SELECT COUNT(*) FROM visual_locx";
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

  /**
   * Returns up to limit rows, largest loc_at first. In SQLite a negative LIMIT means no upper
   * bound and a LIMIT of 0 returns nothing. Rows with a NULL loc_at sort after every number in
   * DESC order, so they come last.
   */
  @Override
  public List<VisualLocXEntity> loadVisualLocXEntities(final long limit) {
    final String _sql = "SELECT * FROM visual_locx ORDER BY loc_at DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The limit is bound as an integer in the single slot; for example, limit 20 on a table of 50
    // rows returns the 20 with the largest loc_at.
    _statement.bindLong(_argIndex, limit);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfLat = _cursor.getColumnIndexOrThrow("lat");
      final int _cursorIndexOfLng = _cursor.getColumnIndexOrThrow("lng");
      final int _cursorIndexOfAlt = _cursor.getColumnIndexOrThrow("alt");
      final int _cursorIndexOfHorzAcc = _cursor.getColumnIndexOrThrow("horz_acc");
      final int _cursorIndexOfVertAcc = _cursor.getColumnIndexOrThrow("vert_acc");
      final int _cursorIndexOfHdng = _cursor.getColumnIndexOrThrow("hdng");
      final int _cursorIndexOfSpeed = _cursor.getColumnIndexOrThrow("speed");
      final int _cursorIndexOfLocAt = _cursor.getColumnIndexOrThrow("loc_at");
      final int _cursorIndexOfCaptAt = _cursor.getColumnIndexOrThrow("capt_at");
      final int _cursorIndexOfNet = _cursor.getColumnIndexOrThrow("net");
      final int _cursorIndexOfBat = _cursor.getColumnIndexOrThrow("bat");
      final int _cursorIndexOfBgrnd = _cursor.getColumnIndexOrThrow("bgrnd");
      final int _cursorIndexOfIpv4 = _cursor.getColumnIndexOrThrow("ipv4");
      final int _cursorIndexOfIpv6 = _cursor.getColumnIndexOrThrow("ipv6");
      final int _cursorIndexOfProvider = _cursor.getColumnIndexOrThrow("provider");
      final int _cursorIndexOfWifiSsid = _cursor.getColumnIndexOrThrow("wifi_ssid");
      final int _cursorIndexOfWifiBssid = _cursor.getColumnIndexOrThrow("wifi_bssid");
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
      final int _cursorIndexOfNstat = _cursor.getColumnIndexOrThrow("nstat");
      final int _cursorIndexOfFix = _cursor.getColumnIndexOrThrow("fix");
      final int _cursorIndexOfAge = _cursor.getColumnIndexOrThrow("age");
      // The list is sized from the cursor count; with a limit, that count is at most limit.
      final List<VisualLocXEntity> _result = new ArrayList<VisualLocXEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VisualLocXEntity _item;
        _item = new VisualLocXEntity();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        if (_cursor.isNull(_cursorIndexOfLat)) {
          _item.lat = null;
        } else {
          _item.lat = _cursor.getDouble(_cursorIndexOfLat);
        }
        if (_cursor.isNull(_cursorIndexOfLng)) {
          _item.lng = null;
        } else {
          _item.lng = _cursor.getDouble(_cursorIndexOfLng);
        }
        if (_cursor.isNull(_cursorIndexOfAlt)) {
          _item.alt = null;
        } else {
          _item.alt = _cursor.getDouble(_cursorIndexOfAlt);
        }
        if (_cursor.isNull(_cursorIndexOfHorzAcc)) {
          _item.horz_acc = null;
        } else {
          _item.horz_acc = _cursor.getFloat(_cursorIndexOfHorzAcc);
        }
        if (_cursor.isNull(_cursorIndexOfVertAcc)) {
          _item.vert_acc = null;
        } else {
          _item.vert_acc = _cursor.getFloat(_cursorIndexOfVertAcc);
        }
        if (_cursor.isNull(_cursorIndexOfHdng)) {
          _item.hdng = null;
        } else {
          _item.hdng = _cursor.getFloat(_cursorIndexOfHdng);
        }
        if (_cursor.isNull(_cursorIndexOfSpeed)) {
          _item.speed = null;
        } else {
          _item.speed = _cursor.getFloat(_cursorIndexOfSpeed);
        }
        if (_cursor.isNull(_cursorIndexOfLocAt)) {
          _item.loc_at = null;
        } else {
          _item.loc_at = _cursor.getLong(_cursorIndexOfLocAt);
        }
        if (_cursor.isNull(_cursorIndexOfCaptAt)) {
          _item.capt_at = null;
        } else {
          _item.capt_at = _cursor.getLong(_cursorIndexOfCaptAt);
        }
        _item.net = _cursor.getString(_cursorIndexOfNet);
        if (_cursor.isNull(_cursorIndexOfBat)) {
          _item.bat = null;
        } else {
          _item.bat = _cursor.getInt(_cursorIndexOfBat);
        }
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfBgrnd)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfBgrnd);
        }
        if (_tmp == null) {
          _item.bgrnd = null;
        } else {
          _item.bgrnd = _tmp != 0;
        }
        _item.ipv4 = _cursor.getString(_cursorIndexOfIpv4);
        _item.ipv6 = _cursor.getString(_cursorIndexOfIpv6);
        _item.provider = _cursor.getString(_cursorIndexOfProvider);
        _item.wifi_ssid = _cursor.getString(_cursorIndexOfWifiSsid);
        _item.wifi_bssid = _cursor.getString(_cursorIndexOfWifiBssid);
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _item.createdAt = null;
        } else {
          _item.createdAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        }
        if (_cursor.isNull(_cursorIndexOfNstat)) {
          _item.nstat = null;
        } else {
          _item.nstat = _cursor.getInt(_cursorIndexOfNstat);
        }
        _item.fix = _cursor.getString(_cursorIndexOfFix);
        if (_cursor.isNull(_cursorIndexOfAge)) {
          _item.age = null;
        } else {
          _item.age = _cursor.getLong(_cursorIndexOfAge);
        }
        // Each mapped row is appended in cursor order, so index 0 holds the largest loc_at.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The LiveData version of loadVisualLocXEntities. The limit is bound once when the LiveData is
   * created, so showing a different number of rows requires a new LiveData from another call.
   */
  @Override
  public LiveData<List<VisualLocXEntity>> loadLiveVisualLocXEntities(final long limit) {
    final String _sql = "SELECT * FROM visual_locx ORDER BY loc_at DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    return new ComputableLiveData<List<VisualLocXEntity>>() {
      private Observer _observer;

      @Override
      protected List<VisualLocXEntity> compute() {
        if (_observer == null) {
          // The observer lists only visual_locx, so writes to other tables do not trigger a
          // recompute of this list.
          _observer = new Observer("visual_locx") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          // The registration happens lazily on the first compute, so no observer exists until the
          // LiveData first becomes active.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfLat = _cursor.getColumnIndexOrThrow("lat");
          final int _cursorIndexOfLng = _cursor.getColumnIndexOrThrow("lng");
          final int _cursorIndexOfAlt = _cursor.getColumnIndexOrThrow("alt");
          final int _cursorIndexOfHorzAcc = _cursor.getColumnIndexOrThrow("horz_acc");
          final int _cursorIndexOfVertAcc = _cursor.getColumnIndexOrThrow("vert_acc");
          final int _cursorIndexOfHdng = _cursor.getColumnIndexOrThrow("hdng");
          final int _cursorIndexOfSpeed = _cursor.getColumnIndexOrThrow("speed");
          final int _cursorIndexOfLocAt = _cursor.getColumnIndexOrThrow("loc_at");
          final int _cursorIndexOfCaptAt = _cursor.getColumnIndexOrThrow("capt_at");
          final int _cursorIndexOfNet = _cursor.getColumnIndexOrThrow("net");
          final int _cursorIndexOfBat = _cursor.getColumnIndexOrThrow("bat");
          final int _cursorIndexOfBgrnd = _cursor.getColumnIndexOrThrow("bgrnd");
          final int _cursorIndexOfIpv4 = _cursor.getColumnIndexOrThrow("ipv4");
          final int _cursorIndexOfIpv6 = _cursor.getColumnIndexOrThrow("ipv6");
          final int _cursorIndexOfProvider = _cursor.getColumnIndexOrThrow("provider");
          final int _cursorIndexOfWifiSsid = _cursor.getColumnIndexOrThrow("wifi_ssid");
          final int _cursorIndexOfWifiBssid = _cursor.getColumnIndexOrThrow("wifi_bssid");
          final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
          final int _cursorIndexOfNstat = _cursor.getColumnIndexOrThrow("nstat");
          final int _cursorIndexOfFix = _cursor.getColumnIndexOrThrow("fix");
          final int _cursorIndexOfAge = _cursor.getColumnIndexOrThrow("age");
          // Each compute builds a new list, so a list emitted earlier is not changed by later
          // emissions.
          final List<VisualLocXEntity> _result = new ArrayList<VisualLocXEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final VisualLocXEntity _item;
            _item = new VisualLocXEntity();
            _item.setId(_cursor.getInt(_cursorIndexOfId));
            if (_cursor.isNull(_cursorIndexOfLat)) {
              _item.lat = null;
            } else {
              _item.lat = _cursor.getDouble(_cursorIndexOfLat);
            }
            if (_cursor.isNull(_cursorIndexOfLng)) {
              _item.lng = null;
            } else {
              _item.lng = _cursor.getDouble(_cursorIndexOfLng);
            }
            if (_cursor.isNull(_cursorIndexOfAlt)) {
              _item.alt = null;
            } else {
              _item.alt = _cursor.getDouble(_cursorIndexOfAlt);
            }
            if (_cursor.isNull(_cursorIndexOfHorzAcc)) {
              _item.horz_acc = null;
            } else {
              _item.horz_acc = _cursor.getFloat(_cursorIndexOfHorzAcc);
            }
            if (_cursor.isNull(_cursorIndexOfVertAcc)) {
              _item.vert_acc = null;
            } else {
              _item.vert_acc = _cursor.getFloat(_cursorIndexOfVertAcc);
            }
            if (_cursor.isNull(_cursorIndexOfHdng)) {
              _item.hdng = null;
            } else {
              _item.hdng = _cursor.getFloat(_cursorIndexOfHdng);
            }
            if (_cursor.isNull(_cursorIndexOfSpeed)) {
              _item.speed = null;
            } else {
              _item.speed = _cursor.getFloat(_cursorIndexOfSpeed);
            }
            if (_cursor.isNull(_cursorIndexOfLocAt)) {
              _item.loc_at = null;
            } else {
              _item.loc_at = _cursor.getLong(_cursorIndexOfLocAt);
            }
            if (_cursor.isNull(_cursorIndexOfCaptAt)) {
              _item.capt_at = null;
            } else {
              _item.capt_at = _cursor.getLong(_cursorIndexOfCaptAt);
            }
            _item.net = _cursor.getString(_cursorIndexOfNet);
            if (_cursor.isNull(_cursorIndexOfBat)) {
              _item.bat = null;
            } else {
              _item.bat = _cursor.getInt(_cursorIndexOfBat);
            }
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfBgrnd)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfBgrnd);
            }
            if (_tmp == null) {
              _item.bgrnd = null;
            } else {
              _item.bgrnd = _tmp != 0;
            }
            _item.ipv4 = _cursor.getString(_cursorIndexOfIpv4);
            _item.ipv6 = _cursor.getString(_cursorIndexOfIpv6);
            _item.provider = _cursor.getString(_cursorIndexOfProvider);
            _item.wifi_ssid = _cursor.getString(_cursorIndexOfWifiSsid);
            _item.wifi_bssid = _cursor.getString(_cursorIndexOfWifiBssid);
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _item.createdAt = null;
            } else {
              _item.createdAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            }
            if (_cursor.isNull(_cursorIndexOfNstat)) {
              _item.nstat = null;
            } else {
              _item.nstat = _cursor.getInt(_cursorIndexOfNstat);
            }
            _item.fix = _cursor.getString(_cursorIndexOfFix);
            if (_cursor.isNull(_cursorIndexOfAge)) {
              _item.age = null;
            } else {
              _item.age = _cursor.getLong(_cursorIndexOfAge);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          // The statement stays open after this compute; only finalize below gives it back to the
          // pool.
          _cursor.close();
        }
      }

      // The statement's lifetime is tied to the wrapper object. Releasing it earlier would break
      // the next compute, which reuses it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Counts the rows with loc_at strictly below locatedAt. For example, with rows at 100, 200 and
   * 300 and locatedAt 200, the result is 1, because the 200 row is not counted. Rows with a NULL
   * loc_at fail the comparison and are not counted.
   */
  @Override
  public int countVisualLocXEarlierThanLocAt(long locatedAt) {
    final String _sql = "SELECT COUNT(*) FROM visual_locx WHERE loc_at < ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // locatedAt fills the only placeholder, on the right of the < comparison.
    _statement.bindLong(_argIndex, locatedAt);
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

  /**
   * Returns up to limit rows with loc_at strictly below locatedAt, largest first. For example,
   * with rows at 100 to 500 in steps of 100, locatedAt 400 and limit 2 give 300 and 200. Calling
   * again with 200 then gives 100. Because the test is strict, a row whose loc_at equals locatedAt
   * is not returned.
   */
  @Override
  public List<VisualLocXEntity> loadVisualLocXEarlierThanLocAt(final long locatedAt,
      final int limit) {
    final String _sql = "SELECT * FROM visual_locx WHERE loc_at < ? ORDER BY loc_at DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // The first slot is the < bound.
    _statement.bindLong(_argIndex, locatedAt);
    // The second slot is the LIMIT, so the argument order must follow the order of the
    // placeholders in the SQL.
    _argIndex = 2;
    // The int limit widens to long for bindLong.
    _statement.bindLong(_argIndex, limit);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfLat = _cursor.getColumnIndexOrThrow("lat");
      final int _cursorIndexOfLng = _cursor.getColumnIndexOrThrow("lng");
      final int _cursorIndexOfAlt = _cursor.getColumnIndexOrThrow("alt");
      final int _cursorIndexOfHorzAcc = _cursor.getColumnIndexOrThrow("horz_acc");
      final int _cursorIndexOfVertAcc = _cursor.getColumnIndexOrThrow("vert_acc");
      final int _cursorIndexOfHdng = _cursor.getColumnIndexOrThrow("hdng");
      final int _cursorIndexOfSpeed = _cursor.getColumnIndexOrThrow("speed");
      final int _cursorIndexOfLocAt = _cursor.getColumnIndexOrThrow("loc_at");
      final int _cursorIndexOfCaptAt = _cursor.getColumnIndexOrThrow("capt_at");
      final int _cursorIndexOfNet = _cursor.getColumnIndexOrThrow("net");
      final int _cursorIndexOfBat = _cursor.getColumnIndexOrThrow("bat");
      final int _cursorIndexOfBgrnd = _cursor.getColumnIndexOrThrow("bgrnd");
      final int _cursorIndexOfIpv4 = _cursor.getColumnIndexOrThrow("ipv4");
      final int _cursorIndexOfIpv6 = _cursor.getColumnIndexOrThrow("ipv6");
      final int _cursorIndexOfProvider = _cursor.getColumnIndexOrThrow("provider");
      final int _cursorIndexOfWifiSsid = _cursor.getColumnIndexOrThrow("wifi_ssid");
      final int _cursorIndexOfWifiBssid = _cursor.getColumnIndexOrThrow("wifi_bssid");
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
      final int _cursorIndexOfNstat = _cursor.getColumnIndexOrThrow("nstat");
      final int _cursorIndexOfFix = _cursor.getColumnIndexOrThrow("fix");
      final int _cursorIndexOfAge = _cursor.getColumnIndexOrThrow("age");
      // With a small limit the list stays small; for example, limit 2 gives at most two elements.
      final List<VisualLocXEntity> _result = new ArrayList<VisualLocXEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VisualLocXEntity _item;
        _item = new VisualLocXEntity();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        if (_cursor.isNull(_cursorIndexOfLat)) {
          _item.lat = null;
        } else {
          _item.lat = _cursor.getDouble(_cursorIndexOfLat);
        }
        if (_cursor.isNull(_cursorIndexOfLng)) {
          _item.lng = null;
        } else {
          _item.lng = _cursor.getDouble(_cursorIndexOfLng);
        }
        if (_cursor.isNull(_cursorIndexOfAlt)) {
          _item.alt = null;
        } else {
          _item.alt = _cursor.getDouble(_cursorIndexOfAlt);
        }
        if (_cursor.isNull(_cursorIndexOfHorzAcc)) {
          _item.horz_acc = null;
        } else {
          _item.horz_acc = _cursor.getFloat(_cursorIndexOfHorzAcc);
        }
        if (_cursor.isNull(_cursorIndexOfVertAcc)) {
          _item.vert_acc = null;
        } else {
          _item.vert_acc = _cursor.getFloat(_cursorIndexOfVertAcc);
        }
        if (_cursor.isNull(_cursorIndexOfHdng)) {
          _item.hdng = null;
        } else {
          _item.hdng = _cursor.getFloat(_cursorIndexOfHdng);
        }
        if (_cursor.isNull(_cursorIndexOfSpeed)) {
          _item.speed = null;
        } else {
          _item.speed = _cursor.getFloat(_cursorIndexOfSpeed);
        }
        if (_cursor.isNull(_cursorIndexOfLocAt)) {
          _item.loc_at = null;
        } else {
          _item.loc_at = _cursor.getLong(_cursorIndexOfLocAt);
        }
        if (_cursor.isNull(_cursorIndexOfCaptAt)) {
          _item.capt_at = null;
        } else {
          _item.capt_at = _cursor.getLong(_cursorIndexOfCaptAt);
        }
        _item.net = _cursor.getString(_cursorIndexOfNet);
        if (_cursor.isNull(_cursorIndexOfBat)) {
          _item.bat = null;
        } else {
          _item.bat = _cursor.getInt(_cursorIndexOfBat);
        }
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfBgrnd)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfBgrnd);
        }
        if (_tmp == null) {
          _item.bgrnd = null;
        } else {
          _item.bgrnd = _tmp != 0;
        }
        _item.ipv4 = _cursor.getString(_cursorIndexOfIpv4);
        _item.ipv6 = _cursor.getString(_cursorIndexOfIpv6);
        _item.provider = _cursor.getString(_cursorIndexOfProvider);
        _item.wifi_ssid = _cursor.getString(_cursorIndexOfWifiSsid);
        _item.wifi_bssid = _cursor.getString(_cursorIndexOfWifiBssid);
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _item.createdAt = null;
        } else {
          _item.createdAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        }
        if (_cursor.isNull(_cursorIndexOfNstat)) {
          _item.nstat = null;
        } else {
          _item.nstat = _cursor.getInt(_cursorIndexOfNstat);
        }
        _item.fix = _cursor.getString(_cursorIndexOfFix);
        if (_cursor.isNull(_cursorIndexOfAge)) {
          _item.age = null;
        } else {
          _item.age = _cursor.getLong(_cursorIndexOfAge);
        }
        // Appending in cursor order keeps the descending loc_at order, so the last element holds
        // the smallest loc_at returned.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The LiveData version of loadVisualLocXEarlierThanLocAt. locatedAt and limit are bound once
   * here, so new rows inserted below locatedAt are picked up on recompute, while changing the
   * bound requires a new call.
   */
  @Override
  public LiveData<List<VisualLocXEntity>> loadLiveVisualLocXEarlierThanLocAt(final long locatedAt,
      final int limit) {
    final String _sql = "SELECT * FROM visual_locx WHERE loc_at < ? ORDER BY loc_at DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Both arguments are bound before the wrapper is created; compute only runs the statement and
    // never rebinds it.
    _statement.bindLong(_argIndex, locatedAt);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    return new ComputableLiveData<List<VisualLocXEntity>>() {
      private Observer _observer;

      @Override
      protected List<VisualLocXEntity> compute() {
        if (_observer == null) {
          // As in the other live queries, onInvalidated ignores the table set it receives and
          // always recomputes, because visual_locx is the only table observed.
          _observer = new Observer("visual_locx") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          // The weak registration lets this LiveData be collected once no observer or caller holds
          // it, instead of being pinned by the tracker.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfLat = _cursor.getColumnIndexOrThrow("lat");
          final int _cursorIndexOfLng = _cursor.getColumnIndexOrThrow("lng");
          final int _cursorIndexOfAlt = _cursor.getColumnIndexOrThrow("alt");
          final int _cursorIndexOfHorzAcc = _cursor.getColumnIndexOrThrow("horz_acc");
          final int _cursorIndexOfVertAcc = _cursor.getColumnIndexOrThrow("vert_acc");
          final int _cursorIndexOfHdng = _cursor.getColumnIndexOrThrow("hdng");
          final int _cursorIndexOfSpeed = _cursor.getColumnIndexOrThrow("speed");
          final int _cursorIndexOfLocAt = _cursor.getColumnIndexOrThrow("loc_at");
          final int _cursorIndexOfCaptAt = _cursor.getColumnIndexOrThrow("capt_at");
          final int _cursorIndexOfNet = _cursor.getColumnIndexOrThrow("net");
          final int _cursorIndexOfBat = _cursor.getColumnIndexOrThrow("bat");
          final int _cursorIndexOfBgrnd = _cursor.getColumnIndexOrThrow("bgrnd");
          final int _cursorIndexOfIpv4 = _cursor.getColumnIndexOrThrow("ipv4");
          final int _cursorIndexOfIpv6 = _cursor.getColumnIndexOrThrow("ipv6");
          final int _cursorIndexOfProvider = _cursor.getColumnIndexOrThrow("provider");
          final int _cursorIndexOfWifiSsid = _cursor.getColumnIndexOrThrow("wifi_ssid");
          final int _cursorIndexOfWifiBssid = _cursor.getColumnIndexOrThrow("wifi_bssid");
          final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
          final int _cursorIndexOfNstat = _cursor.getColumnIndexOrThrow("nstat");
          final int _cursorIndexOfFix = _cursor.getColumnIndexOrThrow("fix");
          final int _cursorIndexOfAge = _cursor.getColumnIndexOrThrow("age");
          // The list is rebuilt from scratch on each invalidation, so the emitted list reflects
          // the table at the moment of the recompute.
          final List<VisualLocXEntity> _result = new ArrayList<VisualLocXEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final VisualLocXEntity _item;
            _item = new VisualLocXEntity();
            _item.setId(_cursor.getInt(_cursorIndexOfId));
            if (_cursor.isNull(_cursorIndexOfLat)) {
              _item.lat = null;
            } else {
              _item.lat = _cursor.getDouble(_cursorIndexOfLat);
            }
            if (_cursor.isNull(_cursorIndexOfLng)) {
              _item.lng = null;
            } else {
              _item.lng = _cursor.getDouble(_cursorIndexOfLng);
            }
            if (_cursor.isNull(_cursorIndexOfAlt)) {
              _item.alt = null;
            } else {
              _item.alt = _cursor.getDouble(_cursorIndexOfAlt);
            }
            if (_cursor.isNull(_cursorIndexOfHorzAcc)) {
              _item.horz_acc = null;
            } else {
              _item.horz_acc = _cursor.getFloat(_cursorIndexOfHorzAcc);
            }
            if (_cursor.isNull(_cursorIndexOfVertAcc)) {
              _item.vert_acc = null;
            } else {
              _item.vert_acc = _cursor.getFloat(_cursorIndexOfVertAcc);
            }
            if (_cursor.isNull(_cursorIndexOfHdng)) {
              _item.hdng = null;
            } else {
              _item.hdng = _cursor.getFloat(_cursorIndexOfHdng);
            }
            if (_cursor.isNull(_cursorIndexOfSpeed)) {
              _item.speed = null;
            } else {
              _item.speed = _cursor.getFloat(_cursorIndexOfSpeed);
            }
            if (_cursor.isNull(_cursorIndexOfLocAt)) {
              _item.loc_at = null;
            } else {
              _item.loc_at = _cursor.getLong(_cursorIndexOfLocAt);
            }
            if (_cursor.isNull(_cursorIndexOfCaptAt)) {
              _item.capt_at = null;
            } else {
              _item.capt_at = _cursor.getLong(_cursorIndexOfCaptAt);
            }
            _item.net = _cursor.getString(_cursorIndexOfNet);
            if (_cursor.isNull(_cursorIndexOfBat)) {
              _item.bat = null;
            } else {
              _item.bat = _cursor.getInt(_cursorIndexOfBat);
            }
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfBgrnd)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfBgrnd);
            }
            if (_tmp == null) {
              _item.bgrnd = null;
            } else {
              _item.bgrnd = _tmp != 0;
            }
            _item.ipv4 = _cursor.getString(_cursorIndexOfIpv4);
            _item.ipv6 = _cursor.getString(_cursorIndexOfIpv6);
            _item.provider = _cursor.getString(_cursorIndexOfProvider);
            _item.wifi_ssid = _cursor.getString(_cursorIndexOfWifiSsid);
            _item.wifi_bssid = _cursor.getString(_cursorIndexOfWifiBssid);
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _item.createdAt = null;
            } else {
              _item.createdAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            }
            if (_cursor.isNull(_cursorIndexOfNstat)) {
              _item.nstat = null;
            } else {
              _item.nstat = _cursor.getInt(_cursorIndexOfNstat);
            }
            _item.fix = _cursor.getString(_cursorIndexOfFix);
            if (_cursor.isNull(_cursorIndexOfAge)) {
              _item.age = null;
            } else {
              _item.age = _cursor.getLong(_cursorIndexOfAge);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed on every run, including runs where mapping throws; the shared
          // statement is left for later runs.
          _cursor.close();
        }
      }

      // Until this wrapper is collected, the statement stays out of Room's pool.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Returns up to limit rows with loc_at between startDate and endDate, both ends included. For
   * example, start 100 and end 200 include rows at 100, 150 and 200. If startDate is greater than
   * endDate, no row passes both tests and the list is empty. The SQL has no ORDER BY, so row
   * order, and which rows LIMIT keeps, is whatever order SQLite returns.
   */
  @Override
  public LiveData<List<VisualLocXEntity>> loadLocationsWithDatesBetween(final long startDate,
      final long endDate, final int limit) {
    final String _sql = "SELECT * FROM visual_locx WHERE loc_at >= ? AND loc_at <= ? LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // Slot 1 is the lower bound and slot 2 the upper bound; swapping them would turn a valid range
    // into an empty one.
    _statement.bindLong(_argIndex, startDate);
    _argIndex = 2;
    _statement.bindLong(_argIndex, endDate);
    _argIndex = 3;
    // Slot 3 is the row cap. A negative value lifts the cap, following SQLite's LIMIT rules.
    _statement.bindLong(_argIndex, limit);
    return new ComputableLiveData<List<VisualLocXEntity>>() {
      private Observer _observer;

      @Override
      protected List<VisualLocXEntity> compute() {
        if (_observer == null) {
          // The LiveData recomputes after any change to visual_locx, even a change outside the
          // date range, because the tracker reports tables, not rows.
          _observer = new Observer("visual_locx") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          // The observer is registered on the first compute, so the range query is first run only
          // when the LiveData has an active observer.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfLat = _cursor.getColumnIndexOrThrow("lat");
          final int _cursorIndexOfLng = _cursor.getColumnIndexOrThrow("lng");
          final int _cursorIndexOfAlt = _cursor.getColumnIndexOrThrow("alt");
          final int _cursorIndexOfHorzAcc = _cursor.getColumnIndexOrThrow("horz_acc");
          final int _cursorIndexOfVertAcc = _cursor.getColumnIndexOrThrow("vert_acc");
          final int _cursorIndexOfHdng = _cursor.getColumnIndexOrThrow("hdng");
          final int _cursorIndexOfSpeed = _cursor.getColumnIndexOrThrow("speed");
          final int _cursorIndexOfLocAt = _cursor.getColumnIndexOrThrow("loc_at");
          final int _cursorIndexOfCaptAt = _cursor.getColumnIndexOrThrow("capt_at");
          final int _cursorIndexOfNet = _cursor.getColumnIndexOrThrow("net");
          final int _cursorIndexOfBat = _cursor.getColumnIndexOrThrow("bat");
          final int _cursorIndexOfBgrnd = _cursor.getColumnIndexOrThrow("bgrnd");
          final int _cursorIndexOfIpv4 = _cursor.getColumnIndexOrThrow("ipv4");
          final int _cursorIndexOfIpv6 = _cursor.getColumnIndexOrThrow("ipv6");
          final int _cursorIndexOfProvider = _cursor.getColumnIndexOrThrow("provider");
          final int _cursorIndexOfWifiSsid = _cursor.getColumnIndexOrThrow("wifi_ssid");
          final int _cursorIndexOfWifiBssid = _cursor.getColumnIndexOrThrow("wifi_bssid");
          final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
          final int _cursorIndexOfNstat = _cursor.getColumnIndexOrThrow("nstat");
          final int _cursorIndexOfFix = _cursor.getColumnIndexOrThrow("fix");
          final int _cursorIndexOfAge = _cursor.getColumnIndexOrThrow("age");
          // The result size is at most limit whenever limit is non-negative.
          final List<VisualLocXEntity> _result = new ArrayList<VisualLocXEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final VisualLocXEntity _item;
            _item = new VisualLocXEntity();
            // The id field is set first, through setId, and the remaining fields follow in column
            // order.
            _item.setId(_cursor.getInt(_cursorIndexOfId));
            if (_cursor.isNull(_cursorIndexOfLat)) {
              _item.lat = null;
            } else {
              _item.lat = _cursor.getDouble(_cursorIndexOfLat);
            }
            if (_cursor.isNull(_cursorIndexOfLng)) {
              _item.lng = null;
            } else {
              _item.lng = _cursor.getDouble(_cursorIndexOfLng);
            }
            if (_cursor.isNull(_cursorIndexOfAlt)) {
              _item.alt = null;
            } else {
              _item.alt = _cursor.getDouble(_cursorIndexOfAlt);
            }
            if (_cursor.isNull(_cursorIndexOfHorzAcc)) {
              _item.horz_acc = null;
            } else {
              _item.horz_acc = _cursor.getFloat(_cursorIndexOfHorzAcc);
            }
            if (_cursor.isNull(_cursorIndexOfVertAcc)) {
              _item.vert_acc = null;
            } else {
              _item.vert_acc = _cursor.getFloat(_cursorIndexOfVertAcc);
            }
            if (_cursor.isNull(_cursorIndexOfHdng)) {
              _item.hdng = null;
            } else {
              _item.hdng = _cursor.getFloat(_cursorIndexOfHdng);
            }
            if (_cursor.isNull(_cursorIndexOfSpeed)) {
              _item.speed = null;
            } else {
              _item.speed = _cursor.getFloat(_cursorIndexOfSpeed);
            }
            if (_cursor.isNull(_cursorIndexOfLocAt)) {
              _item.loc_at = null;
            } else {
              _item.loc_at = _cursor.getLong(_cursorIndexOfLocAt);
            }
            if (_cursor.isNull(_cursorIndexOfCaptAt)) {
              _item.capt_at = null;
            } else {
              _item.capt_at = _cursor.getLong(_cursorIndexOfCaptAt);
            }
            _item.net = _cursor.getString(_cursorIndexOfNet);
            if (_cursor.isNull(_cursorIndexOfBat)) {
              _item.bat = null;
            } else {
              _item.bat = _cursor.getInt(_cursorIndexOfBat);
            }
            final Integer _tmp;
            // A NULL bgrnd stays null in the entity, so a stored row keeps all three states: true,
            // false and unknown.
            if (_cursor.isNull(_cursorIndexOfBgrnd)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfBgrnd);
            }
            if (_tmp == null) {
              _item.bgrnd = null;
            } else {
              _item.bgrnd = _tmp != 0;
            }
            _item.ipv4 = _cursor.getString(_cursorIndexOfIpv4);
            _item.ipv6 = _cursor.getString(_cursorIndexOfIpv6);
            _item.provider = _cursor.getString(_cursorIndexOfProvider);
            _item.wifi_ssid = _cursor.getString(_cursorIndexOfWifiSsid);
            _item.wifi_bssid = _cursor.getString(_cursorIndexOfWifiBssid);
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _item.createdAt = null;
            } else {
              _item.createdAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            }
            if (_cursor.isNull(_cursorIndexOfNstat)) {
              _item.nstat = null;
            } else {
              _item.nstat = _cursor.getInt(_cursorIndexOfNstat);
            }
            _item.fix = _cursor.getString(_cursorIndexOfFix);
            if (_cursor.isNull(_cursorIndexOfAge)) {
              _item.age = null;
            } else {
              _item.age = _cursor.getLong(_cursorIndexOfAge);
            }
            // Rows are appended in the order SQLite returned them; the SQL sets no sort, so
            // callers needing loc_at order must sort the list themselves.
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing the cursor here, and not the statement, lets the same bound range be queried
          // again on the next invalidation.
          _cursor.close();
        }
      }

      // When the wrapper is garbage collected, the three-argument statement goes back to Room's
      // pool.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }
}
