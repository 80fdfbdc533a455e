/*
 * Maps AdditionalUrl objects to rows of the additional_url table through a Room database and back.
 * The constructor builds one prepared-statement adapter per kind of write; each write method opens
 * a transaction, runs its adapter, marks success and ends the transaction in finally, so an
 * exception rolls the write back. Reads acquire a pooled RoomSQLiteQuery, bind arguments, copy
 * each cursor row into a new AdditionalUrl, turning the type and reftype strings back into enums
 * through EnumParsers, then close the cursor and release the query. Rows whose server_id is -1
 * form the set getAll returns, and refresh puts every row back into that set.
 */
package app.core;

import androidx.room.EntityInsertionAdapter;
import androidx.room.SharedSQLiteStatement;

import java.util.Collections;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import app.core.Model;

import java.util.ArrayList;
import java.util.List;

public class AdditionalUrlDaoImpl extends AdditionalUrlDao {
    private final RoomDatabase database;

    /**
     * Aborts the statement and throws on a constraint conflict; used for the batch insert in
     * insertAllReturnIds.
     */
    private final EntityInsertionAdapter<AdditionalUrl> insertAdapter;

    /**
     * Skips a conflicting row instead of failing; used by doInsert.
     */
    private final EntityInsertionAdapter<AdditionalUrl> insertIgnoreAdapter;

    private final EntityDeletionOrUpdateAdapter<AdditionalUrl> deleteAdapter;

    /**
     * Rewrites every column of the row matched by _id.
     */
    private final EntityDeletionOrUpdateAdapter<AdditionalUrl> updateAdapter;

    /**
     * Sets server_id to -1 on every row; used by refresh.
     */
    private final SharedSQLiteStatement resetServerIdStatement;

    /**
     * Only builds the statement objects; no SQL runs until a method below uses an adapter.
     */
    public AdditionalUrlDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<AdditionalUrl>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so an object whose id is still 0 is
                // inserted without an explicit key value; any other id is written as given.
                return "INSERT OR ABORT INTO `additional_url`(`_id`,`server_id`,`creationTime`,`type`,`reftype`,`reffk`,`url`,`comment`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AdditionalUrl value) {
                // Parameter order must match the column list in createQuery: _id, server_id,
                // creationTime, type, reftype, reffk, url, comment.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getServerId());
                stmt.bindLong(3, value.getCreationTime());
                // Enums are stored as the names EnumParsers gives; a null name becomes SQL NULL,
                // and reads turn the text back through the matching parse method.
                final String _tmp = EnumParsers.contentKindName(value.getType());
                if (_tmp == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, _tmp);
                }
                final String _tmp_1 = EnumParsers.entryTypeName(value.getRefType());
                if (_tmp_1 == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, _tmp_1);
                }
                stmt.bindLong(6, value.getRefFk());
                if (value.getUrl() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getUrl());
                }
                if (value.getComment() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getComment());
                }
            }
        };
        // Binds exactly as insertAdapter; only the conflict clause differs.
        this.insertIgnoreAdapter = new EntityInsertionAdapter<AdditionalUrl>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR IGNORE INTO `additional_url`(`_id`,`server_id`,`creationTime`,`type`,`reftype`,`reffk`,`url`,`comment`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AdditionalUrl value) {
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getServerId());
                stmt.bindLong(3, value.getCreationTime());
                final String _tmp = EnumParsers.contentKindName(value.getType());
                if (_tmp == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, _tmp);
                }
                final String _tmp_1 = EnumParsers.entryTypeName(value.getRefType());
                if (_tmp_1 == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, _tmp_1);
                }
                stmt.bindLong(6, value.getRefFk());
                if (value.getUrl() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getUrl());
                }
                if (value.getComment() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getComment());
                }
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<AdditionalUrl>(database) {
            @Override
            public String createQuery() {
                // Only the id is bound, so the other fields of the passed object do not affect
                // which row is deleted.
                return "DELETE FROM `additional_url` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AdditionalUrl value) {
                stmt.bindLong(1, value.getId());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<AdditionalUrl>(database) {
            @Override
            public String createQuery() {
                // _id appears in both SET and WHERE and both get value.getId(), so the row keeps
                // its key, and an object whose id matches no row changes nothing.
                return "UPDATE OR ABORT `additional_url` SET `_id` = ?,`server_id` = ?,`creationTime` = ?,`type` = ?,`reftype` = ?,`reffk` = ?,`url` = ?,`comment` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AdditionalUrl value) {
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getServerId());
                stmt.bindLong(3, value.getCreationTime());
                final String _tmp = EnumParsers.contentKindName(value.getType());
                if (_tmp == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, _tmp);
                }
                final String _tmp_1 = EnumParsers.entryTypeName(value.getRefType());
                if (_tmp_1 == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, _tmp_1);
                }
                stmt.bindLong(6, value.getRefFk());
                if (value.getUrl() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getUrl());
                }
                if (value.getComment() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getComment());
                }
                // This ninth parameter feeds the WHERE clause.
                stmt.bindLong(9, value.getId());
            }
        };
        this.resetServerIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // No WHERE clause: every row gets server_id -1, the value getAll selects on.
                return "UPDATE additional_url SET server_id = -1";
            }
        };
    }

    @Override
    public int updateAll(final List<AdditionalUrl> values) {
        // handleMultiple returns the total of changed rows, e.g. three objects of which one id has
        // no row give 2. An exception skips setTransactionSuccessful, so endTransaction rolls back
        // every update in the list.
        this.database.beginTransaction();
        try {
            int _result = 0;
            _result += this.updateAdapter.handleMultiple(values);
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public AdditionalUrl findById(final long id) {
        final String _sql = "SELECT * FROM additional_url WHERE _id = ? ";
        // The second argument is the number of bound parameters; the query object comes from a
        // pool and is released in finally.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        final Cursor _cursor = this.database.query(_statement);
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException if the result lacks a column,
            // before any row is read.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfServerId = _cursor.getColumnIndexOrThrow("server_id");
            final int _cursorIndexOfCreationTime = _cursor.getColumnIndexOrThrow("creationTime");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfRefType = _cursor.getColumnIndexOrThrow("reftype");
            final int _cursorIndexOfRefFk = _cursor.getColumnIndexOrThrow("reffk");
            final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
            final int _cursorIndexOfComment = _cursor.getColumnIndexOrThrow("comment");
            final AdditionalUrl _result;
            // Only the first matching row is read; with no match the method returns null, so
            // callers must check.
            if (_cursor.moveToFirst()) {
                _result = new AdditionalUrl();
                _result.setId(_cursor.getLong(_cursorIndexOfId));
                _result.setServerId(_cursor.getLong(_cursorIndexOfServerId));
                _result.setCreationTime(_cursor.getLong(_cursorIndexOfCreationTime));
                _result.setType(EnumParsers.parseContentKind(_cursor.getString(_cursorIndexOfType)));
                _result.setRefType(EnumParsers.parseEntryType(_cursor.getString(_cursorIndexOfRefType)));
                _result.setRefFk(_cursor.getLong(_cursorIndexOfRefFk));
                _result.setUrl(_cursor.getString(_cursorIndexOfUrl));
                _result.setComment(_cursor.getString(_cursorIndexOfComment));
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
     * Uses the ignoring adapter, so a conflicting row leaves the table unchanged instead of
     * throwing; the result is whatever insertAndReturnId reports for that insert.
     */
    long doInsert(final AdditionalUrl value) {
        this.database.beginTransaction();
        try {
            final long _result = this.insertIgnoreAdapter.insertAndReturnId(value);
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    int updateModel(final Model model) {
        // The cast throws ClassCastException for any Model that is not an AdditionalUrl;
        // insertModel and deleteModel cast the same way.
        return update((AdditionalUrl) model);
    }

    public int delete(final AdditionalUrl value) {
        this.database.beginTransaction();
        try {
            int _result = 0;
            // handle returns the number of rows removed, 0 when no row has this id.
            _result += this.deleteAdapter.handle(value);
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    long insertModel(final Model model) {
        return insert((AdditionalUrl) model);
    }

    @Override
    public List<AdditionalUrl> getAll() {
        // Returns only rows still marked with server_id -1; rows given another server id are left
        // out until refresh resets them.
        final String _sql = "SELECT * FROM additional_url WHERE server_id = -1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = this.database.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfServerId = _cursor.getColumnIndexOrThrow("server_id");
            final int _cursorIndexOfCreationTime = _cursor.getColumnIndexOrThrow("creationTime");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfRefType = _cursor.getColumnIndexOrThrow("reftype");
            final int _cursorIndexOfRefFk = _cursor.getColumnIndexOrThrow("reffk");
            final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
            final int _cursorIndexOfComment = _cursor.getColumnIndexOrThrow("comment");
            // Presized to the row count; no matching rows yield an empty list, never null.
            final List<AdditionalUrl> _result = new ArrayList<AdditionalUrl>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final AdditionalUrl _item;
                _item = new AdditionalUrl();
                _item.setId(_cursor.getLong(_cursorIndexOfId));
                _item.setServerId(_cursor.getLong(_cursorIndexOfServerId));
                _item.setCreationTime(_cursor.getLong(_cursorIndexOfCreationTime));
                _item.setType(EnumParsers.parseContentKind(_cursor.getString(_cursorIndexOfType)));
                _item.setRefType(EnumParsers.parseEntryType(_cursor.getString(_cursorIndexOfRefType)));
                _item.setRefFk(_cursor.getLong(_cursorIndexOfRefFk));
                _item.setUrl(_cursor.getString(_cursorIndexOfUrl));
                _item.setComment(_cursor.getString(_cursorIndexOfComment));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    int deleteModel(final Model model) {
        return delete((AdditionalUrl) model);
    }

    @Override
    long computeTimestamp(final long id) {
        // Reads the server_id of the row with this _id, not a time column; with no matching row
        // the result is 0.
        final String _sql = "SELECT server_id FROM additional_url WHERE _id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        final Cursor _cursor = this.database.query(_statement);
        try {
            final long _result;
            if (_cursor.moveToFirst()) {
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
    public List<AdditionalUrl> findByType(final AdditionalUrl.EntryType type) {
        // If type maps to a null name, the bound NULL makes reftype = ? never true in SQL, so the
        // list comes back empty.
        final String _sql = "SELECT * FROM additional_url WHERE reftype = ? ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        final String _tmp = EnumParsers.entryTypeName(type);
        if (_tmp == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, _tmp);
        }
        final Cursor _cursor = this.database.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfServerId = _cursor.getColumnIndexOrThrow("server_id");
            final int _cursorIndexOfCreationTime = _cursor.getColumnIndexOrThrow("creationTime");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfRefType = _cursor.getColumnIndexOrThrow("reftype");
            final int _cursorIndexOfRefFk = _cursor.getColumnIndexOrThrow("reffk");
            final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
            final int _cursorIndexOfComment = _cursor.getColumnIndexOrThrow("comment");
            final List<AdditionalUrl> _result = new ArrayList<AdditionalUrl>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final AdditionalUrl _item;
                _item = new AdditionalUrl();
                _item.setId(_cursor.getLong(_cursorIndexOfId));
                _item.setServerId(_cursor.getLong(_cursorIndexOfServerId));
                _item.setCreationTime(_cursor.getLong(_cursorIndexOfCreationTime));
                _item.setType(EnumParsers.parseContentKind(_cursor.getString(_cursorIndexOfType)));
                _item.setRefType(EnumParsers.parseEntryType(_cursor.getString(_cursorIndexOfRefType)));
                _item.setRefFk(_cursor.getLong(_cursorIndexOfRefFk));
                _item.setUrl(_cursor.getString(_cursorIndexOfUrl));
                _item.setComment(_cursor.getString(_cursorIndexOfComment));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<AdditionalUrl> findByTypeAndDate(final AdditionalUrl.EntryType type,
            final long entryTimestamp) {
        // entryTimestamp is compared with reffk, so callers pass the timestamp of the referenced
        // entry as its key.
        final String _sql = "SELECT * FROM additional_url WHERE reftype = ? AND reffk = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        final String _tmp = EnumParsers.entryTypeName(type);
        if (_tmp == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, _tmp);
        }
        // Argument indexes are 1-based; index 2 is the reffk placeholder.
        _argIndex = 2;
        _statement.bindLong(_argIndex, entryTimestamp);
        final Cursor _cursor = this.database.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfServerId = _cursor.getColumnIndexOrThrow("server_id");
            final int _cursorIndexOfCreationTime = _cursor.getColumnIndexOrThrow("creationTime");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfRefType = _cursor.getColumnIndexOrThrow("reftype");
            final int _cursorIndexOfRefFk = _cursor.getColumnIndexOrThrow("reffk");
            final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
            final int _cursorIndexOfComment = _cursor.getColumnIndexOrThrow("comment");
            final List<AdditionalUrl> _result = new ArrayList<AdditionalUrl>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final AdditionalUrl _item;
                _item = new AdditionalUrl();
                _item.setId(_cursor.getLong(_cursorIndexOfId));
                _item.setServerId(_cursor.getLong(_cursorIndexOfServerId));
                _item.setCreationTime(_cursor.getLong(_cursorIndexOfCreationTime));
                _item.setType(EnumParsers.parseContentKind(_cursor.getString(_cursorIndexOfType)));
                _item.setRefType(EnumParsers.parseEntryType(_cursor.getString(_cursorIndexOfRefType)));
                _item.setRefFk(_cursor.getLong(_cursorIndexOfRefFk));
                _item.setUrl(_cursor.getString(_cursorIndexOfUrl));
                _item.setComment(_cursor.getString(_cursorIndexOfComment));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public long[] insertAllReturnIds(final List<AdditionalUrl> values) {
        this.database.beginTransaction();
        try {
            // Uses the aborting adapter: a conflict on any item throws, skips
            // setTransactionSuccessful and rolls back the items already inserted, so no partial
            // batch remains. On success the array holds one row id per list item, in list order.
            final long[] _result = this.insertAdapter.insertAndReturnIdsArray(values);
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Single-row update used by updateModel; returns the number of rows changed, 0 when no row has
     * the object's id.
     */
    int update(final AdditionalUrl value) {
        this.database.beginTransaction();
        try {
            int _result = 0;
            _result += this.updateAdapter.handle(value);
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void refresh() {
        // The shared statement is acquired before the transaction and given back in finally, even
        // if the update throws.
        final SupportSQLiteStatement _stmt = this.resetServerIdStatement.acquire();
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.resetServerIdStatement.release(_stmt);
        }
    }

    public static List<Class<?>> getRequiredConverters() {
        // The class lists no type converters; enum columns are converted through EnumParsers
        // instead.
        return Collections.emptyList();
    }
}
