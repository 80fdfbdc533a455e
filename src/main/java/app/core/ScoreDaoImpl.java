/*
 * Maps the score table to Achievement objects through Room: inserts, updates and deletes go
 * through statement adapters built once in the constructor, while reads acquire a pooled
 * RoomSQLiteQuery, bind arguments, walk a cursor and copy each column through Achievement setters.
 * A server_id of -1 marks the rows that getAllScores returns; clearScores puts every row into that
 * set, and getRevisionForId reads the value back for one row. Every read closes its cursor and
 * returns its query to the pool in a finally block. The shared statements are released only after
 * their transaction ends.
 */
package app.core;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads and writes rows of the `score` table as Achievement objects. Every write runs between
 * beginTransaction and endTransaction, and setTransactionSuccessful is reached only when the write did not throw.
 */
public final class ScoreDaoImpl extends ScoreDao {
  /**
   * Database that every adapter and query runs against; it also supplies the transaction calls
   * used by each write.
   */
  private final RoomDatabase database;

  /**
   * Used by insertRecords: with OR ABORT a conflicting row throws, so the batch transaction is
   * never marked successful and nothing from that call is kept.
   */
  private final EntityInsertionAdapter<Achievement> insertAdapter;

  /**
   * Used by insert: with OR IGNORE a conflicting row is skipped and the insert reports -1 instead
   * of a new row id.
   */
  private final EntityInsertionAdapter<Achievement> insertIgnoreAdapter;

  /**
   * Deletes by primary key only; the other fields of the passed object play no part.
   */
  private final EntityDeletionOrUpdateAdapter<Achievement> deleteAdapter;

  /**
   * Rewrites every column of the row matched by the object's id.
   */
  private final EntityDeletionOrUpdateAdapter<Achievement> updateAdapter;

  /**
   * Sets server_id to -1 on every row; backs clearScores.
   */
  private final SharedSQLiteStatement resetServerIdStatement;

  /**
   * Unconditional delete of all rows; backs purgeExpired.
   */
  private final SharedSQLiteStatement deleteAllStatement;

  public ScoreDaoImpl(final RoomDatabase __db) {
    this.database = __db;
    this.insertAdapter = new EntityInsertionAdapter<Achievement>(__db) {
      @Override
      public String createQuery() {
        // Placeholders are bound in column order by bind below, and nullif turns an id of 0 into
        // NULL rather than a literal 0 key. For example an Achievement with id 0 binds 0 and the
        // statement stores NULL, which lets SQLite pick the key when _id is an integer primary
        // key.
        return "INSERT OR ABORT INTO `score` (`_id`,`points`,`challenge_id`,`timestamp`,`trip_id`,`vehicle_id`,`uuid`,`level`,`extras`,`server_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Achievement value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getPoints());
        stmt.bindLong(3, value.getChallengeId());
        stmt.bindLong(4, value.getTimestamp());
        stmt.bindLong(5, value.getTripId());
        stmt.bindLong(6, value.getVehicleId());
        // uuid and extras are the only nullable columns; a null string is bound with bindNull
        // rather than passed to bindString.
        if (value.getUuid() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUuid());
        }
        stmt.bindLong(8, value.getLevel());
        if (value.getExtras() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getExtras());
        }
        stmt.bindLong(10, value.getServerId());
      }
    };
    this.insertIgnoreAdapter = new EntityInsertionAdapter<Achievement>(__db) {
      @Override
      public String createQuery() {
        // Same column list and binding as the abort adapter; only the conflict clause differs.
        return "INSERT OR IGNORE INTO `score` (`_id`,`points`,`challenge_id`,`timestamp`,`trip_id`,`vehicle_id`,`uuid`,`level`,`extras`,`server_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Achievement value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getPoints());
        stmt.bindLong(3, value.getChallengeId());
        stmt.bindLong(4, value.getTimestamp());
        stmt.bindLong(5, value.getTripId());
        stmt.bindLong(6, value.getVehicleId());
        if (value.getUuid() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUuid());
        }
        stmt.bindLong(8, value.getLevel());
        if (value.getExtras() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getExtras());
        }
        stmt.bindLong(10, value.getServerId());
      }
    };
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<Achievement>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `score` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Achievement value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<Achievement>(__db) {
      @Override
      public String createQuery() {
        // _id appears twice: position 1 sets it and position 11 selects the row. Both take getId,
        // so the key is written back unchanged.
        return "UPDATE OR ABORT `score` SET `_id` = ?,`points` = ?,`challenge_id` = ?,`timestamp` = ?,`trip_id` = ?,`vehicle_id` = ?,`uuid` = ?,`level` = ?,`extras` = ?,`server_id` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Achievement value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getPoints());
        stmt.bindLong(3, value.getChallengeId());
        stmt.bindLong(4, value.getTimestamp());
        stmt.bindLong(5, value.getTripId());
        stmt.bindLong(6, value.getVehicleId());
        if (value.getUuid() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUuid());
        }
        stmt.bindLong(8, value.getLevel());
        if (value.getExtras() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getExtras());
        }
        stmt.bindLong(10, value.getServerId());
        // WHERE argument; it must match a stored _id, or the update touches no row and reports 0.
        stmt.bindLong(11, value.getId());
      }
    };
    this.resetServerIdStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every row is affected, including rows already at -1.
        final String _query = "UPDATE score SET server_id = -1";
        return _query;
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row whatever its timestamp or server_id.
        final String _query = "DELETE FROM score";
        return _query;
      }
    };
  }

  /**
   * Empty because every column maps to a long, int or String that Room binds directly.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Returns the number of rows changed, which is 0 when no row has the object's id. OR ABORT makes
   * a constraint conflict throw, skipping setTransactionSuccessful so the change rolls back.
   */
  @Override
  public int update(final Achievement obj) {
    int _total = 0;
    // Room check that rejects this blocking call when it is made from within a suspending
    // transaction.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // handle returns the affected row count; the += form sums counts although only one object is
      // handled here.
      _total += updateAdapter.handle(obj);
      database.setTransactionSuccessful();
      return _total;
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Returns the first row matching both ids, or null when none match. There is no ORDER BY, so
   * which of several matching rows comes first is left to SQLite.
   */
  @Override
  public Achievement findScoreBetween(final long vehicleId, final long tripId) {
    final String _sql = "SELECT * FROM score WHERE vehicle_id = ? AND trip_id = ? ";
    // Pooled query sized for two arguments; it goes back to the pool in the finally block, after
    // the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, vehicleId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, tripId);
    database.assertNotSuspendingTransaction();
    // Reads without copying the cursor and with no cancellation signal.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Column positions are looked up by name once, before any row is read, so the mapping does
      // not depend on the table's column order.
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "_id");
      final int _cursorIndexOfPoints = CursorUtil.getColumnIndex(_cursor, "points");
      final int _cursorIndexOfChallengeId = CursorUtil.getColumnIndex(_cursor, "challenge_id");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndex(_cursor, "timestamp");
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndex(_cursor, "trip_id");
      final int _cursorIndexOfVehicleId = CursorUtil.getColumnIndex(_cursor, "vehicle_id");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndex(_cursor, "uuid");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndex(_cursor, "level");
      final int _cursorIndexOfExtras = CursorUtil.getColumnIndex(_cursor, "extras");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndex(_cursor, "server_id");
      final Achievement _result;
      // Only the first row is read; any further rows are left unread.
      if(_cursor.moveToFirst()) {
        _result = new Achievement();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final int _tmpPoints;
        // points and level are read as int, the other numeric columns as long.
        _tmpPoints = _cursor.getInt(_cursorIndexOfPoints);
        _result.setPoints(_tmpPoints);
        final long _tmpChallengeId;
        _tmpChallengeId = _cursor.getLong(_cursorIndexOfChallengeId);
        _result.setChallengeId(_tmpChallengeId);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result.setTimestamp(_tmpTimestamp);
        final long _tmpTripId;
        _tmpTripId = _cursor.getLong(_cursorIndexOfTripId);
        _result.setTripId(_tmpTripId);
        final long _tmpVehicleId;
        _tmpVehicleId = _cursor.getLong(_cursorIndexOfVehicleId);
        _result.setVehicleId(_tmpVehicleId);
        final String _tmpUuid;
        // The isNull check keeps a stored NULL as null instead of relying on getString for it.
        if (_cursor.isNull(_cursorIndexOfUuid)) {
          _tmpUuid = null;
        } else {
          _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        }
        _result.setUuid(_tmpUuid);
        final int _tmpLevel;
        _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
        _result.setLevel(_tmpLevel);
        final String _tmpExtras;
        if (_cursor.isNull(_cursorIndexOfExtras)) {
          _tmpExtras = null;
        } else {
          _tmpExtras = _cursor.getString(_cursorIndexOfExtras);
        }
        _result.setExtras(_tmpExtras);
        final long _tmpServerId;
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        _result.setServerId(_tmpServerId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the statement is released, so the pooled query is not reused
      // while its results are still open.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row whose server_id is -1, the marker that clearScores sets on all rows. The
   * result is an empty list when none match, never null.
   */
  @Override
  public List<Achievement> getAllScores() {
    final String _sql = "SELECT * FROM score WHERE server_id = -1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "_id");
      final int _cursorIndexOfPoints = CursorUtil.getColumnIndex(_cursor, "points");
      final int _cursorIndexOfChallengeId = CursorUtil.getColumnIndex(_cursor, "challenge_id");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndex(_cursor, "timestamp");
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndex(_cursor, "trip_id");
      final int _cursorIndexOfVehicleId = CursorUtil.getColumnIndex(_cursor, "vehicle_id");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndex(_cursor, "uuid");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndex(_cursor, "level");
      final int _cursorIndexOfExtras = CursorUtil.getColumnIndex(_cursor, "extras");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndex(_cursor, "server_id");
      // Capacity is the row count, so the list does not grow while rows are added.
      final List<Achievement> _result = new ArrayList<Achievement>(_cursor.getCount());
      // moveToNext starts before the first row, so the loop visits each row once and skips
      // entirely on an empty result.
      while(_cursor.moveToNext()) {
        final Achievement _item;
        _item = new Achievement();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpPoints;
        _tmpPoints = _cursor.getInt(_cursorIndexOfPoints);
        _item.setPoints(_tmpPoints);
        final long _tmpChallengeId;
        _tmpChallengeId = _cursor.getLong(_cursorIndexOfChallengeId);
        _item.setChallengeId(_tmpChallengeId);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.setTimestamp(_tmpTimestamp);
        final long _tmpTripId;
        _tmpTripId = _cursor.getLong(_cursorIndexOfTripId);
        _item.setTripId(_tmpTripId);
        final long _tmpVehicleId;
        _tmpVehicleId = _cursor.getLong(_cursorIndexOfVehicleId);
        _item.setVehicleId(_tmpVehicleId);
        final String _tmpUuid;
        if (_cursor.isNull(_cursorIndexOfUuid)) {
          _tmpUuid = null;
        } else {
          _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        }
        _item.setUuid(_tmpUuid);
        final int _tmpLevel;
        _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
        _item.setLevel(_tmpLevel);
        final String _tmpExtras;
        if (_cursor.isNull(_cursorIndexOfExtras)) {
          _tmpExtras = null;
        } else {
          _tmpExtras = _cursor.getString(_cursorIndexOfExtras);
        }
        _item.setExtras(_tmpExtras);
        final long _tmpServerId;
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        _item.setServerId(_tmpServerId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up a single row by primary key; returns null when no row has that id.
   */
  @Override
  public Achievement findById(final long scoreId) {
    final String _sql = "SELECT * FROM score WHERE _id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, scoreId);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "_id");
      final int _cursorIndexOfPoints = CursorUtil.getColumnIndex(_cursor, "points");
      final int _cursorIndexOfChallengeId = CursorUtil.getColumnIndex(_cursor, "challenge_id");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndex(_cursor, "timestamp");
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndex(_cursor, "trip_id");
      final int _cursorIndexOfVehicleId = CursorUtil.getColumnIndex(_cursor, "vehicle_id");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndex(_cursor, "uuid");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndex(_cursor, "level");
      final int _cursorIndexOfExtras = CursorUtil.getColumnIndex(_cursor, "extras");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndex(_cursor, "server_id");
      final Achievement _result;
      if(_cursor.moveToFirst()) {
        _result = new Achievement();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final int _tmpPoints;
        _tmpPoints = _cursor.getInt(_cursorIndexOfPoints);
        _result.setPoints(_tmpPoints);
        final long _tmpChallengeId;
        _tmpChallengeId = _cursor.getLong(_cursorIndexOfChallengeId);
        _result.setChallengeId(_tmpChallengeId);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result.setTimestamp(_tmpTimestamp);
        final long _tmpTripId;
        _tmpTripId = _cursor.getLong(_cursorIndexOfTripId);
        _result.setTripId(_tmpTripId);
        final long _tmpVehicleId;
        _tmpVehicleId = _cursor.getLong(_cursorIndexOfVehicleId);
        _result.setVehicleId(_tmpVehicleId);
        final String _tmpUuid;
        if (_cursor.isNull(_cursorIndexOfUuid)) {
          _tmpUuid = null;
        } else {
          _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        }
        _result.setUuid(_tmpUuid);
        final int _tmpLevel;
        _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
        _result.setLevel(_tmpLevel);
        final String _tmpExtras;
        if (_cursor.isNull(_cursorIndexOfExtras)) {
          _tmpExtras = null;
        } else {
          _tmpExtras = _cursor.getString(_cursorIndexOfExtras);
        }
        _result.setExtras(_tmpExtras);
        final long _tmpServerId;
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        _result.setServerId(_tmpServerId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns all rows with the oldest timestamp first; rows with equal timestamps come back in an
   * order SQLite chooses.
   */
  @Override
  public List<Achievement> getRecentScores() {
    final String _sql = "SELECT * FROM score ORDER BY timestamp ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "_id");
      final int _cursorIndexOfPoints = CursorUtil.getColumnIndex(_cursor, "points");
      final int _cursorIndexOfChallengeId = CursorUtil.getColumnIndex(_cursor, "challenge_id");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndex(_cursor, "timestamp");
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndex(_cursor, "trip_id");
      final int _cursorIndexOfVehicleId = CursorUtil.getColumnIndex(_cursor, "vehicle_id");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndex(_cursor, "uuid");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndex(_cursor, "level");
      final int _cursorIndexOfExtras = CursorUtil.getColumnIndex(_cursor, "extras");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndex(_cursor, "server_id");
      final List<Achievement> _result = new ArrayList<Achievement>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Achievement _item;
        _item = new Achievement();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpPoints;
        _tmpPoints = _cursor.getInt(_cursorIndexOfPoints);
        _item.setPoints(_tmpPoints);
        final long _tmpChallengeId;
        _tmpChallengeId = _cursor.getLong(_cursorIndexOfChallengeId);
        _item.setChallengeId(_tmpChallengeId);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.setTimestamp(_tmpTimestamp);
        final long _tmpTripId;
        _tmpTripId = _cursor.getLong(_cursorIndexOfTripId);
        _item.setTripId(_tmpTripId);
        final long _tmpVehicleId;
        _tmpVehicleId = _cursor.getLong(_cursorIndexOfVehicleId);
        _item.setVehicleId(_tmpVehicleId);
        final String _tmpUuid;
        if (_cursor.isNull(_cursorIndexOfUuid)) {
          _tmpUuid = null;
        } else {
          _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        }
        _item.setUuid(_tmpUuid);
        final int _tmpLevel;
        _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
        _item.setLevel(_tmpLevel);
        final String _tmpExtras;
        if (_cursor.isNull(_cursorIndexOfExtras)) {
          _tmpExtras = null;
        } else {
          _tmpExtras = _cursor.getString(_cursorIndexOfExtras);
        }
        _item.setExtras(_tmpExtras);
        final long _tmpServerId;
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        _item.setServerId(_tmpServerId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Deletes no rows: it sets server_id to -1 on every row. Afterwards getAllScores returns the
   * whole table and getRevisionForId returns -1 for any existing id.
   */
  @Override
  public void clearScores() {
    database.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in the finally block
    // only after the transaction ends, so it stays in use for the whole write.
    final SupportSQLiteStatement _stmt = resetServerIdStatement.acquire();
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      resetServerIdStatement.release(_stmt);
    }
  }

  /**
   * Sums points over rows whose timestamp is at or before the argument, so the bound is inclusive
   * and later rows are excluded. For example, with rows (timestamp 500, 3 points), (1000, 4) and
   * (1500, 5), countSince(1000) returns 3 + 4 = 7.
   */
  @Override
  public int countSince(final long since) {
    final String _sql = "SELECT SUM(points) FROM score WHERE timestamp <= ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, since);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _result;
      // An aggregate query yields one row even when no row matches, so the 0 branch is reached
      // only if the cursor has no row at all.
      if (_cursor.moveToFirst()) {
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
   * Deletes every row in one transaction; no timestamp is checked.
   */
  @Override
  public void purgeExpired() {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }

  /**
   * Returns the new row id, or -1 when OR IGNORE skipped the row because of a conflict. The -1
   * path still commits, since nothing threw.
   */
  @Override
  public long insert(final Achievement obj) {
    long _result = 0L;
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      _result = insertIgnoreAdapter.insertAndReturnId(obj);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Inserts the whole list in one transaction and returns the ids in list order. Any conflict
   * throws, so no row from the list is kept; an empty list returns an empty array.
   */
  @Override
  public long[] insertRecords(final List<? extends Achievement> obj) {
    long[] _result = new long[0];
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      _result = insertAdapter.insertAndReturnIdsArray(obj);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Reads only server_id for the given row. A missing row returns 0, the same as a row whose
   * server_id is 0, and a row marked by clearScores returns -1.
   */
  @Override
  public long getRevisionForId(final long id) {
    final String _sql = "SELECT server_id FROM score WHERE _id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final long _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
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
   * Returns the number of rows removed, which is 0 when no row has the object's id.
   */
  @Override
  public int delete(final Achievement obj) {
    int _total = 0;
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      _total += deleteAdapter.handle(obj);
      database.setTransactionSuccessful();
      return _total;
    } finally {
      database.endTransaction();
    }
  }
}
