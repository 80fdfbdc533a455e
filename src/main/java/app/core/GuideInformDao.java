package app.core;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import de.daldazo.avacar.model.car.CarRequest;

import java.util.Collections;
import java.util.List;

/**
 * Reads and writes `guide_inform` rows as CarRequest. Every write runs between ofb3ZUVsCX and
 * Tk84vCYOIp on __db, with Rx2kTxWlTJ reached only on success.
 */
public final class GuideInformDao extends CarDao {
    private final RoomDatabase __db;
    /**
     * Both insert adapters use the same column list. This OR ABORT one backs insertRecords, and
     * the _1 OR IGNORE one backs insert.
     */
    private final InsertionAdapter<CarRequest> __insertionAdapterOfGuideInform;
    private final InsertionAdapter<CarRequest> __insertionAdapterOfGuideInform_1;
    /**
     * This adapter issues a DELETE by `_id` and backs delete(). The _1 variant issues the UPDATE
     * and backs update().
     */
    private final IVTQwmJfFa<CarRequest> __updateAdapterOfGuideInform;
    private final IVTQwmJfFa<CarRequest> __updateAdapterOfGuideInform_1;

    public GuideInformDao(RoomDatabase database) {
        this.__db = database;
        this.__insertionAdapterOfGuideInform = new InsertionAdapter<CarRequest>(database) {
            @Override
            public String NEoFYQMdrk() {
                // nullif turns a bound id of 0 into NULL, so an entity without an id never writes
                // a literal 0 into `_id`.
                return "INSERT OR ABORT INTO `guide_inform` (`_id`,`active`,`kindOfUser`,`seenInitial`,`seenKindOfUser`,`enrollmentStatus`,`licenceExpired`,`licenceExpiredCardDoNotShowAgain`,`showContinueActivationCard`,`becomePrimaryUserClicked`,`becomeSecondaryUserClicked`,`showActivatedCard`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void e5gS7pmI85(TimedItem stmt, CarRequest entity) {
                // Bind positions 1 to 12 must follow the column order in the SQL above. Reordering
                // either side silently writes values into the wrong columns.
                stmt.bindLong(1, entity.getId());
                stmt.bindLong(2, ValueConverters.toInt(entity.isCompleted()));
                String _tmp = EnumParsers.typeName(entity.getType());
                // kindOfUser and enrollmentStatus are nullable. A null value binds SQL NULL
                // instead of reaching bindString.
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
        this.__insertionAdapterOfGuideInform_1 = new InsertionAdapter<CarRequest>(database) {
            @Override
            public String NEoFYQMdrk() {
                // OR IGNORE skips a row whose key already exists, without an error, unlike the
                // ABORT adapter above.
                return "INSERT OR IGNORE INTO `guide_inform` (`_id`,`active`,`kindOfUser`,`seenInitial`,`seenKindOfUser`,`enrollmentStatus`,`licenceExpired`,`licenceExpiredCardDoNotShowAgain`,`showContinueActivationCard`,`becomePrimaryUserClicked`,`becomeSecondaryUserClicked`,`showActivatedCard`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void e5gS7pmI85(TimedItem stmt, CarRequest entity) {
                // These are the same bindings as the ABORT adapter. Keep both in step when columns
                // change.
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
        this.__updateAdapterOfGuideInform = new IVTQwmJfFa<CarRequest>(database) {
            @Override
            public String NEoFYQMdrk() {
                return "DELETE FROM `guide_inform` WHERE `_id` = ?";
            }

            @Override
            public void e5gS7pmI85(TimedItem stmt, CarRequest entity) {
                // Only the id reaches the DELETE, so every other field of the entity is ignored.
                stmt.bindLong(1, entity.getId());
            }
        };
        this.__updateAdapterOfGuideInform_1 = new IVTQwmJfFa<CarRequest>(database) {
            @Override
            public String NEoFYQMdrk() {
                // The SET list rewrites `_id` as well, and the 13th placeholder is the WHERE key.
                return "UPDATE OR ABORT `guide_inform` SET `_id` = ?,`active` = ?,`kindOfUser` = ?,`seenInitial` = ?,`seenKindOfUser` = ?,`enrollmentStatus` = ?,`licenceExpired` = ?,`licenceExpiredCardDoNotShowAgain` = ?,`showContinueActivationCard` = ?,`becomePrimaryUserClicked` = ?,`becomeSecondaryUserClicked` = ?,`showActivatedCard` = ? WHERE `_id` = ?";
            }

            @Override
            public void e5gS7pmI85(TimedItem stmt, CarRequest entity) {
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
                // Position 13 is the WHERE `_id`. It gets the same id as position 1, so the row is
                // matched by its current id and its key stays unchanged.
                stmt.bindLong(13, entity.getId());
            }
        };
        // statement that clears the table; created but not kept
        new rv0(database) {
            @Override
            public String NEoFYQMdrk() {
                return "DELETE FROM guide_inform";
            }
        };
    }

    public static List<Class<?>> getDependencies() {
        return Collections.emptyList();
    }

    @Override
    public long insert(CarRequest entity) {
        this.__db.NEoFYQMdrk();
        this.__db.ofb3ZUVsCX();
        // If the insert throws, Rx2kTxWlTJ is skipped, but the finally block still calls
        // Tk84vCYOIp.
        try {
            // This uses the OR IGNORE adapter, so inserting an existing key does not throw.
            long _result = this.__insertionAdapterOfGuideInform_1.insert(entity);
            this.__db.Rx2kTxWlTJ();
            return _result;
        } finally {
            this.__db.Tk84vCYOIp();
        }
    }

    @Override
    public int update(CarRequest entity) {
        this.__db.NEoFYQMdrk();
        this.__db.ofb3ZUVsCX();
        try {
            // The row is matched on entity.getId(), so an id with no row updates nothing.
            int _total = 0 + this.__updateAdapterOfGuideInform_1.U9SbeR80sO(entity);
            this.__db.Rx2kTxWlTJ();
            return _total;
        } finally {
            this.__db.Tk84vCYOIp();
        }
    }

    @Override
    public int delete(CarRequest entity) {
        this.__db.NEoFYQMdrk();
        this.__db.ofb3ZUVsCX();
        try {
            int _total = 0 + this.__updateAdapterOfGuideInform.U9SbeR80sO(entity);
            this.__db.Rx2kTxWlTJ();
            return _total;
        } finally {
            this.__db.Tk84vCYOIp();
        }
    }

    @Override
    public CarRequest findById(long id) {
        SqliteQuery _sql;
        String _tmpKindOfUser;
        _sql = SqliteQuery.acquire("SELECT * FROM guide_inform WHERE _id = ? ", 1);
        _sql.bindLong(1, id);
        this.__db.NEoFYQMdrk();
        Cursor _cursor = DbUtil.query(this.__db, _sql, false, null);
        try {
            // Columns are resolved by name, so the SELECT * column order need not match the table
            // definition.
            int _cursorIndexOfId = ty4EBZvTlS.ofb3ZUVsCX(_cursor, "_id");
            int _cursorIndexOfActive = ty4EBZvTlS.ofb3ZUVsCX(_cursor, "active");
            int _cursorIndexOfKindOfUser = ty4EBZvTlS.ofb3ZUVsCX(_cursor, "kindOfUser");
            int _cursorIndexOfSeenInitial = ty4EBZvTlS.ofb3ZUVsCX(_cursor, "seenInitial");
            int _cursorIndexOfSeenKindOfUser = ty4EBZvTlS.ofb3ZUVsCX(_cursor, "seenKindOfUser");
            int _cursorIndexOfEnrollmentStatus = ty4EBZvTlS.ofb3ZUVsCX(_cursor, "enrollmentStatus");
            int _cursorIndexOfLicenceExpired = ty4EBZvTlS.ofb3ZUVsCX(_cursor, "licenceExpired");
            int _cursorIndexOfLicenceExpiredCardDoNotShowAgain = ty4EBZvTlS.ofb3ZUVsCX(_cursor, "licenceExpiredCardDoNotShowAgain");
            int _cursorIndexOfShowContinueActivationCard = ty4EBZvTlS.ofb3ZUVsCX(_cursor, "showContinueActivationCard");
            int _cursorIndexOfBecomePrimaryUserClicked = ty4EBZvTlS.ofb3ZUVsCX(_cursor, "becomePrimaryUserClicked");
            int _cursorIndexOfBecomeSecondaryUserClicked = ty4EBZvTlS.ofb3ZUVsCX(_cursor, "becomeSecondaryUserClicked");
            int _cursorIndexOfShowActivatedCard = ty4EBZvTlS.ofb3ZUVsCX(_cursor, "showActivatedCard");
            CarRequest _result = null;
            // No matching row leaves _result null, and only the first row is ever read.
            if (_cursor.moveToFirst()) {
                CarRequest _result2 = new CarRequest();
                _result2.setId(_cursor.getLong(_cursorIndexOfId));
                _result2.setSynced(ValueConverters.toBoolean(_cursor.getInt(_cursorIndexOfActive)));
                // A NULL kindOfUser reaches parseCategory as null.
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
            _cursor.close();
            _sql.release();
        }
    }

    @Override
    public long[] insertRecords(List<? extends CarRequest> vehicles) {
        this.__db.NEoFYQMdrk();
        this.__db.ofb3ZUVsCX();
        try {
            // OR ABORT means a single conflicting row throws. Rx2kTxWlTJ is then skipped while the
            // finally still runs Tk84vCYOIp.
            long[] _result = this.__insertionAdapterOfGuideInform.insertAndReturnIdsArray(vehicles);
            this.__db.Rx2kTxWlTJ();
            return _result;
        } finally {
            this.__db.Tk84vCYOIp();
        }
    }

    @Override
    public long getRevisionForId(long id) {
        SqliteQuery _sql = SqliteQuery.acquire("SELECT server_id FROM tires WHERE _id = ?", 1);
        _sql.bindLong(1, id);
        this.__db.NEoFYQMdrk();
        Cursor _cursor = DbUtil.query(this.__db, _sql, false, null);
        try {
            // Column 0 is server_id, the only selected column. The method returns 0 when no row
            // has this id.
            return _cursor.moveToFirst() ? _cursor.getLong(0) : 0;
        } finally {
            _cursor.close();
            _sql.release();
        }
    }
}
