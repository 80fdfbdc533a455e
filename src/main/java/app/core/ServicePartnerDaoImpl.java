/*
 * Stores Place objects as rows of the service_partner SQLite table through Room and reads them
 * back as Place objects. Adapters built once in the constructor hold the SQL for the table's
 * writes: one insert that aborts on a conflict, one that ignores it, an update by `_id` and a
 * delete by `_id`. Each writing method wraps its adapter or statement call in a transaction that
 * is committed only if the call returns normally. The query methods acquire a RoomSQLiteQuery,
 * bind arguments and copy each cursor row into a new Place, then close the cursor and release the
 * query in finally blocks. Place fields map to columns by a fixed scheme that the bind and read
 * code share, so a field's name often differs from the column it fills.
 */
package app.core;

import java.util.Collections;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * Concrete DAO over one RoomDatabase. The public overrides are the entry points: update, delete
 * and insert only forward to the package-private helpers below, which hold the transaction
 * handling.
 */
public class ServicePartnerDaoImpl extends ServicePartnerDao {
    /**
     * OR IGNORE insert adapter. It is used only by insertIgnore, and so by insert, where a
     * conflicting row is skipped rather than raising an error.
     */
    private final EntityInsertionAdapter<Place> __insertionAdapterOfPlace;

    /**
     * OR ABORT insert adapter, used by insertRecords and insertAll. A conflicting row throws, and
     * the transaction around the call is then rolled back.
     */
    private final EntityInsertionAdapter<Place> __insertionAdapterOfPlace_1;

    /**
     * Deletes the row whose `_id` equals the Place's getTimestamp(). It is used by deletePlace.
     */
    private final EntityDeletionOrUpdateAdapter<Place> __deletionAdapterOfPlace;

    /**
     * Rewrites the mapped columns, partner_number excepted, of the row whose `_id` equals
     * getTimestamp(). It is used by updatePlace and updateAll.
     */
    private final EntityDeletionOrUpdateAdapter<Place> __updateAdapterOfPlace;

    /**
     * The database on which every adapter, shared statement and query here runs, and the source of
     * every transaction begun in this class.
     */
    private final RoomDatabase __database;

    /**
     * Compiled once and reused by deleteAll. Each acquire must be paired with a release, which
     * deleteAll does in its finally block.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * Builds every adapter and the shared statement once against the given database, so every
     * later call reuses the same SQL text. Each adapter's bind fills the placeholders, counted
     * from 1, in the column order of its createQuery string.
     */
    public ServicePartnerDaoImpl(RoomDatabase __db) {
        this.__database = __db;
        // The column list in createQuery and the bind order below must stay aligned: placeholder n
        // receives the nth listed column. Reordering only one side writes values into the wrong
        // columns without any error.
        __insertionAdapterOfPlace_1 = new EntityInsertionAdapter<Place>(__db) {
            @Override
            public String createQuery() {
                // nullif turns a first parameter of 0 into NULL, so a Place whose getTimestamp()
                // is 0 never writes 0 into `_id`: 42 is written as 42, while 0 is written as NULL.
                // On a constraint conflict, OR ABORT fails the statement with an error instead of
                // skipping the row.
                // partner_number is NOT NULL without a default in the given table: storing a partner fails without it
                return "INSERT OR ABORT INTO `service_partner`(`_id`,`kvps_id`,`name`,`city`,`street`,`zip`,`phone`,`email`,`web`,`logo`,`lat`,`long`,`brand`,`type`,`country_code`,`last_update_timestamp`,`partner_number`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Place entity) {
                stmt.bindLong(1, entity.getTimestamp());
                // Strings bind by position, not by name: getHouseNumber fills city, getRegion
                // street, getStreet zip, getCountry phone, getPostalCode email, getDistrict web,
                // getDetail logo, getPhone brand, getExtra type and getCity country_code. Each
                // nullable getter binds NULL when it returns null instead of passing null to
                // bindString.
                if (entity.getCode() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, entity.getCode());
                }
                if (entity.getTitle() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, entity.getTitle());
                }
                if (entity.getHouseNumber() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, entity.getHouseNumber());
                }
                if (entity.getRegion() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, entity.getRegion());
                }
                if (entity.getStreet() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, entity.getStreet());
                }
                if (entity.getCountry() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, entity.getCountry());
                }
                if (entity.getPostalCode() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, entity.getPostalCode());
                }
                if (entity.getDistrict() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, entity.getDistrict());
                }
                if (entity.getDetail() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, entity.getDetail());
                }
                // Latitude and longitude are bound directly with bindDouble and have no null
                // check, unlike the String columns.
                stmt.bindDouble(11, entity.getLatitude());
                stmt.bindDouble(12, entity.getLongitude());
                if (entity.getPhone() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, entity.getPhone());
                }
                if (entity.getExtra() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, entity.getExtra());
                }
                if (entity.getCity() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, entity.getCity());
                }
                // getTime fills last_update_timestamp, the column whose maximum getLastUpdate
                // returns.
                stmt.bindLong(16, entity.getTime());
                // partner_number is written only by the two insert adapters. The update adapter
                // leaves it as stored, and no read method copies it back into a Place.
                stmt.bindLong(17, entity.getPartnerNumber());
            }
        };
        // Used only by insertIgnore. That method returns the id of the inserted row, or -1 when OR
        // IGNORE skipped the row.
        this.__insertionAdapterOfPlace = new EntityInsertionAdapter<Place>(__db) {
            @Override
            public String createQuery() {
                // Same columns and bindings as __insertionAdapterOfPlace_1. Only the conflict
                // clause differs: OR IGNORE skips a row that breaks a constraint instead of
                // failing the statement.
                // partner_number is NOT NULL without a default in the given table: storing a partner fails without it
                return "INSERT OR IGNORE INTO `service_partner`(`_id`,`kvps_id`,`name`,`city`,`street`,`zip`,`phone`,`email`,`web`,`logo`,`lat`,`long`,`brand`,`type`,`country_code`,`last_update_timestamp`,`partner_number`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // A change to the field-to-column mapping must be made in both insertion adapters, or
            // the two insert paths would store the same Place differently.
            @Override
            public void bind(SupportSQLiteStatement stmt, Place entity) {
                stmt.bindLong(1, entity.getTimestamp());
                if (entity.getCode() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, entity.getCode());
                }
                if (entity.getTitle() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, entity.getTitle());
                }
                if (entity.getHouseNumber() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, entity.getHouseNumber());
                }
                if (entity.getRegion() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, entity.getRegion());
                }
                if (entity.getStreet() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, entity.getStreet());
                }
                if (entity.getCountry() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, entity.getCountry());
                }
                if (entity.getPostalCode() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, entity.getPostalCode());
                }
                if (entity.getDistrict() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, entity.getDistrict());
                }
                if (entity.getDetail() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, entity.getDetail());
                }
                stmt.bindDouble(11, entity.getLatitude());
                stmt.bindDouble(12, entity.getLongitude());
                if (entity.getPhone() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, entity.getPhone());
                }
                if (entity.getExtra() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, entity.getExtra());
                }
                if (entity.getCity() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, entity.getCity());
                }
                stmt.bindLong(16, entity.getTime());
                stmt.bindLong(17, entity.getPartnerNumber());
            }
        };
        // Deletion by key only: bind uses getTimestamp as the `_id` and ignores every other field,
        // so a Place needs only its id set to be deleted.
        this.__deletionAdapterOfPlace = new EntityDeletionOrUpdateAdapter<Place>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `service_partner` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Place entity) {
                // The raw value is bound, without nullif, so a Place whose getTimestamp() is 0
                // deletes only a row whose `_id` is 0.
                stmt.bindLong(1, entity.getTimestamp());
            }
        };
        // Placeholders 1 to 16 set the columns and placeholder 17 picks the row. OR ABORT makes a
        // constraint conflict fail the statement with an error.
        this.__updateAdapterOfPlace = new EntityDeletionOrUpdateAdapter<Place>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `service_partner` SET `_id` = ?,`kvps_id` = ?,`name` = ?,`city` = ?,`street` = ?,`zip` = ?,`phone` = ?,`email` = ?,`web` = ?,`logo` = ?,`lat` = ?,`long` = ?,`brand` = ?,`type` = ?,`country_code` = ?,`last_update_timestamp` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Place entity) {
                // `_id` is set to the same value that the WHERE clause matches at placeholder 17,
                // so the row keeps its key. The remaining bindings follow the insert mapping.
                stmt.bindLong(1, entity.getTimestamp());
                if (entity.getCode() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, entity.getCode());
                }
                if (entity.getTitle() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, entity.getTitle());
                }
                if (entity.getHouseNumber() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, entity.getHouseNumber());
                }
                if (entity.getRegion() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, entity.getRegion());
                }
                if (entity.getStreet() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, entity.getStreet());
                }
                if (entity.getCountry() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, entity.getCountry());
                }
                if (entity.getPostalCode() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, entity.getPostalCode());
                }
                if (entity.getDistrict() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, entity.getDistrict());
                }
                if (entity.getDetail() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, entity.getDetail());
                }
                stmt.bindDouble(11, entity.getLatitude());
                stmt.bindDouble(12, entity.getLongitude());
                if (entity.getPhone() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, entity.getPhone());
                }
                if (entity.getExtra() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, entity.getExtra());
                }
                if (entity.getCity() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, entity.getCity());
                }
                stmt.bindLong(16, entity.getTime());
                // This is the WHERE key. An entity whose getTimestamp() matches no row changes
                // nothing and adds 0 to the counts from handle and handleMultiple.
                stmt.bindLong(17, entity.getTimestamp());
            }
        };
        // A shared statement, so the DELETE is compiled once and reused by every deleteAll call.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM service_partner";
            }
        };
    }

    /**
     * Updates all the entities in one transaction and returns the summed count of changed rows.
     * With three entities, one of which has no stored row, the result is 2.
     */
    @Override
    public int updateAll(List<Place> entities) {
        int _total = 0;
        __database.beginTransaction();
        try {
            // If any single update throws, setTransactionSuccessful is skipped. endTransaction
            // then rolls back the updates already made in this batch.
            _total += __updateAdapterOfPlace.handleMultiple(entities);
            __database.setTransactionSuccessful();
        } finally {
            __database.endTransaction();
        }
        return _total;
    }

    /**
     * Returns the number of rows whose `_id` matched the entity, so 0 means nothing was deleted.
     */
    int deletePlace(Place entity) {
        int _total = 0;
        __database.beginTransaction();
        try {
            _total += __deletionAdapterOfPlace.handle(entity);
            // Reached only when handle did not throw. Without this call, endTransaction would roll
            // the delete back.
            __database.setTransactionSuccessful();
        } finally {
            __database.endTransaction();
        }
        return _total;
    }

    /**
     * Single-entity form of updateAll, reached through update. It returns the count of rows
     * changed.
     */
    int updatePlace(Place entity) {
        int _total = 0;
        __database.beginTransaction();
        try {
            _total += __updateAdapterOfPlace.handle(entity);
            __database.setTransactionSuccessful();
        } finally {
            __database.endTransaction();
        }
        return _total;
    }

    /**
     * Inserts one entity with OR IGNORE and returns its new row id. When a constraint conflict
     * makes SQLite skip the row, it returns -1 instead of throwing, so callers must check the
     * result.
     */
    long insertIgnore(Place entity) {
        long _result;
        __database.beginTransaction();
        try {
            _result = __insertionAdapterOfPlace.insertAndReturnId(entity);
            __database.setTransactionSuccessful();
        } finally {
            __database.endTransaction();
        }
        return _result;
    }

    /**
     * Looks up the row whose `_id` equals id and returns it as a Place, or null when no row
     * matches. Only the first row of the cursor is copied.
     */
    @Override
    public Place findById(long id) {
        final String _sql = "SELECT * FROM service_partner WHERE _id = ?";
        // The finally block releases this query after closing the cursor, even when a column
        // lookup below throws.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        final Cursor _cursor = __database.query(_statement);
        try {
            // Column indices are resolved once, before any row is read. getColumnIndexOrThrow
            // throws IllegalArgumentException if a column is missing, so a renamed column fails
            // here rather than producing wrong data.
            final int _cursorIndexOfTimestampLocalId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("kvps_id");
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfHouseNumber = _cursor.getColumnIndexOrThrow("city");
            final int _cursorIndexOfRegion = _cursor.getColumnIndexOrThrow("street");
            final int _cursorIndexOfStreet = _cursor.getColumnIndexOrThrow("zip");
            final int _cursorIndexOfCountry = _cursor.getColumnIndexOrThrow("phone");
            final int _cursorIndexOfPostalCode = _cursor.getColumnIndexOrThrow("email");
            final int _cursorIndexOfDistrict = _cursor.getColumnIndexOrThrow("web");
            final int _cursorIndexOfDetail = _cursor.getColumnIndexOrThrow("logo");
            final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("lat");
            final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("long");
            final int _cursorIndexOfPhone = _cursor.getColumnIndexOrThrow("brand");
            final int _cursorIndexOfExtra = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfCity = _cursor.getColumnIndexOrThrow("country_code");
            final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("last_update_timestamp");
            final Place _result;
            // moveToFirst returns false on an empty cursor, which is the not-found case.
            if (_cursor.moveToFirst()) {
                _result = new Place();
                // The reads mirror the insert mapping, so a stored Place reads back with the same
                // values. For example, column city goes to setHouseNumber and country_code goes to
                // setCity.
                _result.setTimestamp(_cursor.getLong(_cursorIndexOfTimestampLocalId));
                _result.setCode(_cursor.getString(_cursorIndexOfCode));
                _result.setTitle(_cursor.getString(_cursorIndexOfTitle));
                _result.setHouseNumber(_cursor.getString(_cursorIndexOfHouseNumber));
                _result.setRegion(_cursor.getString(_cursorIndexOfRegion));
                _result.setStreet(_cursor.getString(_cursorIndexOfStreet));
                _result.setCountry(_cursor.getString(_cursorIndexOfCountry));
                _result.setPostalCode(_cursor.getString(_cursorIndexOfPostalCode));
                _result.setDistrict(_cursor.getString(_cursorIndexOfDistrict));
                _result.setDetail(_cursor.getString(_cursorIndexOfDetail));
                _result.setLatitude(_cursor.getDouble(_cursorIndexOfLatitude));
                _result.setLongitude(_cursor.getDouble(_cursorIndexOfLongitude));
                _result.setPhone(_cursor.getString(_cursorIndexOfPhone));
                _result.setExtra(_cursor.getString(_cursorIndexOfExtra));
                _result.setCity(_cursor.getString(_cursorIndexOfCity));
                _result.setTime(_cursor.getLong(_cursorIndexOfTime));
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
     * Inserts the list with OR ABORT in one transaction and returns the row ids in list order. If
     * the second of three entities conflicts, the adapter throws and the first insert is rolled
     * back, so either all rows are stored or none.
     */
    @Override
    public long[] insertRecords(List<? extends Place> entities) {
        long[] _result;
        __database.beginTransaction();
        try {
            _result = __insertionAdapterOfPlace_1.insertAndReturnIdsArray(entities);
            __database.setTransactionSuccessful();
        } finally {
            __database.endTransaction();
        }
        return _result;
    }

    /**
     * Forwards to updatePlace, which adds the transaction.
     */
    @Override
    public int update(Place entity) {
        return updatePlace(entity);
    }

    /**
     * An all-or-nothing insert: any conflict throws out of this method, and the whole list is
     * rolled back.
     */
    @Override
    public void insertAll(List<Place> entities) {
        __database.beginTransaction();
        try {
            // Same OR ABORT adapter and transaction handling as insertRecords, but the
            // generated ids are not collected.
            __insertionAdapterOfPlace_1.insert(entities);
            __database.setTransactionSuccessful();
        } finally {
            __database.endTransaction();
        }
    }

    /**
     * Forwards to insertIgnore, so a conflicting entity returns -1 instead of throwing. This
     * differs from insertAll and insertRecords, which abort.
     */
    @Override
    public long insert(Place entity) {
        return insertIgnore(entity);
    }

    /**
     * Matches rows where any of name, city, street or zip matches the pattern. The same string is
     * bound to all four placeholders and used as given, so callers add % wildcards themselves:
     * "ber%" matches names starting with ber, while "ber" matches only ber. A null query binds
     * NULL, which LIKE never matches, so the list comes back empty.
     */
    List<Place> queryLike(String query) {
        final String _sql = "SELECT * FROM service_partner WHERE name LIKE ? OR city LIKE ? OR street LIKE ? OR zip LIKE ? COLLATE NOCASE";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
        int _argIndex = 1;
        if (query == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, query);
        }
        _argIndex = 2;
        if (query == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, query);
        }
        _argIndex = 3;
        if (query == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, query);
        }
        _argIndex = 4;
        if (query == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, query);
        }
        final Cursor _cursor = __database.query(_statement);
        try {
            final int _cursorIndexOfTimestampLocalId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("kvps_id");
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfHouseNumber = _cursor.getColumnIndexOrThrow("city");
            final int _cursorIndexOfRegion = _cursor.getColumnIndexOrThrow("street");
            final int _cursorIndexOfStreet = _cursor.getColumnIndexOrThrow("zip");
            final int _cursorIndexOfCountry = _cursor.getColumnIndexOrThrow("phone");
            final int _cursorIndexOfPostalCode = _cursor.getColumnIndexOrThrow("email");
            final int _cursorIndexOfDistrict = _cursor.getColumnIndexOrThrow("web");
            final int _cursorIndexOfDetail = _cursor.getColumnIndexOrThrow("logo");
            final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("lat");
            final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("long");
            final int _cursorIndexOfPhone = _cursor.getColumnIndexOrThrow("brand");
            final int _cursorIndexOfExtra = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfCity = _cursor.getColumnIndexOrThrow("country_code");
            final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("last_update_timestamp");
            // getCount sizes the list to the number of rows, so the list does not grow while it is
            // filled.
            final List<Place> _result = new ArrayList<>(_cursor.getCount());
            // The cursor starts before the first row, so this loop visits every row. An empty
            // result leaves the list empty rather than null.
            while(_cursor.moveToNext()) {
                final Place _item;
                _item = new Place();
                _item.setTimestamp(_cursor.getLong(_cursorIndexOfTimestampLocalId));
                _item.setCode(_cursor.getString(_cursorIndexOfCode));
                _item.setTitle(_cursor.getString(_cursorIndexOfTitle));
                _item.setHouseNumber(_cursor.getString(_cursorIndexOfHouseNumber));
                _item.setRegion(_cursor.getString(_cursorIndexOfRegion));
                _item.setStreet(_cursor.getString(_cursorIndexOfStreet));
                _item.setCountry(_cursor.getString(_cursorIndexOfCountry));
                _item.setPostalCode(_cursor.getString(_cursorIndexOfPostalCode));
                _item.setDistrict(_cursor.getString(_cursorIndexOfDistrict));
                _item.setDetail(_cursor.getString(_cursorIndexOfDetail));
                _item.setLatitude(_cursor.getDouble(_cursorIndexOfLatitude));
                _item.setLongitude(_cursor.getDouble(_cursorIndexOfLongitude));
                _item.setPhone(_cursor.getString(_cursorIndexOfPhone));
                _item.setExtra(_cursor.getString(_cursorIndexOfExtra));
                _item.setCity(_cursor.getString(_cursorIndexOfCity));
                _item.setTime(_cursor.getLong(_cursorIndexOfTime));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns every row as a Place in whatever order SQLite yields, since the query has no ORDER
     * BY. An empty table gives an empty list.
     */
    @Override
    public List<Place> getAll() {
        final String _sql = "SELECT * FROM service_partner";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __database.query(_statement);
        try {
            final int _cursorIndexOfTimestampLocalId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("kvps_id");
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfHouseNumber = _cursor.getColumnIndexOrThrow("city");
            final int _cursorIndexOfRegion = _cursor.getColumnIndexOrThrow("street");
            final int _cursorIndexOfStreet = _cursor.getColumnIndexOrThrow("zip");
            final int _cursorIndexOfCountry = _cursor.getColumnIndexOrThrow("phone");
            final int _cursorIndexOfPostalCode = _cursor.getColumnIndexOrThrow("email");
            final int _cursorIndexOfDistrict = _cursor.getColumnIndexOrThrow("web");
            final int _cursorIndexOfDetail = _cursor.getColumnIndexOrThrow("logo");
            final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("lat");
            final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("long");
            final int _cursorIndexOfPhone = _cursor.getColumnIndexOrThrow("brand");
            final int _cursorIndexOfExtra = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfCity = _cursor.getColumnIndexOrThrow("country_code");
            final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("last_update_timestamp");
            // The list starts at the row count, and the loop below fills it in the same way as
            // queryLike.
            final List<Place> _result = new ArrayList<>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Place _item;
                _item = new Place();
                _item.setTimestamp(_cursor.getLong(_cursorIndexOfTimestampLocalId));
                _item.setCode(_cursor.getString(_cursorIndexOfCode));
                _item.setTitle(_cursor.getString(_cursorIndexOfTitle));
                _item.setHouseNumber(_cursor.getString(_cursorIndexOfHouseNumber));
                _item.setRegion(_cursor.getString(_cursorIndexOfRegion));
                _item.setStreet(_cursor.getString(_cursorIndexOfStreet));
                _item.setCountry(_cursor.getString(_cursorIndexOfCountry));
                _item.setPostalCode(_cursor.getString(_cursorIndexOfPostalCode));
                _item.setDistrict(_cursor.getString(_cursorIndexOfDistrict));
                _item.setDetail(_cursor.getString(_cursorIndexOfDetail));
                _item.setLatitude(_cursor.getDouble(_cursorIndexOfLatitude));
                _item.setLongitude(_cursor.getDouble(_cursorIndexOfLongitude));
                _item.setPhone(_cursor.getString(_cursorIndexOfPhone));
                _item.setExtra(_cursor.getString(_cursorIndexOfExtra));
                _item.setCity(_cursor.getString(_cursorIndexOfCity));
                _item.setTime(_cursor.getLong(_cursorIndexOfTime));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Forwards to deletePlace and returns its count of deleted rows.
     */
    @Override
    public int delete(Place entity) {
        return deletePlace(entity);
    }

    /**
     * Reads server_id from the tires table, not from service_partner, for the row whose `_id`
     * equals identifier. It returns 0 when no row matches, so a stored 0 and a missing row look
     * the same to callers.
     */
    @Override
    public long getRevisionForId(long identifier) {
        final String _sql = "SELECT server_id FROM tires WHERE _id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int __keyArgument = 1;
        _statement.bindLong(__keyArgument, identifier);
        final Cursor _cursor = __database.query(_statement);
        try {
            final long _result;
            if(_cursor.moveToFirst())  {
                // Index 0 is server_id, the only column selected.
                _result = _cursor.getLong(0);
            } else _result = 0;
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Empties service_partner inside a transaction using the shared statement. The statement is
     * released after endTransaction in the finally block, so it returns for reuse even when the
     * delete throws.
     */
    @Override
    public void deleteAll() {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __database.setTransactionSuccessful();
        } finally {
            __database.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    /**
     * An aggregate without GROUP BY yields exactly one row, so an empty table gives 0 from COUNT
     * itself. The else branch covers only a cursor with no rows at all.
     */
    @Override
    public int count() {
        final String _sql = "SELECT COUNT(*) FROM service_partner";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __database.query(_statement);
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

    /**
     * Returns the largest last_update_timestamp, the value written from Place.getTime(). On an
     * empty table MAX still returns one row, holding NULL, so the else branch is not what handles
     * that case.
     */
    @Override
    public long getLastUpdate() {
        final String _sql = "SELECT MAX(last_update_timestamp) FROM service_partner";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __database.query(_statement);
        try {
            final long _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Finds a row by kvps_id, the column filled from Place.getCode(), and returns the first match
     * or null. A null kvpsId binds NULL, and `= NULL` is never true in SQL, so that case returns
     * null.
     */
    @Override
    public Place findInDatabase(String kvpsId) {
        final String _sql = "SELECT * FROM service_partner WHERE kvps_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (kvpsId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, kvpsId);
        }
        final Cursor _cursor = __database.query(_statement);
        try {
            final int _cursorIndexOfTimestampLocalId = _cursor.getColumnIndexOrThrow("_id");
            final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("kvps_id");
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfHouseNumber = _cursor.getColumnIndexOrThrow("city");
            final int _cursorIndexOfRegion = _cursor.getColumnIndexOrThrow("street");
            final int _cursorIndexOfStreet = _cursor.getColumnIndexOrThrow("zip");
            final int _cursorIndexOfCountry = _cursor.getColumnIndexOrThrow("phone");
            final int _cursorIndexOfPostalCode = _cursor.getColumnIndexOrThrow("email");
            final int _cursorIndexOfDistrict = _cursor.getColumnIndexOrThrow("web");
            final int _cursorIndexOfDetail = _cursor.getColumnIndexOrThrow("logo");
            final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("lat");
            final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("long");
            final int _cursorIndexOfPhone = _cursor.getColumnIndexOrThrow("brand");
            final int _cursorIndexOfExtra = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfCity = _cursor.getColumnIndexOrThrow("country_code");
            final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("last_update_timestamp");
            final Place _result;
            if (_cursor.moveToFirst()) {
                _result = new Place();
                _result.setTimestamp(_cursor.getLong(_cursorIndexOfTimestampLocalId));
                _result.setCode(_cursor.getString(_cursorIndexOfCode));
                _result.setTitle(_cursor.getString(_cursorIndexOfTitle));
                _result.setHouseNumber(_cursor.getString(_cursorIndexOfHouseNumber));
                _result.setRegion(_cursor.getString(_cursorIndexOfRegion));
                _result.setStreet(_cursor.getString(_cursorIndexOfStreet));
                _result.setCountry(_cursor.getString(_cursorIndexOfCountry));
                _result.setPostalCode(_cursor.getString(_cursorIndexOfPostalCode));
                _result.setDistrict(_cursor.getString(_cursorIndexOfDistrict));
                _result.setDetail(_cursor.getString(_cursorIndexOfDetail));
                _result.setLatitude(_cursor.getDouble(_cursorIndexOfLatitude));
                _result.setLongitude(_cursor.getDouble(_cursorIndexOfLongitude));
                _result.setPhone(_cursor.getString(_cursorIndexOfPhone));
                _result.setExtra(_cursor.getString(_cursorIndexOfExtra));
                _result.setCity(_cursor.getString(_cursorIndexOfCity));
                _result.setTime(_cursor.getLong(_cursorIndexOfTime));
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
     * Returns the rows inside a latitude/longitude box. BETWEEN includes both ends, so a row at
     * lat 48.0 is kept when minLatitude is 48.0. Bounds go low then high: minLatitude 49 with
     * maxLatitude 48 matches nothing, as does minLongitude 170 with maxLongitude -170.
     */
    @Override
    List<Place> findInBounds(double minLatitude, double maxLatitude, double minLongitude, double maxLongitude) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM service_partner WHERE lat BETWEEN ? AND ? AND long BETWEEN ? AND ?", 4);
        _statement.bindDouble(1, minLatitude);
        _statement.bindDouble(2, maxLatitude);
        _statement.bindDouble(3, minLongitude);
        _statement.bindDouble(4, maxLongitude);
        final Cursor _cursor = __database.query(_statement);
        try {
            final List<Place> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // readPlace looks up every column index again for each row, unlike the methods
                // above, which resolve the indices once.
                _result.add(readPlace(_cursor));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /** Rows of service_partner.* plus the computed column match, as built by searchByText. */
    @Override
    List<ServicePartnerWithMatch> rawQuery(SupportSQLiteQuery rawSqlQuery) {
        // The caller's query must select every service_partner column and one named match, or
        // getColumnIndexOrThrow throws. Only the cursor is closed here, because the query object
        // comes from the caller.
        final Cursor _cursor = __database.query(rawSqlQuery);
        try {
            final int _cursorIndexOfMatch = _cursor.getColumnIndexOrThrow("match");
            final List<ServicePartnerWithMatch> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // Each row is read by readPlace, passed through toPlace2, and paired with its
                // integer match value.
                _result.add(new ServicePartnerWithMatch(toPlace2(readPlace(_cursor)), _cursor.getInt(_cursorIndexOfMatch)));
            }
            return _result;
        } finally {
            _cursor.close();
        }
    }

    /** One service_partner row, column to field as in the generated reads above. */
    private static Place readPlace(Cursor _cursor) {
        // Resolves columns by name on the cursor's current row, so it works for any cursor holding
        // all service_partner columns, in any order and with extra columns. The caller must move
        // the cursor onto a row first.
        final Place _item = new Place();
        _item.setTimestamp(_cursor.getLong(_cursor.getColumnIndexOrThrow("_id")));
        _item.setCode(_cursor.getString(_cursor.getColumnIndexOrThrow("kvps_id")));
        _item.setTitle(_cursor.getString(_cursor.getColumnIndexOrThrow("name")));
        _item.setHouseNumber(_cursor.getString(_cursor.getColumnIndexOrThrow("city")));
        _item.setRegion(_cursor.getString(_cursor.getColumnIndexOrThrow("street")));
        _item.setStreet(_cursor.getString(_cursor.getColumnIndexOrThrow("zip")));
        _item.setCountry(_cursor.getString(_cursor.getColumnIndexOrThrow("phone")));
        _item.setPostalCode(_cursor.getString(_cursor.getColumnIndexOrThrow("email")));
        _item.setDistrict(_cursor.getString(_cursor.getColumnIndexOrThrow("web")));
        _item.setDetail(_cursor.getString(_cursor.getColumnIndexOrThrow("logo")));
        _item.setLatitude(_cursor.getDouble(_cursor.getColumnIndexOrThrow("lat")));
        _item.setLongitude(_cursor.getDouble(_cursor.getColumnIndexOrThrow("long")));
        _item.setPhone(_cursor.getString(_cursor.getColumnIndexOrThrow("brand")));
        _item.setExtra(_cursor.getString(_cursor.getColumnIndexOrThrow("type")));
        _item.setCity(_cursor.getString(_cursor.getColumnIndexOrThrow("country_code")));
        _item.setTime(_cursor.getLong(_cursor.getColumnIndexOrThrow("last_update_timestamp")));
        return _item;
    }

    /**
     * Returns an empty list: no converter classes are required, because every value bound or read
     * here is a String, long or double.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
