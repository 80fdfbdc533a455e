/*
 * Stores and reads tire rows in the SQLite table `tires` through Room, and maps each row to a Tire
 * object and back. The constructor prepares each statement helper once, and every write method
 * runs its helper inside a transaction on the shared RoomDatabase. Each read method binds its
 * arguments to a pooled query, copies cursor columns into new Tire objects and then releases the
 * cursor and query. The `server_id` column holds a sync marker: resetServerIds sets it to -1 on
 * every row, and getAllTires selects exactly those rows.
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

import de.daldazo.avacar.model.car.Tire;
import de.daldazo.avacar.model.car.Vehicle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements the abstract TireDao. It keeps one adapter or shared statement per write operation,
 * all bound to the same database passed to the constructor.
 */
public final class TireDaoImpl extends TireDao {
  /**
   * Database used for every query, every transaction and each adapter's statement.
   */
  private final RoomDatabase __db;

  /**
   * Insert helper with ABORT conflict handling. insertTires uses it, so a key conflict there fails
   * instead of being skipped.
   */
  private final EntityInsertionAdapter<Tire> __insertionAdapterOfTire;

  /**
   * Insert helper with IGNORE conflict handling. insertTire uses it, so a conflicting row is
   * skipped without an error.
   */
  private final EntityInsertionAdapter<Tire> __insertionAdapterOfTire_1;

  /**
   * Deletes by `_id` alone. No other field of the Tire passed in affects which row is removed.
   */
  private final EntityDeletionOrUpdateAdapter<Tire> __deletionAdapterOfTire;

  /**
   * Rewrites every column of the row whose `_id` matches the given Tire.
   */
  private final EntityDeletionOrUpdateAdapter<Tire> __updateAdapterOfTire;

  /**
   * Reusable statement that sets `server_id` to -1 in every row.
   */
  private final SharedSQLiteStatement __preparedStmtOfResetServerIds;

  /**
   * Reusable statement that empties the table.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public TireDaoImpl(RoomDatabase __db) {
    super(__db);
    this.__db = __db;
    this.__insertionAdapterOfTire = new EntityInsertionAdapter<Tire>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so a new Tire with the default id does not insert the
        // literal key 0. For a rowid-alias key, SQLite then picks the next free id.
        return "INSERT OR ABORT INTO `tires` (`_id`,`vehicle`,`type`,`mileage`,`manufacturing_date`,`manufacturer`,`tires_image`,`tires_change_date`,`tires_change_reminder`,`info`,`server_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Tire value) {
        // Bind indexes 1 to 11 must follow the column order in the INSERT above. Moving a column
        // in one place without the other stores values in the wrong columns.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getVehicleId());
        // The tire type is stored as the string from EnumParsers.seasonName. When that method
        // returns null, the column gets SQL NULL.
        final String _tmp = EnumParsers.seasonName(value.getTireType());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        stmt.bindDouble(4, value.getMileage());
        stmt.bindLong(5, value.getManufacturingDate());
        if (value.getManufacturer() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getManufacturer());
        }
        if (value.getTirePhoto() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindBlob(7, value.getTirePhoto());
        }
        stmt.bindLong(8, value.getTireChangeDate());
        stmt.bindLong(9, value.getReminderForPush());
        if (value.getLabel() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getLabel());
        }
        // The `server_id` column is filled from getInterval, and the read methods below load it
        // back with setInterval.
        stmt.bindLong(11, value.getInterval());
      }
    };
    this.__insertionAdapterOfTire_1 = new EntityInsertionAdapter<Tire>(__db) {
      @Override
      public String createQuery() {
        // Same columns and nullif rule as the ABORT insert. A conflicting row is dropped without
        // an error.
        return "INSERT OR IGNORE INTO `tires` (`_id`,`vehicle`,`type`,`mileage`,`manufacturing_date`,`manufacturer`,`tires_image`,`tires_change_date`,`tires_change_reminder`,`info`,`server_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Tire value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getVehicleId());
        final String _tmp = EnumParsers.seasonName(value.getTireType());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        stmt.bindDouble(4, value.getMileage());
        stmt.bindLong(5, value.getManufacturingDate());
        if (value.getManufacturer() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getManufacturer());
        }
        if (value.getTirePhoto() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindBlob(7, value.getTirePhoto());
        }
        stmt.bindLong(8, value.getTireChangeDate());
        stmt.bindLong(9, value.getReminderForPush());
        if (value.getLabel() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getLabel());
        }
        stmt.bindLong(11, value.getInterval());
      }
    };
    this.__deletionAdapterOfTire = new EntityDeletionOrUpdateAdapter<Tire>(__db) {
      @Override
      public String createQuery() {
        // Only parameter 1, the Tire's id, is bound for this statement.
        return "DELETE FROM `tires` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Tire value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfTire = new EntityDeletionOrUpdateAdapter<Tire>(__db) {
      @Override
      public String createQuery() {
        // Sets `_id` to the same id it is matched on, so the key itself does not change. A Tire
        // whose id is not in the table updates nothing.
        return "UPDATE OR ABORT `tires` SET `_id` = ?,`vehicle` = ?,`type` = ?,`mileage` = ?,`manufacturing_date` = ?,`manufacturer` = ?,`tires_image` = ?,`tires_change_date` = ?,`tires_change_reminder` = ?,`info` = ?,`server_id` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Tire value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getVehicleId());
        final String _tmp = EnumParsers.seasonName(value.getTireType());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        stmt.bindDouble(4, value.getMileage());
        stmt.bindLong(5, value.getManufacturingDate());
        if (value.getManufacturer() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getManufacturer());
        }
        if (value.getTirePhoto() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindBlob(7, value.getTirePhoto());
        }
        stmt.bindLong(8, value.getTireChangeDate());
        stmt.bindLong(9, value.getReminderForPush());
        if (value.getLabel() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getLabel());
        }
        stmt.bindLong(11, value.getInterval());
        // Parameter 12 fills the WHERE clause. Parameter 1 sets the column, so the id is bound
        // twice.
        stmt.bindLong(12, value.getId());
      }
    };
    this.__preparedStmtOfResetServerIds = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Marks every row as pending for getAllTires. For example, with three tires whose
        // server_id values are 5, 7 and -1, getAllTires returns one tire before this runs and all
        // three after it.
        final String _query = "UPDATE tires SET server_id = -1";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row in one statement. No condition limits it to a vehicle.
        final String _query = "DELETE FROM tires";
        return _query;
      }
    };
  }

  /**
   * Reports no converter classes. The tire type is converted inline through EnumParsers instead.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public int updateTire(final Tire tire) {
    // Room throws here if the call comes from inside a suspending transaction, so this blocking
    // update cannot interleave with one.
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    // setTransactionSuccessful is reached only if handle does not throw. On an exception,
    // endTransaction in the finally block rolls the change back.
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, which is 0 when no row has the Tire's id and 1
      // when the row is rewritten.
      _total += __updateAdapterOfTire.handle(tire);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertTire(final Tire tire) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id. When IGNORE skips the row because of a conflict, SQLite reports no
      // insert and the value returned is -1, so callers must check for it.
      long _result = __insertionAdapterOfTire_1.insertAndReturnId(tire);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteTire(final Tire tire) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // The count is 0 when the id is absent, so deleting an already removed tire is not an error.
      _total += __deletionAdapterOfTire.handle(tire);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Tire getTireById(final long id) {
    final String _sql = "SELECT * FROM tires WHERE _id = ?";
    // Takes a pooled query with room for one argument. It must be released in the finally block so
    // it can return to the pool.
    final RoomSQLiteQuery _ssq = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _ssq.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    // The cursor is read directly without copying, and no cancellation signal is passed.
    final Cursor _cursor = DBUtil.query(__db, _ssq, false, null);
    try {
      // Column positions are resolved by name once before reading. A missing column throws instead
      // of reading the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfVehicleId = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle");
      final int _cursorIndexOfTireType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfMileage = CursorUtil.getColumnIndexOrThrow(_cursor, "mileage");
      final int _cursorIndexOfManufacturingDate = CursorUtil.getColumnIndexOrThrow(_cursor, "manufacturing_date");
      final int _cursorIndexOfManufacturer = CursorUtil.getColumnIndexOrThrow(_cursor, "manufacturer");
      final int _cursorIndexOfTirePhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "tires_image");
      final int _cursorIndexOfTireChangeDate = CursorUtil.getColumnIndexOrThrow(_cursor, "tires_change_date");
      final int _cursorIndexOfReminderForPush = CursorUtil.getColumnIndexOrThrow(_cursor, "tires_change_reminder");
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "info");
      final int _cursorIndexOfInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final Tire _result;
      // Only the first matching row is read, and any further rows are ignored.
      if (_cursor.moveToFirst()) {
        _result = new Tire();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpVehicleId;
        _tmpVehicleId = _cursor.getLong(_cursorIndexOfVehicleId);
        _result.setVehicleId(_tmpVehicleId);
        final String _tmp;
        // A NULL type reaches parseTireType as null, so that method decides how an empty column
        // maps to a type.
        if (_cursor.isNull(_cursorIndexOfTireType)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfTireType);
        }
        _result.setTireType(EnumParsers.parseTireType(_tmp));
        final double _tmpMileage;
        _tmpMileage = _cursor.getDouble(_cursorIndexOfMileage);
        _result.setMileage(_tmpMileage);
        final long _tmpManufacturingDate;
        _tmpManufacturingDate = _cursor.getLong(_cursorIndexOfManufacturingDate);
        _result.setManufacturingDate(_tmpManufacturingDate);
        final String _tmpManufacturer;
        if (_cursor.isNull(_cursorIndexOfManufacturer)) {
          _tmpManufacturer = null;
        } else {
          _tmpManufacturer = _cursor.getString(_cursorIndexOfManufacturer);
        }
        _result.setManufacturer(_tmpManufacturer);
        final byte[] _tmpTirePhoto;
        if (_cursor.isNull(_cursorIndexOfTirePhoto)) {
          _tmpTirePhoto = null;
        } else {
          _tmpTirePhoto = _cursor.getBlob(_cursorIndexOfTirePhoto);
        }
        _result.setTirePhoto(_tmpTirePhoto);
        final long _tmpTireChangeDate;
        _tmpTireChangeDate = _cursor.getLong(_cursorIndexOfTireChangeDate);
        _result.setTireChangeDate(_tmpTireChangeDate);
        final long _tmpReminderForPush;
        _tmpReminderForPush = _cursor.getLong(_cursorIndexOfReminderForPush);
        _result.setReminderForPush(_tmpReminderForPush);
        final String _tmpLabel;
        if (_cursor.isNull(_cursorIndexOfLabel)) {
          _tmpLabel = null;
        } else {
          _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
        }
        _result.setLabel(_tmpLabel);
        final long _tmpInterval;
        // `server_id` is read into the interval field, matching how the write adapters bind it
        // from getInterval.
        _tmpInterval = _cursor.getLong(_cursorIndexOfInterval);
        _result.setInterval(_tmpInterval);
      } else {
        // A missing id yields null rather than an exception, so callers must check the result.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released, on success and on failure alike.
      _cursor.close();
      _ssq.release();
    }
  }

  // Returns only tires whose server_id is -1.
  @Override
  public List<Tire> getAllTires() {
    final String _sql = "SELECT * FROM tires WHERE server_id = -1";
    final RoomSQLiteQuery _ssq = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _ssq, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfVehicleId = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle");
      final int _cursorIndexOfTireType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfMileage = CursorUtil.getColumnIndexOrThrow(_cursor, "mileage");
      final int _cursorIndexOfManufacturingDate = CursorUtil.getColumnIndexOrThrow(_cursor, "manufacturing_date");
      final int _cursorIndexOfManufacturer = CursorUtil.getColumnIndexOrThrow(_cursor, "manufacturer");
      final int _cursorIndexOfTirePhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "tires_image");
      final int _cursorIndexOfTireChangeDate = CursorUtil.getColumnIndexOrThrow(_cursor, "tires_change_date");
      final int _cursorIndexOfReminderForPush = CursorUtil.getColumnIndexOrThrow(_cursor, "tires_change_reminder");
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "info");
      final int _cursorIndexOfInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      // The list is presized to the row count, and an empty table yields an empty list, never
      // null.
      final List<Tire> _result = new ArrayList<Tire>(_cursor.getCount());
      // Each row becomes its own new Tire, filled field by field in the same way getTireById fills
      // its single result.
      while(_cursor.moveToNext()) {
        final Tire _item;
        _item = new Tire();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpVehicleId;
        _tmpVehicleId = _cursor.getLong(_cursorIndexOfVehicleId);
        _item.setVehicleId(_tmpVehicleId);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfTireType)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfTireType);
        }
        _item.setTireType(EnumParsers.parseTireType(_tmp));
        final double _tmpMileage;
        _tmpMileage = _cursor.getDouble(_cursorIndexOfMileage);
        _item.setMileage(_tmpMileage);
        final long _tmpManufacturingDate;
        _tmpManufacturingDate = _cursor.getLong(_cursorIndexOfManufacturingDate);
        _item.setManufacturingDate(_tmpManufacturingDate);
        final String _tmpManufacturer;
        if (_cursor.isNull(_cursorIndexOfManufacturer)) {
          _tmpManufacturer = null;
        } else {
          _tmpManufacturer = _cursor.getString(_cursorIndexOfManufacturer);
        }
        _item.setManufacturer(_tmpManufacturer);
        final byte[] _tmpTirePhoto;
        if (_cursor.isNull(_cursorIndexOfTirePhoto)) {
          _tmpTirePhoto = null;
        } else {
          _tmpTirePhoto = _cursor.getBlob(_cursorIndexOfTirePhoto);
        }
        _item.setTirePhoto(_tmpTirePhoto);
        final long _tmpTireChangeDate;
        _tmpTireChangeDate = _cursor.getLong(_cursorIndexOfTireChangeDate);
        _item.setTireChangeDate(_tmpTireChangeDate);
        final long _tmpReminderForPush;
        _tmpReminderForPush = _cursor.getLong(_cursorIndexOfReminderForPush);
        _item.setReminderForPush(_tmpReminderForPush);
        final String _tmpLabel;
        if (_cursor.isNull(_cursorIndexOfLabel)) {
          _tmpLabel = null;
        } else {
          _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
        }
        _item.setLabel(_tmpLabel);
        final long _tmpInterval;
        _tmpInterval = _cursor.getLong(_cursorIndexOfInterval);
        _item.setInterval(_tmpInterval);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _ssq.release();
    }
  }

  @Override
  public List<Tire> getTiresByVehicle(final Vehicle vehicle) {
    final String _sql = "SELECT * FROM tires WHERE vehicle = ?";
    final RoomSQLiteQuery _ssq = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The bound value comes from VehicleDataUtil.idOrNegative applied to the given vehicle, and it
    // is compared with the `vehicle` column.
    _ssq.bindLong(_argIndex, VehicleDataUtil.idOrNegative(vehicle));
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _ssq, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfVehicleId = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle");
      final int _cursorIndexOfTireType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfMileage = CursorUtil.getColumnIndexOrThrow(_cursor, "mileage");
      final int _cursorIndexOfManufacturingDate = CursorUtil.getColumnIndexOrThrow(_cursor, "manufacturing_date");
      final int _cursorIndexOfManufacturer = CursorUtil.getColumnIndexOrThrow(_cursor, "manufacturer");
      final int _cursorIndexOfTirePhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "tires_image");
      final int _cursorIndexOfTireChangeDate = CursorUtil.getColumnIndexOrThrow(_cursor, "tires_change_date");
      final int _cursorIndexOfReminderForPush = CursorUtil.getColumnIndexOrThrow(_cursor, "tires_change_reminder");
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "info");
      final int _cursorIndexOfInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      // Rows are collected in cursor order, and the result is empty when no tire has that vehicle
      // value.
      final List<Tire> _result = new ArrayList<Tire>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Tire _item;
        _item = new Tire();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpVehicleId;
        _tmpVehicleId = _cursor.getLong(_cursorIndexOfVehicleId);
        _item.setVehicleId(_tmpVehicleId);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfTireType)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfTireType);
        }
        _item.setTireType(EnumParsers.parseTireType(_tmp));
        final double _tmpMileage;
        _tmpMileage = _cursor.getDouble(_cursorIndexOfMileage);
        _item.setMileage(_tmpMileage);
        final long _tmpManufacturingDate;
        _tmpManufacturingDate = _cursor.getLong(_cursorIndexOfManufacturingDate);
        _item.setManufacturingDate(_tmpManufacturingDate);
        final String _tmpManufacturer;
        if (_cursor.isNull(_cursorIndexOfManufacturer)) {
          _tmpManufacturer = null;
        } else {
          _tmpManufacturer = _cursor.getString(_cursorIndexOfManufacturer);
        }
        _item.setManufacturer(_tmpManufacturer);
        final byte[] _tmpTirePhoto;
        if (_cursor.isNull(_cursorIndexOfTirePhoto)) {
          _tmpTirePhoto = null;
        } else {
          _tmpTirePhoto = _cursor.getBlob(_cursorIndexOfTirePhoto);
        }
        _item.setTirePhoto(_tmpTirePhoto);
        final long _tmpTireChangeDate;
        _tmpTireChangeDate = _cursor.getLong(_cursorIndexOfTireChangeDate);
        _item.setTireChangeDate(_tmpTireChangeDate);
        final long _tmpReminderForPush;
        _tmpReminderForPush = _cursor.getLong(_cursorIndexOfReminderForPush);
        _item.setReminderForPush(_tmpReminderForPush);
        final String _tmpLabel;
        if (_cursor.isNull(_cursorIndexOfLabel)) {
          _tmpLabel = null;
        } else {
          _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
        }
        _item.setLabel(_tmpLabel);
        final long _tmpInterval;
        _tmpInterval = _cursor.getLong(_cursorIndexOfInterval);
        _item.setInterval(_tmpInterval);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _ssq.release();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Takes the shared compiled statement. It is released only after the transaction ends, in the
    // finally block.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The affected-row count is discarded, so callers cannot learn how many tires were removed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing returns the statement for reuse by the next deleteAll call.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public long[] insertTires(final List<? extends Tire> tires) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns one row id per list element, in list order. Under ABORT a conflict throws, and
      // because the transaction is then never marked successful, rows already inserted from the
      // same list are rolled back.
      long[] _result = __insertionAdapterOfTire.insertAndReturnIdsArray(tires);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long getServerId(final long id) {
    // Reads a single column, so result column 0 below is `server_id`.
    final String _sql = "SELECT server_id FROM tires WHERE _id = ?";
    final RoomSQLiteQuery _ssq = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _ssq.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _ssq, false, null);
    try {
      final long _result;
      if (_cursor.moveToFirst()) {
        // Only the first row counts, and its `server_id` is returned as a long.
        _result = _cursor.getLong(0);
      } else {
        // A missing id returns 0, which looks the same as a row whose `server_id` is 0.
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _ssq.release();
    }
  }

  @Override
  public void resetServerIds() {
    __db.assertNotSuspendingTransaction();
    // Same acquire, transaction and release order as deleteAll, applied to the reset statement.
    final SupportSQLiteStatement _stmt = __preparedStmtOfResetServerIds.acquire();
    __db.beginTransaction();
    try {
      // Affects every row, and the changed-row count is not returned.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfResetServerIds.release(_stmt);
    }
  }
}
