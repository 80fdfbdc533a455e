/*
 * Reads, inserts and deletes rows of the dmp_configurations table through a RoomDatabase, keyed by
 * vin, storing each VehicleReport as three JSON text columns plus createdAt and vin. The
 * constructor prepares an insert adapter and two shared delete statements once, and the public
 * methods reuse them. Each write method checks it is not inside a suspending transaction, opens a
 * transaction, runs its statement and ends the transaction in a finally block, so a thrown
 * exception leaves nothing committed. findByVin reads the first matching row back through the same
 * JsonConverter instance that serialised it on insert.
 */
package app.core;

import de.daldazo.pdu.persistence.JsonConverter;
import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

/**
 * Data access for the dmp_configurations table, looked up and deleted by vin. Each configuration
 * object is stored as a single text column, converted through JsonConverter.
 */
public final class DmpConfigurationDao extends ConfigurationDaoBase {
  private final RoomDatabase __db;

  /**
   * INSERT OR REPLACE means a new row that clashes with an existing row on a unique or primary key
   * replaces that row instead of failing.
   */
  private final EntityInsertionAdapter<VehicleReport> __insertionAdapterOfVehicleReport;

  /**
   * One converter instance serves both binding on write and parsing on read, so both directions
   * use the same conversion.
   */
  private final JsonConverter converters = new JsonConverter();

  /**
   * Shared statements are acquired and released on every call so Room can reuse one compiled
   * statement across calls.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByVin;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public DmpConfigurationDao(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVehicleReport = new EntityInsertionAdapter<VehicleReport>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `dmp_configurations` (`tingelTourConfiguration`,`dataCollectorConfiguration`,`healthCheckConfiguration`,`createdAt`,`vin`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VehicleReport value) {
        // Bind positions must follow the column list in createQuery: 1 tour JSON, 2 data collector
        // JSON, 3 health check JSON, 4 createdAt, 5 vin. A null JSON string is bound as SQL NULL,
        // not as text.
        final String _tmp = converters.toJsonCarData(value.getTour());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        final String _tmp_1 = converters.toJsonConfiguration(value.getDataCollector());
        if (_tmp_1 == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp_1);
        }
        final String _tmp_2 = converters.toJsonConfiguration(value.getHealthCheck());
        if (_tmp_2 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_2);
        }
        // createdAt is read as a primitive long, so unlike the other columns it needs no null
        // branch.
        stmt.bindLong(4, value.getCreatedAt());
        if (value.getVin() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getVin());
        }
      }
    };
    // The update adapter is built but never kept.
    new EntityDeletionOrUpdateAdapter<VehicleReport>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `dmp_configurations` SET `tingelTourConfiguration` = ?,`dataCollectorConfiguration` = ?,`healthCheckConfiguration` = ?,`createdAt` = ?,`vin` = ? WHERE `vin` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VehicleReport value) {
        final String _tmp = converters.toJsonCarData(value.getTour());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        final String _tmp_1 = converters.toJsonConfiguration(value.getDataCollector());
        if (_tmp_1 == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp_1);
        }
        final String _tmp_2 = converters.toJsonConfiguration(value.getHealthCheck());
        if (_tmp_2 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_2);
        }
        stmt.bindLong(4, value.getCreatedAt());
        if (value.getVin() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getVin());
        }
        // Parameter 6 fills the WHERE clause, and it takes the report's own vin, so only the row
        // already holding that vin is matched.
        if (value.getVin() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getVin());
        }
      }
    };
    this.__preparedStmtOfDeleteByVin = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM dmp_configurations WHERE vin = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM dmp_configurations";
        return _query;
      }
    };
  }

  /**
   * This DAO makes its own JsonConverter, so no converters have to be supplied from
   * outside.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void deleteByVin(final String vin) {
    // Room throws here if the call happens inside a suspending transaction, before any statement
    // is acquired.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByVin.acquire();
    int _argIndex = 1;
    // A null vin is bound as NULL, and in SQL vin = NULL matches no row, so the delete then
    // removes nothing.
    if (vin == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, vin);
    }
    __db.beginTransaction();
    try {
      // The count of deleted rows returned here is discarded; a vin with no row simply deletes
      // zero rows.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction commits only if setTransactionSuccessful was reached. Releasing the
      // statement in the same finally block returns it for reuse even when the delete throws.
      __db.endTransaction();
      __preparedStmtOfDeleteByVin.release(_stmt);
    }
  }

  @Override
  public void insert(final VehicleReport tour) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter binds the report through the bind method above and runs the INSERT OR REPLACE
      // inside this method's transaction.
      __insertionAdapterOfVehicleReport.insert(tour);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Empties the whole table; with no rows it succeeds and deletes nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public VehicleReport findByVin(final String vin) {
    final String _sql = "SELECT * FROM dmp_configurations WHERE vin = ?";
    // The query is taken from Room's pool sized for one argument and must be released in the
    // finally block to go back to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (vin == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, vin);
    }
    __db.assertNotSuspendingTransaction();
    // Passing false skips copying the cursor into memory, and the null cancellation signal means
    // the query cannot be cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so the read does not depend on column order in the table; a
      // missing column makes getColumnIndexOrThrow throw IllegalArgumentException.
      final int _cursorIndexOfTour = CursorUtil.getColumnIndexOrThrow(_cursor, "tingelTourConfiguration");
      final int _cursorIndexOfDataCollector = CursorUtil.getColumnIndexOrThrow(_cursor, "dataCollectorConfiguration");
      final int _cursorIndexOfHealthCheck = CursorUtil.getColumnIndexOrThrow(_cursor, "healthCheckConfiguration");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfVin = CursorUtil.getColumnIndexOrThrow(_cursor, "vin");
      final VehicleReport _result;
      // Only the first row is read. When no row matches, for example a vin that was never inserted
      // or was deleted, the method returns null.
      if (_cursor.moveToFirst()) {
        final VehicleConfiguration _tmpTour;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfTour)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfTour);
        }
        // A NULL column reaches the converter as null, so what a missing tour becomes is decided
        // by JsonConverter.
        _tmpTour = converters.parseCarData(_tmp);
        final CollectorConfiguration _tmpDataCollector;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfDataCollector)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfDataCollector);
        }
        _tmpDataCollector = converters.parseConfiguration(_tmp_1);
        final CollectorConfiguration _tmpHealthCheck;
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfHealthCheck)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfHealthCheck);
        }
        _tmpHealthCheck = converters.parseConfiguration(_tmp_2);
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        final String _tmpVin;
        if (_cursor.isNull(_cursorIndexOfVin)) {
          _tmpVin = null;
        } else {
          _tmpVin = _cursor.getString(_cursorIndexOfVin);
        }
        _result = new VehicleReport(_tmpTour,_tmpDataCollector,_tmpHealthCheck,_tmpCreatedAt,_tmpVin);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query happen even when a column lookup or
      // parse throws.
      _cursor.close();
      _statement.release();
    }
  }
}
