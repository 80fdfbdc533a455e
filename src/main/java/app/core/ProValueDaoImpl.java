/*
 * Stores and loads ProValue records in the pro_values table through Room. The constructor builds,
 * once, the insert, delete and update adapters and the delete statements on the given
 * RoomDatabase. Every later method reuses them or builds its own query. Write methods hand a
 * ProValue or a list to an adapter, which binds the ten columns in one fixed order. Read methods
 * bind their filters, walk the cursor and copy each column back into a new ProValue through its
 * setters, so the binders and the row readers must keep the same column-to-field mapping. The type
 * column goes through EnumParsers and the flag columns through ValueConverters in both directions.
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

import de.daldazo.avacar.ui.trips.provalues.TripProValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * DAO for the pro_values table. Each read binds its arguments into a pooled RoomSQLiteQuery and releases
 * it, together with the cursor, in finally, so an exception while mapping rows still frees both.
 * Each write runs between the db calls beginTransaction and endTransaction. setTransactionSuccessful is reached only when
 * the write returned without throwing.
 */
public final class ProValueDaoImpl extends ProValueDao {
	/**
	 * The one database every adapter, shared statement and query in this class runs against. It is
	 * also the object whose transaction calls wrap each write.
	 */
	private final RoomDatabase db;

	/**
	 * Used by insert and insertRecords. A conflict aborts the statement, so the error reaches the
	 * caller and setTransactionSuccessful is skipped.
	 */
	private final EntityInsertionAdapter<ProValue> insertAdapter;

	/**
	 * Used only by insertValueIgnore. On a constraint conflict SQLite skips the row instead of
	 * raising, so the surrounding transaction still reaches setTransactionSuccessful.
	 */
	private final EntityInsertionAdapter<ProValue> insertOrIgnoreAdapter;

	/**
	 * Used by deleteValue. It matches on _id alone, so only the id of the entity passed in affects
	 * which row goes.
	 */
	private final EntityDeletionOrUpdateAdapter<ProValue> deleteAdapter;

	/**
	 * Used by updateValue and updateRecords. It rewrites all ten columns of the row whose _id
	 * equals the entity's id.
	 */
	private final EntityDeletionOrUpdateAdapter<ProValue> updateAdapter;

	/**
	 * Used by deleteByTrip. It holds one placeholder, compared with the vehicle column.
	 */
	private final SharedSQLiteStatement deleteByVehicleStatement;

	/**
	 * Has no WHERE clause, so it removes every row. Run by deleteAll.
	 */
	private final SharedSQLiteStatement deleteAllStatement;

	/**
	 * Only stores the database and creates the adapter objects. Each adapter keeps the SQL text
	 * returned by its createQuery and binds entity values when a method hands it a record.
	 */
	public ProValueDaoImpl(RoomDatabase db) {
		this.db = db;
		this.insertAdapter = new EntityInsertionAdapter<ProValue>(db) {
			@Override
			public String createQuery() {
				// nullif(?, 0) sends an id of 0 to the _id column as NULL, so a new entity that
				// still carries id 0 is stored without an explicit key. For example, id 7 is
				// inserted as 7, while id 0 is inserted as NULL.
				return "INSERT OR ABORT INTO `pro_values` (`_id`,`vehicle`,`type`,`unlocked`,`activated`,`is_manual_trip`,`is_proValue`,`value_order`,`new_counter`,`server_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
			}

			@Override
			public void bind(SupportSQLiteStatement stmt, ProValue entity) {
				// Bind positions follow the column list above. 1 is _id, 2 is vehicle, 3 is type,
				// 4 to 7 are the four flags, 8 is value_order from getOrder, 9 is new_counter from
				// getPosition and 10 is server_id from getInterval. Reordering either list without
				// the other shifts every later column.
				stmt.bindLong(1, entity.getId());
				stmt.bindLong(2, entity.getVehicleId());
				// The enum is turned into its stored text first. A null result is bound as SQL
				// NULL, because bindString is not given null.
				final String _tmp = EnumParsers.tripFilterName(entity.getType());
				if (_tmp == null) {
					stmt.bindNull(3);
				} else {
					stmt.bindString(3, _tmp);
				}
				// Flags pass through ValueConverters.fromBoolean, the same converter whose
				// toBoolean counterpart the readers use. The literal 1 and 0 in the unlocked
				// filters of the type queries are compared against these stored values.
				stmt.bindLong(4, ValueConverters.fromBoolean(entity.isUnlocked()));
				stmt.bindLong(5, ValueConverters.fromBoolean(entity.isActive()));
				stmt.bindLong(6, ValueConverters.fromBoolean(entity.isManualTrip()));
				stmt.bindLong(7, ValueConverters.fromBoolean(entity.isProValue()));
				stmt.bindLong(8, entity.getOrder());
				stmt.bindLong(9, entity.getPosition());
				stmt.bindLong(10, entity.getInterval());
			}
		};
		this.insertOrIgnoreAdapter = new EntityInsertionAdapter<ProValue>(db) {
			@Override
			public String createQuery() {
				// Same column list and nullif handling as the ABORT insert. Only the conflict
				// clause differs, so a duplicate is dropped and the insert reports no new row.
				return "INSERT OR IGNORE INTO `pro_values` (`_id`,`vehicle`,`type`,`unlocked`,`activated`,`is_manual_trip`,`is_proValue`,`value_order`,`new_counter`,`server_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
			}

			@Override
			public void bind(SupportSQLiteStatement stmt, ProValue entity) {
				// Identical binding to insertAdapter. Both binders and the update binder must
				// change together when a column is added or moved.
				stmt.bindLong(1, entity.getId());
				stmt.bindLong(2, entity.getVehicleId());
				final String _tmp = EnumParsers.tripFilterName(entity.getType());
				if (_tmp == null) {
					stmt.bindNull(3);
				} else {
					stmt.bindString(3, _tmp);
				}
				stmt.bindLong(4, ValueConverters.fromBoolean(entity.isUnlocked()));
				stmt.bindLong(5, ValueConverters.fromBoolean(entity.isActive()));
				stmt.bindLong(6, ValueConverters.fromBoolean(entity.isManualTrip()));
				stmt.bindLong(7, ValueConverters.fromBoolean(entity.isProValue()));
				stmt.bindLong(8, entity.getOrder());
				stmt.bindLong(9, entity.getPosition());
				stmt.bindLong(10, entity.getInterval());
			}
		};
		this.deleteAdapter = new EntityDeletionOrUpdateAdapter<ProValue>(db) {
			@Override
			public String createQuery() {
				// Only the key is matched, so a row whose other columns differ from the entity is
				// still removed when the ids agree.
				return "DELETE FROM `pro_values` WHERE `_id` = ?";
			}

			@Override
			public void bind(SupportSQLiteStatement stmt, ProValue entity) {
				// Only getId is read here. Every other field of the entity is ignored by this
				// adapter.
				stmt.bindLong(1, entity.getId());
			}
		};
		this.updateAdapter = new EntityDeletionOrUpdateAdapter<ProValue>(db) {
			@Override
			public String createQuery() {
				// OR ABORT makes a constraint violation raise an exception. That exception leaves
				// updateValue or updateRecords before setTransactionSuccessful.
				return "UPDATE OR ABORT `pro_values` SET `_id` = ?,`vehicle` = ?,`type` = ?,`unlocked` = ?,`activated` = ?,`is_manual_trip` = ?,`is_proValue` = ?,`value_order` = ?,`new_counter` = ?,`server_id` = ? WHERE `_id` = ?";
			}

			@Override
			public void bind(SupportSQLiteStatement stmt, ProValue entity) {
				// Positions 1 to 10 fill the SET list in the same order as the insert binders.
				// Position 11 fills the WHERE clause.
				stmt.bindLong(1, entity.getId());
				stmt.bindLong(2, entity.getVehicleId());
				final String _tmp = EnumParsers.tripFilterName(entity.getType());
				if (_tmp == null) {
					stmt.bindNull(3);
				} else {
					stmt.bindString(3, _tmp);
				}
				stmt.bindLong(4, ValueConverters.fromBoolean(entity.isUnlocked()));
				stmt.bindLong(5, ValueConverters.fromBoolean(entity.isActive()));
				stmt.bindLong(6, ValueConverters.fromBoolean(entity.isManualTrip()));
				stmt.bindLong(7, ValueConverters.fromBoolean(entity.isProValue()));
				stmt.bindLong(8, entity.getOrder());
				stmt.bindLong(9, entity.getPosition());
				stmt.bindLong(10, entity.getInterval());
				// The id is bound twice, for example 5 as SET _id = 5 and WHERE _id = 5. The key
				// therefore stays the same, and this adapter cannot move a record to a different
				// id.
				stmt.bindLong(11, entity.getId());
			}
		};
		this.deleteAllStatement = new SharedSQLiteStatement(db) {
			@Override
			public String createQuery() {
				return "DELETE FROM pro_values";
			}
		};
		this.deleteByVehicleStatement = new SharedSQLiteStatement(db) {
			@Override
			public String createQuery() {
				// The single placeholder is bound by deleteByTrip just before the statement runs.
				return "DELETE FROM pro_values where vehicle = ?";
			}
		};
		// Not kept: no method of this DAO uses this statement.
		new SharedSQLiteStatement(db) {
			@Override
			public String createQuery() {
				return "UPDATE pro_values SET server_id = -1";
			}
		};
		// The two statements below are not kept either.
		new SharedSQLiteStatement(db) {
			@Override
			public String createQuery() {
				return "UPDATE pro_values SET value_order = ? where vehicle = ? and type = ? and is_manual_trip = ?";
			}
		};
		new SharedSQLiteStatement(db) {
			@Override
			public String createQuery() {
				return "UPDATE pro_values SET activated = ? where vehicle = ? and type = ? and is_manual_trip = ?";
			}
		};
	}

	/**
	 * Returns the shared immutable empty list from Collections, so a caller that tries to add to
	 * it gets an UnsupportedOperationException.
	 */
	public static List<Class<?>> emptyClasses() {
		return Collections.emptyList();
	}

	/**
	 * Returns the row id from insertAndReturnId. When the entity's id was 0 and nullif turned it
	 * into NULL, that is the id the database assigned.
	 */
	@Override
	public long insert(ProValue record) {
		// Order in every write here: assertNotSuspendingTransaction, then beginTransaction, then the statement. endTransaction
		// sits in finally, so it runs on success and on failure.
		db.assertNotSuspendingTransaction();
		db.beginTransaction();
		try {
			long _result = insertAdapter.insertAndReturnId(record);
			// Skipped when insertAndReturnId throws, so the failure path reaches endTransaction
			// without it.
			db.setTransactionSuccessful();
			return _result;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Returns every row matching all three filters, sorted ascending by value_order. Rows with
	 * equal value_order come back in no fixed order, and an empty list is returned when nothing
	 * matches.
	 */
	@Override
	public List<ProValue> findProValues(long vehicleId, boolean isManualTrip,
			boolean isProValue) {
		final String _sql = "Select * from pro_values where vehicle = ? and is_manual_trip = ? and is_proValue = ?  order by value_order";
		// The argument count passed to acquire (3) must match the placeholders in _sql. The pooled
		// query is handed back by release in the finally block.
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, vehicleId);
		_argIndex = 2;
		// The boolean parameters go through the same fromBoolean converter used when writing, so
		// they compare equal to the stored flag values.
		_statement.bindLong(_argIndex, ValueConverters.fromBoolean(isManualTrip));
		_argIndex = 3;
		_statement.bindLong(_argIndex, ValueConverters.fromBoolean(isProValue));
		// Checks that this blocking call is not made from inside a suspending Room transaction,
		// before any database work starts.
		db.assertNotSuspendingTransaction();
		// false asks DBUtil for the live cursor rather than a copied one, and null means no
		// cancellation signal is used.
		final Cursor _cursor = DBUtil.query(db, _statement, false, null);
		try {
			// Column positions are looked up by name once, before the loop. The mapping therefore
			// does not depend on the column order SELECT * produces, and no row repeats the
			// lookup.
			final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "_id");
			final int _cursorIndexOfVehicle = CursorUtil.getColumnIndex(_cursor, "vehicle");
			final int _cursorIndexOfType = CursorUtil.getColumnIndex(_cursor, "type");
			final int _cursorIndexOfUnlocked = CursorUtil.getColumnIndex(_cursor, "unlocked");
			final int _cursorIndexOfActivated = CursorUtil.getColumnIndex(_cursor, "activated");
			final int _cursorIndexOfIsManualTrip = CursorUtil.getColumnIndex(_cursor, "is_manual_trip");
			final int _cursorIndexOfIsProValue = CursorUtil.getColumnIndex(_cursor, "is_proValue");
			final int _cursorIndexOfOrder = CursorUtil.getColumnIndex(_cursor, "value_order");
			final int _cursorIndexOfPosition = CursorUtil.getColumnIndex(_cursor, "new_counter");
			final int _cursorIndexOfInterval = CursorUtil.getColumnIndex(_cursor, "server_id");
			// getCount is only a capacity hint for the list. A query with no rows still yields an
			// empty list, never null.
			final List<ProValue> _result = new ArrayList<ProValue>(_cursor.getCount());
			while(_cursor.moveToNext()) {
				final ProValue _item;
				_item = new ProValue();
				final long _tmpId;
				_tmpId = _cursor.getLong(_cursorIndexOfId);
				_item.setId(_tmpId);
				final long _tmpVehicleId;
				_tmpVehicleId = _cursor.getLong(_cursorIndexOfVehicle);
				_item.setVehicleId(_tmpVehicleId);
				final TripProValue _tmpType;
				final String _tmp;
				// isNull is checked before getString, so a NULL type reaches parseOdometerType as
				// null rather than as text.
				if (_cursor.isNull(_cursorIndexOfType)) {
					_tmp = null;
				} else {
					_tmp = _cursor.getString(_cursorIndexOfType);
				}
				_tmpType = EnumParsers.parseOdometerType(_tmp);
				_item.setType(_tmpType);
				final boolean _tmpUnlocked;
				final int _tmp_1;
				// Each flag is read as an int and turned back with toBoolean, mirroring
				// fromBoolean in the binders.
				_tmp_1 = _cursor.getInt(_cursorIndexOfUnlocked);
				_tmpUnlocked = ValueConverters.toBoolean(_tmp_1);
				_item.setUnlocked(_tmpUnlocked);
				final boolean _tmpActive;
				final int _tmp_2;
				_tmp_2 = _cursor.getInt(_cursorIndexOfActivated);
				_tmpActive = ValueConverters.toBoolean(_tmp_2);
				_item.setActivated(_tmpActive);
				final boolean _tmpManualTrip;
				final int _tmp_3;
				_tmp_3 = _cursor.getInt(_cursorIndexOfIsManualTrip);
				_tmpManualTrip = ValueConverters.toBoolean(_tmp_3);
				_item.setManualTrip(_tmpManualTrip);
				final boolean _tmpProValue;
				final int _tmp_4;
				_tmp_4 = _cursor.getInt(_cursorIndexOfIsProValue);
				_tmpProValue = ValueConverters.toBoolean(_tmp_4);
				_item.setProValue(_tmpProValue);
				final int _tmpOrder;
				// These three reads mirror bind positions 8 to 10: value_order goes to setOrder,
				// new_counter to setPosition and server_id to setInterval.
				_tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
				_item.setOrder(_tmpOrder);
				final int _tmpPosition;
				_tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
				_item.setPosition(_tmpPosition);
				final long _tmpInterval;
				_tmpInterval = _cursor.getLong(_cursorIndexOfInterval);
				_item.setInterval(_tmpInterval);
				_result.add(_item);
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}

	@Override
	public List<TripProValue> getValueTypes(long vehicleId) {
		final String _sql = "Select DISTINCT type from pro_values where vehicle = ? and unlocked = 1";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, vehicleId);
		db.assertNotSuspendingTransaction();
		final Cursor _cursor = DBUtil.query(db, _statement, false, null);
		try {
			final List<TripProValue> _result = new ArrayList<TripProValue>(_cursor.getCount());
			while(_cursor.moveToNext()) {
				final TripProValue _item;
				final String _tmp;
				// The query selects a single column, so index 0 is used directly with no name
				// lookup.
				if (_cursor.isNull(0)) {
					_tmp = null;
				} else {
					_tmp = _cursor.getString(0);
				}
				_item = EnumParsers.parseOdometerType(_tmp);
				_result.add(_item);
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}

	@Override
	public ProValue findValue(long vehicleId, TripProValue type) {
		final String _sql = "SELECT * FROM pro_values where vehicle = ? AND type = ? group by type";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, vehicleId);
		_argIndex = 2;
		// Same enum-to-text conversion as the binders, so the comparison uses the stored form of
		// the type.
		final String _tmp = EnumParsers.tripFilterName(type);
		if (_tmp == null) {
			_statement.bindNull(_argIndex);
		} else {
			_statement.bindString(_argIndex, _tmp);
		}
		db.assertNotSuspendingTransaction();
		final Cursor _cursor = DBUtil.query(db, _statement, false, null);
		try {
			final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "_id");
			final int _cursorIndexOfVehicle = CursorUtil.getColumnIndex(_cursor, "vehicle");
			final int _cursorIndexOfType = CursorUtil.getColumnIndex(_cursor, "type");
			final int _cursorIndexOfUnlocked = CursorUtil.getColumnIndex(_cursor, "unlocked");
			final int _cursorIndexOfActivated = CursorUtil.getColumnIndex(_cursor, "activated");
			final int _cursorIndexOfIsManualTrip = CursorUtil.getColumnIndex(_cursor, "is_manual_trip");
			final int _cursorIndexOfIsProValue = CursorUtil.getColumnIndex(_cursor, "is_proValue");
			final int _cursorIndexOfOrder = CursorUtil.getColumnIndex(_cursor, "value_order");
			final int _cursorIndexOfPosition = CursorUtil.getColumnIndex(_cursor, "new_counter");
			final int _cursorIndexOfInterval = CursorUtil.getColumnIndex(_cursor, "server_id");
			final ProValue _result;
			// moveToFirst returns false on an empty result, which gives a null return instead of
			// an empty ProValue.
			if(_cursor.moveToFirst()) {
				_result = new ProValue();
				final long _tmpId;
				_tmpId = _cursor.getLong(_cursorIndexOfId);
				_result.setId(_tmpId);
				final long _tmpVehicleId;
				_tmpVehicleId = _cursor.getLong(_cursorIndexOfVehicle);
				_result.setVehicleId(_tmpVehicleId);
				final TripProValue _tmpType;
				final String _tmp_1;
				if (_cursor.isNull(_cursorIndexOfType)) {
					_tmp_1 = null;
				} else {
					_tmp_1 = _cursor.getString(_cursorIndexOfType);
				}
				_tmpType = EnumParsers.parseOdometerType(_tmp_1);
				_result.setType(_tmpType);
				final boolean _tmpUnlocked;
				final int _tmp_2;
				_tmp_2 = _cursor.getInt(_cursorIndexOfUnlocked);
				_tmpUnlocked = ValueConverters.toBoolean(_tmp_2);
				_result.setUnlocked(_tmpUnlocked);
				final boolean _tmpActive;
				final int _tmp_3;
				_tmp_3 = _cursor.getInt(_cursorIndexOfActivated);
				_tmpActive = ValueConverters.toBoolean(_tmp_3);
				_result.setActivated(_tmpActive);
				final boolean _tmpManualTrip;
				final int _tmp_4;
				_tmp_4 = _cursor.getInt(_cursorIndexOfIsManualTrip);
				_tmpManualTrip = ValueConverters.toBoolean(_tmp_4);
				_result.setManualTrip(_tmpManualTrip);
				final boolean _tmpProValue;
				final int _tmp_5;
				_tmp_5 = _cursor.getInt(_cursorIndexOfIsProValue);
				_tmpProValue = ValueConverters.toBoolean(_tmp_5);
				_result.setProValue(_tmpProValue);
				final int _tmpOrder;
				_tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
				_result.setOrder(_tmpOrder);
				final int _tmpPosition;
				_tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
				_result.setPosition(_tmpPosition);
				final long _tmpInterval;
				_tmpInterval = _cursor.getLong(_cursorIndexOfInterval);
				_result.setInterval(_tmpInterval);
			} else {
				_result = null;
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}

	@Override
	public List<ProValue> getAll() {
		final String _sql = "Select * from pro_values where server_id = -1";
		// Zero arguments are declared because the filter value -1 is written into the SQL itself.
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
		db.assertNotSuspendingTransaction();
		final Cursor _cursor = DBUtil.query(db, _statement, false, null);
		try {
			final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "_id");
			final int _cursorIndexOfVehicle = CursorUtil.getColumnIndex(_cursor, "vehicle");
			final int _cursorIndexOfType = CursorUtil.getColumnIndex(_cursor, "type");
			final int _cursorIndexOfUnlocked = CursorUtil.getColumnIndex(_cursor, "unlocked");
			final int _cursorIndexOfActivated = CursorUtil.getColumnIndex(_cursor, "activated");
			final int _cursorIndexOfIsManualTrip = CursorUtil.getColumnIndex(_cursor, "is_manual_trip");
			final int _cursorIndexOfIsProValue = CursorUtil.getColumnIndex(_cursor, "is_proValue");
			final int _cursorIndexOfOrder = CursorUtil.getColumnIndex(_cursor, "value_order");
			final int _cursorIndexOfPosition = CursorUtil.getColumnIndex(_cursor, "new_counter");
			final int _cursorIndexOfInterval = CursorUtil.getColumnIndex(_cursor, "server_id");
			final List<ProValue> _result = new ArrayList<ProValue>(_cursor.getCount());
			while(_cursor.moveToNext()) {
				final ProValue _item;
				_item = new ProValue();
				final long _tmpId;
				_tmpId = _cursor.getLong(_cursorIndexOfId);
				_item.setId(_tmpId);
				final long _tmpVehicleId;
				_tmpVehicleId = _cursor.getLong(_cursorIndexOfVehicle);
				_item.setVehicleId(_tmpVehicleId);
				final TripProValue _tmpType;
				final String _tmp;
				if (_cursor.isNull(_cursorIndexOfType)) {
					_tmp = null;
				} else {
					_tmp = _cursor.getString(_cursorIndexOfType);
				}
				_tmpType = EnumParsers.parseOdometerType(_tmp);
				_item.setType(_tmpType);
				final boolean _tmpUnlocked;
				final int _tmp_1;
				_tmp_1 = _cursor.getInt(_cursorIndexOfUnlocked);
				_tmpUnlocked = ValueConverters.toBoolean(_tmp_1);
				_item.setUnlocked(_tmpUnlocked);
				final boolean _tmpActive;
				final int _tmp_2;
				_tmp_2 = _cursor.getInt(_cursorIndexOfActivated);
				_tmpActive = ValueConverters.toBoolean(_tmp_2);
				_item.setActivated(_tmpActive);
				final boolean _tmpManualTrip;
				final int _tmp_3;
				_tmp_3 = _cursor.getInt(_cursorIndexOfIsManualTrip);
				_tmpManualTrip = ValueConverters.toBoolean(_tmp_3);
				_item.setManualTrip(_tmpManualTrip);
				final boolean _tmpProValue;
				final int _tmp_4;
				_tmp_4 = _cursor.getInt(_cursorIndexOfIsProValue);
				_tmpProValue = ValueConverters.toBoolean(_tmp_4);
				_item.setProValue(_tmpProValue);
				final int _tmpOrder;
				_tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
				_item.setOrder(_tmpOrder);
				final int _tmpPosition;
				_tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
				_item.setPosition(_tmpPosition);
				final long _tmpInterval;
				_tmpInterval = _cursor.getLong(_cursorIndexOfInterval);
				_item.setInterval(_tmpInterval);
				_result.add(_item);
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}

	/**
	 * All updates share one beginTransaction / endTransaction pair. If any update throws, setTransactionSuccessful is not
	 * reached for the batch. The total is whatever handleMultiple reports.
	 */
	@Override
	public int updateRecords(List<ProValue> records) {
		db.assertNotSuspendingTransaction();
		db.beginTransaction();
		try {
			int _total = 0;
			// handleMultiple runs the update once per record and adds up the rows changed. For
			// example, three records of which one has no matching _id give 2, and an empty list
			// gives 0.
			_total += updateAdapter.handleMultiple(records);
			db.setTransactionSuccessful();
			return _total;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Calls the parent's insertSynchronized inside the beginTransaction / endTransaction pair. setTransactionSuccessful
	 * runs only if the parent call returns normally.
	 */
	@Override
	public long insertSynchronized(ProValue record) {
		db.beginTransaction();
		try {
			// The parent's return value is passed back unchanged once the transaction has been
			// marked successful.
			long _result = super.insertSynchronized(record);
			db.setTransactionSuccessful();
			return _result;
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public int updateValue(ProValue record) {
		db.assertNotSuspendingTransaction();
		db.beginTransaction();
		try {
			int _total = 0;
			_total += updateAdapter.handle(record);
			db.setTransactionSuccessful();
			return _total;
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public List<TripProValue> getValueTypesForTrip(long vehicleId) {
		final String _sql = "SELECT DISTINCT type FROM pro_values WHERE vehicle = ? AND unlocked = 1 AND new_counter > 0";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, vehicleId);
		db.assertNotSuspendingTransaction();
		final Cursor _cursor = DBUtil.query(db, _statement, false, null);
		try {
			final List<TripProValue> _result = new ArrayList<TripProValue>(_cursor.getCount());
			while(_cursor.moveToNext()) {
				final TripProValue _item;
				final String _tmp;
				if (_cursor.isNull(0)) {
					_tmp = null;
				} else {
					_tmp = _cursor.getString(0);
				}
				_item = EnumParsers.parseOdometerType(_tmp);
				_result.add(_item);
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}

	@Override
	public int deleteValue(ProValue position) {
		db.assertNotSuspendingTransaction();
		db.beginTransaction();
		try {
			int _total = 0;
			_total += deleteAdapter.handle(position);
			db.setTransactionSuccessful();
			return _total;
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public List<TripProValue> getLockedValueTypes(long vehicleId) {
		final String _sql = "Select DISTINCT type from pro_values where vehicle = ? and unlocked = 0";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, vehicleId);
		db.assertNotSuspendingTransaction();
		final Cursor _cursor = DBUtil.query(db, _statement, false, null);
		try {
			final List<TripProValue> _result = new ArrayList<TripProValue>(_cursor.getCount());
			while(_cursor.moveToNext()) {
				final TripProValue _item;
				final String _tmp;
				if (_cursor.isNull(0)) {
					_tmp = null;
				} else {
					_tmp = _cursor.getString(0);
				}
				_item = EnumParsers.parseOdometerType(_tmp);
				_result.add(_item);
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}

	@Override
	public List<ProValue> getProValuesForTrip(long vehicleId) {
		final String _sql = "SELECT DISTINCT * FROM pro_values WHERE vehicle = ? AND unlocked = 1 AND new_counter > 0 group by type";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, vehicleId);
		db.assertNotSuspendingTransaction();
		final Cursor _cursor = DBUtil.query(db, _statement, false, null);
		try {
			final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "_id");
			final int _cursorIndexOfVehicle = CursorUtil.getColumnIndex(_cursor, "vehicle");
			final int _cursorIndexOfType = CursorUtil.getColumnIndex(_cursor, "type");
			final int _cursorIndexOfUnlocked = CursorUtil.getColumnIndex(_cursor, "unlocked");
			final int _cursorIndexOfActivated = CursorUtil.getColumnIndex(_cursor, "activated");
			final int _cursorIndexOfIsManualTrip = CursorUtil.getColumnIndex(_cursor, "is_manual_trip");
			final int _cursorIndexOfIsProValue = CursorUtil.getColumnIndex(_cursor, "is_proValue");
			final int _cursorIndexOfOrder = CursorUtil.getColumnIndex(_cursor, "value_order");
			final int _cursorIndexOfPosition = CursorUtil.getColumnIndex(_cursor, "new_counter");
			final int _cursorIndexOfInterval = CursorUtil.getColumnIndex(_cursor, "server_id");
			final List<ProValue> _result = new ArrayList<ProValue>(_cursor.getCount());
			while(_cursor.moveToNext()) {
				final ProValue _item;
				_item = new ProValue();
				final long _tmpId;
				_tmpId = _cursor.getLong(_cursorIndexOfId);
				_item.setId(_tmpId);
				final long _tmpVehicleId;
				_tmpVehicleId = _cursor.getLong(_cursorIndexOfVehicle);
				_item.setVehicleId(_tmpVehicleId);
				final TripProValue _tmpType;
				final String _tmp;
				if (_cursor.isNull(_cursorIndexOfType)) {
					_tmp = null;
				} else {
					_tmp = _cursor.getString(_cursorIndexOfType);
				}
				_tmpType = EnumParsers.parseOdometerType(_tmp);
				_item.setType(_tmpType);
				final boolean _tmpUnlocked;
				final int _tmp_1;
				_tmp_1 = _cursor.getInt(_cursorIndexOfUnlocked);
				_tmpUnlocked = ValueConverters.toBoolean(_tmp_1);
				_item.setUnlocked(_tmpUnlocked);
				final boolean _tmpActive;
				final int _tmp_2;
				_tmp_2 = _cursor.getInt(_cursorIndexOfActivated);
				_tmpActive = ValueConverters.toBoolean(_tmp_2);
				_item.setActivated(_tmpActive);
				final boolean _tmpManualTrip;
				final int _tmp_3;
				_tmp_3 = _cursor.getInt(_cursorIndexOfIsManualTrip);
				_tmpManualTrip = ValueConverters.toBoolean(_tmp_3);
				_item.setManualTrip(_tmpManualTrip);
				final boolean _tmpProValue;
				final int _tmp_4;
				_tmp_4 = _cursor.getInt(_cursorIndexOfIsProValue);
				_tmpProValue = ValueConverters.toBoolean(_tmp_4);
				_item.setProValue(_tmpProValue);
				final int _tmpOrder;
				_tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
				_item.setOrder(_tmpOrder);
				final int _tmpPosition;
				_tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
				_item.setPosition(_tmpPosition);
				final long _tmpInterval;
				_tmpInterval = _cursor.getLong(_cursorIndexOfInterval);
				_item.setInterval(_tmpInterval);
				_result.add(_item);
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}

	@Override
	public ProValue findOrInsert(long vehicleId, TripProValue selectedType,
			boolean isManualTrip) {
		final String _sql = "Select * from pro_values where vehicle = ? and type = ? and is_manual_trip = ? ";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, vehicleId);
		_argIndex = 2;
		// The type goes through tripFilterName exactly as in the binders, so the text compared
		// here is the stored form.
		final String _tmp = EnumParsers.tripFilterName(selectedType);
		if (_tmp == null) {
			_statement.bindNull(_argIndex);
		} else {
			_statement.bindString(_argIndex, _tmp);
		}
		_argIndex = 3;
		_statement.bindLong(_argIndex, ValueConverters.fromBoolean(isManualTrip));
		db.assertNotSuspendingTransaction();
		final Cursor _cursor = DBUtil.query(db, _statement, false, null);
		try {
			final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "_id");
			final int _cursorIndexOfVehicle = CursorUtil.getColumnIndex(_cursor, "vehicle");
			final int _cursorIndexOfType = CursorUtil.getColumnIndex(_cursor, "type");
			final int _cursorIndexOfUnlocked = CursorUtil.getColumnIndex(_cursor, "unlocked");
			final int _cursorIndexOfActivated = CursorUtil.getColumnIndex(_cursor, "activated");
			final int _cursorIndexOfIsManualTrip = CursorUtil.getColumnIndex(_cursor, "is_manual_trip");
			final int _cursorIndexOfIsProValue = CursorUtil.getColumnIndex(_cursor, "is_proValue");
			final int _cursorIndexOfOrder = CursorUtil.getColumnIndex(_cursor, "value_order");
			final int _cursorIndexOfPosition = CursorUtil.getColumnIndex(_cursor, "new_counter");
			final int _cursorIndexOfInterval = CursorUtil.getColumnIndex(_cursor, "server_id");
			final ProValue _result;
			if(_cursor.moveToFirst()) {
				_result = new ProValue();
				final long _tmpId;
				_tmpId = _cursor.getLong(_cursorIndexOfId);
				_result.setId(_tmpId);
				final long _tmpVehicleId;
				_tmpVehicleId = _cursor.getLong(_cursorIndexOfVehicle);
				_result.setVehicleId(_tmpVehicleId);
				final TripProValue _tmpType;
				final String _tmp_1;
				if (_cursor.isNull(_cursorIndexOfType)) {
					_tmp_1 = null;
				} else {
					_tmp_1 = _cursor.getString(_cursorIndexOfType);
				}
				_tmpType = EnumParsers.parseOdometerType(_tmp_1);
				_result.setType(_tmpType);
				final boolean _tmpUnlocked;
				final int _tmp_2;
				_tmp_2 = _cursor.getInt(_cursorIndexOfUnlocked);
				_tmpUnlocked = ValueConverters.toBoolean(_tmp_2);
				_result.setUnlocked(_tmpUnlocked);
				final boolean _tmpActive;
				final int _tmp_3;
				_tmp_3 = _cursor.getInt(_cursorIndexOfActivated);
				_tmpActive = ValueConverters.toBoolean(_tmp_3);
				_result.setActivated(_tmpActive);
				final boolean _tmpManualTrip;
				final int _tmp_4;
				_tmp_4 = _cursor.getInt(_cursorIndexOfIsManualTrip);
				_tmpManualTrip = ValueConverters.toBoolean(_tmp_4);
				_result.setManualTrip(_tmpManualTrip);
				final boolean _tmpProValue;
				final int _tmp_5;
				_tmp_5 = _cursor.getInt(_cursorIndexOfIsProValue);
				_tmpProValue = ValueConverters.toBoolean(_tmp_5);
				_result.setProValue(_tmpProValue);
				final int _tmpOrder;
				_tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
				_result.setOrder(_tmpOrder);
				final int _tmpPosition;
				_tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
				_result.setPosition(_tmpPosition);
				final long _tmpInterval;
				_tmpInterval = _cursor.getLong(_cursorIndexOfInterval);
				_result.setInterval(_tmpInterval);
			} else {
				_result = null;
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}

	@Override
	public List<ProValue> loadProValues(long vehicleId) {
		final String _sql = "Select * from pro_values where vehicle = ? group by type";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, vehicleId);
		db.assertNotSuspendingTransaction();
		final Cursor _cursor = DBUtil.query(db, _statement, false, null);
		try {
			final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "_id");
			final int _cursorIndexOfVehicle = CursorUtil.getColumnIndex(_cursor, "vehicle");
			final int _cursorIndexOfType = CursorUtil.getColumnIndex(_cursor, "type");
			final int _cursorIndexOfUnlocked = CursorUtil.getColumnIndex(_cursor, "unlocked");
			final int _cursorIndexOfActivated = CursorUtil.getColumnIndex(_cursor, "activated");
			final int _cursorIndexOfIsManualTrip = CursorUtil.getColumnIndex(_cursor, "is_manual_trip");
			final int _cursorIndexOfIsProValue = CursorUtil.getColumnIndex(_cursor, "is_proValue");
			final int _cursorIndexOfOrder = CursorUtil.getColumnIndex(_cursor, "value_order");
			final int _cursorIndexOfPosition = CursorUtil.getColumnIndex(_cursor, "new_counter");
			final int _cursorIndexOfInterval = CursorUtil.getColumnIndex(_cursor, "server_id");
			final List<ProValue> _result = new ArrayList<ProValue>(_cursor.getCount());
			while(_cursor.moveToNext()) {
				final ProValue _item;
				_item = new ProValue();
				final long _tmpId;
				_tmpId = _cursor.getLong(_cursorIndexOfId);
				_item.setId(_tmpId);
				final long _tmpVehicleId;
				_tmpVehicleId = _cursor.getLong(_cursorIndexOfVehicle);
				_item.setVehicleId(_tmpVehicleId);
				final TripProValue _tmpType;
				final String _tmp;
				if (_cursor.isNull(_cursorIndexOfType)) {
					_tmp = null;
				} else {
					_tmp = _cursor.getString(_cursorIndexOfType);
				}
				_tmpType = EnumParsers.parseOdometerType(_tmp);
				_item.setType(_tmpType);
				final boolean _tmpUnlocked;
				final int _tmp_1;
				_tmp_1 = _cursor.getInt(_cursorIndexOfUnlocked);
				_tmpUnlocked = ValueConverters.toBoolean(_tmp_1);
				_item.setUnlocked(_tmpUnlocked);
				final boolean _tmpActive;
				final int _tmp_2;
				_tmp_2 = _cursor.getInt(_cursorIndexOfActivated);
				_tmpActive = ValueConverters.toBoolean(_tmp_2);
				_item.setActivated(_tmpActive);
				final boolean _tmpManualTrip;
				final int _tmp_3;
				_tmp_3 = _cursor.getInt(_cursorIndexOfIsManualTrip);
				_tmpManualTrip = ValueConverters.toBoolean(_tmp_3);
				_item.setManualTrip(_tmpManualTrip);
				final boolean _tmpProValue;
				final int _tmp_4;
				_tmp_4 = _cursor.getInt(_cursorIndexOfIsProValue);
				_tmpProValue = ValueConverters.toBoolean(_tmp_4);
				_item.setProValue(_tmpProValue);
				final int _tmpOrder;
				_tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
				_item.setOrder(_tmpOrder);
				final int _tmpPosition;
				_tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
				_item.setPosition(_tmpPosition);
				final long _tmpInterval;
				_tmpInterval = _cursor.getLong(_cursorIndexOfInterval);
				_item.setInterval(_tmpInterval);
				_result.add(_item);
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}

	@Override
	public ProValue getProValue(long id) {
		final String _sql = "Select * from pro_values where _id = ?";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, id);
		db.assertNotSuspendingTransaction();
		final Cursor _cursor = DBUtil.query(db, _statement, false, null);
		try {
			final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "_id");
			final int _cursorIndexOfVehicle = CursorUtil.getColumnIndex(_cursor, "vehicle");
			final int _cursorIndexOfType = CursorUtil.getColumnIndex(_cursor, "type");
			final int _cursorIndexOfUnlocked = CursorUtil.getColumnIndex(_cursor, "unlocked");
			final int _cursorIndexOfActivated = CursorUtil.getColumnIndex(_cursor, "activated");
			final int _cursorIndexOfIsManualTrip = CursorUtil.getColumnIndex(_cursor, "is_manual_trip");
			final int _cursorIndexOfIsProValue = CursorUtil.getColumnIndex(_cursor, "is_proValue");
			final int _cursorIndexOfOrder = CursorUtil.getColumnIndex(_cursor, "value_order");
			final int _cursorIndexOfPosition = CursorUtil.getColumnIndex(_cursor, "new_counter");
			final int _cursorIndexOfInterval = CursorUtil.getColumnIndex(_cursor, "server_id");
			final ProValue _result;
			if(_cursor.moveToFirst()) {
				_result = new ProValue();
				final long _tmpId;
				_tmpId = _cursor.getLong(_cursorIndexOfId);
				_result.setId(_tmpId);
				final long _tmpVehicleId;
				_tmpVehicleId = _cursor.getLong(_cursorIndexOfVehicle);
				_result.setVehicleId(_tmpVehicleId);
				final TripProValue _tmpType;
				final String _tmp;
				if (_cursor.isNull(_cursorIndexOfType)) {
					_tmp = null;
				} else {
					_tmp = _cursor.getString(_cursorIndexOfType);
				}
				_tmpType = EnumParsers.parseOdometerType(_tmp);
				_result.setType(_tmpType);
				final boolean _tmpUnlocked;
				final int _tmp_1;
				_tmp_1 = _cursor.getInt(_cursorIndexOfUnlocked);
				_tmpUnlocked = ValueConverters.toBoolean(_tmp_1);
				_result.setUnlocked(_tmpUnlocked);
				final boolean _tmpActive;
				final int _tmp_2;
				_tmp_2 = _cursor.getInt(_cursorIndexOfActivated);
				_tmpActive = ValueConverters.toBoolean(_tmp_2);
				_result.setActivated(_tmpActive);
				final boolean _tmpManualTrip;
				final int _tmp_3;
				_tmp_3 = _cursor.getInt(_cursorIndexOfIsManualTrip);
				_tmpManualTrip = ValueConverters.toBoolean(_tmp_3);
				_result.setManualTrip(_tmpManualTrip);
				final boolean _tmpProValue;
				final int _tmp_4;
				_tmp_4 = _cursor.getInt(_cursorIndexOfIsProValue);
				_tmpProValue = ValueConverters.toBoolean(_tmp_4);
				_result.setProValue(_tmpProValue);
				final int _tmpOrder;
				_tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
				_result.setOrder(_tmpOrder);
				final int _tmpPosition;
				_tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
				_result.setPosition(_tmpPosition);
				final long _tmpInterval;
				_tmpInterval = _cursor.getLong(_cursorIndexOfInterval);
				_result.setInterval(_tmpInterval);
			} else {
				_result = null;
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}

	@Override
	public long insertValueIgnore(ProValue record) {
		db.assertNotSuspendingTransaction();
		db.beginTransaction();
		try {
			long _result = insertOrIgnoreAdapter.insertAndReturnId(record);
			db.setTransactionSuccessful();
			return _result;
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void deleteByTrip(long tripId) {
		db.assertNotSuspendingTransaction();
		// The pooled statement is acquired before the transaction begins, and the release in
		// finally hands it back on every path.
		final SupportSQLiteStatement _stmt = deleteByVehicleStatement.acquire();
		int _argIndex = 1;
		_stmt.bindLong(_argIndex, tripId);
		db.beginTransaction();
		try {
			// The affected-row count returned here is dropped, because the method returns nothing.
			_stmt.executeUpdateDelete();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			// Release comes after endTransaction in finally, so the pooled statement goes back even
			// when the delete throws.
			deleteByVehicleStatement.release(_stmt);
		}
	}

	@Override
	public List<TripProValue> getSortedValueTypesForTrip(long vehicleId) {
		final String _sql = "Select DISTINCT type from pro_values where vehicle = ? and value_order >= 0 order by value_order";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, vehicleId);
		db.assertNotSuspendingTransaction();
		final Cursor _cursor = DBUtil.query(db, _statement, false, null);
		try {
			final List<TripProValue> _result = new ArrayList<TripProValue>(_cursor.getCount());
			while(_cursor.moveToNext()) {
				final TripProValue _item;
				final String _tmp;
				if (_cursor.isNull(0)) {
					_tmp = null;
				} else {
					_tmp = _cursor.getString(0);
				}
				_item = EnumParsers.parseOdometerType(_tmp);
				_result.add(_item);
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}

	/**
	 * Uses the ABORT statement. The first conflict throws before setTransactionSuccessful, so the batch does not
	 * reach that call.
	 */
	@Override
	public long[] insertRecords(List<? extends ProValue> proValue) {
		// Element i of the returned array is the row id of record i in the list. An empty list
		// yields an empty array.
		db.assertNotSuspendingTransaction();
		db.beginTransaction();
		try {
			// The ABORT adapter is used, so a conflicting record makes insertAndReturnIdsArray
			// throw and no array is returned.
			long[] _result = insertAdapter.insertAndReturnIdsArray(proValue);
			db.setTransactionSuccessful();
			return _result;
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public long getRevisionForId(long id) {
		final String _sql = "SELECT server_id FROM pro_values WHERE _id = ?";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, id);
		db.assertNotSuspendingTransaction();
		final Cursor _cursor = DBUtil.query(db, _statement, false, null);
		try {
			final long _result;
			if(_cursor.moveToFirst()) {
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
	 * Removes every row of the table.
	 */
	@Override
	public void deleteAll() {
		db.assertNotSuspendingTransaction();
		final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
		db.beginTransaction();
		try {
			// The number of rows deleted is not used, so a caller cannot learn how many rows were
			// cleared.
			_stmt.executeUpdateDelete();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			// Released in finally after endTransaction, as in deleteByTrip.
			deleteAllStatement.release(_stmt);
		}
	}

	@Override
	public List<ProValue> getProValuesByTypeAndFlag(long vehicleId,
			TripProValue proValueType, boolean isManual) {
		final String _sql = "SELECT * FROM pro_values where vehicle = ? AND type = ? AND is_manual_trip = ?";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, vehicleId);
		_argIndex = 2;
		final String _tmp = EnumParsers.tripFilterName(proValueType);
		if (_tmp == null) {
			_statement.bindNull(_argIndex);
		} else {
			_statement.bindString(_argIndex, _tmp);
		}
		_argIndex = 3;
		// The manual flag uses the same fromBoolean conversion as the stored is_manual_trip
		// column.
		_statement.bindLong(_argIndex, ValueConverters.fromBoolean(isManual));
		db.assertNotSuspendingTransaction();
		final Cursor _cursor = DBUtil.query(db, _statement, false, null);
		try {
			final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "_id");
			final int _cursorIndexOfVehicle = CursorUtil.getColumnIndex(_cursor, "vehicle");
			final int _cursorIndexOfType = CursorUtil.getColumnIndex(_cursor, "type");
			final int _cursorIndexOfUnlocked = CursorUtil.getColumnIndex(_cursor, "unlocked");
			final int _cursorIndexOfActivated = CursorUtil.getColumnIndex(_cursor, "activated");
			final int _cursorIndexOfIsManualTrip = CursorUtil.getColumnIndex(_cursor, "is_manual_trip");
			final int _cursorIndexOfIsProValue = CursorUtil.getColumnIndex(_cursor, "is_proValue");
			final int _cursorIndexOfOrder = CursorUtil.getColumnIndex(_cursor, "value_order");
			final int _cursorIndexOfPosition = CursorUtil.getColumnIndex(_cursor, "new_counter");
			final int _cursorIndexOfInterval = CursorUtil.getColumnIndex(_cursor, "server_id");
			final List<ProValue> _result = new ArrayList<ProValue>(_cursor.getCount());
			while(_cursor.moveToNext()) {
				final ProValue _item;
				_item = new ProValue();
				final long _tmpId;
				_tmpId = _cursor.getLong(_cursorIndexOfId);
				_item.setId(_tmpId);
				final long _tmpVehicleId;
				_tmpVehicleId = _cursor.getLong(_cursorIndexOfVehicle);
				_item.setVehicleId(_tmpVehicleId);
				final TripProValue _tmpType;
				final String _tmp_1;
				if (_cursor.isNull(_cursorIndexOfType)) {
					_tmp_1 = null;
				} else {
					_tmp_1 = _cursor.getString(_cursorIndexOfType);
				}
				_tmpType = EnumParsers.parseOdometerType(_tmp_1);
				_item.setType(_tmpType);
				final boolean _tmpUnlocked;
				final int _tmp_2;
				_tmp_2 = _cursor.getInt(_cursorIndexOfUnlocked);
				_tmpUnlocked = ValueConverters.toBoolean(_tmp_2);
				_item.setUnlocked(_tmpUnlocked);
				final boolean _tmpActive;
				final int _tmp_3;
				_tmp_3 = _cursor.getInt(_cursorIndexOfActivated);
				_tmpActive = ValueConverters.toBoolean(_tmp_3);
				_item.setActivated(_tmpActive);
				final boolean _tmpManualTrip;
				final int _tmp_4;
				_tmp_4 = _cursor.getInt(_cursorIndexOfIsManualTrip);
				_tmpManualTrip = ValueConverters.toBoolean(_tmp_4);
				_item.setManualTrip(_tmpManualTrip);
				final boolean _tmpProValue;
				final int _tmp_5;
				_tmp_5 = _cursor.getInt(_cursorIndexOfIsProValue);
				_tmpProValue = ValueConverters.toBoolean(_tmp_5);
				_item.setProValue(_tmpProValue);
				final int _tmpOrder;
				_tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
				_item.setOrder(_tmpOrder);
				final int _tmpPosition;
				_tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
				_item.setPosition(_tmpPosition);
				final long _tmpInterval;
				_tmpInterval = _cursor.getLong(_cursorIndexOfInterval);
				_item.setInterval(_tmpInterval);
				_result.add(_item);
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}
}
