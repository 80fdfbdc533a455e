/*
 * Stores and reads service appointments in the SQLite table service_appointment through Room,
 * implementing the repository's abstract methods on one RoomDatabase. Writes go through adapters
 * and shared statements built once in the constructor, each wrapped in its own transaction that
 * commits only when the statement finishes without throwing. Reads bind their arguments to a
 * pooled RoomSQLiteQuery, then copy each cursor row into a new ServiceAppointment, turning the
 * reason column into the appointment type through EnumParsers. Two methods return LiveData that
 * re-runs its query whenever the table changes. The server_id value -1 links resetServerIds to
 * getUnsyncedAppointments.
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

import de.daldazo.avacar.model.car.ServiceAppointment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Every blocking method here checks that it is off the main thread before touching the database;
 * the two observe methods skip that check and leave threading to the LiveData they return.
 */
@SuppressWarnings("unchecked")
public final class ServiceAppointmentDaoImpl extends AppointmentRepository {
    /**
     * Database that every adapter, statement and query below runs against; it also supplies the
     * transactions, the main-thread check and the invalidation tracker used by the observe
     * methods.
     */
    private final RoomDatabase __db;

    /**
     * Inserter using INSERT OR ABORT, so a row that breaks a constraint throws instead of being
     * skipped; only insertAppointments uses it.
     */
    private final EntityInsertionAdapter<ServiceAppointment> __insertionAdapterOfServiceAppointment;

    /**
     * Inserter using INSERT OR IGNORE, used only by insertAppointment: a row that breaks a
     * constraint is skipped and the call still returns normally.
     */
    private final EntityInsertionAdapter<ServiceAppointment> __insertionAdapterOfServiceAppointment_1;

    /**
     * Deletes by _id alone, so the other fields of the appointment passed in play no part in which
     * row goes.
     */
    private final EntityDeletionOrUpdateAdapter<ServiceAppointment> __deletionAdapterOfServiceAppointment;

    /**
     * Rewrites all ten columns of the row whose _id equals the appointment's id.
     */
    private final EntityDeletionOrUpdateAdapter<ServiceAppointment> __updateAdapterOfServiceAppointment;

    /**
     * Reusable statement that gives every row server_id -1; it is acquired and released around
     * each resetServerIds call.
     */
    private final SharedSQLiteStatement __preparedStmtOfResetServerIds;

    /**
     * Reusable statement that empties the table; deleteAllAppointments borrows it for one run at a
     * time.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllAppointments;

    /**
     * Creates all write helpers up front so each method reuses the same adapter or statement
     * instead of building one per call.
     */
    public ServiceAppointmentDaoImpl(RoomDatabase database) {
        super();
        __db = database;
        __insertionAdapterOfServiceAppointment = new EntityInsertionAdapter<ServiceAppointment>(database) {
            @Override
            public String createQuery() {
                // Ten columns in the same order as the binds below; nullif(?, 0) puts NULL into
                // _id instead of 0, so an id of 0 binds NULL while an id of 12 binds 12.
                return "INSERT OR ABORT INTO `service_appointment` (`_id`,`server_id`,`vehicle`,`appointmentTimestamp`,`sentTimestamp`,`meno`,`reason`,`reminder`,`name`,`kvpsid`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, ServiceAppointment value) {
                // Placeholders are 1-based and must follow the column list in createQuery;
                // shifting one index would write a value into the neighbouring column.
                statement.bindLong(1, value.getId());
                statement.bindLong(2, value.getServerId());
                statement.bindLong(3, value.getVehicle());
                statement.bindLong(4, value.getAppointmentTimestamp());
                statement.bindLong(5, value.getSentTimestamp());
                // Text columns get an explicit NULL when the field is null, because bindString
                // does not accept a null value.
                if (value.getMeno() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getMeno());
                }
                // The appointment type is stored as text in the column named reason; when
                // EnumParsers.appointmentTypeName yields null the column gets NULL.
                final String _tmp = EnumParsers.appointmentTypeName(value.getAppointmentType());
                if (_tmp == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, _tmp);
                }
                if (value.getReminder() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getReminder());
                }
                if (value.getName() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.getName());
                }
                if (value.getKvpsid() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, value.getKvpsid());
                }
            }
        };
        __insertionAdapterOfServiceAppointment_1 = new EntityInsertionAdapter<ServiceAppointment>(database) {
            @Override
            public String createQuery() {
                // Same columns and placeholders as the ABORT inserter; only the conflict clause
                // differs, so a clashing row leaves the table as it was.
                return "INSERT OR IGNORE INTO `service_appointment` (`_id`,`server_id`,`vehicle`,`appointmentTimestamp`,`sentTimestamp`,`meno`,`reason`,`reminder`,`name`,`kvpsid`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, ServiceAppointment value) {
                // Bindings match the ABORT inserter one for one; a column added to one must be
                // added to both inserters and to the update adapter.
                statement.bindLong(1, value.getId());
                statement.bindLong(2, value.getServerId());
                statement.bindLong(3, value.getVehicle());
                statement.bindLong(4, value.getAppointmentTimestamp());
                statement.bindLong(5, value.getSentTimestamp());
                if (value.getMeno() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getMeno());
                }
                // Same type-to-text conversion as on the ABORT path, so rows written by either
                // inserter read back the same way.
                final String _tmp = EnumParsers.appointmentTypeName(value.getAppointmentType());
                if (_tmp == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, _tmp);
                }
                if (value.getReminder() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getReminder());
                }
                if (value.getName() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.getName());
                }
                if (value.getKvpsid() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, value.getKvpsid());
                }
            }
        };
        __deletionAdapterOfServiceAppointment = new EntityDeletionOrUpdateAdapter<ServiceAppointment>(database) {
            @Override
            public String createQuery() {
                // One placeholder, filled with the appointment's id by bind below.
                return "DELETE FROM `service_appointment` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, ServiceAppointment value) {
                // Only the id is bound; an appointment whose id matches no row deletes nothing and
                // handle counts 0.
                statement.bindLong(1, value.getId());
            }
        };
        __updateAdapterOfServiceAppointment = new EntityDeletionOrUpdateAdapter<ServiceAppointment>(database) {
            @Override
            public String createQuery() {
                // Eleven placeholders: ten for the new values and the last for the WHERE clause;
                // _id is set to the same value it is looked up by, so the key never changes
                // through this statement.
                return "UPDATE OR ABORT `service_appointment` SET `_id` = ?,`server_id` = ?,`vehicle` = ?,`appointmentTimestamp` = ?,`sentTimestamp` = ?,`meno` = ?,`reason` = ?,`reminder` = ?,`name` = ?,`kvpsid` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, ServiceAppointment value) {
                // Binds 1 to 10 mirror the two inserters, so a schema change has to touch all
                // three bind methods.
                statement.bindLong(1, value.getId());
                statement.bindLong(2, value.getServerId());
                statement.bindLong(3, value.getVehicle());
                statement.bindLong(4, value.getAppointmentTimestamp());
                statement.bindLong(5, value.getSentTimestamp());
                if (value.getMeno() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getMeno());
                }
                // Converts the type the same way as on insert, so an update never changes how the
                // reason column is written.
                final String _tmp = EnumParsers.appointmentTypeName(value.getAppointmentType());
                if (_tmp == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, _tmp);
                }
                if (value.getReminder() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getReminder());
                }
                if (value.getName() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.getName());
                }
                if (value.getKvpsid() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, value.getKvpsid());
                }
                // Index 11 feeds the WHERE clause from the same getId() as index 1, e.g. id 5
                // gives SET _id = 5 ... WHERE _id = 5.
                statement.bindLong(11, value.getId());
            }
        };
        __preparedStmtOfResetServerIds = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Marks every row, not just one vehicle's, with server_id -1, the exact value
                // getUnsyncedAppointments filters on.
                final String _query = "UPDATE service_appointment SET server_id = -1";
                return _query;
            }
        };
        __preparedStmtOfDeleteAllAppointments = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // No WHERE clause, so every appointment of every vehicle is removed.
                final String _query = "DELETE FROM service_appointment";
                return _query;
            }
        };
    }

    /**
     * Returns an empty list: no type converters are declared, and the reason column is converted
     * by hand through EnumParsers instead.
     */
    @SuppressWarnings("unused")
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Returns the number of rows removed, 0 when no row has the appointment's id; if handle
     * throws, setTransactionSuccessful is skipped and endTransaction rolls the delete back.
     */
    @Override
    public int deleteAppointment(ServiceAppointment serviceAppointment) {
        // Throws on the main thread unless the database was built to allow main-thread queries.
        __db.assertNotMainThread();
        // Starting at 0 means an unmatched id returns 0 rather than any sentinel.
        int _total = 0;
        __db.beginTransaction();
        try {
            _total += __deletionAdapterOfServiceAppointment.handle(serviceAppointment);
            // Must run before endTransaction in the finally block; without it the delete would be
            // rolled back even on success.
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * After this call getUnsyncedAppointments returns every stored row, because each now carries
     * server_id -1.
     */
    @Override
    public void resetServerIds() {
        __db.assertNotMainThread();
        // Acquired before the transaction and released in the finally after endTransaction, so the
        // pooled statement goes back even when the update throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfResetServerIds.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfResetServerIds.release(_stmt);
        }
    }

    /**
     * Returns LiveData for one vehicle's rows whose appointmentTimestamp is at least
     * fromTimestamp, plus that vehicle's rows with timestamp 0 whatever the bound; e.g.
     * fromTimestamp 1000 keeps 0, 1000 and 2500 but drops 999. There is no ORDER BY, so rows come
     * in whatever order SQLite yields.
     */
    @Override
    public LiveData<List<ServiceAppointment>> observeAppointmentsFrom(final long fromTimestamp,
                                                                      final long vehicle) {
        final String _sql = "SELECT * FROM service_appointment WHERE vehicle = ? AND (appointmentTimestamp >= ? OR appointmentTimestamp = 0 )";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        // vehicle goes to index 1 and fromTimestamp to 2 because that is the placeholder order in
        // the SQL, the reverse of the parameter order.
        int _argIndex = 1;
        _statement.bindLong(_argIndex, vehicle);
        _argIndex = 2;
        _statement.bindLong(_argIndex, fromTimestamp);
        // The invalidation tracker watches only the table named here, so a write to any other
        // table does not refresh this LiveData; false means the callable does not run inside a
        // transaction.
        return __db.getInvalidationTracker().createLiveData(new String[]{"service_appointment"}, false, new Callable<List<ServiceAppointment>>() {
            @Override
            public List<ServiceAppointment> call() throws Exception {
                // The statement bound above is reused on every refresh, so it is not released in
                // this method's finally block.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Indexes are looked up by name on each run; getColumnIndexOrThrow throws if a
                    // column is missing, so a renamed column fails loudly instead of filling the
                    // wrong field.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                    final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
                    final int _cursorIndexOfVehicle = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle");
                    final int _cursorIndexOfAppointmentTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "appointmentTimestamp");
                    final int _cursorIndexOfSentTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "sentTimestamp");
                    final int _cursorIndexOfMeno = CursorUtil.getColumnIndexOrThrow(_cursor, "meno");
                    // The appointment type is read from the column named reason, matching where
                    // the adapters write it.
                    final int _cursorIndexOfAppointmentType = CursorUtil.getColumnIndexOrThrow(_cursor, "reason");
                    final int _cursorIndexOfReminder = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfKvpsid = CursorUtil.getColumnIndexOrThrow(_cursor, "kvpsid");
                    // getCount sizes the list to the number of rows before the loop fills it.
                    final List<ServiceAppointment> _result = new ArrayList<ServiceAppointment>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final ServiceAppointment _item;
                        _item = new ServiceAppointment();
                        final long _tmpId;
                        // Long columns are read without a NULL check, so a NULL in any of them
                        // comes back as 0.
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        _item.setId(_tmpId);
                        final long _tmpServerId;
                        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
                        _item.setServerId(_tmpServerId);
                        final long _tmpVehicle;
                        _tmpVehicle = _cursor.getLong(_cursorIndexOfVehicle);
                        _item.setVehicle(_tmpVehicle);
                        final long _tmpAppointmentTimestamp;
                        _tmpAppointmentTimestamp = _cursor.getLong(_cursorIndexOfAppointmentTimestamp);
                        _item.setAppointmentTimestamp(_tmpAppointmentTimestamp);
                        final long _tmpSentTimestamp;
                        _tmpSentTimestamp = _cursor.getLong(_cursorIndexOfSentTimestamp);
                        _item.setSentTimestamp(_tmpSentTimestamp);
                        final String _tmpMeno;
                        // Each text column is checked for NULL first, so a NULL column leaves the
                        // matching field null.
                        if (_cursor.isNull(_cursorIndexOfMeno)) {
                            _tmpMeno = null;
                        } else {
                            _tmpMeno = _cursor.getString(_cursorIndexOfMeno);
                        }
                        _item.setMeno(_tmpMeno);
                        final String _tmpAppointmentType;
                        if (_cursor.isNull(_cursorIndexOfAppointmentType)) {
                            _tmpAppointmentType = null;
                        } else {
                            _tmpAppointmentType = _cursor.getString(_cursorIndexOfAppointmentType);
                        }
                        // The stored text, or null for a NULL column, is handed to
                        // EnumParsers.parseAppointmentType to rebuild the type.
                        _item.setAppointmentType(EnumParsers.parseAppointmentType(_tmpAppointmentType));
                        final String _tmpReminder;
                        if (_cursor.isNull(_cursorIndexOfReminder)) {
                            _tmpReminder = null;
                        } else {
                            _tmpReminder = _cursor.getString(_cursorIndexOfReminder);
                        }
                        _item.setReminder(_tmpReminder);
                        final String _tmpName;
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _tmpName = null;
                        } else {
                            _tmpName = _cursor.getString(_cursorIndexOfName);
                        }
                        _item.setName(_tmpName);
                        final String _tmpKvpsid;
                        if (_cursor.isNull(_cursorIndexOfKvpsid)) {
                            _tmpKvpsid = null;
                        } else {
                            _tmpKvpsid = _cursor.getString(_cursorIndexOfKvpsid);
                        }
                        _item.setKvpsid(_tmpKvpsid);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closes only this run's cursor; the query object stays alive for the next
                    // refresh.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The pooled statement is released only when the callable is finalized, since
                // every refresh until then needs it bound.
                _statement.release();
            }
        });
    }

    /**
     * Inserts through the OR IGNORE adapter and returns the new row id, or -1 when a constraint
     * conflict made SQLite skip the row instead of failing.
     */
    @Override
    public long insertAppointment(ServiceAppointment serviceAppointment) {
        __db.assertNotMainThread();
        __db.beginTransaction();
        try {
            // The transaction here holds a single row, so commit and rollback cover just this
            // insert.
            long _result = __insertionAdapterOfServiceAppointment_1.insertAndReturnId(serviceAppointment);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Returns the row with this _id as a new ServiceAppointment, or null when none matches; only
     * the first row of the result is read.
     */
    @Override
    public ServiceAppointment getAppointmentById(long id) {
        final String _sql = "SELECT * FROM service_appointment WHERE _id = ? ";
        // Taken from Room's query pool and released in the finally block, so each call hands it
        // back whether the mapping succeeds or throws.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        __db.assertNotMainThread();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
            final int _cursorIndexOfVehicle = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle");
            final int _cursorIndexOfAppointmentTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "appointmentTimestamp");
            final int _cursorIndexOfSentTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "sentTimestamp");
            final int _cursorIndexOfMeno = CursorUtil.getColumnIndexOrThrow(_cursor, "meno");
            final int _cursorIndexOfAppointmentType = CursorUtil.getColumnIndexOrThrow(_cursor, "reason");
            final int _cursorIndexOfReminder = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfKvpsid = CursorUtil.getColumnIndexOrThrow(_cursor, "kvpsid");
            final ServiceAppointment _result;
            // moveToFirst is false on an empty result, which sends control to the null branch
            // below.
            if (_cursor.moveToFirst()) {
                _result = new ServiceAppointment();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _result.setId(_tmpId);
                final long _tmpServerId;
                _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
                _result.setServerId(_tmpServerId);
                final long _tmpVehicle;
                _tmpVehicle = _cursor.getLong(_cursorIndexOfVehicle);
                _result.setVehicle(_tmpVehicle);
                final long _tmpAppointmentTimestamp;
                _tmpAppointmentTimestamp = _cursor.getLong(_cursorIndexOfAppointmentTimestamp);
                _result.setAppointmentTimestamp(_tmpAppointmentTimestamp);
                final long _tmpSentTimestamp;
                _tmpSentTimestamp = _cursor.getLong(_cursorIndexOfSentTimestamp);
                _result.setSentTimestamp(_tmpSentTimestamp);
                final String _tmpMeno;
                if (_cursor.isNull(_cursorIndexOfMeno)) {
                    _tmpMeno = null;
                } else {
                    _tmpMeno = _cursor.getString(_cursorIndexOfMeno);
                }
                _result.setMeno(_tmpMeno);
                final String _tmpAppointmentType;
                if (_cursor.isNull(_cursorIndexOfAppointmentType)) {
                    _tmpAppointmentType = null;
                } else {
                    _tmpAppointmentType = _cursor.getString(_cursorIndexOfAppointmentType);
                }
                _result.setAppointmentType(EnumParsers.parseAppointmentType(_tmpAppointmentType));
                final String _tmpReminder;
                if (_cursor.isNull(_cursorIndexOfReminder)) {
                    _tmpReminder = null;
                } else {
                    _tmpReminder = _cursor.getString(_cursorIndexOfReminder);
                }
                _result.setReminder(_tmpReminder);
                final String _tmpName;
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                _result.setName(_tmpName);
                final String _tmpKvpsid;
                if (_cursor.isNull(_cursorIndexOfKvpsid)) {
                    _tmpKvpsid = null;
                } else {
                    _tmpKvpsid = _cursor.getString(_cursorIndexOfKvpsid);
                }
                _result.setKvpsid(_tmpKvpsid);
            } else {
                // A missing id gives null rather than an empty object, so callers must check
                // before using the result.
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed before the statement returns to the pool, and both steps run
            // even when a column lookup throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Empties the table for all vehicles in one transaction; afterwards the list reads here return
     * empty lists, getAppointmentById returns null and getServerId returns 0.
     */
    @Override
    public void deleteAllAppointments() {
        __db.assertNotMainThread();
        // Borrowed for this call only and given back in the finally block after the transaction
        // ends.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllAppointments.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAllAppointments.release(_stmt);
        }
    }

    /**
     * Rows still carrying server_id -1, whether they were stored that way or marked by
     * resetServerIds.
     */
    @Override
    public List<ServiceAppointment> getUnsyncedAppointments() {
        return queryRows("SELECT * FROM service_appointment WHERE server_id = -1");
    }

    /**
     * Every stored appointment of every vehicle (the backup queues them all).
     */
    @Override
    public List<ServiceAppointment> getAll() {
        // No WHERE or ORDER BY, so the list holds every row in whatever order SQLite returns.
        return queryRows("SELECT * FROM service_appointment");
    }

    /**
     * Shared row mapping for fixed queries: the statement is acquired with 0 arguments and nothing
     * is bound, so callers must pass SQL with no ? placeholders.
     */
    private List<ServiceAppointment> queryRows(final String _sql) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotMainThread();
        // The null argument passes no cancellation signal, so the query runs to the end once
        // started.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
            final int _cursorIndexOfVehicle = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle");
            final int _cursorIndexOfAppointmentTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "appointmentTimestamp");
            final int _cursorIndexOfSentTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "sentTimestamp");
            final int _cursorIndexOfMeno = CursorUtil.getColumnIndexOrThrow(_cursor, "meno");
            final int _cursorIndexOfAppointmentType = CursorUtil.getColumnIndexOrThrow(_cursor, "reason");
            final int _cursorIndexOfReminder = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfKvpsid = CursorUtil.getColumnIndexOrThrow(_cursor, "kvpsid");
            // Presized from the row count; the rows are then appended in cursor order.
            final List<ServiceAppointment> _result = new ArrayList<ServiceAppointment>(_cursor.getCount());
            // The cursor starts before the first row; an empty result skips the loop and returns
            // an empty list, never null.
            while(_cursor.moveToNext()) {
                final ServiceAppointment _item;
                _item = new ServiceAppointment();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final long _tmpServerId;
                _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
                _item.setServerId(_tmpServerId);
                final long _tmpVehicle;
                _tmpVehicle = _cursor.getLong(_cursorIndexOfVehicle);
                _item.setVehicle(_tmpVehicle);
                final long _tmpAppointmentTimestamp;
                _tmpAppointmentTimestamp = _cursor.getLong(_cursorIndexOfAppointmentTimestamp);
                _item.setAppointmentTimestamp(_tmpAppointmentTimestamp);
                final long _tmpSentTimestamp;
                _tmpSentTimestamp = _cursor.getLong(_cursorIndexOfSentTimestamp);
                _item.setSentTimestamp(_tmpSentTimestamp);
                final String _tmpMeno;
                if (_cursor.isNull(_cursorIndexOfMeno)) {
                    _tmpMeno = null;
                } else {
                    _tmpMeno = _cursor.getString(_cursorIndexOfMeno);
                }
                _item.setMeno(_tmpMeno);
                final String _tmpAppointmentType;
                if (_cursor.isNull(_cursorIndexOfAppointmentType)) {
                    _tmpAppointmentType = null;
                } else {
                    _tmpAppointmentType = _cursor.getString(_cursorIndexOfAppointmentType);
                }
                // Same text-to-type step as in every other reader, so all query methods rebuild
                // the type identically.
                _item.setAppointmentType(EnumParsers.parseAppointmentType(_tmpAppointmentType));
                final String _tmpReminder;
                if (_cursor.isNull(_cursorIndexOfReminder)) {
                    _tmpReminder = null;
                } else {
                    _tmpReminder = _cursor.getString(_cursorIndexOfReminder);
                }
                _item.setReminder(_tmpReminder);
                final String _tmpName;
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                _item.setName(_tmpName);
                final String _tmpKvpsid;
                if (_cursor.isNull(_cursorIndexOfKvpsid)) {
                    _tmpKvpsid = null;
                } else {
                    _tmpKvpsid = _cursor.getString(_cursorIndexOfKvpsid);
                }
                _item.setKvpsid(_tmpKvpsid);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Cursor and pooled statement are both given back in the finally block, also when
            // mapping a row throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Unlike getAppointmentsFrom, rows with timestamp 0 are left out unless fromTimestamp is 0 or
     * less, and results are sorted ascending by appointmentTimestamp; e.g. with fromTimestamp
     * 1000, rows at 2500, 0 and 1000 come back as 1000 then 2500.
     */
    @Override
    public List<ServiceAppointment> getAppointmentsSince(long fromTimestamp, long vehicle) {
        final String _sql = "SELECT * FROM service_appointment WHERE vehicle = ? AND appointmentTimestamp >= ? ORDER BY appointmentTimestamp ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // vehicle fills the first placeholder and fromTimestamp the second, matching their order
        // in the SQL.
        _statement.bindLong(_argIndex, vehicle);
        _argIndex = 2;
        _statement.bindLong(_argIndex, fromTimestamp);
        // The thread check runs after binding but before the query touches the database.
        __db.assertNotMainThread();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
            final int _cursorIndexOfVehicle = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle");
            final int _cursorIndexOfAppointmentTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "appointmentTimestamp");
            final int _cursorIndexOfSentTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "sentTimestamp");
            final int _cursorIndexOfMeno = CursorUtil.getColumnIndexOrThrow(_cursor, "meno");
            final int _cursorIndexOfAppointmentType = CursorUtil.getColumnIndexOrThrow(_cursor, "reason");
            final int _cursorIndexOfReminder = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfKvpsid = CursorUtil.getColumnIndexOrThrow(_cursor, "kvpsid");
            // One entry per cursor row, in the ascending timestamp order the SQL imposes.
            final List<ServiceAppointment> _result = new ArrayList<ServiceAppointment>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final ServiceAppointment _item;
                _item = new ServiceAppointment();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final long _tmpServerId;
                _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
                _item.setServerId(_tmpServerId);
                final long _tmpVehicle;
                _tmpVehicle = _cursor.getLong(_cursorIndexOfVehicle);
                _item.setVehicle(_tmpVehicle);
                final long _tmpAppointmentTimestamp;
                _tmpAppointmentTimestamp = _cursor.getLong(_cursorIndexOfAppointmentTimestamp);
                _item.setAppointmentTimestamp(_tmpAppointmentTimestamp);
                final long _tmpSentTimestamp;
                _tmpSentTimestamp = _cursor.getLong(_cursorIndexOfSentTimestamp);
                _item.setSentTimestamp(_tmpSentTimestamp);
                final String _tmpMeno;
                if (_cursor.isNull(_cursorIndexOfMeno)) {
                    _tmpMeno = null;
                } else {
                    _tmpMeno = _cursor.getString(_cursorIndexOfMeno);
                }
                _item.setMeno(_tmpMeno);
                final String _tmpAppointmentType;
                if (_cursor.isNull(_cursorIndexOfAppointmentType)) {
                    _tmpAppointmentType = null;
                } else {
                    _tmpAppointmentType = _cursor.getString(_cursorIndexOfAppointmentType);
                }
                // The reason text goes through EnumParsers.parseAppointmentType just as in the
                // other readers.
                _item.setAppointmentType(EnumParsers.parseAppointmentType(_tmpAppointmentType));
                final String _tmpReminder;
                if (_cursor.isNull(_cursorIndexOfReminder)) {
                    _tmpReminder = null;
                } else {
                    _tmpReminder = _cursor.getString(_cursorIndexOfReminder);
                }
                _item.setReminder(_tmpReminder);
                final String _tmpName;
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                _item.setName(_tmpName);
                final String _tmpKvpsid;
                if (_cursor.isNull(_cursorIndexOfKvpsid)) {
                    _tmpKvpsid = null;
                } else {
                    _tmpKvpsid = _cursor.getString(_cursorIndexOfKvpsid);
                }
                _item.setKvpsid(_tmpKvpsid);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Cleanup runs whether the loop finishes or throws, returning the statement to Room's
            // pool.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Blocking twin of observeAppointmentsFrom with the same SQL: one vehicle's rows at or after
     * fromTimestamp plus its rows with timestamp 0, in no guaranteed order.
     */
    @Override
    public List<ServiceAppointment> getAppointmentsFrom(final long fromTimestamp,
                                                        final long vehicle) {
        // The parentheses keep the vehicle filter applied to the zero-timestamp rows as well;
        // without them any vehicle's rows with timestamp 0 would match.
        final String _sql = "SELECT * FROM service_appointment WHERE vehicle = ? AND (appointmentTimestamp >= ? OR appointmentTimestamp = 0 )";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, vehicle);
        _argIndex = 2;
        _statement.bindLong(_argIndex, fromTimestamp);
        // Called after binding so a main-thread call fails before any query runs.
        __db.assertNotMainThread();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
            final int _cursorIndexOfVehicle = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle");
            final int _cursorIndexOfAppointmentTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "appointmentTimestamp");
            final int _cursorIndexOfSentTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "sentTimestamp");
            final int _cursorIndexOfMeno = CursorUtil.getColumnIndexOrThrow(_cursor, "meno");
            final int _cursorIndexOfAppointmentType = CursorUtil.getColumnIndexOrThrow(_cursor, "reason");
            final int _cursorIndexOfReminder = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfKvpsid = CursorUtil.getColumnIndexOrThrow(_cursor, "kvpsid");
            // Sized up front from the cursor's row count.
            final List<ServiceAppointment> _result = new ArrayList<ServiceAppointment>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final ServiceAppointment _item;
                _item = new ServiceAppointment();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final long _tmpServerId;
                _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
                _item.setServerId(_tmpServerId);
                final long _tmpVehicle;
                _tmpVehicle = _cursor.getLong(_cursorIndexOfVehicle);
                _item.setVehicle(_tmpVehicle);
                final long _tmpAppointmentTimestamp;
                _tmpAppointmentTimestamp = _cursor.getLong(_cursorIndexOfAppointmentTimestamp);
                _item.setAppointmentTimestamp(_tmpAppointmentTimestamp);
                final long _tmpSentTimestamp;
                _tmpSentTimestamp = _cursor.getLong(_cursorIndexOfSentTimestamp);
                _item.setSentTimestamp(_tmpSentTimestamp);
                final String _tmpMeno;
                if (_cursor.isNull(_cursorIndexOfMeno)) {
                    _tmpMeno = null;
                } else {
                    _tmpMeno = _cursor.getString(_cursorIndexOfMeno);
                }
                _item.setMeno(_tmpMeno);
                final String _tmpAppointmentType;
                if (_cursor.isNull(_cursorIndexOfAppointmentType)) {
                    _tmpAppointmentType = null;
                } else {
                    _tmpAppointmentType = _cursor.getString(_cursorIndexOfAppointmentType);
                }
                // Rebuilds the appointment type from the reason text the same way as the LiveData
                // variant, so both give equal objects for the same row.
                _item.setAppointmentType(EnumParsers.parseAppointmentType(_tmpAppointmentType));
                final String _tmpReminder;
                if (_cursor.isNull(_cursorIndexOfReminder)) {
                    _tmpReminder = null;
                } else {
                    _tmpReminder = _cursor.getString(_cursorIndexOfReminder);
                }
                _item.setReminder(_tmpReminder);
                final String _tmpName;
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                _item.setName(_tmpName);
                final String _tmpKvpsid;
                if (_cursor.isNull(_cursorIndexOfKvpsid)) {
                    _tmpKvpsid = null;
                } else {
                    _tmpKvpsid = _cursor.getString(_cursorIndexOfKvpsid);
                }
                _item.setKvpsid(_tmpKvpsid);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Unlike the LiveData variant, the statement is released right away because this query
            // runs only once.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * LiveData form of getAppointmentsSince: same filter and ascending order, recomputed after
     * each write to service_appointment.
     */
    @Override
    public LiveData<List<ServiceAppointment>> observeAppointmentsSince(long fromTimestamp,
                                                                       long vehicle) {
        final String _sql = "SELECT * FROM service_appointment WHERE vehicle = ? AND appointmentTimestamp >= ? ORDER BY appointmentTimestamp ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, vehicle);
        _argIndex = 2;
        _statement.bindLong(_argIndex, fromTimestamp);
        // Only changes to service_appointment trigger a new run of the callable below.
        return __db.getInvalidationTracker().createLiveData(new String[]{"service_appointment"}, false, new Callable<List<ServiceAppointment>>() {
            @Override
            public List<ServiceAppointment> call() throws Exception {
                // Runs the statement bound when the LiveData was created; later refreshes reuse
                // the same vehicle and fromTimestamp.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                    final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
                    final int _cursorIndexOfVehicle = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle");
                    final int _cursorIndexOfAppointmentTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "appointmentTimestamp");
                    final int _cursorIndexOfSentTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "sentTimestamp");
                    final int _cursorIndexOfMeno = CursorUtil.getColumnIndexOrThrow(_cursor, "meno");
                    final int _cursorIndexOfAppointmentType = CursorUtil.getColumnIndexOrThrow(_cursor, "reason");
                    final int _cursorIndexOfReminder = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfKvpsid = CursorUtil.getColumnIndexOrThrow(_cursor, "kvpsid");
                    final List<ServiceAppointment> _result = new ArrayList<ServiceAppointment>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final ServiceAppointment _item;
                        _item = new ServiceAppointment();
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        _item.setId(_tmpId);
                        final long _tmpServerId;
                        _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
                        _item.setServerId(_tmpServerId);
                        final long _tmpVehicle;
                        _tmpVehicle = _cursor.getLong(_cursorIndexOfVehicle);
                        _item.setVehicle(_tmpVehicle);
                        final long _tmpAppointmentTimestamp;
                        _tmpAppointmentTimestamp = _cursor.getLong(_cursorIndexOfAppointmentTimestamp);
                        _item.setAppointmentTimestamp(_tmpAppointmentTimestamp);
                        final long _tmpSentTimestamp;
                        _tmpSentTimestamp = _cursor.getLong(_cursorIndexOfSentTimestamp);
                        _item.setSentTimestamp(_tmpSentTimestamp);
                        final String _tmpMeno;
                        if (_cursor.isNull(_cursorIndexOfMeno)) {
                            _tmpMeno = null;
                        } else {
                            _tmpMeno = _cursor.getString(_cursorIndexOfMeno);
                        }
                        _item.setMeno(_tmpMeno);
                        final String _tmpAppointmentType;
                        if (_cursor.isNull(_cursorIndexOfAppointmentType)) {
                            _tmpAppointmentType = null;
                        } else {
                            _tmpAppointmentType = _cursor.getString(_cursorIndexOfAppointmentType);
                        }
                        // Same conversion of the reason column as in the blocking readers.
                        _item.setAppointmentType(EnumParsers.parseAppointmentType(_tmpAppointmentType));
                        final String _tmpReminder;
                        if (_cursor.isNull(_cursorIndexOfReminder)) {
                            _tmpReminder = null;
                        } else {
                            _tmpReminder = _cursor.getString(_cursorIndexOfReminder);
                        }
                        _item.setReminder(_tmpReminder);
                        final String _tmpName;
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _tmpName = null;
                        } else {
                            _tmpName = _cursor.getString(_cursorIndexOfName);
                        }
                        _item.setName(_tmpName);
                        final String _tmpKvpsid;
                        if (_cursor.isNull(_cursorIndexOfKvpsid)) {
                            _tmpKvpsid = null;
                        } else {
                            _tmpKvpsid = _cursor.getString(_cursorIndexOfKvpsid);
                        }
                        _item.setKvpsid(_tmpKvpsid);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closes this refresh's cursor but keeps the statement for later refreshes.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The statement is only released once this callable is finalized, since each
                // refresh until then reuses it.
                _statement.release();
            }
        });
    }

    /**
     * Returns the number of rows changed; 0 means no row had the appointment's id, and no row is
     * inserted in that case. A constraint conflict makes OR ABORT throw, and endTransaction then
     * rolls the update back.
     */
    @Override
    public int updateAppointment(ServiceAppointment serviceAppointment) {
        __db.assertNotMainThread();
        int _total = 0;
        __db.beginTransaction();
        try {
            // handle binds and runs the update once and yields its changed-row count.
            _total += __updateAdapterOfServiceAppointment.handle(serviceAppointment);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Inserts all items in one transaction through the OR ABORT adapter: if any row conflicts the
     * call throws and endTransaction rolls back the rows already inserted, so the batch lands
     * whole or not at all. On success the array holds each new row id in list order.
     */
    @Override
    public long[] insertAppointments(List<? extends ServiceAppointment> serviceAppointments) {
        __db.assertNotMainThread();
        __db.beginTransaction();
        try {
            // An empty list gives an empty array and commits a transaction that changed nothing.
            long[] _result = __insertionAdapterOfServiceAppointment.insertAndReturnIdsArray(serviceAppointments);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Returns the server_id of the row with this local _id, or 0 when no row matches; a row marked
     * by resetServerIds gives -1, so a missing row and a reset one read differently.
     */
    @Override
    public long getServerId(long localId) {
        final String _sql = "SELECT server_id FROM service_appointment WHERE _id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, localId);
        __db.assertNotMainThread();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final long _result;
            if (_cursor.moveToFirst()) {
                // server_id is the only selected column, so index 0 reads it without a name
                // lookup; a NULL value there comes back as 0.
                _result = _cursor.getLong(0);
            } else {
                // No matching row yields 0, the same value a NULL server_id would give.
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Both bounds are strict: appointmentTimestamp must be greater than 1 and less than
     * toTimestamp, so toTimestamp 5000 keeps 2 and 4999 but drops 0, 1 and 5000. There is no ORDER
     * BY.
     */
    @Override
    public List<ServiceAppointment> getAppointmentsBetween(long toTimestamp, long vehicle) {
        final String _sql = "SELECT * FROM service_appointment WHERE vehicle = ? AND appointmentTimestamp > 1 AND appointmentTimestamp < ? ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // Placeholder 1 is the vehicle and placeholder 2 the upper bound; the lower bound is fixed
        // in the SQL and takes no argument.
        _statement.bindLong(_argIndex, vehicle);
        _argIndex = 2;
        _statement.bindLong(_argIndex, toTimestamp);
        // Checked before the query so a main-thread call fails without opening a cursor.
        __db.assertNotMainThread();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
            final int _cursorIndexOfVehicle = CursorUtil.getColumnIndexOrThrow(_cursor, "vehicle");
            final int _cursorIndexOfAppointmentTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "appointmentTimestamp");
            final int _cursorIndexOfSentTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "sentTimestamp");
            final int _cursorIndexOfMeno = CursorUtil.getColumnIndexOrThrow(_cursor, "meno");
            final int _cursorIndexOfAppointmentType = CursorUtil.getColumnIndexOrThrow(_cursor, "reason");
            final int _cursorIndexOfReminder = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfKvpsid = CursorUtil.getColumnIndexOrThrow(_cursor, "kvpsid");
            // Sized to the row count; empty when no row lies inside the range.
            final List<ServiceAppointment> _result = new ArrayList<ServiceAppointment>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final ServiceAppointment _item;
                _item = new ServiceAppointment();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final long _tmpServerId;
                _tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
                _item.setServerId(_tmpServerId);
                final long _tmpVehicle;
                _tmpVehicle = _cursor.getLong(_cursorIndexOfVehicle);
                _item.setVehicle(_tmpVehicle);
                final long _tmpAppointmentTimestamp;
                _tmpAppointmentTimestamp = _cursor.getLong(_cursorIndexOfAppointmentTimestamp);
                _item.setAppointmentTimestamp(_tmpAppointmentTimestamp);
                final long _tmpSentTimestamp;
                _tmpSentTimestamp = _cursor.getLong(_cursorIndexOfSentTimestamp);
                _item.setSentTimestamp(_tmpSentTimestamp);
                final String _tmpMeno;
                if (_cursor.isNull(_cursorIndexOfMeno)) {
                    _tmpMeno = null;
                } else {
                    _tmpMeno = _cursor.getString(_cursorIndexOfMeno);
                }
                _item.setMeno(_tmpMeno);
                final String _tmpAppointmentType;
                if (_cursor.isNull(_cursorIndexOfAppointmentType)) {
                    _tmpAppointmentType = null;
                } else {
                    _tmpAppointmentType = _cursor.getString(_cursorIndexOfAppointmentType);
                }
                // The reason column is turned back into the appointment type through EnumParsers,
                // as in every other reader here.
                _item.setAppointmentType(EnumParsers.parseAppointmentType(_tmpAppointmentType));
                final String _tmpReminder;
                if (_cursor.isNull(_cursorIndexOfReminder)) {
                    _tmpReminder = null;
                } else {
                    _tmpReminder = _cursor.getString(_cursorIndexOfReminder);
                }
                _item.setReminder(_tmpReminder);
                final String _tmpName;
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                _item.setName(_tmpName);
                final String _tmpKvpsid;
                if (_cursor.isNull(_cursorIndexOfKvpsid)) {
                    _tmpKvpsid = null;
                } else {
                    _tmpKvpsid = _cursor.getString(_cursorIndexOfKvpsid);
                }
                _item.setKvpsid(_tmpKvpsid);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Returns the cursor and pooled statement in every case, so repeated range queries do
            // not hold statements.
            _cursor.close();
            _statement.release();
        }
    }
}
