/*
 * Implements the ContractDao operations for the contract_warranty table through Room, mapping each
 * ContractWarranty field to one column. The constructor builds reusable insert, insert-or-ignore,
 * delete and update adapters plus a shared delete-all statement, all bound to the same
 * RoomDatabase. Every write method asserts it is not inside a suspending transaction, runs in its
 * own begin/end transaction, and marks it successful only after the write returns. Reads acquire a
 * pooled RoomSQLiteQuery, copy cursor rows into new ContractWarranty objects, and close the cursor
 * and release the query in a finally block. getRevisionForId reads one column from the tires
 * table.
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


public final class ContractWarrantyDaoImpl extends ContractDao {

  /**
   * Shared by all adapters and statements here, and used for every transaction and query.
   */
  private final RoomDatabase database;

  private final EntityInsertionAdapter<ContractWarranty> insertAdapter;

  private final EntityInsertionAdapter<ContractWarranty> insertOrIgnoreAdapter;

  private final EntityDeletionOrUpdateAdapter<ContractWarranty> deleteAdapter;

  private final EntityDeletionOrUpdateAdapter<ContractWarranty> updateAdapter;

  private final SharedSQLiteStatement deleteAllStatement;

  public ContractWarrantyDaoImpl(RoomDatabase database) {
    this.database = database;
    // nullif(?, 0) binds an id of 0 as NULL, so a record whose id was never set is inserted
    // without an explicit key, while any other id is inserted as given; OR ABORT makes a
    // conflicting row fail the statement with an exception.
    this.insertAdapter = new EntityInsertionAdapter<ContractWarranty>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `contract_warranty` (`_id`,`insurancebeginn`,`contractbegin`,`contractperiod`,`milagetotal`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContractWarranty value) {
        // Indexes 1 to 5 follow the column order in createQuery, so reordering either side stores
        // values in the wrong columns.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getInsuranceBeginn());
        stmt.bindLong(3, value.getContractBegin());
        stmt.bindLong(4, value.getContractPeriod());
        stmt.bindLong(5, value.getMileageTotal());
      }
    };
    // Same columns and binding as insertAdapter, but OR IGNORE skips a row that breaks a
    // constraint instead of throwing; insert uses this adapter, and insertRecords uses the
    // aborting one.
    this.insertOrIgnoreAdapter = new EntityInsertionAdapter<ContractWarranty>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `contract_warranty` (`_id`,`insurancebeginn`,`contractbegin`,`contractperiod`,`milagetotal`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContractWarranty value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getInsuranceBeginn());
        stmt.bindLong(3, value.getContractBegin());
        stmt.bindLong(4, value.getContractPeriod());
        stmt.bindLong(5, value.getMileageTotal());
      }
    };
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<ContractWarranty>(database) {
      @Override
      public String createQuery() {
        // Matches on _id alone, so the record's other fields play no part in what is deleted.
        return "DELETE FROM `contract_warranty` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContractWarranty value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<ContractWarranty>(database) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `contract_warranty` SET `_id` = ?,`insurancebeginn` = ?,`contractbegin` = ?,`contractperiod` = ?,`milagetotal` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContractWarranty value) {
        // The id is bound both to SET _id and to WHERE _id, so the key itself never changes; a
        // record with no matching row updates nothing.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getInsuranceBeginn());
        stmt.bindLong(3, value.getContractBegin());
        stmt.bindLong(4, value.getContractPeriod());
        stmt.bindLong(5, value.getMileageTotal());
        stmt.bindLong(6, value.getId());
      }
    };
    // Takes no parameters, so one compiled statement can be reused through acquire and release.
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM contract_warranty";
        return _query;
      }
    };
  }

  /**
   * No type converters are needed, because every column is bound and read as a number.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public int update(final ContractWarranty record) {
    // Throws if the calling thread is inside a suspending Room transaction; the same check comes
    // before every query and write here.
    database.assertNotSuspendingTransaction();
    int _total = 0;
    // beginTransaction is paired with endTransaction in the finally block. setTransactionSuccessful is reached only when
    // the write returns without throwing.
    database.beginTransaction();
    try {
      // handle returns the number of rows changed: 1 when a row with the record's id exists, 0
      // otherwise.
      _total += updateAdapter.handle(record);
      database.setTransactionSuccessful();
      return _total;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public ContractWarranty getById(final long id) {
    final String _sql = "SELECT * FROM contract_warranty WHERE _id = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Each lookup throws if the result has no column of that name, so a renamed column fails
      // here instead of reading the wrong data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfInsuranceBeginn = CursorUtil.getColumnIndexOrThrow(_cursor, "insurancebeginn");
      final int _cursorIndexOfContractBegin = CursorUtil.getColumnIndexOrThrow(_cursor, "contractbegin");
      final int _cursorIndexOfContractPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "contractperiod");
      final int _cursorIndexOfMileageTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "milagetotal");
      final ContractWarranty _result;
      // Only the first row is read, and a missing id yields null, so callers must check the
      // result; for example, getById(42) on a table with no _id 42 returns null.
      if(_cursor.moveToFirst()) {
        _result = new ContractWarranty();
        _result.setId(_cursor.getLong(_cursorIndexOfId));
        _result.setInsuranceBeginn(_cursor.getLong(_cursorIndexOfInsuranceBeginn));
        _result.setContractBegin(_cursor.getLong(_cursorIndexOfContractBegin));
        // contractperiod and milagetotal are read as ints to match the int fields, while the two
        // start columns are read as longs.
        _result.setContractPeriod(_cursor.getInt(_cursorIndexOfContractPeriod));
        _result.setMileageTotal(_cursor.getInt(_cursorIndexOfMileageTotal));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteAll() {
    database.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released after endTransaction, so it
    // goes back to the shared pool whether or not the delete succeeds.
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
  public List<ContractWarranty> getAll() {
    final String _sql = "SELECT * FROM contract_warranty";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfInsuranceBeginn = CursorUtil.getColumnIndexOrThrow(_cursor, "insurancebeginn");
      final int _cursorIndexOfContractBegin = CursorUtil.getColumnIndexOrThrow(_cursor, "contractbegin");
      final int _cursorIndexOfContractPeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "contractperiod");
      final int _cursorIndexOfMileageTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "milagetotal");
      // The list is presized to the row count, and an empty table gives an empty list, never null.
      final List<ContractWarranty> _result = new ArrayList<ContractWarranty>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ContractWarranty _item;
        _item = new ContractWarranty();
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        _item.setInsuranceBeginn(_cursor.getLong(_cursorIndexOfInsuranceBeginn));
        _item.setContractBegin(_cursor.getLong(_cursorIndexOfContractBegin));
        _item.setContractPeriod(_cursor.getInt(_cursorIndexOfContractPeriod));
        _item.setMileageTotal(_cursor.getInt(_cursorIndexOfMileageTotal));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int delete(final ContractWarranty record) {
    database.assertNotSuspendingTransaction();
    int _total = 0;
    database.beginTransaction();
    try {
      // Adds 1 if a row with the record's id was deleted, 0 if none matched.
      _total += deleteAdapter.handle(record);
      database.setTransactionSuccessful();
      return _total;
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Returns the new row ids in the same order as the given records, one entry per record.
   */
  @Override
  public long[] insertRecords(final List<? extends ContractWarranty> records) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // All records go through one pairing of beginTransaction and endTransaction, so a throw on any record
      // skips setTransactionSuccessful for the whole list.
      long[] _result = insertAdapter.insertAndReturnIdsArray(records);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  // Reads the server id of the tire row with the given id, or 0 if there is none.
  @Override
  public long getRevisionForId(final long id) {
    final String _sql = "SELECT server_id FROM tires WHERE _id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        // Column 0 is server_id, the only column the query selects.
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long insert(final ContractWarranty record) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Returns the new row id; when OR IGNORE skips a conflicting row, the Android insert returns
      // -1 instead of throwing.
      long _result = insertOrIgnoreAdapter.insertAndReturnId(record);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }
}
