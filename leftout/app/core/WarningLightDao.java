/*
 * Reads and writes warning-light rows in the warning_lights table through Room: insertAll stores
 * an array of WarningLight rows, getAll maps rows back to objects, and deleteAll and deleteByVin
 * remove rows. Each write runs inside its own database transaction and is committed only if
 * setTransactionSuccessful is reached before endTransaction. The two delete statements are
 * compiled once, then borrowed with acquire and handed back with release in a finally block, so a
 * reused statement is never left held after an exception.
 */
package app.core;

import androidx.room.EntityInsertionAdapter;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class WarningLightDao extends WarningLightDaoBase {
  private final RoomDatabase __db;

  /**
   * Binds the four columns in the order name, status, timeStamp, vin, matching the placeholders;
   * with INSERT OR REPLACE, a row that breaks a key or unique constraint replaces the stored row
   * instead of failing.
   */
  private final EntityInsertionAdapter<WarningLight> __insertionAdapterOfWarningLight;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByVin;

  public WarningLightDao(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWarningLight = new EntityInsertionAdapter<WarningLight>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `warning_lights`(`name`,`status`,`timeStamp`,`vin`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WarningLight value) {
        // A null field is bound as SQL NULL rather than passed to bindString.
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getStatus());
        }
        if (value.getTimestamp() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTimestamp());
        }
        if (value.getVin() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getVin());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final StringBuilder _stringBuilder = new StringBuilder();
        _stringBuilder.append("DELETE FROM warning_lights");
        return _stringBuilder.toString();
      }
    };
    this.__preparedStmtOfDeleteByVin = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final StringBuilder _stringBuilder = new StringBuilder();
        _stringBuilder.append("DELETE FROM warning_lights WHERE vin = ?");
        return _stringBuilder.toString();
      }
    };
  }

  @Override
  public void deleteAll() {
    final SupportSQLiteStatement stmt = __preparedStmtOfDeleteAll.acquire();
    // The statement is acquired before the transaction opens and released only after it ends; if
    // execute throws, endTransaction rolls the delete back.
    __db.beginTransaction();
    try {
      stmt.execute();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(stmt);
    }
  }

  @Override
  public List<WarningLight> getAll() {
    // IS NOT is a null-safe comparison, so rows whose status is NULL are still returned, whereas
    // != would drop them; only rows holding exactly that status string are excluded.
    final String _sql = "SELECT * FROM warning_lights WHERE status IS NOT 'not_available_due_specific_system'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timeStamp");
      final int _cursorIndexOfVin = _cursor.getColumnIndexOrThrow("vin");
      // The list is sized from the row count, so an empty table yields an empty list, never null.
      final List<WarningLight> _result = new ArrayList<WarningLight>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final WarningLight _item;
        _item = new WarningLight();
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final String _tmpTimestamp;
        _tmpTimestamp = _cursor.getString(_cursorIndexOfTimestamp);
        _item.setTimestamp(_tmpTimestamp);
        final String _tmpVin;
        _tmpVin = _cursor.getString(_cursorIndexOfVin);
        _item.setVin(_tmpVin);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even when getColumnIndexOrThrow fails on a missing column, so the cursor is closed
      // and the pooled query returned in every case.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteByVin(final String vin) {
    final SupportSQLiteStatement stmt = __preparedStmtOfDeleteByVin.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null vin binds NULL, and since vin = NULL matches no row in SQL, deleteByVin(null)
      // deletes nothing.
      if (vin == null) {
        stmt.bindNull(_argIndex);
      } else {
        stmt.bindString(_argIndex, vin);
      }
      stmt.execute();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByVin.release(stmt);
    }
  }

  @Override
  public void insertAll(final WarningLight[] warningLights) {
    __db.beginTransaction();
    try {
      // The whole array is inserted in one transaction, so if any element fails, none of the array
      // is kept.
      __insertionAdapterOfWarningLight.insert(warningLights);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
