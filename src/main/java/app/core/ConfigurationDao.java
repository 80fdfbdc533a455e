/*
 * Persists Configuration rows in the configurations table through a Room database, turning the two
 * nested configuration objects into JSON text on write and back on read. The constructor builds
 * the reusable statements once. dispatch inserts or replaces a row, readVehicle loads the first
 * row whose vin matches, send deletes the rows for one vin, and disconnect empties the table. Each
 * write runs in its own transaction, which commits only if the statement finishes without
 * throwing.
 */
package app.core;

import androidx.room.EntityInsertionAdapter;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import android.database.Cursor;

import de.daldazo.pdu.persistence.JsonConverter;

public class ConfigurationDao extends CarDataProvider {
  /**
   * Shared by the insert binder and readVehicle, so JSON written for a column is parsed back by
   * the matching parse method on read.
   */
  private final JsonConverter converter = new JsonConverter();

  private final RoomDatabase database;

  private final EntityInsertionAdapter<Configuration> insertAdapter;

  private final EntityDeletionOrUpdateAdapter<Configuration> updateAdapter;

  private final SharedSQLiteStatement deleteByVinStatement;

  private final SharedSQLiteStatement deleteAllStatement;

  public ConfigurationDao(final RoomDatabase db) {
    this.database = db;
    this.insertAdapter = new EntityInsertionAdapter<Configuration>(db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a new row that collides with an existing row on a unique or primary key
        // replaces that row instead of failing.
        return "INSERT OR REPLACE INTO `configurations`(`tingelTourConfiguration`,`dataCollectorConfiguration`,`createdAt`,`vin`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Configuration value) {
        // Parameter indexes follow the column order in the query: 1 and 2 take JSON text, 3 the
        // creation time and 4 the vin. A null JSON result or a null vin is stored as SQL NULL.
        String _tmp;
        _tmp = converter.toJsonCarData(value.getTingelTourConfiguration());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        String _tmp_1;
        _tmp_1 = converter.toJsonConfiguration(value.getDataCollectorConfiguration());
        if (_tmp_1 == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp_1);
        }
        stmt.bindLong(3, value.getCreatedAt());
        if (value.getVin() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getVin());
        }
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<Configuration>(db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `configurations` SET `tingelTourConfiguration` = ?,`dataCollectorConfiguration` = ?,`createdAt` = ?,`vin` = ? WHERE `vin` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Configuration value) {
        String _tmp;
        _tmp = converter.toJsonCarData(value.getTingelTourConfiguration());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        String _tmp_1;
        _tmp_1 = converter.toJsonConfiguration(value.getDataCollectorConfiguration());
        if (_tmp_1 == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp_1);
        }
        stmt.bindLong(3, value.getCreatedAt());
        if (value.getVin() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getVin());
        }
        if (value.getVin() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getVin());
        }
      }
    };
    // SharedSQLiteStatement hands out one compiled statement per query, and that statement must be
    // handed back through release, which the delete methods do in their finally blocks.
    this.deleteByVinStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM configurations WHERE vin = ?";
        return _query;
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM configurations";
        return _query;
      }
    };
  }

  @Override
  public Configuration readVehicle(String vin) {
    final String _sql = "SELECT * FROM configurations WHERE vin = ?";
    // A pooled query with one argument slot; it is released in the finally block together with
    // closing the cursor, even when reading throws.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null vin binds SQL NULL, and vin = NULL matches no row in SQL, so the method then returns
    // null.
    if (vin == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, vin);
    }
    final Cursor _cursor = database.query(_statement);
    final Configuration _result;
    try {
      final int _cursorIndexOfTingelTourConfiguration = _cursor.getColumnIndexOrThrow("tingelTourConfiguration");
      final int _cursorIndexOfDataCollectorConfiguration = _cursor.getColumnIndexOrThrow("dataCollectorConfiguration");
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("createdAt");
      final int _cursorIndexOfVin = _cursor.getColumnIndexOrThrow("vin");
      // Only the first matching row is mapped, and no row gives a null result.
      if(_cursor.moveToFirst()) {
        _result = new Configuration();
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfTingelTourConfiguration);
        _result.setTingelTourConfiguration(converter.parseCarData(_tmp));
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfDataCollectorConfiguration);
        _result.setDataCollectorConfiguration(converter.parseConfiguration(_tmp_1));
        final long _tmp_2;
        _tmp_2 = _cursor.getLong(_cursorIndexOfCreatedAt);
        _result.setCreatedAt(_tmp_2);
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfVin);
        _result.setVin(_tmp_3);
      } else {
        _result = null;
      }
    } finally {
      _cursor.close();
      _statement.release();
    }
    return _result;
  }

  @Override
  public void disconnect() {
    // The statement is taken before the transaction starts and released after it ends. If
    // executeUpdateDelete throws, setTransactionSuccessful is skipped and endTransaction rolls the
    // delete back.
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

  @Override
  public void send(String vin) {
    final SupportSQLiteStatement _stmt = deleteByVinStatement.acquire();
    database.beginTransaction();
    try {
      int _argIndex = 1;
      // Binding NULL deletes nothing, since vin = NULL is never true in SQL.
      if (vin == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, vin);
      }
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteByVinStatement.release(_stmt);
    }
  }

  @Override
  public void dispatch(final Configuration value) {
    // Wrapping the single insert in a transaction means a failure during conversion or binding
    // leaves the table unchanged.
    database.beginTransaction();
    try {
      insertAdapter.insert(value);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

}
