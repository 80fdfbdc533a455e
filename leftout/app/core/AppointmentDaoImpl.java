/*
 * Stores, changes and reads appointment rows in the service_appointment table through a Room
 * database, implementing the operations declared by ServiceAppointmentRepository. The constructor
 * builds one reusable statement object per write operation. Each write method runs its call inside
 * its own transaction on the shared database. Each read method binds its arguments into a pooled
 * query, copies every cursor row into a new Appointment, then closes the cursor and releases the
 * query in a finally block. Both insert adapters and the update adapter bind the same ten
 * Appointment getters to the same ten columns in the same order, and every reader maps those
 * columns back through the matching setters, so writers and readers must change together.
 */
package app.core;

import androidx.room.EntityInsertionAdapter;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import android.database.Cursor;

import de.daldazo.avacar.persistence.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no data of its own beyond the database handle and the statement objects built once in the
 * constructor, so every read and write goes straight to the table.
 */
public class AppointmentDaoImpl extends ServiceAppointmentRepository {
  /**
   * Shared by every adapter and query below; all transactions begin and end on this handle.
   */
  private final RoomDatabase __db;

  /**
   * Insert adapter that fails on a constraint conflict; used only by insertAll.
   */
  private final EntityInsertionAdapter __insertionAdapterOfAppointment;

  /**
   * Insert adapter that skips conflicting rows instead of failing; used only by the single-row
   * insert.
   */
  private final EntityInsertionAdapter __insertionAdapterOfAppointment_1;

  /**
   * Deletes by the `_id` column, matched against the value of getTimestamp.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfAppointment;

  /**
   * Rewrites all ten columns of the row whose `_id` equals getTimestamp.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfAppointment;

  /**
   * Reusable statement that sets server_id to -1 on every row.
   */
  private final SharedSQLiteStatement __preparedStmtOfResetServerIds;

  /**
   * Reusable statement that empties the table.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public AppointmentDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAppointment = new EntityInsertionAdapter<Appointment>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a bound 0 in the first slot into NULL, so an Appointment whose getTimestamp
        // is 0 is inserted with a NULL `_id` and the database picks the key value, as SQLite does
        // when the column is an integer primary key.
        return "INSERT OR ABORT INTO `service_appointment`(`_id`,`server_id`,`vehicle`,`appointmentTimestamp`,`sentTimestamp`,`meno`,`reason`,`reminder`,`name`,`kvpsid`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Appointment value) {
        // The ten slots follow the column list: getTimestamp goes to `_id`, getNotifyBefore to
        // vehicle, getExpiry to appointmentTimestamp, getScheduledAt to sentTimestamp, getNote to
        // meno, getDescription to reminder, getReasonKey to name and getLocation to kvpsid. Each
        // reader depends on this exact pairing.
        stmt.bindLong(1, value.getTimestamp());
        stmt.bindLong(2, value.getServerId());
        stmt.bindLong(3, value.getNotifyBefore());
        stmt.bindLong(4, value.getExpiry());
        stmt.bindLong(5, value.getScheduledAt());
        if (value.getNote() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getNote());
        }
        // The reason enum is stored as the string EnumConverter gives back; a null result is
        // stored as NULL.
        final String _tmp = EnumConverter.toDbValue(value.getReason());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
        if (value.getDescription() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDescription());
        }
        if (value.getReasonKey() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getReasonKey());
        }
        if (value.getLocation() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getLocation());
        }
      }
    };
    this.__insertionAdapterOfAppointment_1 = new EntityInsertionAdapter<Appointment>(__db) {
      @Override
      public String createQuery() {
        // Differs from the adapter above only in OR IGNORE: when a conflicting row already exists,
        // nothing is written and no exception is thrown.
        return "INSERT OR IGNORE INTO `service_appointment`(`_id`,`server_id`,`vehicle`,`appointmentTimestamp`,`sentTimestamp`,`meno`,`reason`,`reminder`,`name`,`kvpsid`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Appointment value) {
        // Binding must stay identical to the abort adapter's bind so that both insert paths write
        // the same columns.
        stmt.bindLong(1, value.getTimestamp());
        stmt.bindLong(2, value.getServerId());
        stmt.bindLong(3, value.getNotifyBefore());
        stmt.bindLong(4, value.getExpiry());
        stmt.bindLong(5, value.getScheduledAt());
        if (value.getNote() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getNote());
        }
        final String _tmp = EnumConverter.toDbValue(value.getReason());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
        if (value.getDescription() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDescription());
        }
        if (value.getReasonKey() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getReasonKey());
        }
        if (value.getLocation() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getLocation());
        }
      }
    };
    this.__deletionAdapterOfAppointment = new EntityDeletionOrUpdateAdapter<Appointment>(__db) {
      @Override
      public String createQuery() {
        // Matches one row at most by key; an Appointment with no stored row deletes nothing.
        return "DELETE FROM `service_appointment` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Appointment value) {
        // The key comes from getTimestamp, the same getter that fills `_id` on insert.
        stmt.bindLong(1, value.getTimestamp());
      }
    };
    this.__updateAdapterOfAppointment = new EntityDeletionOrUpdateAdapter<Appointment>(__db) {
      @Override
      public String createQuery() {
        // The eleventh placeholder, in the WHERE clause, selects the row to change; the first ten
        // rewrite every column, the key included.
        return "UPDATE OR ABORT `service_appointment` SET `_id` = ?,`server_id` = ?,`vehicle` = ?,`appointmentTimestamp` = ?,`sentTimestamp` = ?,`meno` = ?,`reason` = ?,`reminder` = ?,`name` = ?,`kvpsid` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Appointment value) {
        stmt.bindLong(1, value.getTimestamp());
        stmt.bindLong(2, value.getServerId());
        stmt.bindLong(3, value.getNotifyBefore());
        stmt.bindLong(4, value.getExpiry());
        stmt.bindLong(5, value.getScheduledAt());
        if (value.getNote() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getNote());
        }
        final String _tmp = EnumConverter.toDbValue(value.getReason());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
        if (value.getDescription() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDescription());
        }
        if (value.getReasonKey() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getReasonKey());
        }
        if (value.getLocation() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getLocation());
        }
        // Binds the same key into the WHERE slot, so the row is matched on its own current `_id`
        // and the key stays unchanged.
        stmt.bindLong(11, value.getTimestamp());
      }
    };
    this.__preparedStmtOfResetServerIds = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Sets every row to -1, which is the value findUnsent selects, so after this call every
        // row counts as unsent.
        final String _query = "UPDATE service_appointment SET server_id = -1";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no WHERE clause and removes every row.
        final String _query = "DELETE FROM service_appointment";
        return _query;
      }
    };
  }

  @Override
  public long[] insertAll(final List<Appointment> appointments) {
    // Wraps the whole list in one transaction: if any row fails the OR ABORT insert, the exception
    // skips setTransactionSuccessful and endTransaction rolls back the rows already inserted.
    __db.beginTransaction();
    try {
      // Returns one id per list element, in list order; an empty list yields an empty array.
      long[] _result = __insertionAdapterOfAppointment.insertAndReturnIdsArray(appointments);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs on both success and failure; without setTransactionSuccessful having been called,
      // ending the transaction discards its changes.
      __db.endTransaction();
    }
  }

  /**
   * Uses the OR IGNORE adapter, so a conflict does not throw; Android's statement insert then
   * reports -1 instead of a row id.
   */
  long insert(final Appointment appointment) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfAppointment_1.insertAndReturnId(appointment);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns how many rows were removed, 0 when no row has the given `_id`.
   */
  int delete(final Appointment appointment) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle binds the entity and runs the statement, returning the number of rows it affected.
      _total +=__deletionAdapterOfAppointment.handle(appointment);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the number of rows changed, 0 when no stored row matches the key; the transaction
   * wraps a single statement.
   */
  int update(final Appointment appointment) {
    __db.beginTransaction();
    try {
      int _total = 0;
      _total +=__updateAdapterOfAppointment.handle(appointment);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  long insertEntity(final BaseEntity entity) {
    // Casts without checking, so passing any BaseEntity that is not an Appointment throws
    // ClassCastException before the database is touched.
    return insert((Appointment) entity);
  }

  @Override
  int deleteEntity(final BaseEntity entity) {
    // Same unchecked cast as insertEntity, then delegates to the single-row delete.
    return delete((Appointment) entity);
  }

  @Override
  int updateEntity(final BaseEntity entity) {
    // Same unchecked cast, then delegates to the single-row update.
    return update((Appointment) entity);
  }

  /**
   * All updates share one transaction, so an exception on any element rolls back the earlier ones.
   * handleMultiple runs the statement once per element and sums the affected counts; with three
   * elements of which one has no stored row, the result is 2.
   */
  @Override
  public int updateAll(final List<Appointment> appointments) {
    __db.beginTransaction();
    try {
      int _total = 0;
      _total +=__updateAdapterOfAppointment.handleMultiple(appointments);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void resetServerIds() {
    // The shared statement is taken before the transaction begins and handed back only after it
    // ends.
    final SupportSQLiteStatement _stmt = __preparedStmtOfResetServerIds.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing in finally returns the statement for reuse even when the update throws.
      __preparedStmtOfResetServerIds.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    // Same acquire, transaction and release order as resetServerIds.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<Appointment> findByVehicleFrom(long timestamp, long vehicle) {
    // Keeps rows of the vehicle dated at or after the given time, plus rows whose
    // appointmentTimestamp is 0. With timestamp 1000, rows at 1500 and 0 are returned and a row at
    // 999 is not.
    final String _sql = "SELECT * FROM service_appointment WHERE vehicle = ? AND (appointmentTimestamp >= ? OR appointmentTimestamp = 0 )";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Argument order in SQL is the reverse of the method's parameters: vehicle fills the first
    // placeholder and timestamp the second.
    _statement.bindLong(_argIndex, vehicle);
    _argIndex = 2;
    _statement.bindLong(_argIndex, timestamp);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Looked up by name once before the loop; getColumnIndexOrThrow throws if the table lacks
      // any of these columns.
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfServerId = _cursor.getColumnIndexOrThrow("server_id");
      final int _cursorIndexOfNotifyBefore = _cursor.getColumnIndexOrThrow("vehicle");
      final int _cursorIndexOfExpiry = _cursor.getColumnIndexOrThrow("appointmentTimestamp");
      final int _cursorIndexOfScheduledAt = _cursor.getColumnIndexOrThrow("sentTimestamp");
      final int _cursorIndexOfNote = _cursor.getColumnIndexOrThrow("meno");
      final int _cursorIndexOfReason = _cursor.getColumnIndexOrThrow("reason");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("reminder");
      final int _cursorIndexOfReasonKey = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfLocation = _cursor.getColumnIndexOrThrow("kvpsid");
      // Sized from the row count, so no rows gives an empty list, never null.
      final List<Appointment> _result = new ArrayList<Appointment>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Appointment _item;
        _item = new Appointment();
        final long _tmpTimestamp;
        // Each column goes back through the setter paired with it in the insert bind, the reverse
        // of that mapping; Android's getLong reads a NULL as 0 and getString reads it as null.
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.setTimestamp(_tmpTimestamp);
        final long _tmpServerId;
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        _item.setServerId(_tmpServerId);
        final long _tmpNotifyBefore;
        _tmpNotifyBefore = _cursor.getLong(_cursorIndexOfNotifyBefore);
        _item.setNotifyBefore(_tmpNotifyBefore);
        final long _tmpExpiry;
        _tmpExpiry = _cursor.getLong(_cursorIndexOfExpiry);
        _item.setExpiry(_tmpExpiry);
        final long _tmpScheduledAt;
        _tmpScheduledAt = _cursor.getLong(_cursorIndexOfScheduledAt);
        _item.setScheduledAt(_tmpScheduledAt);
        final String _tmpNote;
        _tmpNote = _cursor.getString(_cursorIndexOfNote);
        _item.setNote(_tmpNote);
        final SpecialReason _tmpReason;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfReason);
        // The stored string is turned back into the enum by EnumConverter, the counterpart of
        // toDbValue on the write side.
        _tmpReason = EnumConverter.fromDbValue(_tmp);
        _item.setReason(_tmpReason);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _item.setDescription(_tmpDescription);
        final String _tmpReasonKey;
        _tmpReasonKey = _cursor.getString(_cursorIndexOfReasonKey);
        _item.setReasonKey(_tmpReasonKey);
        final String _tmpLocation;
        _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
        _item.setLocation(_tmpLocation);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Appointment> findByVehicleBetween(long latest, long vehicle) {
    // Both bounds are strict: rows with appointmentTimestamp of 0 or 1 are left out, as are rows
    // equal to latest. With latest 1000, rows at 500 and 999 come back, rows at 1 and 1000 do not.
    final String _sql = "SELECT * FROM service_appointment WHERE vehicle = ? AND appointmentTimestamp > 1 AND appointmentTimestamp < ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, vehicle);
    _argIndex = 2;
    // As in findByVehicleFrom, vehicle is bound first and the time bound second.
    _statement.bindLong(_argIndex, latest);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Same column lookup and row mapping as findByVehicleFrom; only the WHERE clause differs.
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfServerId = _cursor.getColumnIndexOrThrow("server_id");
      final int _cursorIndexOfNotifyBefore = _cursor.getColumnIndexOrThrow("vehicle");
      final int _cursorIndexOfExpiry = _cursor.getColumnIndexOrThrow("appointmentTimestamp");
      final int _cursorIndexOfScheduledAt = _cursor.getColumnIndexOrThrow("sentTimestamp");
      final int _cursorIndexOfNote = _cursor.getColumnIndexOrThrow("meno");
      final int _cursorIndexOfReason = _cursor.getColumnIndexOrThrow("reason");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("reminder");
      final int _cursorIndexOfReasonKey = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfLocation = _cursor.getColumnIndexOrThrow("kvpsid");
      final List<Appointment> _result = new ArrayList<Appointment>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Appointment _item;
        _item = new Appointment();
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.setTimestamp(_tmpTimestamp);
        final long _tmpServerId;
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        _item.setServerId(_tmpServerId);
        final long _tmpNotifyBefore;
        _tmpNotifyBefore = _cursor.getLong(_cursorIndexOfNotifyBefore);
        _item.setNotifyBefore(_tmpNotifyBefore);
        final long _tmpExpiry;
        _tmpExpiry = _cursor.getLong(_cursorIndexOfExpiry);
        _item.setExpiry(_tmpExpiry);
        final long _tmpScheduledAt;
        _tmpScheduledAt = _cursor.getLong(_cursorIndexOfScheduledAt);
        _item.setScheduledAt(_tmpScheduledAt);
        final String _tmpNote;
        _tmpNote = _cursor.getString(_cursorIndexOfNote);
        _item.setNote(_tmpNote);
        final SpecialReason _tmpReason;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfReason);
        _tmpReason = EnumConverter.fromDbValue(_tmp);
        _item.setReason(_tmpReason);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _item.setDescription(_tmpDescription);
        final String _tmpReasonKey;
        _tmpReasonKey = _cursor.getString(_cursorIndexOfReasonKey);
        _item.setReasonKey(_tmpReasonKey);
        final String _tmpLocation;
        _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
        _item.setLocation(_tmpLocation);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Appointment> findUnsent() {
    // Selects rows whose server_id is -1, the value resetServerIds writes into every row.
    final String _sql = "SELECT * FROM service_appointment WHERE server_id = -1";
    // No placeholders, so the query is acquired with zero arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfServerId = _cursor.getColumnIndexOrThrow("server_id");
      final int _cursorIndexOfNotifyBefore = _cursor.getColumnIndexOrThrow("vehicle");
      final int _cursorIndexOfExpiry = _cursor.getColumnIndexOrThrow("appointmentTimestamp");
      final int _cursorIndexOfScheduledAt = _cursor.getColumnIndexOrThrow("sentTimestamp");
      final int _cursorIndexOfNote = _cursor.getColumnIndexOrThrow("meno");
      final int _cursorIndexOfReason = _cursor.getColumnIndexOrThrow("reason");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("reminder");
      final int _cursorIndexOfReasonKey = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfLocation = _cursor.getColumnIndexOrThrow("kvpsid");
      final List<Appointment> _result = new ArrayList<Appointment>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Appointment _item;
        _item = new Appointment();
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.setTimestamp(_tmpTimestamp);
        final long _tmpServerId;
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        _item.setServerId(_tmpServerId);
        final long _tmpNotifyBefore;
        _tmpNotifyBefore = _cursor.getLong(_cursorIndexOfNotifyBefore);
        _item.setNotifyBefore(_tmpNotifyBefore);
        final long _tmpExpiry;
        _tmpExpiry = _cursor.getLong(_cursorIndexOfExpiry);
        _item.setExpiry(_tmpExpiry);
        final long _tmpScheduledAt;
        _tmpScheduledAt = _cursor.getLong(_cursorIndexOfScheduledAt);
        _item.setScheduledAt(_tmpScheduledAt);
        final String _tmpNote;
        _tmpNote = _cursor.getString(_cursorIndexOfNote);
        _item.setNote(_tmpNote);
        final SpecialReason _tmpReason;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfReason);
        _tmpReason = EnumConverter.fromDbValue(_tmp);
        _item.setReason(_tmpReason);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _item.setDescription(_tmpDescription);
        final String _tmpReasonKey;
        _tmpReasonKey = _cursor.getString(_cursorIndexOfReasonKey);
        _item.setReasonKey(_tmpReasonKey);
        final String _tmpLocation;
        _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
        _item.setLocation(_tmpLocation);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Appointment findById(long timestamp) {
    // The argument named timestamp is matched against `_id`, the column getTimestamp fills on
    // insert.
    final String _sql = "SELECT * FROM service_appointment WHERE _id = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, timestamp);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfServerId = _cursor.getColumnIndexOrThrow("server_id");
      final int _cursorIndexOfNotifyBefore = _cursor.getColumnIndexOrThrow("vehicle");
      final int _cursorIndexOfExpiry = _cursor.getColumnIndexOrThrow("appointmentTimestamp");
      final int _cursorIndexOfScheduledAt = _cursor.getColumnIndexOrThrow("sentTimestamp");
      final int _cursorIndexOfNote = _cursor.getColumnIndexOrThrow("meno");
      final int _cursorIndexOfReason = _cursor.getColumnIndexOrThrow("reason");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("reminder");
      final int _cursorIndexOfReasonKey = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfLocation = _cursor.getColumnIndexOrThrow("kvpsid");
      final Appointment _result;
      // Reads at most the first row; when the key has no row the method returns null rather than
      // throwing.
      if(_cursor.moveToFirst()) {
        _result = new Appointment();
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _result.setTimestamp(_tmpTimestamp);
        final long _tmpServerId;
        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
        _result.setServerId(_tmpServerId);
        final long _tmpNotifyBefore;
        _tmpNotifyBefore = _cursor.getLong(_cursorIndexOfNotifyBefore);
        _result.setNotifyBefore(_tmpNotifyBefore);
        final long _tmpExpiry;
        _tmpExpiry = _cursor.getLong(_cursorIndexOfExpiry);
        _result.setExpiry(_tmpExpiry);
        final long _tmpScheduledAt;
        _tmpScheduledAt = _cursor.getLong(_cursorIndexOfScheduledAt);
        _result.setScheduledAt(_tmpScheduledAt);
        final String _tmpNote;
        _tmpNote = _cursor.getString(_cursorIndexOfNote);
        _result.setNote(_tmpNote);
        final SpecialReason _tmpReason;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfReason);
        _tmpReason = EnumConverter.fromDbValue(_tmp);
        _result.setReason(_tmpReason);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _result.setDescription(_tmpDescription);
        final String _tmpReasonKey;
        _tmpReasonKey = _cursor.getString(_cursorIndexOfReasonKey);
        _result.setReasonKey(_tmpReasonKey);
        final String _tmpLocation;
        _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
        _result.setLocation(_tmpLocation);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  long findServerIdById(long timestamp) {
    // Reads only server_id, so the single result column sits at index 0.
    final String _sql = "SELECT server_id FROM service_appointment WHERE _id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, timestamp);
    final Cursor _cursor = __db.query(_statement);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        final long _tmp;
        // getLong reads a NULL server_id as 0.
        _tmp = _cursor.getLong(0);
        _result = _tmp;
      } else {
        // A missing row also gives 0, so callers cannot tell it apart from a stored server_id of 0
        // or NULL; -1 still means the row exists and is unsent.
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
