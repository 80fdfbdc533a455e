/*
 * A Room-style DAO for the smooth_drive_criteria table. The constructor prepares the insert,
 * insert-or-ignore, delete and update adapters and one shared delete-all statement. Every write
 * runs inside its own database transaction. The base class's generic insertEntity, updateEntity
 * and deleteEntity hooks are sent to insertIgnore, update and delete. Entity fields map to columns
 * as timestamp to _id, priority to row, from to from_range, to to to_range, value to value, and
 * mode to type. The mode is stored as the string from EnumParsers.speedUnitName and read back with
 * parseSpeedUnit.
 */
package app.core;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import de.daldazo.avacar.persistence.TimestampHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SmoothDriveCriteriaDao extends BaseSmoothDriveCriteriaDao {
    /**
     * Every statement and query in this class runs against this database.
     */
    private final RoomDatabase database;

    /**
     * INSERT OR ABORT: a conflicting row fails the statement. insertAll uses this adapter.
     */
    private final EntityInsertionAdapter insertAdapter;

    /**
     * INSERT OR IGNORE: a conflicting row is skipped silently. insertIgnore uses this adapter.
     */
    private final EntityInsertionAdapter insertOrIgnoreAdapter;

    private final EntityDeletionOrUpdateAdapter deleteAdapter;

    private final EntityDeletionOrUpdateAdapter updateAdapter;

    private final SharedSQLiteStatement deleteAllStatement;

    public SmoothDriveCriteriaDao(RoomDatabase database) {
        this.database = database;
        insertAdapter = new EntityInsertionAdapter<SmoothDriveCriteria>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) inserts a timestamp of 0 as a NULL _id, while a timestamp of 42 is
                // inserted as _id 42.
                return "INSERT OR ABORT INTO `smooth_drive_criteria`(`_id`,`row`,`from_range`,`to_range`,`value`,`type`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SmoothDriveCriteria value) {
                // Bind positions 1 to 6 follow the column list in the query.
                stmt.bindLong(1, value.getTimestamp());
                stmt.bindLong(2, value.getPriority());
                // The nullable numeric fields are bound as SQL NULL when absent.
                if (value.getFrom() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindDouble(3, value.getFrom().doubleValue());
                }
                if (value.getTo() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindDouble(4, value.getTo().doubleValue());
                }
                if (value.getValue() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, value.getValue().intValue());
                }
                // A mode whose name converts to null is stored as NULL.
                String _tmp = EnumParsers.speedUnitName(value.getMode());
                if (_tmp == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, _tmp);
                }
            }
        };
        insertOrIgnoreAdapter = new EntityInsertionAdapter<SmoothDriveCriteria>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR IGNORE INTO `smooth_drive_criteria`(`_id`,`row`,`from_range`,`to_range`,`value`,`type`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SmoothDriveCriteria value) {
                stmt.bindLong(1, value.getTimestamp());
                stmt.bindLong(2, value.getPriority());
                if (value.getFrom() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindDouble(3, value.getFrom().doubleValue());
                }
                if (value.getTo() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindDouble(4, value.getTo().doubleValue());
                }
                if (value.getValue() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, value.getValue().intValue());
                }
                String _tmp = EnumParsers.speedUnitName(value.getMode());
                if (_tmp == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, _tmp);
                }
            }
        };
        deleteAdapter = new EntityDeletionOrUpdateAdapter<SmoothDriveCriteria>(database) {
            @Override
            public String createQuery() {
                // Rows are matched only by _id, taken from the entity's timestamp.
                return "DELETE FROM `smooth_drive_criteria` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SmoothDriveCriteria value) {
                stmt.bindLong(1, value.getTimestamp());
            }
        };
        updateAdapter = new EntityDeletionOrUpdateAdapter<SmoothDriveCriteria>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `smooth_drive_criteria` SET `_id` = ?,`row` = ?,`from_range` = ?,`to_range` = ?,`value` = ?,`type` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SmoothDriveCriteria value) {
                stmt.bindLong(1, value.getTimestamp());
                stmt.bindLong(2, value.getPriority());
                if (value.getFrom() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindDouble(3, value.getFrom().doubleValue());
                }
                if (value.getTo() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindDouble(4, value.getTo().doubleValue());
                }
                if (value.getValue() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, value.getValue().intValue());
                }
                String _tmp = EnumParsers.speedUnitName(value.getMode());
                if (_tmp == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, _tmp);
                }
                // Position 7 is the WHERE key; _id is also rewritten in the SET clause with the
                // same value.
                stmt.bindLong(7, value.getTimestamp());
            }
        };
        // One compiled statement, borrowed with acquire and handed back with release.
        deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM smooth_drive_criteria";
            }
        };
    }

    @Override
    public void deleteAll() {
        // The statement is acquired before the transaction starts. It is released in finally after
        // endTransaction, so it is returned even when the delete throws.
        final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            // Reached only without an exception; otherwise endTransaction rolls the delete back.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteAllStatement.release(_stmt);
        }
    }

    long insertIgnore(SmoothDriveCriteria smoothDriveCriteria) {
        database.beginTransaction();
        try {
            // A skipped conflicting row yields -1 instead of a row id.
            long insertionId = insertOrIgnoreAdapter.insertAndReturnId(smoothDriveCriteria);
            database.setTransactionSuccessful();
            return insertionId;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public int updateAll(List<SmoothDriveCriteria> smoothDriveCriteria) {
        int total = 0;
        database.beginTransaction();
        try {
            // The result is the number of rows changed across the whole list.
            total += updateAdapter.handleMultiple(smoothDriveCriteria);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return total;
    }

    int update(SmoothDriveCriteria smoothDriveCriteria) {
        int total = 0;
        database.beginTransaction();
        try {
            total += updateAdapter.handle(smoothDriveCriteria);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return total;
    }

    int delete(SmoothDriveCriteria smoothDriveCriteria) {
        int total = 0;
        database.beginTransaction();
        try {
            total += deleteAdapter.handle(smoothDriveCriteria);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return total;
    }

    @Override
    int updateEntity(TimestampHolder entity) {
        // The generic hooks cast to SmoothDriveCriteria, so any other TimestampHolder causes a
        // ClassCastException.
        return update((SmoothDriveCriteria) entity);
    }

    @Override
    long insertEntity(TimestampHolder entity) {
        // Generic inserts go through the ignore adapter, so they never abort on a conflict.
        return insertIgnore((SmoothDriveCriteria) entity);
    }

    @Override
    int deleteEntity(TimestampHolder entity) {
        return delete((SmoothDriveCriteria) entity);
    }

    @Override
    public int count() {
        // COUNT(*) always returns one row; the 0 branch only covers an empty cursor.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM smooth_drive_criteria", 0);
        final Cursor _cursor = database.query(_statement);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<SmoothDriveCriteria> getByType(SmoothDriveCriteriaType mode) {
        final String _sql = "SELECT * FROM smooth_drive_criteria WHERE type = ? ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // The mode is converted the same way as on insert, so the lookup matches stored strings. A
        // null name binds NULL, and "type = NULL" matches no row, so the result is empty.
        String _tmp = EnumParsers.speedUnitName(mode);
        if (_tmp == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, _tmp);
        }
        final Cursor _cursor = database.query(_statement);
        try {
            // Column indexes are resolved once before the loop; a missing column throws.
            final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("row");
            final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("from_range");
            final int _cursorIndexOfTo = _cursor.getColumnIndexOrThrow("to_range");
            final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
            final int _cursorIndexOfMode = _cursor.getColumnIndexOrThrow("type");
            // The list is sized to the row count up front.
            final List<SmoothDriveCriteria> _result = new ArrayList<SmoothDriveCriteria>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final SmoothDriveCriteria _item = new SmoothDriveCriteria();
                _item.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
                _item.setPriority(_cursor.getInt(_cursorIndexOfPriority));
                if (_cursor.isNull(_cursorIndexOfFrom)) {
                    _item.setFrom(null);
                } else {
                    _item.setFrom(_cursor.getDouble(_cursorIndexOfFrom));
                }
                if (_cursor.isNull(_cursorIndexOfTo)) {
                    _item.setTo(null);
                } else {
                    _item.setTo(_cursor.getDouble(_cursorIndexOfTo));
                }
                if (_cursor.isNull(_cursorIndexOfValue)) {
                    _item.setValue(null);
                } else {
                    _item.setValue(_cursor.getInt(_cursorIndexOfValue));
                }
                // The stored string is turned back into a mode with the inverse parser.
                _item.setMode(EnumParsers.parseSpeedUnit(_cursor.getString(_cursorIndexOfMode)));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    long getServerIdById(long id) {
        // Returns server_id for the given _id from the tires table.
        final String _sql = "SELECT server_id FROM tires WHERE _id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, id);
        final Cursor _cursor = database.query(_statement);
        try {
            final long _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            } else {
                // A missing row gives 0, which cannot be told apart from a stored 0.
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public long[] insertAll(final List<SmoothDriveCriteria> smoothDriveCriteria) {
        database.beginTransaction();
        try {
            // With the abort adapter, one conflicting row throws and the whole batch rolls back.
            // Ids come back in list order.
            long[] insertionIds = insertAdapter.insertAndReturnIdsArray(smoothDriveCriteria);
            database.setTransactionSuccessful();
            return insertionIds;
        } finally {
            database.endTransaction();
        }
    }

    public static List<Class<?>> getRequiredConverters() {
        // The DAO needs no type converters.
        return Collections.emptyList();
    }
}
