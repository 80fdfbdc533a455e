/*
 * Room data access object for the ecuConfigurations table, built on hand-bound SQLite statements
 * that identify a row by its ecuId and nodeId pair. Every adapter that writes the PDU column
 * converts the entity's batch request to JSON through one shared JsonConverter, and getAll parses
 * it back, so that converter defines the stored format. getAll, deleteAll and insertAll override
 * PduDao. The update, delete and abort-insert adapters are prepared in the constructor alongside
 * them.
 */
package app.core;

import java.util.Collections;

import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import android.database.Cursor;

import de.daldazo.pdu.persistence.JsonConverter;

import java.util.ArrayList;
import java.util.List;

public class EcuConfigurationDao extends PduDao
{
  private final RoomDatabase database;
  private final EntityInsertionAdapter<EcuConfiguration> insertAdapter;
  private final EntityInsertionAdapter<EcuConfiguration> insertOrAbortAdapter;
  private final EntityDeletionOrUpdateAdapter<EcuConfiguration> deleteAdapter;
  private final EntityDeletionOrUpdateAdapter<EcuConfiguration> updateAdapter;
  private final SharedSQLiteStatement deleteAllStatement;
  /**
   * Shared by the adapters and by getAll; whenever it returns null JSON, the adapters bind SQL
   * NULL instead.
   */
  private final JsonConverter pduConverter = new JsonConverter();
  
  public EcuConfigurationDao(RoomDatabase db)
  {
    this.database = db;
    // INSERT OR IGNORE skips a row that breaks a table constraint instead of failing; insertAll
    // uses this adapter.
    this.insertAdapter = new EntityInsertionAdapter<EcuConfiguration>(db)
    {
      @Override
      public String createQuery()
      {
        return "INSERT OR IGNORE INTO `ecuConfigurations`(`ecuId`,`nodeId`,`pduBatchRequest`) VALUES (?,?,?)";
      }
      
      @Override
      public void bind(SupportSQLiteStatement statement, EcuConfiguration configuration)
      {
        statement.bindLong(1, configuration.getEcuId());
        statement.bindLong(2, configuration.getNodeId());
        String str = EcuConfigurationDao.this.pduConverter.toJsonPduBatchRequest(configuration.getPduBatchRequest());
        if (str == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, str);
        }
      }
    };
    // Same bindings as insertAdapter, but INSERT OR ABORT makes a constraint conflict throw and
    // undo the statement.
    this.insertOrAbortAdapter = new EntityInsertionAdapter<EcuConfiguration>(db)
    {
      @Override
      public String createQuery()
      {
        return "INSERT OR ABORT INTO `ecuConfigurations`(`ecuId`,`nodeId`,`pduBatchRequest`) VALUES (?,?,?)";
      }
      
      @Override
      public void bind(SupportSQLiteStatement statement, EcuConfiguration configuration)
      {
        statement.bindLong(1, configuration.getEcuId());
        statement.bindLong(2, configuration.getNodeId());
        String str = EcuConfigurationDao.this.pduConverter.toJsonPduBatchRequest(configuration.getPduBatchRequest());
        if (str == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, str);
        }
      }
    };
    // Rows are matched on the ecuId and nodeId pair only; the PDU column is not bound.
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<EcuConfiguration>(db)
    {
      @Override
      public String createQuery()
      {
        return "DELETE FROM `ecuConfigurations` WHERE `ecuId` = ? AND `nodeId` = ?";
      }
      
      @Override
      public void bind(SupportSQLiteStatement statement, EcuConfiguration configuration)
      {
        statement.bindLong(1, configuration.getEcuId());
        statement.bindLong(2, configuration.getNodeId());
      }
    };
    // Slots 1 to 3 take the new values and slots 4 and 5 take the key, all from the same object,
    // so only pduBatchRequest can change. For ecuId 3 and nodeId 7 it sets ecuId 3 and nodeId 7
    // where ecuId is 3 and nodeId is 7.
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<EcuConfiguration>(db)
    {
      @Override
      public String createQuery()
      {
        return "UPDATE OR ABORT `ecuConfigurations` SET `ecuId` = ?,`nodeId` = ?,`pduBatchRequest` = ? WHERE `ecuId` = ? AND `nodeId` = ?";
      }
      
      @Override
      public void bind(SupportSQLiteStatement statement, EcuConfiguration configuration)
      {
        statement.bindLong(1, configuration.getEcuId());
        statement.bindLong(2, configuration.getNodeId());
        String str = EcuConfigurationDao.this.pduConverter.toJsonPduBatchRequest(configuration.getPduBatchRequest());
        if (str == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, str);
        }
        statement.bindLong(4, configuration.getEcuId());
        statement.bindLong(5, configuration.getNodeId());
      }
    };
    // Clears the whole table; deleteAll acquires the statement and releases it on each call.
    this.deleteAllStatement = new SharedSQLiteStatement(db)
    {
      @Override
      public String createQuery()
      {
        return "DELETE FROM ecuConfigurations";
      }
    };
  }
  
  @Override
  public List<EcuConfiguration> getAll()
  {
    RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM ecuConfigurations", 0);
    Cursor cursor = this.database.query(query);
    try
    {
      // Indexes are looked up by name once, before the loop; getColumnIndexOrThrow throws
      // IllegalArgumentException if a column is missing.
      int i = cursor.getColumnIndexOrThrow("ecuId");
      int j = cursor.getColumnIndexOrThrow("nodeId");
      int k = cursor.getColumnIndexOrThrow("pduBatchRequest");
      // Sized to the row count; an empty table yields an empty list, not null.
      ArrayList<EcuConfiguration> configurations = new ArrayList<>(cursor.getCount());
      while (cursor.moveToNext())
      {
        EcuConfiguration configuration = new EcuConfiguration();
        configuration.setEcuId(cursor.getInt(i));
        configuration.setNodeId(cursor.getInt(j));
        configuration.setPduBatchRequest(this.pduConverter.parsePduBatchRequest(cursor.getString(k)));
        configurations.add(configuration);
      }
      return configurations;
    }
    finally
    {
      // Runs even when an exception is thrown: it closes the cursor and returns the query to
      // Room's pool, after which the query must not be reused.
      cursor.close();
      query.release();
    }
  }
  
  @Override
  public void deleteAll()
  {
    SupportSQLiteStatement statement = this.deleteAllStatement.acquire();
    // The delete runs in a transaction; if setTransactionSuccessful is not reached, endTransaction
    // rolls it back.
    this.database.beginTransaction();
    try
    {
      statement.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    }
    finally
    {
      this.database.endTransaction();
      // The shared statement goes back only after the transaction ends, so a later call can
      // acquire it again.
      this.deleteAllStatement.release(statement);
    }
  }
  
  @Override
  public void insertAll(List<EcuConfiguration> configurations)
  {
    // The whole batch goes into one transaction, so if any insert throws, none of the rows are
    // committed.
    this.database.beginTransaction();
    try
    {
      this.insertAdapter.insert(configurations);
      this.database.setTransactionSuccessful();
    }
    finally
    {
      this.database.endTransaction();
    }
  }

    /**
     * Returns an empty, immutable list, so this DAO declares no required converter classes.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
