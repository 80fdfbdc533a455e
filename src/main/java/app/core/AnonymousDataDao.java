/*
 * Stores AppStatusRecord rows in the anonymous_data table through Room. The constructor builds one
 * prepared adapter per kind of write. Each write method wraps its adapter call in a transaction
 * that commits only if the call returns. Reads bind a query, walk the Cursor and map each column
 * onto a fresh AppStatusRecord, then close the cursor and release the statement in finally. The
 * record's timestamp serves as the row key _id for every write, delete and lookup, while
 * computeTimestamp reads the tires table instead.
 */
package app.core;

import de.daldazo.avacar.ui.language.Country;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AnonymousDataDao extends AbstractAnonymousDataDao {
  /**
   * Database handle shared by every adapter and query; it also owns the transactions that each
   * write opens.
   */
  private final RoomDatabase __db;

  /**
   * INSERT OR ABORT adapter used by insertAllReturnIds, so a key conflict raises an error instead
   * of writing the row.
   */
  private final EntityInsertionAdapter __insertionAdapterOfAppStatusRecord;

  /**
   * Same column binding as the adapter above but with INSERT OR IGNORE; doInsert uses it so a
   * duplicate _id leaves the existing row untouched.
   */
  private final EntityInsertionAdapter __insertionAdapterOfAppStatusRecord_1;

  /**
   * Deletes by _id, binding only the record's timestamp.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfAppStatusRecord;

  /**
   * Full-row UPDATE OR ABORT adapter used by update and updateAll.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfAppStatusRecord;

  /**
   * Statement for emptying the whole table, built once and reused on each execution.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearTable;

  public AnonymousDataDao(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAppStatusRecord = new EntityInsertionAdapter<AppStatusRecord>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a timestamp of 0 into NULL for _id, which SQLite replaces with a new
        // rowid when the column is an INTEGER PRIMARY KEY.
        return "INSERT OR ABORT INTO `anonymous_data`(`_id`,`country`,`status_app`,`status_dp`,`status_reg`,`dp_coupled`,`favourite_dealerId`,`app_date`,`period`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppStatusRecord value) {
        // Parameter order must match the column list in createQuery: _id, country, the three
        // flags, dp_coupled, dealer id, app_date, period.
        stmt.bindLong(1, value.getTimestamp());
        // A null country code is bound as SQL NULL rather than as a string.
        final String _tmp = EnumParsers.countryCode(value.getCountry());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        // Each Boolean flag is converted to an Integer by fromBoolean and stored as a number in
        // its status column.
        final Integer _tmp_1 = ValueConverters.fromBoolean(value.isAppStatus());
        stmt.bindLong(3, _tmp_1);
        final Integer _tmp_2 = ValueConverters.fromBoolean(value.isDpStatus());
        stmt.bindLong(4, _tmp_2);
        final Integer _tmp_3 = ValueConverters.fromBoolean(value.isRegStatus());
        stmt.bindLong(5, _tmp_3);
        stmt.bindLong(6, value.getDpCoupled());
        // The dealer id is optional and is stored as NULL when absent.
        if (value.getFavouriteDealerId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getFavouriteDealerId());
        }
        stmt.bindLong(8, value.getAppDate());
        // Period is stored by ordinal, so the first constant is stored as 0. findById and getAll
        // index Period.values() with this number, so reordering the enum constants changes what
        // existing rows mean.
        stmt.bindLong(9, value.getPeriod().ordinal());
      }
    };
    this.__insertionAdapterOfAppStatusRecord_1 = new EntityInsertionAdapter<AppStatusRecord>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE: on a constraint conflict SQLite skips this row without raising an error,
        // unlike the ABORT adapter.
        return "INSERT OR IGNORE INTO `anonymous_data`(`_id`,`country`,`status_app`,`status_dp`,`status_reg`,`dp_coupled`,`favourite_dealerId`,`app_date`,`period`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppStatusRecord value) {
        stmt.bindLong(1, value.getTimestamp());
        final String _tmp = EnumParsers.countryCode(value.getCountry());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        final Integer _tmp_1 = ValueConverters.fromBoolean(value.isAppStatus());
        stmt.bindLong(3, _tmp_1);
        final Integer _tmp_2 = ValueConverters.fromBoolean(value.isDpStatus());
        stmt.bindLong(4, _tmp_2);
        final Integer _tmp_3 = ValueConverters.fromBoolean(value.isRegStatus());
        stmt.bindLong(5, _tmp_3);
        stmt.bindLong(6, value.getDpCoupled());
        if (value.getFavouriteDealerId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getFavouriteDealerId());
        }
        stmt.bindLong(8, value.getAppDate());
        stmt.bindLong(9, value.getPeriod().ordinal());
      }
    };
    this.__deletionAdapterOfAppStatusRecord = new EntityDeletionOrUpdateAdapter<AppStatusRecord>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `anonymous_data` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppStatusRecord value) {
        // The timestamp is the key, so a record whose timestamp matches no stored _id deletes
        // nothing.
        stmt.bindLong(1, value.getTimestamp());
      }
    };
    // Parameter 1 sets _id and parameter 10 matches it in WHERE. Both take getTimestamp(), so the key
    // never changes and only the other columns are rewritten.
    this.__updateAdapterOfAppStatusRecord = new EntityDeletionOrUpdateAdapter<AppStatusRecord>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `anonymous_data` SET `_id` = ?,`country` = ?,`status_app` = ?,`status_dp` = ?,`status_reg` = ?,`dp_coupled` = ?,`favourite_dealerId` = ?,`app_date` = ?,`period` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppStatusRecord value) {
        stmt.bindLong(1, value.getTimestamp());
        final String _tmp = EnumParsers.countryCode(value.getCountry());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        final Integer _tmp_1 = ValueConverters.fromBoolean(value.isAppStatus());
        stmt.bindLong(3, _tmp_1);
        final Integer _tmp_2 = ValueConverters.fromBoolean(value.isDpStatus());
        stmt.bindLong(4, _tmp_2);
        final Integer _tmp_3 = ValueConverters.fromBoolean(value.isRegStatus());
        stmt.bindLong(5, _tmp_3);
        stmt.bindLong(6, value.getDpCoupled());
        if (value.getFavouriteDealerId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getFavouriteDealerId());
        }
        stmt.bindLong(8, value.getAppDate());
        stmt.bindLong(9, value.getPeriod().ordinal());
        stmt.bindLong(10, value.getTimestamp());
      }
    };
    this.__preparedStmtOfClearTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM anonymous_data";
        return _query;
      }
    };
  }

  /**
   * Single insert through the IGNORE adapter, inside its own transaction; returns the row id Room
   * reports for the insert.
   */
  @Override
  long doInsert(final AppStatusRecord tire) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfAppStatusRecord_1.insertAndReturnId(tire);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Batch insert through the ABORT adapter. One conflicting record throws before
   * setTransactionSuccessful, so endTransaction rolls back the records already inserted in this
   * call. On success the ids come back in list order.
   */
  @Override
  public long[] insertAllReturnIds(final List<AppStatusRecord> tires) {
    __db.beginTransaction();
    try {
      long[] _result = __insertionAdapterOfAppStatusRecord.insertAndReturnIdsArray(tires);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns how many rows were removed, which is 0 when no row has the record's timestamp as _id.
   */
  @Override
  int delete(final AppStatusRecord tire) {
    __db.beginTransaction();
    try {
      int _total = 0;
      _total +=__deletionAdapterOfAppStatusRecord.handle(tire);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the changed row count: 1 when the _id exists and 0 otherwise, because WHERE matches
   * only the key.
   */
  @Override
  int update(final AppStatusRecord tire) {
    __db.beginTransaction();
    try {
      int _total = 0;
      _total +=__updateAdapterOfAppStatusRecord.handle(tire);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Applies the update to each record in one transaction and sums the counts. Three records of
   * which two exist give 2; an empty list gives 0.
   */
  @Override
  public int updateAll(final List<AppStatusRecord> tires) {
    __db.beginTransaction();
    try {
      int _total = 0;
      _total +=__updateAdapterOfAppStatusRecord.handleMultiple(tires);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the row whose _id equals id, or null when there is none.
   */
  @Override
  public AppStatusRecord findById(final long id) {
    final String _sql = "SELECT * FROM anonymous_data WHERE _id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are resolved by name once, before the cursor moves; a missing column
      // throws IllegalArgumentException.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfCountry = _cursor.getColumnIndexOrThrow("country");
      final int _cursorIndexOfAppStatus = _cursor.getColumnIndexOrThrow("status_app");
      final int _cursorIndexOfDpStatus = _cursor.getColumnIndexOrThrow("status_dp");
      final int _cursorIndexOfRegStatus = _cursor.getColumnIndexOrThrow("status_reg");
      final int _cursorIndexOfDpCoupled = _cursor.getColumnIndexOrThrow("dp_coupled");
      final int _cursorIndexOfFavouriteDealerId = _cursor.getColumnIndexOrThrow("favourite_dealerId");
      final int _cursorIndexOfAppDate = _cursor.getColumnIndexOrThrow("app_date");
      final int _cursorIndexOfPeriod = _cursor.getColumnIndexOrThrow("period");
      final AppStatusRecord _result;
      // Only the first row is read, which is enough because _id is the key that the writes use.
      if(_cursor.moveToFirst()) {
        _result = new AppStatusRecord();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setTimestamp(_tmpId);
        final Country _tmpCountry;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfCountry);
        // The stored code string is mapped to a Country by Country.fromIsoCode.
        _tmpCountry = Country.fromIsoCode(_tmp);
        _result.setCountry(_tmpCountry);
        final Boolean _tmpAppStatus;
        final Integer _tmp_1;
        // Stored flags are read as ints and mapped back with ValueConverters.toBoolean, mirroring
        // fromBoolean on write.
        _tmp_1 = _cursor.getInt(_cursorIndexOfAppStatus);
        _tmpAppStatus = ValueConverters.toBoolean(_tmp_1);
        _result.setAppStatus(_tmpAppStatus);
        final Boolean _tmpDpStatus;
        final Integer _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfDpStatus);
        _tmpDpStatus = ValueConverters.toBoolean(_tmp_2);
        _result.setDpStatus(_tmpDpStatus);
        final Boolean _tmpRegStatus;
        final Integer _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfRegStatus);
        _tmpRegStatus = ValueConverters.toBoolean(_tmp_3);
        _result.setRegStatus(_tmpRegStatus);
        final int _tmpDpCoupled;
        _tmpDpCoupled = _cursor.getInt(_cursorIndexOfDpCoupled);
        _result.setDpCoupled(_tmpDpCoupled);
        final String _tmpFavouriteDealerId;
        _tmpFavouriteDealerId = _cursor.getString(_cursorIndexOfFavouriteDealerId);
        _result.setFavouriteDealerId(_tmpFavouriteDealerId);
        final long _tmpAppDate;
        _tmpAppDate = _cursor.getLong(_cursorIndexOfAppDate);
        _result.setAppDate(_tmpAppDate);
        final AppStatusRecord.Period _tmpPeriod;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfPeriod);
        // The stored int indexes Period.values(), so a value outside 0 to length-1 throws
        // ArrayIndexOutOfBoundsException.
        _tmpPeriod = AppStatusRecord.Period.values()[_tmp_4];
        _result.setPeriod(_tmpPeriod);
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
   * Returns every row in a new list; an empty table yields an empty list, not null.
   */
  @Override
  public List<AppStatusRecord> getAll() {
    final String _sql = "SELECT * FROM anonymous_data";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
      final int _cursorIndexOfCountry = _cursor.getColumnIndexOrThrow("country");
      final int _cursorIndexOfAppStatus = _cursor.getColumnIndexOrThrow("status_app");
      final int _cursorIndexOfDpStatus = _cursor.getColumnIndexOrThrow("status_dp");
      final int _cursorIndexOfRegStatus = _cursor.getColumnIndexOrThrow("status_reg");
      final int _cursorIndexOfDpCoupled = _cursor.getColumnIndexOrThrow("dp_coupled");
      final int _cursorIndexOfFavouriteDealerId = _cursor.getColumnIndexOrThrow("favourite_dealerId");
      final int _cursorIndexOfAppDate = _cursor.getColumnIndexOrThrow("app_date");
      final int _cursorIndexOfPeriod = _cursor.getColumnIndexOrThrow("period");
      // The list capacity is preset to the cursor's row count.
      final List<AppStatusRecord> _result = new ArrayList<AppStatusRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AppStatusRecord _item;
        _item = new AppStatusRecord();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setTimestamp(_tmpId);
        final Country _tmpCountry;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfCountry);
        _tmpCountry = Country.fromIsoCode(_tmp);
        _item.setCountry(_tmpCountry);
        final Boolean _tmpAppStatus;
        final Integer _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfAppStatus);
        _tmpAppStatus = ValueConverters.toBoolean(_tmp_1);
        _item.setAppStatus(_tmpAppStatus);
        final Boolean _tmpDpStatus;
        final Integer _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfDpStatus);
        _tmpDpStatus = ValueConverters.toBoolean(_tmp_2);
        _item.setDpStatus(_tmpDpStatus);
        final Boolean _tmpRegStatus;
        final Integer _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfRegStatus);
        _tmpRegStatus = ValueConverters.toBoolean(_tmp_3);
        _item.setRegStatus(_tmpRegStatus);
        final int _tmpDpCoupled;
        _tmpDpCoupled = _cursor.getInt(_cursorIndexOfDpCoupled);
        _item.setDpCoupled(_tmpDpCoupled);
        final String _tmpFavouriteDealerId;
        _tmpFavouriteDealerId = _cursor.getString(_cursorIndexOfFavouriteDealerId);
        _item.setFavouriteDealerId(_tmpFavouriteDealerId);
        final long _tmpAppDate;
        _tmpAppDate = _cursor.getLong(_cursorIndexOfAppDate);
        _item.setAppDate(_tmpAppDate);
        final AppStatusRecord.Period _tmpPeriod;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfPeriod);
        _tmpPeriod = AppStatusRecord.Period.values()[_tmp_4];
        _item.setPeriod(_tmpPeriod);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads the tires table rather than anonymous_data. Returns the server_id of the tire whose _id
   * is tireId, or 0 when no such tire exists.
   */
  @Override
  long computeTimestamp(final long tireId) {
    final String _sql = "SELECT server_id FROM tires WHERE _id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, tireId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        final long _tmp;
        // Column 0 is server_id, the only column selected.
        _tmp = _cursor.getLong(0);
        _result = _tmp;
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Lists the extra type converter classes this DAO needs, which here is none.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
