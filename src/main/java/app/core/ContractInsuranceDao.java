/*
 * Reads and writes ChallengeRecord rows in the contract_insurance SQLite table through Room,
 * mapping each record field to one column and back. Writes go through adapters or shared
 * statements built once in the constructor, and each write runs in its own transaction on the
 * RoomDatabase held in __db. Reads bind a pooled RoomSQLiteQuery, walk a Cursor and copy the
 * columns into fresh ChallengeRecord objects. A server_id of -1 is what getUnsynced selects, and
 * resetServerIds writes -1 into every row.
 */
package app.core;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class ContractInsuranceDao extends ContractInsuranceDaoBase {
  private final RoomDatabase __db;

  /**
   * Uses INSERT OR ABORT, so a conflicting row makes the statement throw; only insertAll uses it,
   * and the throw rolls back that call's whole batch.
   */
  private final EntityInsertionAdapter<ChallengeRecord> __insertionAdapterOfContractInsurance;

  /**
   * Same binding as the ABORT adapter but with INSERT OR IGNORE, so a conflicting row is skipped
   * instead of throwing; only insert uses this one.
   */
  private final EntityInsertionAdapter<ChallengeRecord> __insertionAdapterOfContractInsurance_1;

  /**
   * Matches rows by _id alone; every other field of the entity passed in is ignored.
   */
  private final EntityDeletionOrUpdateAdapter<ChallengeRecord> __deletionAdapterOfContractInsurance;

  /**
   * Rewrites all seven columns of the row whose _id equals the entity's id.
   */
  private final EntityDeletionOrUpdateAdapter<ChallengeRecord> __updateAdapterOfContractInsurance;

  /**
   * Reused across calls; each acquire must be paired with a release.
   */
  private final SharedSQLiteStatement __preparedStmtOfResetServerIds;

  /**
   * Has no WHERE clause and empties the whole table.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Only builds the adapter objects here; Room compiles their SQL when a statement is first
   * acquired.
   */
  public ContractInsuranceDao(RoomDatabase database) {
    this.__db = database;
    this.__insertionAdapterOfContractInsurance = new EntityInsertionAdapter<ChallengeRecord>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) binds an id of 0 as NULL, which leaves the key for the database to assign,
        // while a nonzero id such as 12 is written as 12.
        return "INSERT OR ABORT INTO `contract_insurance` (`_id`,`server_id`,`countryCode`,`productId`,`brandId`,`additionalInfo`,`additionalDrivers`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ChallengeRecord entity) {
        statement.bindLong(1, entity.getId());
        // The server_id column is filled from getInterval, and the read methods put it back
        // through setInterval.
        statement.bindLong(2, entity.getInterval());
        if (entity.getCountryCode() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getCountryCode());
        }
        if (entity.getProductId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getProductId());
        }
        if (entity.getBrandId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getBrandId());
        }
        // additionalInfo is stored as the string serializeSettings returns; a null result becomes
        // SQL NULL, and reads turn the text back through parseSettings.
        final String _tmp = VehicleDataUtil.serializeSettings(entity.getAdditionalInfo());
        if (_tmp == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, _tmp);
        }
        // The boolean is stored as an integer, true as 1 and false as 0.
        final int _tmp_1 = entity.isAdditionalDrivers() ? 1 : 0;
        statement.bindLong(7, _tmp_1);
      }
    };
    this.__insertionAdapterOfContractInsurance_1 = new EntityInsertionAdapter<ChallengeRecord>(database) {
      @Override
      public String createQuery() {
        // Differs from the ABORT adapter only in the conflict clause.
        return "INSERT OR IGNORE INTO `contract_insurance` (`_id`,`server_id`,`countryCode`,`productId`,`brandId`,`additionalInfo`,`additionalDrivers`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ChallengeRecord entity) {
        // Binds the same seven values in the same order as the ABORT adapter, so the two bind
        // methods must change together if a column is added.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getInterval());
        if (entity.getCountryCode() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getCountryCode());
        }
        if (entity.getProductId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getProductId());
        }
        if (entity.getBrandId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getBrandId());
        }
        final String _tmp = VehicleDataUtil.serializeSettings(entity.getAdditionalInfo());
        if (_tmp == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, _tmp);
        }
        final int _tmp_1 = entity.isAdditionalDrivers() ? 1 : 0;
        statement.bindLong(7, _tmp_1);
      }
    };
    this.__deletionAdapterOfContractInsurance = new EntityDeletionOrUpdateAdapter<ChallengeRecord>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `contract_insurance` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ChallengeRecord entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapterOfContractInsurance = new EntityDeletionOrUpdateAdapter<ChallengeRecord>(database) {
      @Override
      public String createQuery() {
        // Parameters 1 to 7 are the new values and parameter 8 picks the row; both the new _id and
        // the WHERE key come from getId, so the row keeps its key.
        return "UPDATE OR ABORT `contract_insurance` SET `_id` = ?,`server_id` = ?,`countryCode` = ?,`productId` = ?,`brandId` = ?,`additionalInfo` = ?,`additionalDrivers` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ChallengeRecord entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getInterval());
        if (entity.getCountryCode() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getCountryCode());
        }
        if (entity.getProductId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getProductId());
        }
        if (entity.getBrandId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getBrandId());
        }
        final String _tmp = VehicleDataUtil.serializeSettings(entity.getAdditionalInfo());
        if (_tmp == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, _tmp);
        }
        final int _tmp_1 = entity.isAdditionalDrivers() ? 1 : 0;
        statement.bindLong(7, _tmp_1);
        // WHERE key: an entity whose id matches no row changes nothing, and handle then returns 0.
        statement.bindLong(8, entity.getId());
      }
    };
    this.__preparedStmtOfResetServerIds = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Marks every row as unsynced, the state getUnsynced selects.
        final String _query = "UPDATE contract_insurance SET server_id = -1";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM contract_insurance";
        return _query;
      }
    };
  }

  /**
   * Returns an empty list since every column conversion here is done inline, including the
   * VehicleDataUtil calls for additionalInfo.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void resetServerIds() {
    // Room check that throws when this blocking call runs while a suspending (coroutine)
    // transaction is open on the database.
    this.__db.assertNotSuspendingTransaction();
    // Acquired before the transaction starts; released in the finally after endTransaction, so the
    // statement returns to its pool even when execution throws.
    final SupportSQLiteStatement _stmt = this.__preparedStmtOfResetServerIds.acquire();
    this.__db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      // Without this mark, endTransaction rolls the change back.
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
      this.__preparedStmtOfResetServerIds.release(_stmt);
    }
  }

  @Override
  public int delete(ChallengeRecord contractInsurance) {
    int _total = 0;
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      _total +=__deletionAdapterOfContractInsurance.handle(contractInsurance);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
    return _total;
  }

  @Override
  public ChallengeRecord findById(long id) {
    final String _sql = "SELECT * FROM contract_insurance WHERE _id = ?";
    // Takes a pooled query with one argument slot; the finally below releases it back to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    this.__db.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory first, and null means no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before any row is read; a missing column
      // throws instead of reading a wrong index.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final int _cursorIndexOfCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "countryCode");
      final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
      final int _cursorIndexOfBrandId = CursorUtil.getColumnIndexOrThrow(_cursor, "brandId");
      final int _cursorIndexOfAdditionalInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "additionalInfo");
      final int _cursorIndexOfAdditionalDrivers = CursorUtil.getColumnIndexOrThrow(_cursor, "additionalDrivers");
      final ChallengeRecord _result;
      // Only the first row of the result is read.
      if (_cursor.moveToFirst()) {
        _result = new ChallengeRecord();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpInterval;
        _tmpInterval = _cursor.getLong(_cursorIndexOfInterval);
        _result.setInterval(_tmpInterval);
        final String _tmpCountryCode;
        if (_cursor.isNull(_cursorIndexOfCountryCode)) {
          _tmpCountryCode = null;
        } else {
          _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
        }
        _result.setCountryCode(_tmpCountryCode);
        final String _tmpProductId;
        if (_cursor.isNull(_cursorIndexOfProductId)) {
          _tmpProductId = null;
        } else {
          _tmpProductId = _cursor.getString(_cursorIndexOfProductId);
        }
        _result.setProductId(_tmpProductId);
        final String _tmpBrandId;
        if (_cursor.isNull(_cursorIndexOfBrandId)) {
          _tmpBrandId = null;
        } else {
          _tmpBrandId = _cursor.getString(_cursorIndexOfBrandId);
        }
        _result.setBrandId(_tmpBrandId);
        final InsuranceRequest.AdditionalInfo _tmpAdditionalInfo;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfAdditionalInfo)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfAdditionalInfo);
        }
        // parseSettings receives null when the column is SQL NULL, so its result decides what a
        // missing additionalInfo becomes.
        _tmpAdditionalInfo = VehicleDataUtil.parseSettings(_tmp);
        _result.setAdditionalInfo(_tmpAdditionalInfo);
        final boolean _tmpAdditionalDrivers;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfAdditionalDrivers);
        // Any nonzero value reads as true, e.g. 1 gives true and 0 gives false.
        _tmpAdditionalDrivers = _tmp_1 != 0;
        _result.setAdditionalDrivers(_tmpAdditionalDrivers);
      } else {
        // No row with that _id gives null, so callers must check before using the result.
        _result = null;
      }
      return _result;
    } finally {
      // Runs on success and on exceptions alike, so the cursor is closed and the query returned to
      // the pool either way.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ChallengeRecord> getAll() {
    final String _sql = "SELECT * FROM contract_insurance";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final int _cursorIndexOfCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "countryCode");
      final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
      final int _cursorIndexOfBrandId = CursorUtil.getColumnIndexOrThrow(_cursor, "brandId");
      final int _cursorIndexOfAdditionalInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "additionalInfo");
      final int _cursorIndexOfAdditionalDrivers = CursorUtil.getColumnIndexOrThrow(_cursor, "additionalDrivers");
      // Sized to the cursor's row count; an empty table yields an empty list, not null.
      final List<ChallengeRecord> _result = new ArrayList<ChallengeRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ChallengeRecord _item;
        _item = new ChallengeRecord();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpInterval;
        _tmpInterval = _cursor.getLong(_cursorIndexOfInterval);
        _item.setInterval(_tmpInterval);
        final String _tmpCountryCode;
        if (_cursor.isNull(_cursorIndexOfCountryCode)) {
          _tmpCountryCode = null;
        } else {
          _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
        }
        _item.setCountryCode(_tmpCountryCode);
        final String _tmpProductId;
        if (_cursor.isNull(_cursorIndexOfProductId)) {
          _tmpProductId = null;
        } else {
          _tmpProductId = _cursor.getString(_cursorIndexOfProductId);
        }
        _item.setProductId(_tmpProductId);
        final String _tmpBrandId;
        if (_cursor.isNull(_cursorIndexOfBrandId)) {
          _tmpBrandId = null;
        } else {
          _tmpBrandId = _cursor.getString(_cursorIndexOfBrandId);
        }
        _item.setBrandId(_tmpBrandId);
        final InsuranceRequest.AdditionalInfo _tmpAdditionalInfo;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfAdditionalInfo)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfAdditionalInfo);
        }
        _tmpAdditionalInfo = VehicleDataUtil.parseSettings(_tmp);
        _item.setAdditionalInfo(_tmpAdditionalInfo);
        final boolean _tmpAdditionalDrivers;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfAdditionalDrivers);
        _tmpAdditionalDrivers = _tmp_1 != 0;
        _item.setAdditionalDrivers(_tmpAdditionalDrivers);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ChallengeRecord> getUnsynced() {
    // Only rows whose server_id is -1; right after resetServerIds this matches every row.
    final String _sql = "SELECT * FROM contract_insurance WHERE server_id = -1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final int _cursorIndexOfCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "countryCode");
      final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
      final int _cursorIndexOfBrandId = CursorUtil.getColumnIndexOrThrow(_cursor, "brandId");
      final int _cursorIndexOfAdditionalInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "additionalInfo");
      final int _cursorIndexOfAdditionalDrivers = CursorUtil.getColumnIndexOrThrow(_cursor, "additionalDrivers");
      final List<ChallengeRecord> _result = new ArrayList<ChallengeRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ChallengeRecord _item;
        _item = new ChallengeRecord();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpInterval;
        _tmpInterval = _cursor.getLong(_cursorIndexOfInterval);
        _item.setInterval(_tmpInterval);
        final String _tmpCountryCode;
        if (_cursor.isNull(_cursorIndexOfCountryCode)) {
          _tmpCountryCode = null;
        } else {
          _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
        }
        _item.setCountryCode(_tmpCountryCode);
        final String _tmpProductId;
        if (_cursor.isNull(_cursorIndexOfProductId)) {
          _tmpProductId = null;
        } else {
          _tmpProductId = _cursor.getString(_cursorIndexOfProductId);
        }
        _item.setProductId(_tmpProductId);
        final String _tmpBrandId;
        if (_cursor.isNull(_cursorIndexOfBrandId)) {
          _tmpBrandId = null;
        } else {
          _tmpBrandId = _cursor.getString(_cursorIndexOfBrandId);
        }
        _item.setBrandId(_tmpBrandId);
        final InsuranceRequest.AdditionalInfo _tmpAdditionalInfo;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfAdditionalInfo)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfAdditionalInfo);
        }
        _tmpAdditionalInfo = VehicleDataUtil.parseSettings(_tmp);
        _item.setAdditionalInfo(_tmpAdditionalInfo);
        final boolean _tmpAdditionalDrivers;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfAdditionalDrivers);
        _tmpAdditionalDrivers = _tmp_1 != 0;
        _item.setAdditionalDrivers(_tmpAdditionalDrivers);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int update(ChallengeRecord tire) {
    int _total = 0;
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      _total +=__updateAdapterOfContractInsurance.handle(tire);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
    return _total;
  }

  @Override
  public long insert(ChallengeRecord tire) {
    long _result = 0;
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      _result = this.__insertionAdapterOfContractInsurance_1.insertAndReturnId(tire);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
    return _result;
  }

  @Override
  public void deleteAll() {
    this.__db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteAll.acquire();
    this.__db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
      this.__preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public long[] insertAll(List<? extends ChallengeRecord> contractInsurance) {
    long[] _result = null;
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      _result = this.__insertionAdapterOfContractInsurance.insertAndReturnIdsArray(contractInsurance);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
    return _result;
  }

  @Override
  public long getServerId(long id) {
    final String _sql = "SELECT server_id FROM contract_insurance WHERE _id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        // An unknown id gives 0, which reads the same as a row that stores a server_id of 0.
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
