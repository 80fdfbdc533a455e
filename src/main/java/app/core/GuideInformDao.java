/*
 * Maps CarRequest objects to rows of the guide_inform table through Room. The constructor builds
 * one adapter per statement: two inserts that differ only in conflict policy, a delete keyed on
 * _id and a full-row update. Each public write method picks one adapter and wraps it in a
 * transaction. Reads use pooled RoomSQLiteQuery objects and copy each column back into a
 * CarRequest setter by column name. Boolean fields travel as integers through ValueConverters, and
 * the type travels as a string through EnumParsers.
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

import de.daldazo.avacar.model.car.CarRequest;

import java.util.Collections;
import java.util.List;

/**
 * Reads and writes `guide_inform` rows as CarRequest. Every write runs between beginTransaction and
 * endTransaction on __db, with setTransactionSuccessful reached only on success.
 */
public final class GuideInformDao extends CarDao {
    /**
     * Database that every method queries and uses to open and close its transaction; all adapters
     * below are bound to this same instance.
     */
    private final RoomDatabase __db;
    /**
     * OR ABORT insert used by insertRecords; a conflicting row throws instead of being skipped.
     */
    private final EntityInsertionAdapter<CarRequest> __insertionAdapterOfGuideInform;
    /**
     * OR IGNORE insert used by insert; a conflicting row is left as it was.
     */
    private final EntityInsertionAdapter<CarRequest> __insertionAdapterOfGuideInform_1;
    /**
     * Runs the DELETE keyed on _id; delete() uses it.
     */
    private final EntityDeletionOrUpdateAdapter<CarRequest> __updateAdapterOfGuideInform;
    /**
     * Full-row UPDATE used by update(); its WHERE clause binds the same id again as parameter 13.
     */
    private final EntityDeletionOrUpdateAdapter<CarRequest> __updateAdapterOfGuideInform_1;

    public GuideInformDao(RoomDatabase database) {
        this.__db = database;
        this.__insertionAdapterOfGuideInform = new EntityInsertionAdapter<CarRequest>(database) {
            @Override
            public String createQuery() {
                // The first placeholder is nullif(?, 0). An entity with getId() 0 is written with
                // NULL in _id, while getId() 42 is stored as 42.
                return "INSERT OR ABORT INTO `guide_inform` (`_id`,`active`,`kindOfUser`,`seenInitial`,`seenKindOfUser`,`enrollmentStatus`,`licenceExpired`,`licenceExpiredCardDoNotShowAgain`,`showContinueActivationCard`,`becomePrimaryUserClicked`,`becomeSecondaryUserClicked`,`showActivatedCard`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CarRequest entity) {
                // Parameter order must match the column list above: 1 _id, 2 active, 3 kindOfUser
                // and so on up to 12 showActivatedCard. A shifted index would store values in the
                // wrong columns without any error.
                stmt.bindLong(1, entity.getId());
                stmt.bindLong(2, ValueConverters.toInt(entity.isCompleted()));
                // A null type name is bound as SQL NULL rather than as a string, and findById
                // hands that NULL back to EnumParsers.parseCategory.
                String _tmp = EnumParsers.typeName(entity.getType());
                if (_tmp == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, _tmp);
                }
                stmt.bindLong(4, entity.getCreatedAt());
                stmt.bindLong(5, entity.getCompletedAt());
                if (entity.getStatus() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, entity.getStatus());
                }
                stmt.bindLong(7, ValueConverters.toInt(entity.isArchived()));
                stmt.bindLong(8, ValueConverters.toInt(entity.isPending()));
                stmt.bindLong(9, ValueConverters.toInt(entity.isFailed()));
                stmt.bindLong(10, ValueConverters.toInt(entity.isCancelled()));
                stmt.bindLong(11, ValueConverters.toInt(entity.isSubmitted()));
                stmt.bindLong(12, ValueConverters.toInt(entity.isCompleted2()));
            }
        };
        this.__insertionAdapterOfGuideInform_1 = new EntityInsertionAdapter<CarRequest>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR IGNORE INTO `guide_inform` (`_id`,`active`,`kindOfUser`,`seenInitial`,`seenKindOfUser`,`enrollmentStatus`,`licenceExpired`,`licenceExpiredCardDoNotShowAgain`,`showContinueActivationCard`,`becomePrimaryUserClicked`,`becomeSecondaryUserClicked`,`showActivatedCard`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CarRequest entity) {
                // Same bindings as the OR ABORT adapter; a change to the binding order has to be
                // made in all three adapters that bind the full row.
                stmt.bindLong(1, entity.getId());
                stmt.bindLong(2, ValueConverters.toInt(entity.isCompleted()));
                String _tmp = EnumParsers.typeName(entity.getType());
                if (_tmp == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, _tmp);
                }
                stmt.bindLong(4, entity.getCreatedAt());
                stmt.bindLong(5, entity.getCompletedAt());
                if (entity.getStatus() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, entity.getStatus());
                }
                stmt.bindLong(7, ValueConverters.toInt(entity.isArchived()));
                stmt.bindLong(8, ValueConverters.toInt(entity.isPending()));
                stmt.bindLong(9, ValueConverters.toInt(entity.isFailed()));
                stmt.bindLong(10, ValueConverters.toInt(entity.isCancelled()));
                stmt.bindLong(11, ValueConverters.toInt(entity.isSubmitted()));
                stmt.bindLong(12, ValueConverters.toInt(entity.isCompleted2()));
            }
        };
        this.__updateAdapterOfGuideInform = new EntityDeletionOrUpdateAdapter<CarRequest>(database) {
            @Override
            public String createQuery() {
                // Only parameter 1 is bound, so no field of the entity other than its id affects
                // which row is deleted.
                return "DELETE FROM `guide_inform` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CarRequest entity) {
                stmt.bindLong(1, entity.getId());
            }
        };
        this.__updateAdapterOfGuideInform_1 = new EntityDeletionOrUpdateAdapter<CarRequest>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `guide_inform` SET `_id` = ?,`active` = ?,`kindOfUser` = ?,`seenInitial` = ?,`seenKindOfUser` = ?,`enrollmentStatus` = ?,`licenceExpired` = ?,`licenceExpiredCardDoNotShowAgain` = ?,`showContinueActivationCard` = ?,`becomePrimaryUserClicked` = ?,`becomeSecondaryUserClicked` = ?,`showActivatedCard` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CarRequest entity) {
                // Parameters 1 to 12 set the new column values. The id is bound at 1 and again at
                // 13, so the row keeps its key and only the row with that key changes.
                stmt.bindLong(1, entity.getId());
                stmt.bindLong(2, ValueConverters.toInt(entity.isCompleted()));
                String _tmp = EnumParsers.typeName(entity.getType());
                if (_tmp == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, _tmp);
                }
                stmt.bindLong(4, entity.getCreatedAt());
                stmt.bindLong(5, entity.getCompletedAt());
                if (entity.getStatus() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, entity.getStatus());
                }
                stmt.bindLong(7, ValueConverters.toInt(entity.isArchived()));
                stmt.bindLong(8, ValueConverters.toInt(entity.isPending()));
                stmt.bindLong(9, ValueConverters.toInt(entity.isFailed()));
                stmt.bindLong(10, ValueConverters.toInt(entity.isCancelled()));
                stmt.bindLong(11, ValueConverters.toInt(entity.isSubmitted()));
                stmt.bindLong(12, ValueConverters.toInt(entity.isCompleted2()));
                stmt.bindLong(13, entity.getId());
            }
        };
        // statement that clears the table; created but not kept
        new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM guide_inform";
            }
        };
    }

    public static List<Class<?>> getDependencies() {
        return Collections.emptyList();
    }

    @Override
    public long insert(CarRequest entity) {
        // Checked before beginTransaction, so if Room rejects the calling context, no transaction
        // has been opened yet.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        // If the insert throws, setTransactionSuccessful is skipped, but the finally block still calls
        // endTransaction.
        try {
            // Returns the new row id. When OR IGNORE skips a conflicting row, nothing is inserted
            // and the returned id is -1.
            long _result = this.__insertionAdapterOfGuideInform_1.insertAndReturnId(entity);
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public int update(CarRequest entity) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // handle returns the number of rows changed. A result of 0 means no row had the
            // entity's id, and 1 means that row was rewritten.
            int _total = 0 + this.__updateAdapterOfGuideInform_1.handle(entity);
            this.__db.setTransactionSuccessful();
            return _total;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public int delete(CarRequest entity) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Counts deleted rows the same way; deleting an entity whose id is not in the table
            // returns 0 and still commits.
            int _total = 0 + this.__updateAdapterOfGuideInform.handle(entity);
            this.__db.setTransactionSuccessful();
            return _total;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public CarRequest findById(long id) {
        RoomSQLiteQuery _sql;
        String _tmpKindOfUser;
        // The query comes from Room's pool and must be released; the finally block does this after
        // closing the cursor.
        _sql = RoomSQLiteQuery.acquire("SELECT * FROM guide_inform WHERE _id = ? ", 1);
        _sql.bindLong(1, id);
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _sql, false, null);
        try {
            // Indices are resolved by column name, so SELECT * works whatever the column order. A
            // missing column throws before any row is read.
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
            int _cursorIndexOfKindOfUser = CursorUtil.getColumnIndexOrThrow(_cursor, "kindOfUser");
            int _cursorIndexOfSeenInitial = CursorUtil.getColumnIndexOrThrow(_cursor, "seenInitial");
            int _cursorIndexOfSeenKindOfUser = CursorUtil.getColumnIndexOrThrow(_cursor, "seenKindOfUser");
            int _cursorIndexOfEnrollmentStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "enrollmentStatus");
            int _cursorIndexOfLicenceExpired = CursorUtil.getColumnIndexOrThrow(_cursor, "licenceExpired");
            int _cursorIndexOfLicenceExpiredCardDoNotShowAgain = CursorUtil.getColumnIndexOrThrow(_cursor, "licenceExpiredCardDoNotShowAgain");
            int _cursorIndexOfShowContinueActivationCard = CursorUtil.getColumnIndexOrThrow(_cursor, "showContinueActivationCard");
            int _cursorIndexOfBecomePrimaryUserClicked = CursorUtil.getColumnIndexOrThrow(_cursor, "becomePrimaryUserClicked");
            int _cursorIndexOfBecomeSecondaryUserClicked = CursorUtil.getColumnIndexOrThrow(_cursor, "becomeSecondaryUserClicked");
            int _cursorIndexOfShowActivatedCard = CursorUtil.getColumnIndexOrThrow(_cursor, "showActivatedCard");
            CarRequest _result = null;
            // Only the first row is read; with no match the method returns null rather than
            // throwing.
            if (_cursor.moveToFirst()) {
                CarRequest _result2 = new CarRequest();
                _result2.setId(_cursor.getLong(_cursorIndexOfId));
                // Each column goes to one setter: active to setSynced, seenInitial to createdAt,
                // seenKindOfUser to completedAt, and the remaining flag columns in order to
                // completed, archived, pending, failed, cancelled and submitted.
                _result2.setSynced(ValueConverters.toBoolean(_cursor.getInt(_cursorIndexOfActive)));
                // The null check keeps a NULL kindOfUser as Java null instead of reading it as a
                // string before parsing.
                if (_cursor.isNull(_cursorIndexOfKindOfUser)) {
                    _tmpKindOfUser = null;
                } else {
                    _tmpKindOfUser = _cursor.getString(_cursorIndexOfKindOfUser);
                }
                _result2.setType(EnumParsers.parseCategory(_tmpKindOfUser));
                _result2.setCreatedAt(_cursor.getLong(_cursorIndexOfSeenInitial));
                _result2.setCompletedAt(_cursor.getLong(_cursorIndexOfSeenKindOfUser));
                _result2.setStatus(_cursor.isNull(_cursorIndexOfEnrollmentStatus) ? null : _cursor.getString(_cursorIndexOfEnrollmentStatus));
                _result2.setCompleted(ValueConverters.toBoolean(_cursor.getInt(_cursorIndexOfLicenceExpired)));
                _result2.setArchived(ValueConverters.toBoolean(_cursor.getInt(_cursorIndexOfLicenceExpiredCardDoNotShowAgain)));
                _result2.setPending(ValueConverters.toBoolean(_cursor.getInt(_cursorIndexOfShowContinueActivationCard)));
                _result2.setFailed(ValueConverters.toBoolean(_cursor.getInt(_cursorIndexOfBecomePrimaryUserClicked)));
                _result2.setCancelled(ValueConverters.toBoolean(_cursor.getInt(_cursorIndexOfBecomeSecondaryUserClicked)));
                _result2.setSubmitted(ValueConverters.toBoolean(_cursor.getInt(_cursorIndexOfShowActivatedCard)));
                _result = _result2;
            }
            return _result;
        } finally {
            // The cursor is closed before the query is released, and both steps run even when
            // reading a column throws.
            _cursor.close();
            _sql.release();
        }
    }

    @Override
    public long[] insertRecords(List<? extends CarRequest> vehicles) {
        // All rows go in one transaction, so either every row is kept or, once one throws, none
        // is. On success the result holds one id per input entity, in input order.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // OR ABORT means a single conflicting row throws. setTransactionSuccessful is then skipped while the
            // finally still runs endTransaction.
            long[] _result = this.__insertionAdapterOfGuideInform.insertAndReturnIdsArray(vehicles);
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public long getRevisionForId(long id) {
        // Looks up server_id in the tires table for the given _id.
        RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("SELECT server_id FROM tires WHERE _id = ?", 1);
        _sql.bindLong(1, id);
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _sql, false, null);
        try {
            // With no matching row the result is 0, which cannot be told apart from a stored
            // server_id of 0.
            return _cursor.moveToFirst() ? _cursor.getLong(0) : 0;
        } finally {
            _cursor.close();
            _sql.release();
        }
    }
}
