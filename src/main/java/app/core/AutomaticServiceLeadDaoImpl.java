/*
 * Stores AutomaticServiceLead objects in the automatic_service_lead table of a Room database and
 * reads them back. The constructor builds five reusable statement holders: two inserts that differ
 * only in conflict handling, a delete by id, an update by id and a delete of every row. Each write
 * method runs one of these holders inside its own transaction on the shared database. The lead
 * queries bind a vehicle's id, run through DBUtil, and copy each row column by column into a new
 * lead, storing booleans as 1 or 0 and nullable text as SQL NULL. observeLeads returns LiveData
 * that re-runs its query when the table changes, while the other reads run once on the calling
 * thread.
 */
package app.core;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import de.daldazo.avacar.model.car.Vehicle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Every operation goes through the one RoomDatabase passed to the constructor, and each adapter is
 * built against that same database, so the statements they prepare run on it.
 */
public final class AutomaticServiceLeadDaoImpl extends AutomaticServiceLeadDao {
  /**
   * Serves every adapter, query and transaction below, and supplies the invalidation tracker that
   * observeLeads uses to know when to re-query.
   */
  private final RoomDatabase db;

  /**
   * Used only by insert. With OR IGNORE, a row whose key already exists is left as it is instead
   * of raising an error.
   */
  private final EntityInsertionAdapter<AutomaticServiceLead> insertIgnoreAdapter;

  /**
   * Used only by insertRecords. With OR ABORT, a key conflict throws, which rolls back the
   * transaction that insertRecords opens around the batch.
   */
  private final EntityInsertionAdapter<AutomaticServiceLead> insertAbortAdapter;

  /**
   * Matches rows on `_id` alone, so the other fields of the lead passed in have no effect on which
   * row is removed.
   */
  private final EntityDeletionOrUpdateAdapter<AutomaticServiceLead> deleteAdapter;

  /**
   * Rewrites every column of the row whose `_id` equals the lead's id, including `_id` itself with
   * that same value.
   */
  private final EntityDeletionOrUpdateAdapter<AutomaticServiceLead> updateAdapter;

  /**
   * One reusable statement that empties the table. Each acquire must be paired with a release so
   * the statement can be handed out again.
   */
  private final SharedSQLiteStatement deleteAllStatement;

  /**
   * Only stores the database and creates the holders. Room prepares each holder's SQL on its first
   * use, not here.
   */
  public AutomaticServiceLeadDaoImpl(RoomDatabase __db) {
    this.db = __db;
    this.insertAbortAdapter = new EntityInsertionAdapter<AutomaticServiceLead>(__db) {
      @Override
      public String createQuery() {
        // The thirteen placeholders follow the column list in the same order bind fills them.
        // nullif(?, 0) turns a bound id of 0 into NULL, so a lead whose id is still 0 is not
        // stored with the literal id 0; with a rowid key, SQLite then picks the next id.
        return "INSERT OR ABORT INTO `automatic_service_lead` (`_id`,`vehicle`,`name`,`activated`,`contacted`,`last_backend_trainsmission_time`,`service_partner_kvps_id`,`activation_time`,`deactivation_time`,`contact_favourite_sp_time`,`last_service_interval_timestamp`,`hide_card`,`already_shown_dialog`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AutomaticServiceLead value) {
        // Positions 1 to 13 must match the column list exactly. If two lines were swapped, values
        // of compatible types would land in the wrong columns with no error raised.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getVehicleId());
        // A null name is bound as SQL NULL, because bindString does not take null.
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        final int _tmp;
        // Booleans are stored as 1 for true and 0 for false. The row readers and the `hide_card =
        // 0 AND contacted = 1` filters depend on exactly this encoding.
        _tmp = value.isActivated() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isContacted() ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
        stmt.bindLong(6, value.getLastBackendTransmissionTime());
        if (value.getServicePartnerKvpsId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getServicePartnerKvpsId());
        }
        stmt.bindLong(8, value.getActivationTime());
        stmt.bindLong(9, value.getDeactivationTime());
        stmt.bindLong(10, value.getContactFavouriteSpTime());
        stmt.bindLong(11, value.getLastServiceIntervalTimestamp());
        final int _tmp_2;
        _tmp_2 = value.isHideCard() ? 1 : 0;
        stmt.bindLong(12, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isAlreadyShownDialog() ? 1 : 0;
        stmt.bindLong(13, _tmp_3);
      }
    };
    this.insertIgnoreAdapter = new EntityInsertionAdapter<AutomaticServiceLead>(__db) {
      @Override
      public String createQuery() {
        // Uses the same columns and the same nullif id handling as the abort insert; only the
        // conflict clause differs.
        return "INSERT OR IGNORE INTO `automatic_service_lead` (`_id`,`vehicle`,`name`,`activated`,`contacted`,`last_backend_trainsmission_time`,`service_partner_kvps_id`,`activation_time`,`deactivation_time`,`contact_favourite_sp_time`,`last_service_interval_timestamp`,`hide_card`,`already_shown_dialog`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AutomaticServiceLead value) {
        // Binds position for position like the abort adapter. A change to the column list has to
        // be made in all three binders and in every row reader below.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getVehicleId());
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        final int _tmp;
        _tmp = value.isActivated() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isContacted() ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
        stmt.bindLong(6, value.getLastBackendTransmissionTime());
        if (value.getServicePartnerKvpsId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getServicePartnerKvpsId());
        }
        stmt.bindLong(8, value.getActivationTime());
        stmt.bindLong(9, value.getDeactivationTime());
        stmt.bindLong(10, value.getContactFavouriteSpTime());
        stmt.bindLong(11, value.getLastServiceIntervalTimestamp());
        final int _tmp_2;
        _tmp_2 = value.isHideCard() ? 1 : 0;
        stmt.bindLong(12, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isAlreadyShownDialog() ? 1 : 0;
        stmt.bindLong(13, _tmp_3);
      }
    };
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<AutomaticServiceLead>(__db) {
      @Override
      public String createQuery() {
        // The id is the only placeholder and is bound at position 1 below.
        return "DELETE FROM `automatic_service_lead` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AutomaticServiceLead value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<AutomaticServiceLead>(__db) {
      @Override
      public String createQuery() {
        // There are fourteen placeholders: thirteen for the SET list and a fourteenth for the
        // WHERE id. OR ABORT makes a constraint conflict throw instead of being skipped.
        return "UPDATE OR ABORT `automatic_service_lead` SET `_id` = ?,`vehicle` = ?,`name` = ?,`activated` = ?,`contacted` = ?,`last_backend_trainsmission_time` = ?,`service_partner_kvps_id` = ?,`activation_time` = ?,`deactivation_time` = ?,`contact_favourite_sp_time` = ?,`last_service_interval_timestamp` = ?,`hide_card` = ?,`already_shown_dialog` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AutomaticServiceLead value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getVehicleId());
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        final int _tmp;
        _tmp = value.isActivated() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isContacted() ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
        stmt.bindLong(6, value.getLastBackendTransmissionTime());
        if (value.getServicePartnerKvpsId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getServicePartnerKvpsId());
        }
        stmt.bindLong(8, value.getActivationTime());
        stmt.bindLong(9, value.getDeactivationTime());
        stmt.bindLong(10, value.getContactFavouriteSpTime());
        stmt.bindLong(11, value.getLastServiceIntervalTimestamp());
        final int _tmp_2;
        _tmp_2 = value.isHideCard() ? 1 : 0;
        stmt.bindLong(12, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isAlreadyShownDialog() ? 1 : 0;
        stmt.bindLong(13, _tmp_3);
        // The WHERE value is the lead's current id, the same value as position 1, so the row keeps
        // its `_id`. For example, a lead with id 7 binds 7 at both positions 1 and 14.
        stmt.bindLong(14, value.getId());
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so rows for every vehicle are removed, not just one vehicle's.
        final String _query = "DELETE FROM automatic_service_lead";
        return _query;
      }
    };
  }

  /**
   * No type converter classes are registered for this DAO. The vehicle is turned into its id by a
   * direct VehicleDataUtil.idOrNegative call in each query.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public int update(AutomaticServiceLead lead) {
    // Room throws here if the thread is inside a suspending transaction. The blocking write below
    // must not run there.
    db.assertNotSuspendingTransaction();
    // The single update runs in its own transaction, so if it fails nothing is left half-written.
    db.beginTransaction();
    try {
      int _total = 0;
      // handle reports how many rows changed: 1 when a row with the lead's id exists and 0 when
      // none does. A result of 0 therefore means nothing was updated.
      _total += updateAdapter.handle(lead);
      // The transaction is marked successful only after handle returns. If handle throws,
      // endTransaction in the finally block rolls the change back.
      db.setTransactionSuccessful();
      return _total;
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public int delete(AutomaticServiceLead lead) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      int _total = 0;
      // Returns 1 when a row with the lead's id was removed and 0 when no such row existed, for
      // example for a lead whose id is still 0.
      _total += deleteAdapter.handle(lead);
      db.setTransactionSuccessful();
      return _total;
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in the finally block after
    // endTransaction, so it goes back to the holder even when the delete throws.
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    db.beginTransaction();
    try {
      // The count of deleted rows is discarded, so callers learn nothing about how many leads were
      // removed.
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public long[] insertRecords(List<? extends AutomaticServiceLead> leads) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // Ids come back in the same order as the list. With OR ABORT, a duplicate key anywhere in
      // the list throws, and because every insert shares one transaction, rows already inserted by
      // this call are rolled back. An empty list yields an empty array.
      long[] _result = insertAbortAdapter.insertAndReturnIdsArray(leads);
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public long insert(AutomaticServiceLead lead) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // With OR IGNORE, a conflicting lead is not inserted and the result is -1 rather than the
      // existing row's id. For example, inserting a lead with id 0 returns the newly assigned id,
      // say 5, and inserting another lead with id 5 then returns -1 and keeps the stored row.
      long _result = insertIgnoreAdapter.insertAndReturnId(lead);
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public long getRevisionForId(long id) {
    // The query object is taken from Room's shared pool, sized for one argument. It is released in
    // the finally block after the cursor closes.
    final RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("SELECT server_id FROM tires WHERE _id = ?", 1);
    int _argIndex = 1;
    _sql.bindLong(_argIndex, id);
    db.assertNotSuspendingTransaction();
    // false means the cursor is not copied, and null means no cancellation signal is used.
    final Cursor _cursor = DBUtil.query(db, _sql, false, null);
    try {
      final long _result;
      // Only the first column of the first row is read. When no row has the given id the result is
      // 0, so an absent row and a stored 0 look the same to the caller.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _sql.release();
    }
  }

  @Override
  public List<AutomaticServiceLead> loadLeads(final Vehicle vehicle) {
    // Returns only leads with contacted true and a card that is not hidden. The literals 0 and 1
    // compare against the encoding the binders use.
    final String _sql = "SELECT * FROM automatic_service_lead WHERE vehicle = ? AND hide_card = 0 AND contacted = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, VehicleDataUtil.idOrNegative(vehicle));
    db.assertNotSuspendingTransaction();
    // Runs synchronously on the calling thread, after the suspending-transaction check.
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      // Column indexes are looked up by name once before the loop, so the reader does not depend
      // on the table's column order. A missing column throws IllegalArgumentException before any
      // row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfVehicleId = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfActivated = CursorUtil.getColumnIndexOrThrow(_cursor, "activated");
      final int _cursorIndexOfContacted = CursorUtil.getColumnIndexOrThrow(_cursor, "contacted");
      final int _cursorIndexOfLastBackendTransmissionTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_backend_trainsmission_time");
      final int _cursorIndexOfServicePartnerKvpsId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_partner_kvps_id");
      final int _cursorIndexOfActivationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "activation_time");
      final int _cursorIndexOfDeactivationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "deactivation_time");
      final int _cursorIndexOfContactFavouriteSpTime = CursorUtil.getColumnIndexOrThrow(_cursor, "contact_favourite_sp_time");
      final int _cursorIndexOfLastServiceIntervalTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_service_interval_timestamp");
      final int _cursorIndexOfHideCard = CursorUtil.getColumnIndexOrThrow(_cursor, "hide_card");
      final int _cursorIndexOfAlreadyShownDialog = CursorUtil.getColumnIndexOrThrow(_cursor, "already_shown_dialog");
      // The list is sized from getCount so it does not grow while filling. A query with no rows
      // gives an empty list, not null.
      final List<AutomaticServiceLead> _result = new ArrayList<AutomaticServiceLead>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row exactly once.
      while(_cursor.moveToNext()) {
        final AutomaticServiceLead _item;
        _item = new AutomaticServiceLead();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpVehicleId;
        _tmpVehicleId = _cursor.getLong(_cursorIndexOfVehicleId);
        _item.setVehicleId(_tmpVehicleId);
        final String _tmpName;
        // A NULL name stays null on the lead instead of becoming an empty string.
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final boolean _tmpActivated;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfActivated);
        // Any nonzero value reads as true, so a stored 2 also gives true; only 0 gives false.
        _tmpActivated = _tmp != 0;
        _item.setActivated(_tmpActivated);
        final boolean _tmpContacted;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfContacted);
        _tmpContacted = _tmp_1 != 0;
        _item.setContacted(_tmpContacted);
        final long _tmpLastBackendTransmissionTime;
        _tmpLastBackendTransmissionTime = _cursor.getLong(_cursorIndexOfLastBackendTransmissionTime);
        _item.setLastBackendTransmissionTime(_tmpLastBackendTransmissionTime);
        final String _tmpServicePartnerKvpsId;
        if (_cursor.isNull(_cursorIndexOfServicePartnerKvpsId)) {
          _tmpServicePartnerKvpsId = null;
        } else {
          _tmpServicePartnerKvpsId = _cursor.getString(_cursorIndexOfServicePartnerKvpsId);
        }
        _item.setServicePartnerKvpsId(_tmpServicePartnerKvpsId);
        final long _tmpActivationTime;
        _tmpActivationTime = _cursor.getLong(_cursorIndexOfActivationTime);
        _item.setActivationTime(_tmpActivationTime);
        final long _tmpDeactivationTime;
        _tmpDeactivationTime = _cursor.getLong(_cursorIndexOfDeactivationTime);
        _item.setDeactivationTime(_tmpDeactivationTime);
        final long _tmpContactFavouriteSpTime;
        _tmpContactFavouriteSpTime = _cursor.getLong(_cursorIndexOfContactFavouriteSpTime);
        _item.setContactFavouriteSpTime(_tmpContactFavouriteSpTime);
        final long _tmpLastServiceIntervalTimestamp;
        _tmpLastServiceIntervalTimestamp = _cursor.getLong(_cursorIndexOfLastServiceIntervalTimestamp);
        _item.setLastServiceIntervalTimestamp(_tmpLastServiceIntervalTimestamp);
        final boolean _tmpHideCard;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfHideCard);
        _tmpHideCard = _tmp_2 != 0;
        _item.setHideCard(_tmpHideCard);
        final boolean _tmpAlreadyShownDialog;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfAlreadyShownDialog);
        _tmpAlreadyShownDialog = _tmp_3 != 0;
        _item.setAlreadyShownDialog(_tmpAlreadyShownDialog);
        // Each row becomes its own new lead object, so the leads in the list share no state.
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released, so the pooled statement returns only
      // once nothing reads from it.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<AutomaticServiceLead>> observeLeads(final Vehicle vehicle) {
    final String _sql = "SELECT * FROM automatic_service_lead WHERE vehicle = ? AND hide_card = 0 AND contacted = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The vehicle id is bound once, here, so the LiveData keeps querying the id the vehicle had at
    // call time. A later change to that Vehicle's id is not picked up.
    _statement.bindLong(_argIndex, VehicleDataUtil.idOrNegative(vehicle));
    // The table-name array lists the tables whose changes trigger a new run of call. false means a
    // run is not wrapped in a transaction. The query runs when the LiveData is observed, not
    // inside this method.
    return db.getInvalidationTracker().createLiveData(new String[]{"automatic_service_lead"}, false, new Callable<List<AutomaticServiceLead>>() {
      @Override
      public List<AutomaticServiceLead> call() throws Exception {
        // Every run reuses the same bound statement. Unlike the one-shot reads, it is not released
        // after the cursor closes, because later changes to the table need it again.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfVehicleId = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfActivated = CursorUtil.getColumnIndexOrThrow(_cursor, "activated");
          final int _cursorIndexOfContacted = CursorUtil.getColumnIndexOrThrow(_cursor, "contacted");
          final int _cursorIndexOfLastBackendTransmissionTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_backend_trainsmission_time");
          final int _cursorIndexOfServicePartnerKvpsId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_partner_kvps_id");
          final int _cursorIndexOfActivationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "activation_time");
          final int _cursorIndexOfDeactivationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "deactivation_time");
          final int _cursorIndexOfContactFavouriteSpTime = CursorUtil.getColumnIndexOrThrow(_cursor, "contact_favourite_sp_time");
          final int _cursorIndexOfLastServiceIntervalTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_service_interval_timestamp");
          final int _cursorIndexOfHideCard = CursorUtil.getColumnIndexOrThrow(_cursor, "hide_card");
          final int _cursorIndexOfAlreadyShownDialog = CursorUtil.getColumnIndexOrThrow(_cursor, "already_shown_dialog");
          // Each run builds a fresh list, so observers get a new list rather than an altered
          // earlier one.
          final List<AutomaticServiceLead> _result = new ArrayList<AutomaticServiceLead>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AutomaticServiceLead _item;
            _item = new AutomaticServiceLead();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final long _tmpVehicleId;
            _tmpVehicleId = _cursor.getLong(_cursorIndexOfVehicleId);
            _item.setVehicleId(_tmpVehicleId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            _item.setName(_tmpName);
            final boolean _tmpActivated;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfActivated);
            _tmpActivated = _tmp != 0;
            _item.setActivated(_tmpActivated);
            final boolean _tmpContacted;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfContacted);
            _tmpContacted = _tmp_1 != 0;
            _item.setContacted(_tmpContacted);
            final long _tmpLastBackendTransmissionTime;
            _tmpLastBackendTransmissionTime = _cursor.getLong(_cursorIndexOfLastBackendTransmissionTime);
            _item.setLastBackendTransmissionTime(_tmpLastBackendTransmissionTime);
            final String _tmpServicePartnerKvpsId;
            if (_cursor.isNull(_cursorIndexOfServicePartnerKvpsId)) {
              _tmpServicePartnerKvpsId = null;
            } else {
              _tmpServicePartnerKvpsId = _cursor.getString(_cursorIndexOfServicePartnerKvpsId);
            }
            _item.setServicePartnerKvpsId(_tmpServicePartnerKvpsId);
            final long _tmpActivationTime;
            _tmpActivationTime = _cursor.getLong(_cursorIndexOfActivationTime);
            _item.setActivationTime(_tmpActivationTime);
            final long _tmpDeactivationTime;
            _tmpDeactivationTime = _cursor.getLong(_cursorIndexOfDeactivationTime);
            _item.setDeactivationTime(_tmpDeactivationTime);
            final long _tmpContactFavouriteSpTime;
            _tmpContactFavouriteSpTime = _cursor.getLong(_cursorIndexOfContactFavouriteSpTime);
            _item.setContactFavouriteSpTime(_tmpContactFavouriteSpTime);
            final long _tmpLastServiceIntervalTimestamp;
            _tmpLastServiceIntervalTimestamp = _cursor.getLong(_cursorIndexOfLastServiceIntervalTimestamp);
            _item.setLastServiceIntervalTimestamp(_tmpLastServiceIntervalTimestamp);
            final boolean _tmpHideCard;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfHideCard);
            _tmpHideCard = _tmp_2 != 0;
            _item.setHideCard(_tmpHideCard);
            final boolean _tmpAlreadyShownDialog;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfAlreadyShownDialog);
            _tmpAlreadyShownDialog = _tmp_3 != 0;
            _item.setAlreadyShownDialog(_tmpAlreadyShownDialog);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled statement goes back only when this callable is garbage-collected, that is,
        // once the LiveData holding it is no longer referenced.
        _statement.release();
      }
    });
  }

  @Override
  public AutomaticServiceLead findLeadByType(final Vehicle vehicle, final String name) {
    final String _sql = "SELECT * FROM automatic_service_lead WHERE vehicle = ? AND name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Matching is on the vehicle's id plus the exact name text.
    _statement.bindLong(_argIndex, VehicleDataUtil.idOrNegative(vehicle));
    _argIndex = 2;
    // With a null name, the SQL comparison `name = NULL` is never true, so the method returns null
    // even when rows with a NULL name exist.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfVehicleId = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfActivated = CursorUtil.getColumnIndexOrThrow(_cursor, "activated");
      final int _cursorIndexOfContacted = CursorUtil.getColumnIndexOrThrow(_cursor, "contacted");
      final int _cursorIndexOfLastBackendTransmissionTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_backend_trainsmission_time");
      final int _cursorIndexOfServicePartnerKvpsId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_partner_kvps_id");
      final int _cursorIndexOfActivationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "activation_time");
      final int _cursorIndexOfDeactivationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "deactivation_time");
      final int _cursorIndexOfContactFavouriteSpTime = CursorUtil.getColumnIndexOrThrow(_cursor, "contact_favourite_sp_time");
      final int _cursorIndexOfLastServiceIntervalTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_service_interval_timestamp");
      final int _cursorIndexOfHideCard = CursorUtil.getColumnIndexOrThrow(_cursor, "hide_card");
      final int _cursorIndexOfAlreadyShownDialog = CursorUtil.getColumnIndexOrThrow(_cursor, "already_shown_dialog");
      final AutomaticServiceLead _result;
      // Only the first row is read. There is no ORDER BY, so if several rows share the vehicle and
      // name, the query does not fix which one is returned.
      if(_cursor.moveToFirst()) {
        // The lead is created only when a row exists, so callers get either a fully filled lead or
        // null.
        _result = new AutomaticServiceLead();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpVehicleId;
        _tmpVehicleId = _cursor.getLong(_cursorIndexOfVehicleId);
        _result.setVehicleId(_tmpVehicleId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _result.setName(_tmpName);
        final boolean _tmpActivated;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfActivated);
        _tmpActivated = _tmp != 0;
        _result.setActivated(_tmpActivated);
        final boolean _tmpContacted;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfContacted);
        _tmpContacted = _tmp_1 != 0;
        _result.setContacted(_tmpContacted);
        final long _tmpLastBackendTransmissionTime;
        _tmpLastBackendTransmissionTime = _cursor.getLong(_cursorIndexOfLastBackendTransmissionTime);
        _result.setLastBackendTransmissionTime(_tmpLastBackendTransmissionTime);
        final String _tmpServicePartnerKvpsId;
        if (_cursor.isNull(_cursorIndexOfServicePartnerKvpsId)) {
          _tmpServicePartnerKvpsId = null;
        } else {
          _tmpServicePartnerKvpsId = _cursor.getString(_cursorIndexOfServicePartnerKvpsId);
        }
        _result.setServicePartnerKvpsId(_tmpServicePartnerKvpsId);
        final long _tmpActivationTime;
        _tmpActivationTime = _cursor.getLong(_cursorIndexOfActivationTime);
        _result.setActivationTime(_tmpActivationTime);
        final long _tmpDeactivationTime;
        _tmpDeactivationTime = _cursor.getLong(_cursorIndexOfDeactivationTime);
        _result.setDeactivationTime(_tmpDeactivationTime);
        final long _tmpContactFavouriteSpTime;
        _tmpContactFavouriteSpTime = _cursor.getLong(_cursorIndexOfContactFavouriteSpTime);
        _result.setContactFavouriteSpTime(_tmpContactFavouriteSpTime);
        final long _tmpLastServiceIntervalTimestamp;
        _tmpLastServiceIntervalTimestamp = _cursor.getLong(_cursorIndexOfLastServiceIntervalTimestamp);
        _result.setLastServiceIntervalTimestamp(_tmpLastServiceIntervalTimestamp);
        final boolean _tmpHideCard;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfHideCard);
        _tmpHideCard = _tmp_2 != 0;
        _result.setHideCard(_tmpHideCard);
        final boolean _tmpAlreadyShownDialog;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfAlreadyShownDialog);
        _tmpAlreadyShownDialog = _tmp_3 != 0;
        _result.setAlreadyShownDialog(_tmpAlreadyShownDialog);
      } else {
        // Null when no row matches, so callers must check the result before using it.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<AutomaticServiceLead> findLeads(final Vehicle vehicle) {
    // Unlike loadLeads and observeLeads, there is no hide_card or contacted filter, so hidden and
    // uncontacted leads are included too.
    final String _sql = "SELECT * FROM automatic_service_lead WHERE vehicle = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, VehicleDataUtil.idOrNegative(vehicle));
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfVehicleId = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfActivated = CursorUtil.getColumnIndexOrThrow(_cursor, "activated");
      final int _cursorIndexOfContacted = CursorUtil.getColumnIndexOrThrow(_cursor, "contacted");
      final int _cursorIndexOfLastBackendTransmissionTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_backend_trainsmission_time");
      final int _cursorIndexOfServicePartnerKvpsId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_partner_kvps_id");
      final int _cursorIndexOfActivationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "activation_time");
      final int _cursorIndexOfDeactivationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "deactivation_time");
      final int _cursorIndexOfContactFavouriteSpTime = CursorUtil.getColumnIndexOrThrow(_cursor, "contact_favourite_sp_time");
      final int _cursorIndexOfLastServiceIntervalTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_service_interval_timestamp");
      final int _cursorIndexOfHideCard = CursorUtil.getColumnIndexOrThrow(_cursor, "hide_card");
      final int _cursorIndexOfAlreadyShownDialog = CursorUtil.getColumnIndexOrThrow(_cursor, "already_shown_dialog");
      // Rows are mapped exactly as in loadLeads, and a query with no rows gives an empty list. A
      // new column must be read in all four row readers.
      final List<AutomaticServiceLead> _result = new ArrayList<AutomaticServiceLead>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AutomaticServiceLead _item;
        _item = new AutomaticServiceLead();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpVehicleId;
        _tmpVehicleId = _cursor.getLong(_cursorIndexOfVehicleId);
        _item.setVehicleId(_tmpVehicleId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final boolean _tmpActivated;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfActivated);
        _tmpActivated = _tmp != 0;
        _item.setActivated(_tmpActivated);
        final boolean _tmpContacted;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfContacted);
        _tmpContacted = _tmp_1 != 0;
        _item.setContacted(_tmpContacted);
        final long _tmpLastBackendTransmissionTime;
        _tmpLastBackendTransmissionTime = _cursor.getLong(_cursorIndexOfLastBackendTransmissionTime);
        _item.setLastBackendTransmissionTime(_tmpLastBackendTransmissionTime);
        final String _tmpServicePartnerKvpsId;
        if (_cursor.isNull(_cursorIndexOfServicePartnerKvpsId)) {
          _tmpServicePartnerKvpsId = null;
        } else {
          _tmpServicePartnerKvpsId = _cursor.getString(_cursorIndexOfServicePartnerKvpsId);
        }
        _item.setServicePartnerKvpsId(_tmpServicePartnerKvpsId);
        final long _tmpActivationTime;
        _tmpActivationTime = _cursor.getLong(_cursorIndexOfActivationTime);
        _item.setActivationTime(_tmpActivationTime);
        final long _tmpDeactivationTime;
        _tmpDeactivationTime = _cursor.getLong(_cursorIndexOfDeactivationTime);
        _item.setDeactivationTime(_tmpDeactivationTime);
        final long _tmpContactFavouriteSpTime;
        _tmpContactFavouriteSpTime = _cursor.getLong(_cursorIndexOfContactFavouriteSpTime);
        _item.setContactFavouriteSpTime(_tmpContactFavouriteSpTime);
        final long _tmpLastServiceIntervalTimestamp;
        _tmpLastServiceIntervalTimestamp = _cursor.getLong(_cursorIndexOfLastServiceIntervalTimestamp);
        _item.setLastServiceIntervalTimestamp(_tmpLastServiceIntervalTimestamp);
        final boolean _tmpHideCard;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfHideCard);
        _tmpHideCard = _tmp_2 != 0;
        _item.setHideCard(_tmpHideCard);
        final boolean _tmpAlreadyShownDialog;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfAlreadyShownDialog);
        _tmpAlreadyShownDialog = _tmp_3 != 0;
        _item.setAlreadyShownDialog(_tmpAlreadyShownDialog);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor before releasing the statement keeps the pooled query out of reuse
      // until its results are no longer read.
      _cursor.close();
      _statement.release();
    }
  }
}
