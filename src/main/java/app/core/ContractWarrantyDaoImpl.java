package app.core;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.core.HyMQkvpdNj;
import app.core.IVTQwmJfFa;
import app.core.OBNUZq9Xb0;
import app.core.a41;
import app.core.rv0;
import app.core.sm0;
import app.core.ty4EBZvTlS;

/**
 * Each adapter below binds values by position, so the order of the getters must match the column
 * list in its SQL string. Column names must match the table as spelled, whatever the getter names
 * are.
 */
public final class ContractWarrantyDaoImpl extends ContractDao {

  private final RoomDatabase database;

  private final HyMQkvpdNj<ContractWarranty> insertAdapter;

  private final HyMQkvpdNj<ContractWarranty> insertOrIgnoreAdapter;

  private final IVTQwmJfFa<ContractWarranty> deleteAdapter;

  private final IVTQwmJfFa<ContractWarranty> updateAdapter;

  private final rv0 deleteAllStatement;

  public ContractWarrantyDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new HyMQkvpdNj<ContractWarranty>(database) {
      @Override
      public String NEoFYQMdrk() {
        // nullif(?, 0) binds an id of 0, which a new ContractWarranty has by default, as NULL
        // rather than as the key 0.
        return "INSERT OR ABORT INTO `contract_warranty` (`_id`,`insurancebeginn`,`contractbegin`,`contractperiod`,`milagetotal`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void e5gS7pmI85(a41 stmt, ContractWarranty value) {
        stmt.vFmdYEhG1X(1, value.getId());
        stmt.vFmdYEhG1X(2, value.getInsuranceBeginn());
        stmt.vFmdYEhG1X(3, value.getContractBegin());
        stmt.vFmdYEhG1X(4, value.getContractPeriod());
        stmt.vFmdYEhG1X(5, value.getMileageTotal());
      }
    };
    this.insertOrIgnoreAdapter = new HyMQkvpdNj<ContractWarranty>(database) {
      @Override
      public String NEoFYQMdrk() {
        // OR IGNORE skips a conflicting row without an error, where the adapter above aborts the
        // statement.
        return "INSERT OR IGNORE INTO `contract_warranty` (`_id`,`insurancebeginn`,`contractbegin`,`contractperiod`,`milagetotal`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void e5gS7pmI85(a41 stmt, ContractWarranty value) {
        stmt.vFmdYEhG1X(1, value.getId());
        stmt.vFmdYEhG1X(2, value.getInsuranceBeginn());
        stmt.vFmdYEhG1X(3, value.getContractBegin());
        stmt.vFmdYEhG1X(4, value.getContractPeriod());
        stmt.vFmdYEhG1X(5, value.getMileageTotal());
      }
    };
    this.deleteAdapter = new IVTQwmJfFa<ContractWarranty>(database) {
      @Override
      public String NEoFYQMdrk() {
        return "DELETE FROM `contract_warranty` WHERE `_id` = ?";
      }

      @Override
      public void e5gS7pmI85(a41 stmt, ContractWarranty value) {
        stmt.vFmdYEhG1X(1, value.getId());
      }
    };
    this.updateAdapter = new IVTQwmJfFa<ContractWarranty>(database) {
      @Override
      public String NEoFYQMdrk() {
        // The id is bound twice: position 1 sets _id and position 6 selects the row. Both take the
        // same value, so the key never changes through this statement.
        return "UPDATE OR ABORT `contract_warranty` SET `_id` = ?,`insurancebeginn` = ?,`contractbegin` = ?,`contractperiod` = ?,`milagetotal` = ? WHERE `_id` = ?";
      }

      @Override
      public void e5gS7pmI85(a41 stmt, ContractWarranty value) {
        stmt.vFmdYEhG1X(1, value.getId());
        stmt.vFmdYEhG1X(2, value.getInsuranceBeginn());
        stmt.vFmdYEhG1X(3, value.getContractBegin());
        stmt.vFmdYEhG1X(4, value.getContractPeriod());
        stmt.vFmdYEhG1X(5, value.getMileageTotal());
        stmt.vFmdYEhG1X(6, value.getId());
      }
    };
    this.deleteAllStatement = new rv0(database) {
      @Override
      public String NEoFYQMdrk() {
        final String _query = "DELETE FROM contract_warranty";
        return _query;
      }
    };
  }

  /**
   * No type converters are needed; every column maps to a long or an int.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public int update(final ContractWarranty record) {
    database.NEoFYQMdrk();
    int _total = 0;
    // ofb3ZUVsCX is paired with Tk84vCYOIp in the finally block. Rx2kTxWlTJ is reached only when
    // the write returns without throwing.
    database.ofb3ZUVsCX();
    try {
      _total += updateAdapter.U9SbeR80sO(record);
      database.Rx2kTxWlTJ();
      return _total;
    } finally {
      database.Tk84vCYOIp();
    }
  }

  @Override
  public ContractWarranty getById(final long id) {
    final String _sql = "SELECT * FROM contract_warranty WHERE _id = ? ";
    final sm0 _statement = sm0.U9SbeR80sO(_sql, 1);
    int _argIndex = 1;
    _statement.vFmdYEhG1X(_argIndex, id);
    database.NEoFYQMdrk();
    final Cursor _cursor = OBNUZq9Xb0.PqlzvK4sV3(database, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the row is read, so the SELECT * column
      // order does not matter.
      final int _cursorIndexOfId = ty4EBZvTlS.ofb3ZUVsCX(_cursor, "_id");
      final int _cursorIndexOfInsuranceBeginn = ty4EBZvTlS.ofb3ZUVsCX(_cursor, "insurancebeginn");
      final int _cursorIndexOfContractBegin = ty4EBZvTlS.ofb3ZUVsCX(_cursor, "contractbegin");
      final int _cursorIndexOfContractPeriod = ty4EBZvTlS.ofb3ZUVsCX(_cursor, "contractperiod");
      final int _cursorIndexOfMileageTotal = ty4EBZvTlS.ofb3ZUVsCX(_cursor, "milagetotal");
      final ContractWarranty _result;
      // Only the first matching row is read. With no match the result is null, not an empty
      // object.
      if(_cursor.moveToFirst()) {
        _result = new ContractWarranty();
        _result.setId(_cursor.getLong(_cursorIndexOfId));
        _result.setInsuranceBeginn(_cursor.getLong(_cursorIndexOfInsuranceBeginn));
        _result.setContractBegin(_cursor.getLong(_cursorIndexOfContractBegin));
        _result.setContractPeriod(_cursor.getInt(_cursorIndexOfContractPeriod));
        _result.setMileageTotal(_cursor.getInt(_cursorIndexOfMileageTotal));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and the statement are released even when reading a column throws.
      _cursor.close();
      _statement.Rx2kTxWlTJ();
    }
  }

  @Override
  public void deleteAll() {
    database.NEoFYQMdrk();
    // The statement taken here is handed back in the finally block, also when execution fails.
    final a41 _stmt = deleteAllStatement.DgSrW82yFS();
    database.ofb3ZUVsCX();
    try {
      _stmt.Je0Xz3nj5b();
      database.Rx2kTxWlTJ();
    } finally {
      database.Tk84vCYOIp();
      deleteAllStatement.nXPUVnol11(_stmt);
    }
  }

  @Override
  public List<ContractWarranty> getAll() {
    final String _sql = "SELECT * FROM contract_warranty";
    final sm0 _statement = sm0.U9SbeR80sO(_sql, 0);
    database.NEoFYQMdrk();
    final Cursor _cursor = OBNUZq9Xb0.PqlzvK4sV3(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = ty4EBZvTlS.ofb3ZUVsCX(_cursor, "_id");
      final int _cursorIndexOfInsuranceBeginn = ty4EBZvTlS.ofb3ZUVsCX(_cursor, "insurancebeginn");
      final int _cursorIndexOfContractBegin = ty4EBZvTlS.ofb3ZUVsCX(_cursor, "contractbegin");
      final int _cursorIndexOfContractPeriod = ty4EBZvTlS.ofb3ZUVsCX(_cursor, "contractperiod");
      final int _cursorIndexOfMileageTotal = ty4EBZvTlS.ofb3ZUVsCX(_cursor, "milagetotal");
      // The list is sized from the row count up front. An empty table gives an empty list, never
      // null.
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
      _statement.Rx2kTxWlTJ();
    }
  }

  @Override
  public int delete(final ContractWarranty record) {
    database.NEoFYQMdrk();
    int _total = 0;
    database.ofb3ZUVsCX();
    try {
      _total += deleteAdapter.U9SbeR80sO(record);
      database.Rx2kTxWlTJ();
      return _total;
    } finally {
      database.Tk84vCYOIp();
    }
  }

  @Override
  public long[] insertRecords(final List<? extends ContractWarranty> records) {
    database.NEoFYQMdrk();
    database.ofb3ZUVsCX();
    try {
      // All records go through one pairing of ofb3ZUVsCX and Tk84vCYOIp, so a throw on any record
      // skips Rx2kTxWlTJ for the whole list.
      long[] _result = insertAdapter.LH2YgT9pqY(records);
      database.Rx2kTxWlTJ();
      return _result;
    } finally {
      database.Tk84vCYOIp();
    }
  }

  // Reads the server id of the tire row with the given id, or 0 if there is none.
  @Override
  public long getRevisionForId(final long id) {
    final String _sql = "SELECT server_id FROM tires WHERE _id = ?";
    final sm0 _statement = sm0.U9SbeR80sO(_sql, 1);
    int _argIndex = 1;
    _statement.vFmdYEhG1X(_argIndex, id);
    database.NEoFYQMdrk();
    final Cursor _cursor = OBNUZq9Xb0.PqlzvK4sV3(database, _statement, false, null);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        // Only the first column of the first row is read.
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.Rx2kTxWlTJ();
    }
  }

  @Override
  public long insert3(final ContractWarranty record) {
    database.NEoFYQMdrk();
    database.ofb3ZUVsCX();
    try {
      // Uses the OR IGNORE adapter, unlike insertRecords, which uses the OR ABORT one.
      long _result = insertOrIgnoreAdapter.KQ6wZ7VZ9B(record);
      database.Rx2kTxWlTJ();
      return _result;
    } finally {
      database.Tk84vCYOIp();
    }
  }
}
