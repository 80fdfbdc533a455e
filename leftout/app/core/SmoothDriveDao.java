/*
 * Stores and queries route points in the `smooth_drive` table through Room's low-level API. The
 * constructor builds insert, update and delete adapters, plus shared delete statements, around one
 * RoomDatabase. Each method borrows one of these or a pooled RoomSQLiteQuery, runs it and hands it
 * back. Read methods bind a trip id and either copy each Cursor row into a new RoutePoint or read
 * a single aggregate value. Write methods wrap their adapter call in a transaction, so an
 * exception rolls back every row of that call. The bind code and the cursor code pair columns with
 * the same RoutePoint accessors, so a point that is written and read back keeps its values.
 */
package app.core;

import de.daldazo.avacar.model.car.Trip;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import de.daldazo.avacar.persistence.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the PersistenceDao hooks insertEntity, updateEntity, deleteEntity and getTireServerId
 * alongside its public queries; every field is final and set once in the constructor.
 */
public class SmoothDriveDao extends PersistenceDao {
	
	/**
	 * Every adapter, shared statement and query in this class runs against this database, so a
	 * transaction begun on it covers all of them.
	 */
	private final RoomDatabase __database;
	
	/**
	 * Insert with OR ABORT, used by insertAll: a constraint conflict throws and fails the whole
	 * call.
	 */
	private final EntityInsertionAdapter<RoutePoint> __insertionAdapterOfRoutePoint;
	
	/**
	 * Insert with OR IGNORE, used by insertIgnoreOne: a conflicting row is skipped instead of
	 * failing.
	 */
	private final EntityInsertionAdapter<RoutePoint> __insertionAdapterOfRoutePoint_1;
	
	/**
	 * Insert with OR REPLACE, used by replaceAll: a conflicting existing row is removed and the
	 * new one written.
	 */
	private final EntityInsertionAdapter<RoutePoint> __insertionAdapterOfRoutePoint_2;
	
	/**
	 * Removes one row matched on `_id`; used by deleteOne.
	 */
	private final EntityDeletionOrUpdateAdapter<RoutePoint> __deletionAdapterOfRoutePoint;
	
	/**
	 * Rewrites every column of the row matched on `_id`; used by update, updateOne and updateAll.
	 */
	private final EntityDeletionOrUpdateAdapter<RoutePoint> __updateAdapterOfRoutePoint;
	
	/**
	 * Shared statement that deletes every point of a trip, whatever its `snapped` value.
	 */
	private final SharedSQLiteStatement __preparedStmtOfDeleteByTrip;
	
	/**
	 * Shared statement that deletes only a trip's points whose `snapped` is 0; used by
	 * deleteByTrip.
	 */
	private final SharedSQLiteStatement __preparedStmtOfDeleteByTripNotSnapped;
	
	/**
	 * Shared statement with no WHERE clause, so it empties the table for every trip.
	 */
	private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
	
	/**
	 * Only builds the adapters and statements; nothing runs until a method below uses them. Each
	 * anonymous class pairs SQL text with a bind method whose indexes must match the placeholders
	 * one to one, starting at 1.
	 */
	public SmoothDriveDao(final RoomDatabase __new_database) {
		this.__database = __new_database;
		this.__insertionAdapterOfRoutePoint = new EntityInsertionAdapter<RoutePoint>(__database) {
			
			@Override
			public String createQuery() {
				// nullif(?, 0) turns a bound key of 0 into NULL, so 0 is never stored as `_id`: a
				// point whose key is 0 is written with NULL, while a key of 42 is kept as 42. OR
				// ABORT makes a conflict throw, and because insertAll runs in a transaction the
				// earlier rows of that call are rolled back too.
				return "INSERT OR ABORT INTO `smooth_drive`(`_id`,`trip`,`timestamp`,`latitude`,`longitude`,`rpm`,`acceleration`,`coolant`,`is_smooth`,`speed`,`altitude`,`snapped`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
			}
			
			@Override
			public void bind(final SupportSQLiteStatement stmt, final RoutePoint value) {
				// Placeholder 1 is the `_id` column and is filled from getTimestamp, while the
				// `timestamp` column at index 3 comes from getTimestamp4. Every reader below uses
				// the same pairing, so a change here must be made there as well.
				stmt.bindLong(1, value.getTimestamp());
				stmt.bindLong(2, value.getTripId());
				stmt.bindLong(3, value.getTimestamp4());
				stmt.bindDouble(4, value.getLatitude());
				stmt.bindDouble(5, value.getLongitude());
				stmt.bindDouble(6, value.getRpm());
				stmt.bindDouble(7, value.getAcceleration());
				stmt.bindDouble(8, value.getCoolant());
				// SQLite has no boolean type, so the flag is stored as 1 or 0; the readers turn
				// any nonzero value back into true.
				final int _tmp = value.isSmooth() ? 1 : 0;
				stmt.bindLong(9, _tmp);
				stmt.bindDouble(10, value.getSpeed());
				// Index 11 is the `altitude` column and takes getHeading; the readers return
				// `altitude` through setHeading, which keeps the round trip symmetric.
				stmt.bindDouble(11, value.getHeading());
				final int _tmp_1 = value.isSnapped() ? 1 : 0;
				stmt.bindLong(12, _tmp_1);
			}
		};
		this.__insertionAdapterOfRoutePoint_1 = new EntityInsertionAdapter<RoutePoint>(__database) {
			
			@Override
			public String createQuery() {
				// Same columns and binding as the abort adapter. OR IGNORE leaves a conflicting
				// existing row in place and writes nothing, and insertAndReturnId then reports -1
				// for that point.
				return "INSERT OR IGNORE INTO `smooth_drive`(`_id`,`trip`,`timestamp`,`latitude`,`longitude`,`rpm`,`acceleration`,`coolant`,`is_smooth`,`speed`,`altitude`,`snapped`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
			}
			
			@Override
			public void bind(final SupportSQLiteStatement stmt, final RoutePoint value) {
				// The binding must stay identical across all three insert adapters and the first
				// twelve indexes of the update adapter. A column change has to be made in each of
				// them.
				stmt.bindLong(1, value.getTimestamp());
				stmt.bindLong(2, value.getTripId());
				stmt.bindLong(3, value.getTimestamp4());
				stmt.bindDouble(4, value.getLatitude());
				stmt.bindDouble(5, value.getLongitude());
				stmt.bindDouble(6, value.getRpm());
				stmt.bindDouble(7, value.getAcceleration());
				stmt.bindDouble(8, value.getCoolant());
				final int _tmp = value.isSmooth() ? 1 : 0;
				stmt.bindLong(9, _tmp);
				stmt.bindDouble(10, value.getSpeed());
				stmt.bindDouble(11, value.getHeading());
				final int _tmp_1 = value.isSnapped() ? 1 : 0;
				stmt.bindLong(12, _tmp_1);
			}
		};
		this.__insertionAdapterOfRoutePoint_2 = new EntityInsertionAdapter<RoutePoint>(__database) {
			
			@Override
			public String createQuery() {
				// OR REPLACE deletes any existing row that would violate a uniqueness constraint
				// with the new one, then inserts. As a result, replaceAll with an existing key
				// overwrites that point rather than failing.
				return "INSERT OR REPLACE INTO `smooth_drive`(`_id`,`trip`,`timestamp`,`latitude`,`longitude`,`rpm`,`acceleration`,`coolant`,`is_smooth`,`speed`,`altitude`,`snapped`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
			}
			
			@Override
			public void bind(final SupportSQLiteStatement stmt, final RoutePoint value) {
				stmt.bindLong(1, value.getTimestamp());
				stmt.bindLong(2, value.getTripId());
				stmt.bindLong(3, value.getTimestamp4());
				stmt.bindDouble(4, value.getLatitude());
				stmt.bindDouble(5, value.getLongitude());
				stmt.bindDouble(6, value.getRpm());
				stmt.bindDouble(7, value.getAcceleration());
				stmt.bindDouble(8, value.getCoolant());
				final int _tmp = value.isSmooth() ? 1 : 0;
				stmt.bindLong(9, _tmp);
				stmt.bindDouble(10, value.getSpeed());
				stmt.bindDouble(11, value.getHeading());
				final int _tmp_1 = value.isSnapped() ? 1 : 0;
				stmt.bindLong(12, _tmp_1);
			}
		};
		this.__deletionAdapterOfRoutePoint = new EntityDeletionOrUpdateAdapter<RoutePoint>(__database) {
			
			@Override
			public String createQuery() {
				// Only the key is matched, so the point's other fields have no effect on which row
				// is removed.
				return "DELETE FROM `smooth_drive` WHERE `_id` = ?";
			}
			
			@Override
			public void bind(final SupportSQLiteStatement stmt, final RoutePoint value) {
				// The key comes from getTimestamp, the same accessor the inserts bind to `_id`.
				stmt.bindLong(1, value.getTimestamp());
			}
		};
		this.__updateAdapterOfRoutePoint = new EntityDeletionOrUpdateAdapter<RoutePoint>(__database) {
			
			@Override
			public String createQuery() {
				// OR ABORT makes a constraint violation throw and undo the statement. A point
				// whose key matches no row changes nothing and counts 0.
				return "UPDATE OR ABORT `smooth_drive` SET `_id` = ?,`trip` = ?,`timestamp` = ?,`latitude` = ?,`longitude` = ?,`rpm` = ?,`acceleration` = ?,`coolant` = ?,`is_smooth` = ?,`speed` = ?,`altitude` = ?,`snapped` = ? WHERE `_id` = ?";
			}
			
			@Override
			public void bind(final SupportSQLiteStatement stmt, final RoutePoint value) {
				stmt.bindLong(1, value.getTimestamp());
				stmt.bindLong(2, value.getTripId());
				stmt.bindLong(3, value.getTimestamp4());
				stmt.bindDouble(4, value.getLatitude());
				stmt.bindDouble(5, value.getLongitude());
				stmt.bindDouble(6, value.getRpm());
				stmt.bindDouble(7, value.getAcceleration());
				stmt.bindDouble(8, value.getCoolant());
				final int _tmp = value.isSmooth() ? 1 : 0;
				stmt.bindLong(9, _tmp);
				stmt.bindDouble(10, value.getSpeed());
				stmt.bindDouble(11, value.getHeading());
				final int _tmp_1 = value.isSnapped() ? 1 : 0;
				stmt.bindLong(12, _tmp_1);
				// The WHERE key at index 13 takes the same getTimestamp value as the SET at index
				// 1, so an update never moves a row to a different `_id`. Changing a key needs a
				// delete and an insert.
				stmt.bindLong(13, value.getTimestamp());
			}
		};
		this.__preparedStmtOfDeleteByTrip = new SharedSQLiteStatement(__database) {
			
			@Override
			public String createQuery() {
				return "DELETE FROM smooth_drive WHERE trip = ?";
			}
		};
		this.__preparedStmtOfDeleteByTripNotSnapped = new SharedSQLiteStatement(__database) {
			
			@Override
			public String createQuery() {
				// `snapped` = 0 matches the value the binders write when isSnapped is false.
				return "DELETE FROM smooth_drive WHERE trip = ? AND snapped = 0";
			}
		};
		this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__database) {
			
			@Override
			public String createQuery() {
				return "DELETE FROM smooth_drive";
			}
		};
	}
	
	
	@Override
	public double getMaxSpeed(final Trip trip) {
		final String _sql = "SELECT MAX(speed) FROM smooth_drive WHERE trip = ?";
		// acquire takes a pooled query object sized for one argument. It must be released after
		// use, which the finally block does once the cursor is closed.
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		// The trip is reduced to the long that VehicleConverter.idOf returns for it before
		// binding.
		_statement.bindLong(_argIndex, VehicleConverter.idOf(trip));
		// The query runs at once and returns a Cursor positioned before the first row.
		final Cursor _cursor = this.__database.query(_statement);
		try {
			final double _result;
			// An aggregate without GROUP BY always returns exactly one row, so a trip with no
			// points yields a row holding NULL rather than no row. The 0.0 branch only runs when
			// the cursor is empty.
			if (_cursor.moveToFirst()) {
				_result = _cursor.getDouble(0);
			} else {
				_result = 0.0;
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}
	
	
	/**
	 * Updates each point by `_id` inside one transaction and returns the total number of rows
	 * changed. For example, three points of which one has no matching row return 2; an exception
	 * from any point rolls back the others.
	 */
	@Override
	public int updateAll(final List<RoutePoint> points) {
		this.__database.beginTransaction();
		try {
			// handleMultiple runs the update once per element and sums the affected-row counts.
			final int _total = 0 + this.__updateAdapterOfRoutePoint.handleMultiple(points);
			// Without this mark, endTransaction rolls back; that is what happens when
			// handleMultiple throws before reaching this line.
			this.__database.setTransactionSuccessful();
			return _total;
		} finally {
			// Always ends the transaction. When the caller already holds one, this call nests
			// inside it and the outermost transaction decides the commit.
			this.__database.endTransaction();
		}
	}
	
	
	/**
	 * Returns all points with the given raw trip id, in ascending `timestamp` order, or an empty
	 * list when none match.
	 */
	@Override
	public List<RoutePoint> getPointsByTrip(final long tripId) {
		final String _sql = "SELECT * FROM smooth_drive WHERE trip = ? ORDER BY timestamp";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, tripId);
		final Cursor _cursor = this.__database.query(_statement);
		try {
			// Columns are looked up by name once per query. getColumnIndexOrThrow throws
			// IllegalArgumentException if the result lacks one, for instance after a schema
			// change.
			final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
			final int _cursorIndexOfTrip5 = _cursor.getColumnIndexOrThrow("trip");
			final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
			final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
			final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
			final int _cursorIndexOfRpm = _cursor.getColumnIndexOrThrow("rpm");
			final int _cursorIndexOfAcceleration = _cursor.getColumnIndexOrThrow("acceleration");
			final int _cursorIndexOfCoolant = _cursor.getColumnIndexOrThrow("coolant");
			final int _cursorIndexOfIsSmooth5 = _cursor.getColumnIndexOrThrow("is_smooth");
			final int _cursorIndexOfSpeed8 = _cursor.getColumnIndexOrThrow("speed");
			final int _cursorIndexOfAltitude = _cursor.getColumnIndexOrThrow("altitude");
			final int _cursorIndexOfIsSnapped = _cursor.getColumnIndexOrThrow("snapped");
			// Only the capacity is presized to the row count; the list starts empty.
			final List<RoutePoint> _result = new ArrayList<RoutePoint>(_cursor.getCount());
			// Starting from the position before the first row, moveToNext visits each row once and
			// returns false after the last.
			while (_cursor.moveToNext()) {
				final RoutePoint _item;
				_item = new RoutePoint();
				final long _tmpId;
				_tmpId = _cursor.getLong(_cursorIndexOfId);
				// The `_id` value goes into setTimestamp, matching the binders that read the key
				// from getTimestamp.
				_item.setTimestamp(_tmpId);
				final long _tmpTripId;
				_tmpTripId = _cursor.getLong(_cursorIndexOfTrip5);
				_item.setTripId(_tmpTripId);
				final long _tmpTimestamp;
				_tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
				// The `timestamp` column goes into setTimestamp4, matching index 3 of the binders.
				_item.setTimestamp4(_tmpTimestamp);
				final double _tmpLatitude;
				_tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
				_item.setLatitude(_tmpLatitude);
				final double _tmpLongitude;
				_tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
				_item.setLongitude(_tmpLongitude);
				final double _tmpRpm;
				_tmpRpm = _cursor.getDouble(_cursorIndexOfRpm);
				_item.setRpm(_tmpRpm);
				final double _tmpAcceleration;
				_tmpAcceleration = _cursor.getDouble(_cursorIndexOfAcceleration);
				_item.setAcceleration(_tmpAcceleration);
				final double _tmpCoolant;
				_tmpCoolant = _cursor.getDouble(_cursorIndexOfCoolant);
				_item.setCoolant(_tmpCoolant);
				final boolean _tmpIsSmooth;
				final int _tmp;
				_tmp = _cursor.getInt(_cursorIndexOfIsSmooth5);
				// Any nonzero stored value reads as true, so a stored 2 would also be true.
				_tmpIsSmooth = _tmp != 0;
				_item.setSmooth(_tmpIsSmooth);
				final double _tmpSpeed;
				_tmpSpeed = _cursor.getDouble(_cursorIndexOfSpeed8);
				_item.setSpeed(_tmpSpeed);
				final double _tmpAltitude;
				_tmpAltitude = _cursor.getDouble(_cursorIndexOfAltitude);
				// The `altitude` column goes into setHeading, the accessor the binders read for
				// that column.
				_item.setHeading(_tmpAltitude);
				final boolean _tmpIsSnapped;
				final int _tmp_1;
				_tmp_1 = _cursor.getInt(_cursorIndexOfIsSnapped);
				_tmpIsSnapped = _tmp_1 != 0;
				_item.setSnapped(_tmpIsSnapped);
				_result.add(_item);
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}
	
	
	/**
	 * Returns the trip's points with acceleration strictly between 0 and value, sorted by
	 * timestamp. With value 2.0, a point at 1.5 is included but 0, 2.0 and negatives are not. A
	 * value of 0 or less gives an empty list.
	 */
	@Override
	public List<RoutePoint> getAccelerationsBelowPositive(final Trip trip, final double value) {
		final String _sql = "SELECT * FROM smooth_drive WHERE trip = ? AND acceleration > 0 AND acceleration < ? ORDER BY timestamp";
		// Two placeholders: the trip id comes first, then the upper bound, in the order they
		// appear in the SQL.
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, VehicleConverter.idOf(trip));
		_argIndex = 2;
		_statement.bindDouble(_argIndex, value);
		final Cursor _cursor = this.__database.query(_statement);
		try {
			// Same column lookup and row mapping as getPointsByTrip. Each reader repeats it, so a
			// column change has to be made in all of them.
			final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
			final int _cursorIndexOfTrip5 = _cursor.getColumnIndexOrThrow("trip");
			final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
			final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
			final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
			final int _cursorIndexOfRpm = _cursor.getColumnIndexOrThrow("rpm");
			final int _cursorIndexOfAcceleration = _cursor.getColumnIndexOrThrow("acceleration");
			final int _cursorIndexOfCoolant = _cursor.getColumnIndexOrThrow("coolant");
			final int _cursorIndexOfIsSmooth5 = _cursor.getColumnIndexOrThrow("is_smooth");
			final int _cursorIndexOfSpeed8 = _cursor.getColumnIndexOrThrow("speed");
			final int _cursorIndexOfAltitude = _cursor.getColumnIndexOrThrow("altitude");
			final int _cursorIndexOfIsSnapped = _cursor.getColumnIndexOrThrow("snapped");
			final List<RoutePoint> _result = new ArrayList<RoutePoint>(_cursor.getCount());
			while (_cursor.moveToNext()) {
				final RoutePoint _item;
				_item = new RoutePoint();
				final long _tmpId;
				_tmpId = _cursor.getLong(_cursorIndexOfId);
				_item.setTimestamp(_tmpId);
				final long _tmpTripId;
				_tmpTripId = _cursor.getLong(_cursorIndexOfTrip5);
				_item.setTripId(_tmpTripId);
				final long _tmpTimestamp;
				_tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
				_item.setTimestamp4(_tmpTimestamp);
				final double _tmpLatitude;
				_tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
				_item.setLatitude(_tmpLatitude);
				final double _tmpLongitude;
				_tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
				_item.setLongitude(_tmpLongitude);
				final double _tmpRpm;
				_tmpRpm = _cursor.getDouble(_cursorIndexOfRpm);
				_item.setRpm(_tmpRpm);
				final double _tmpAcceleration;
				_tmpAcceleration = _cursor.getDouble(_cursorIndexOfAcceleration);
				_item.setAcceleration(_tmpAcceleration);
				final double _tmpCoolant;
				_tmpCoolant = _cursor.getDouble(_cursorIndexOfCoolant);
				_item.setCoolant(_tmpCoolant);
				final boolean _tmpIsSmooth;
				final int _tmp;
				_tmp = _cursor.getInt(_cursorIndexOfIsSmooth5);
				_tmpIsSmooth = _tmp != 0;
				_item.setSmooth(_tmpIsSmooth);
				final double _tmpSpeed;
				_tmpSpeed = _cursor.getDouble(_cursorIndexOfSpeed8);
				_item.setSpeed(_tmpSpeed);
				final double _tmpAltitude;
				_tmpAltitude = _cursor.getDouble(_cursorIndexOfAltitude);
				_item.setHeading(_tmpAltitude);
				final boolean _tmpIsSnapped;
				final int _tmp_1;
				_tmp_1 = _cursor.getInt(_cursorIndexOfIsSnapped);
				_tmpIsSnapped = _tmp_1 != 0;
				_item.setSnapped(_tmpIsSnapped);
				_result.add(_item);
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}
	
	
	/**
	 * Does the same as updateOne but drops the affected-row count, so a point with no matching
	 * `_id` passes without any signal.
	 */
	@Override
	public void update(final RoutePoint routePoint) {
		this.__database.beginTransaction();
		try {
			this.__updateAdapterOfRoutePoint.handle(routePoint);
			this.__database.setTransactionSuccessful();
		} finally {
			this.__database.endTransaction();
		}
	}
	
	
	/**
	 * Returns the trip's point with the largest `timestamp`, or null if the trip has none. The
	 * query sorts descending and only the first row is read; when timestamps tie, the row returned
	 * is whichever SQLite yields first.
	 */
	@Override
	public RoutePoint getLastPoint(final Trip trip) {
		final String _sql = "SELECT * FROM smooth_drive WHERE trip = ? ORDER BY timestamp DESC";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, VehicleConverter.idOf(trip));
		final Cursor _cursor = this.__database.query(_statement);
		try {
			final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
			final int _cursorIndexOfTrip5 = _cursor.getColumnIndexOrThrow("trip");
			final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
			final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
			final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
			final int _cursorIndexOfRpm = _cursor.getColumnIndexOrThrow("rpm");
			final int _cursorIndexOfAcceleration = _cursor.getColumnIndexOrThrow("acceleration");
			final int _cursorIndexOfCoolant = _cursor.getColumnIndexOrThrow("coolant");
			final int _cursorIndexOfIsSmooth5 = _cursor.getColumnIndexOrThrow("is_smooth");
			final int _cursorIndexOfSpeed8 = _cursor.getColumnIndexOrThrow("speed");
			final int _cursorIndexOfAltitude = _cursor.getColumnIndexOrThrow("altitude");
			final int _cursorIndexOfIsSnapped = _cursor.getColumnIndexOrThrow("snapped");
			final RoutePoint _result;
			// moveToFirst is false for an empty result, which is the null case below.
			if (_cursor.moveToFirst()) {
				_result = new RoutePoint();
				final long _tmpId;
				_tmpId = _cursor.getLong(_cursorIndexOfId);
				_result.setTimestamp(_tmpId);
				final long _tmpTripId;
				_tmpTripId = _cursor.getLong(_cursorIndexOfTrip5);
				_result.setTripId(_tmpTripId);
				final long _tmpTimestamp;
				_tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
				_result.setTimestamp4(_tmpTimestamp);
				final double _tmpLatitude;
				_tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
				_result.setLatitude(_tmpLatitude);
				final double _tmpLongitude;
				_tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
				_result.setLongitude(_tmpLongitude);
				final double _tmpRpm;
				_tmpRpm = _cursor.getDouble(_cursorIndexOfRpm);
				_result.setRpm(_tmpRpm);
				final double _tmpAcceleration;
				_tmpAcceleration = _cursor.getDouble(_cursorIndexOfAcceleration);
				_result.setAcceleration(_tmpAcceleration);
				final double _tmpCoolant;
				_tmpCoolant = _cursor.getDouble(_cursorIndexOfCoolant);
				_result.setCoolant(_tmpCoolant);
				final boolean _tmpIsSmooth;
				final int _tmp;
				_tmp = _cursor.getInt(_cursorIndexOfIsSmooth5);
				_tmpIsSmooth = _tmp != 0;
				_result.setSmooth(_tmpIsSmooth);
				final double _tmpSpeed;
				_tmpSpeed = _cursor.getDouble(_cursorIndexOfSpeed8);
				_result.setSpeed(_tmpSpeed);
				final double _tmpAltitude;
				_tmpAltitude = _cursor.getDouble(_cursorIndexOfAltitude);
				_result.setHeading(_tmpAltitude);
				final boolean _tmpIsSnapped;
				final int _tmp_1;
				_tmp_1 = _cursor.getInt(_cursorIndexOfIsSnapped);
				_tmpIsSnapped = _tmp_1 != 0;
				_result.setSnapped(_tmpIsSnapped);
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
	 * Same shape as getMaxSpeed but with MIN. Points with speed 0 count here, unlike in
	 * getAverageSpeed.
	 */
	@Override
	public double getMinSpeed(final Trip trip) {
		final String _sql = "SELECT MIN(speed) FROM smooth_drive WHERE trip = ?";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, VehicleConverter.idOf(trip));
		final Cursor _cursor = this.__database.query(_statement);
		try {
			final double _result;
			if (_cursor.moveToFirst()) {
				_result = _cursor.getDouble(0);
			} else {
				_result = 0.0;
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}
	
	
	/**
	 * COUNT(*) returns one row holding 0 when nothing matches, so an unknown trip id gives 0.
	 */
	@Override
	public long countByTrip(final long tripId) {
		final String _sql = "SELECT COUNT(*) FROM smooth_drive WHERE trip = ?";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, tripId);
		final Cursor _cursor = this.__database.query(_statement);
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
	 * Inserts one point with OR IGNORE in its own transaction and returns the new row id, or -1
	 * when a conflict made SQLite skip it.
	 */
	long insertIgnoreOne(final RoutePoint point) {
		this.__database.beginTransaction();
		try {
			final long _result = this.__insertionAdapterOfRoutePoint_1.insertAndReturnId(point);
			this.__database.setTransactionSuccessful();
			return _result;
		} finally {
			this.__database.endTransaction();
		}
	}
	
	
	/**
	 * Returns the trip's negative accelerations that are greater than value, sorted by timestamp.
	 * With value -2.0, a point at -1.5 qualifies and one at -2.5 does not. Any value of 0 or more
	 * gives an empty list, since no row can be both below 0 and above that value.
	 */
	@Override
	public List<RoutePoint> getDecelerationsAbove(final Trip trip, final double value) {
		final String _sql = "SELECT * FROM smooth_drive WHERE trip = ? AND acceleration < 0 AND acceleration > ? ORDER BY timestamp";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, VehicleConverter.idOf(trip));
		_argIndex = 2;
		_statement.bindDouble(_argIndex, value);
		final Cursor _cursor = this.__database.query(_statement);
		try {
			final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
			final int _cursorIndexOfTrip5 = _cursor.getColumnIndexOrThrow("trip");
			final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
			final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
			final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
			final int _cursorIndexOfRpm = _cursor.getColumnIndexOrThrow("rpm");
			final int _cursorIndexOfAcceleration = _cursor.getColumnIndexOrThrow("acceleration");
			final int _cursorIndexOfCoolant = _cursor.getColumnIndexOrThrow("coolant");
			final int _cursorIndexOfIsSmooth5 = _cursor.getColumnIndexOrThrow("is_smooth");
			final int _cursorIndexOfSpeed8 = _cursor.getColumnIndexOrThrow("speed");
			final int _cursorIndexOfAltitude = _cursor.getColumnIndexOrThrow("altitude");
			final int _cursorIndexOfIsSnapped = _cursor.getColumnIndexOrThrow("snapped");
			final List<RoutePoint> _result = new ArrayList<RoutePoint>(_cursor.getCount());
			while (_cursor.moveToNext()) {
				final RoutePoint _item;
				_item = new RoutePoint();
				final long _tmpId;
				_tmpId = _cursor.getLong(_cursorIndexOfId);
				_item.setTimestamp(_tmpId);
				final long _tmpTripId;
				_tmpTripId = _cursor.getLong(_cursorIndexOfTrip5);
				_item.setTripId(_tmpTripId);
				final long _tmpTimestamp;
				_tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
				_item.setTimestamp4(_tmpTimestamp);
				final double _tmpLatitude;
				_tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
				_item.setLatitude(_tmpLatitude);
				final double _tmpLongitude;
				_tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
				_item.setLongitude(_tmpLongitude);
				final double _tmpRpm;
				_tmpRpm = _cursor.getDouble(_cursorIndexOfRpm);
				_item.setRpm(_tmpRpm);
				final double _tmpAcceleration;
				_tmpAcceleration = _cursor.getDouble(_cursorIndexOfAcceleration);
				_item.setAcceleration(_tmpAcceleration);
				final double _tmpCoolant;
				_tmpCoolant = _cursor.getDouble(_cursorIndexOfCoolant);
				_item.setCoolant(_tmpCoolant);
				final boolean _tmpIsSmooth;
				final int _tmp;
				_tmp = _cursor.getInt(_cursorIndexOfIsSmooth5);
				_tmpIsSmooth = _tmp != 0;
				_item.setSmooth(_tmpIsSmooth);
				final double _tmpSpeed;
				_tmpSpeed = _cursor.getDouble(_cursorIndexOfSpeed8);
				_item.setSpeed(_tmpSpeed);
				final double _tmpAltitude;
				_tmpAltitude = _cursor.getDouble(_cursorIndexOfAltitude);
				_item.setHeading(_tmpAltitude);
				final boolean _tmpIsSnapped;
				final int _tmp_1;
				_tmp_1 = _cursor.getInt(_cursorIndexOfIsSnapped);
				_tmpIsSnapped = _tmp_1 != 0;
				_item.setSnapped(_tmpIsSnapped);
				_result.add(_item);
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}
	
	
	/**
	 * Like getLastPoint, but only among rows with both latitude and longitude above 0. This drops
	 * a 0/0 position, and it also drops any point with a negative coordinate: latitude 40.4 with
	 * longitude -3.7 is skipped. Returns null when no row passes.
	 */
	@Override
	public RoutePoint getLatestValidPoint(final Trip trip) {
		final String _sql = "SELECT * FROM smooth_drive WHERE trip = ? AND latitude > 0 AND longitude > 0 ORDER BY timestamp DESC";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, VehicleConverter.idOf(trip));
		final Cursor _cursor = this.__database.query(_statement);
		try {
			final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
			final int _cursorIndexOfTrip5 = _cursor.getColumnIndexOrThrow("trip");
			final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
			final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
			final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
			final int _cursorIndexOfRpm = _cursor.getColumnIndexOrThrow("rpm");
			final int _cursorIndexOfAcceleration = _cursor.getColumnIndexOrThrow("acceleration");
			final int _cursorIndexOfCoolant = _cursor.getColumnIndexOrThrow("coolant");
			final int _cursorIndexOfIsSmooth5 = _cursor.getColumnIndexOrThrow("is_smooth");
			final int _cursorIndexOfSpeed8 = _cursor.getColumnIndexOrThrow("speed");
			final int _cursorIndexOfAltitude = _cursor.getColumnIndexOrThrow("altitude");
			final int _cursorIndexOfIsSnapped = _cursor.getColumnIndexOrThrow("snapped");
			final RoutePoint _result;
			if (_cursor.moveToFirst()) {
				_result = new RoutePoint();
				final long _tmpId;
				_tmpId = _cursor.getLong(_cursorIndexOfId);
				_result.setTimestamp(_tmpId);
				final long _tmpTripId;
				_tmpTripId = _cursor.getLong(_cursorIndexOfTrip5);
				_result.setTripId(_tmpTripId);
				final long _tmpTimestamp;
				_tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
				_result.setTimestamp4(_tmpTimestamp);
				final double _tmpLatitude;
				_tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
				_result.setLatitude(_tmpLatitude);
				final double _tmpLongitude;
				_tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
				_result.setLongitude(_tmpLongitude);
				final double _tmpRpm;
				_tmpRpm = _cursor.getDouble(_cursorIndexOfRpm);
				_result.setRpm(_tmpRpm);
				final double _tmpAcceleration;
				_tmpAcceleration = _cursor.getDouble(_cursorIndexOfAcceleration);
				_result.setAcceleration(_tmpAcceleration);
				final double _tmpCoolant;
				_tmpCoolant = _cursor.getDouble(_cursorIndexOfCoolant);
				_result.setCoolant(_tmpCoolant);
				final boolean _tmpIsSmooth;
				final int _tmp;
				_tmp = _cursor.getInt(_cursorIndexOfIsSmooth5);
				_tmpIsSmooth = _tmp != 0;
				_result.setSmooth(_tmpIsSmooth);
				final double _tmpSpeed;
				_tmpSpeed = _cursor.getDouble(_cursorIndexOfSpeed8);
				_result.setSpeed(_tmpSpeed);
				final double _tmpAltitude;
				_tmpAltitude = _cursor.getDouble(_cursorIndexOfAltitude);
				_result.setHeading(_tmpAltitude);
				final boolean _tmpIsSnapped;
				final int _tmp_1;
				_tmp_1 = _cursor.getInt(_cursorIndexOfIsSnapped);
				_tmpIsSnapped = _tmp_1 != 0;
				_result.setSnapped(_tmpIsSnapped);
			} else {
				_result = null;
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}
	
	
	// Removes only the trip's points that have not been snapped yet.
	@Override
	public void deleteByTrip(final Trip trip) {
		// The shared statement is acquired before the transaction and released only after
		// endTransaction, so it goes back for reuse even if the delete throws.
		final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteByTripNotSnapped.acquire();
		this.__database.beginTransaction();
		try {
			int _argIndex = 1;
			_stmt.bindLong(_argIndex, VehicleConverter.idOf(trip));
			// The deleted-row count is discarded, so callers learn nothing about how many points
			// were removed.
			_stmt.executeUpdateDelete();
			this.__database.setTransactionSuccessful();
		} finally {
			this.__database.endTransaction();
			this.__preparedStmtOfDeleteByTripNotSnapped.release(_stmt);
		}
	}
	
	
	/**
	 * Same query and mapping as getPointsByTrip, with the id taken from the Trip through
	 * VehicleConverter.idOf.
	 */
	@Override
	public List<RoutePoint> getPoints(final Trip trip) {
		final String _sql = "SELECT * FROM smooth_drive WHERE trip = ? ORDER BY timestamp";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, VehicleConverter.idOf(trip));
		final Cursor _cursor = this.__database.query(_statement);
		try {
			final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
			final int _cursorIndexOfTrip5 = _cursor.getColumnIndexOrThrow("trip");
			final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
			final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
			final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
			final int _cursorIndexOfRpm = _cursor.getColumnIndexOrThrow("rpm");
			final int _cursorIndexOfAcceleration = _cursor.getColumnIndexOrThrow("acceleration");
			final int _cursorIndexOfCoolant = _cursor.getColumnIndexOrThrow("coolant");
			final int _cursorIndexOfIsSmooth5 = _cursor.getColumnIndexOrThrow("is_smooth");
			final int _cursorIndexOfSpeed8 = _cursor.getColumnIndexOrThrow("speed");
			final int _cursorIndexOfAltitude = _cursor.getColumnIndexOrThrow("altitude");
			final int _cursorIndexOfIsSnapped = _cursor.getColumnIndexOrThrow("snapped");
			final List<RoutePoint> _result = new ArrayList<RoutePoint>(_cursor.getCount());
			while (_cursor.moveToNext()) {
				final RoutePoint _item;
				_item = new RoutePoint();
				final long _tmpId;
				_tmpId = _cursor.getLong(_cursorIndexOfId);
				_item.setTimestamp(_tmpId);
				final long _tmpTripId;
				_tmpTripId = _cursor.getLong(_cursorIndexOfTrip5);
				_item.setTripId(_tmpTripId);
				final long _tmpTimestamp;
				_tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
				_item.setTimestamp4(_tmpTimestamp);
				final double _tmpLatitude;
				_tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
				_item.setLatitude(_tmpLatitude);
				final double _tmpLongitude;
				_tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
				_item.setLongitude(_tmpLongitude);
				final double _tmpRpm;
				_tmpRpm = _cursor.getDouble(_cursorIndexOfRpm);
				_item.setRpm(_tmpRpm);
				final double _tmpAcceleration;
				_tmpAcceleration = _cursor.getDouble(_cursorIndexOfAcceleration);
				_item.setAcceleration(_tmpAcceleration);
				final double _tmpCoolant;
				_tmpCoolant = _cursor.getDouble(_cursorIndexOfCoolant);
				_item.setCoolant(_tmpCoolant);
				final boolean _tmpIsSmooth;
				final int _tmp;
				_tmp = _cursor.getInt(_cursorIndexOfIsSmooth5);
				_tmpIsSmooth = _tmp != 0;
				_item.setSmooth(_tmpIsSmooth);
				final double _tmpSpeed;
				_tmpSpeed = _cursor.getDouble(_cursorIndexOfSpeed8);
				_item.setSpeed(_tmpSpeed);
				final double _tmpAltitude;
				_tmpAltitude = _cursor.getDouble(_cursorIndexOfAltitude);
				_item.setHeading(_tmpAltitude);
				final boolean _tmpIsSnapped;
				final int _tmp_1;
				_tmp_1 = _cursor.getInt(_cursorIndexOfIsSnapped);
				_tmpIsSnapped = _tmp_1 != 0;
				_item.setSnapped(_tmpIsSnapped);
				_result.add(_item);
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}
	
	
	/**
	 * Maximum of the `altitude` column, the value the readers place in setHeading. A trip with no
	 * points hits the single NULL-row case described at getMaxSpeed.
	 */
	@Override
	public double getMaxAltitude(final Trip trip) {
		final String _sql = "SELECT MAX(altitude) FROM smooth_drive WHERE trip = ?";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, VehicleConverter.idOf(trip));
		final Cursor _cursor = this.__database.query(_statement);
		try {
			final double _result;
			if (_cursor.moveToFirst()) {
				_result = _cursor.getDouble(0);
			} else {
				_result = 0.0;
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}
	
	
	// Generic entry point of the base DAO, delegating to the typed update.
	@Override
	int updateEntity(final BaseEntity entity) {
		// The cast throws ClassCastException for any entity that is not a RoutePoint. The returned
		// value is the affected-row count from updateOne.
		return updateOne((RoutePoint) entity);
	}
	
	
	/**
	 * Maximum rpm over the trip's points, read from the single aggregate row the same way as
	 * getMaxSpeed.
	 */
	@Override
	public double getMaxRpm(final Trip trip) {
		final String _sql = "SELECT MAX(rpm) FROM smooth_drive WHERE trip = ?";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, VehicleConverter.idOf(trip));
		final Cursor _cursor = this.__database.query(_statement);
		try {
			final double _result;
			if (_cursor.moveToFirst()) {
				_result = _cursor.getDouble(0);
			} else {
				_result = 0.0;
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}
	
	
	/**
	 * Deletes the row whose `_id` equals the point's getTimestamp value, in its own transaction.
	 * Returns the affected-row count, which is 0 when no row has that key.
	 */
	int deleteOne(final RoutePoint point) {
		this.__database.beginTransaction();
		try {
			final int _total = 0 + this.__deletionAdapterOfRoutePoint.handle(point);
			this.__database.setTransactionSuccessful();
			return _total;
		} finally {
			this.__database.endTransaction();
		}
	}
	
	
	// Generic entry point of the base DAO, delegating to the typed insert.
	@Override
	long insertEntity(final BaseEntity entity) {
		// A conflicting insert returns -1 here instead of throwing, because this path uses the
		// ignore adapter rather than the abort adapter that insertAll uses.
		return insertIgnoreOne((RoutePoint) entity);
	}
	
	
	/**
	 * Returns the trip's accelerations that lie below both 0 and value. With value -3.0, only rows
	 * under -3.0 are returned; with a positive value the effective bound is 0. The SQL has no
	 * ORDER BY, so the list comes back in whatever order SQLite produces, unlike the
	 * timestamp-sorted readers.
	 */
	@Override
	public List<RoutePoint> getDecelerationsBelow(final Trip trip, final double value) {
		final String _sql = "SELECT * FROM smooth_drive WHERE trip = ? AND acceleration < 0 AND acceleration < ?";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, VehicleConverter.idOf(trip));
		_argIndex = 2;
		_statement.bindDouble(_argIndex, value);
		final Cursor _cursor = this.__database.query(_statement);
		try {
			final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
			final int _cursorIndexOfTrip5 = _cursor.getColumnIndexOrThrow("trip");
			final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
			final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
			final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
			final int _cursorIndexOfRpm = _cursor.getColumnIndexOrThrow("rpm");
			final int _cursorIndexOfAcceleration = _cursor.getColumnIndexOrThrow("acceleration");
			final int _cursorIndexOfCoolant = _cursor.getColumnIndexOrThrow("coolant");
			final int _cursorIndexOfIsSmooth5 = _cursor.getColumnIndexOrThrow("is_smooth");
			final int _cursorIndexOfSpeed8 = _cursor.getColumnIndexOrThrow("speed");
			final int _cursorIndexOfAltitude = _cursor.getColumnIndexOrThrow("altitude");
			final int _cursorIndexOfIsSnapped = _cursor.getColumnIndexOrThrow("snapped");
			final List<RoutePoint> _result = new ArrayList<RoutePoint>(_cursor.getCount());
			while (_cursor.moveToNext()) {
				final RoutePoint _item;
				_item = new RoutePoint();
				final long _tmpId;
				_tmpId = _cursor.getLong(_cursorIndexOfId);
				_item.setTimestamp(_tmpId);
				final long _tmpTripId;
				_tmpTripId = _cursor.getLong(_cursorIndexOfTrip5);
				_item.setTripId(_tmpTripId);
				final long _tmpTimestamp;
				_tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
				_item.setTimestamp4(_tmpTimestamp);
				final double _tmpLatitude;
				_tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
				_item.setLatitude(_tmpLatitude);
				final double _tmpLongitude;
				_tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
				_item.setLongitude(_tmpLongitude);
				final double _tmpRpm;
				_tmpRpm = _cursor.getDouble(_cursorIndexOfRpm);
				_item.setRpm(_tmpRpm);
				final double _tmpAcceleration;
				_tmpAcceleration = _cursor.getDouble(_cursorIndexOfAcceleration);
				_item.setAcceleration(_tmpAcceleration);
				final double _tmpCoolant;
				_tmpCoolant = _cursor.getDouble(_cursorIndexOfCoolant);
				_item.setCoolant(_tmpCoolant);
				final boolean _tmpIsSmooth;
				final int _tmp;
				_tmp = _cursor.getInt(_cursorIndexOfIsSmooth5);
				_tmpIsSmooth = _tmp != 0;
				_item.setSmooth(_tmpIsSmooth);
				final double _tmpSpeed;
				_tmpSpeed = _cursor.getDouble(_cursorIndexOfSpeed8);
				_item.setSpeed(_tmpSpeed);
				final double _tmpAltitude;
				_tmpAltitude = _cursor.getDouble(_cursorIndexOfAltitude);
				_item.setHeading(_tmpAltitude);
				final boolean _tmpIsSnapped;
				final int _tmp_1;
				_tmp_1 = _cursor.getInt(_cursorIndexOfIsSnapped);
				_tmpIsSnapped = _tmp_1 != 0;
				_item.setSnapped(_tmpIsSnapped);
				_result.add(_item);
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}
	
	
	/**
	 * Writes each point with OR REPLACE in one transaction and returns their row ids in list
	 * order. A point with key 0 becomes a new row, while one whose key already exists replaces
	 * that row.
	 */
	@Override
	public long[] replaceAll(final List<RoutePoint> points) {
		this.__database.beginTransaction();
		try {
			final long[] _result = this.__insertionAdapterOfRoutePoint_2.insertAndReturnIdsArray(points);
			this.__database.setTransactionSuccessful();
			return _result;
		} finally {
			this.__database.endTransaction();
		}
	}
	
	
	/**
	 * Maximum coolant over the trip's points; when there are no points, the same single NULL-row
	 * case as getMaxSpeed applies.
	 */
	@Override
	public double getMaxCoolant(final Trip trip) {
		final String _sql = "SELECT MAX(coolant) FROM smooth_drive WHERE trip = ?";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, VehicleConverter.idOf(trip));
		final Cursor _cursor = this.__database.query(_statement);
		try {
			final double _result;
			if (_cursor.moveToFirst()) {
				_result = _cursor.getDouble(0);
			} else {
				_result = 0.0;
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}
	
	
	// Generic entry point of the base DAO, delegating to the typed delete.
	@Override
	int deleteEntity(final BaseEntity entity) {
		// The cast throws ClassCastException for any other entity type; the count comes from
		// deleteOne.
		return deleteOne((RoutePoint) entity);
	}
	
	
	/**
	 * Averages speed over the trip's points, leaving out exact zeros: speeds 0, 30 and 60 average
	 * to 45, not 30. If every point has speed 0, AVG sees no rows and its single result row holds
	 * NULL.
	 */
	@Override
	public double getAverageSpeed(final Trip trip) {
		final String _sql = "SELECT AVG(speed) FROM smooth_drive WHERE trip = ? AND speed <> 0";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, VehicleConverter.idOf(trip));
		final Cursor _cursor = this.__database.query(_statement);
		try {
			final double _result;
			if (_cursor.moveToFirst()) {
				_result = _cursor.getDouble(0);
			} else {
				_result = 0.0;
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}
	
	
	/**
	 * Reads `server_id` from the `tires` table, keyed by the tire's `_id`, rather than from
	 * `smooth_drive`. An unknown id has no row and returns 0, which a caller cannot tell apart
	 * from a stored 0.
	 */
	@Override
	long getTireServerId(final long tireId) {
		final String _sql = "SELECT server_id FROM tires WHERE _id = ?";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, tireId);
		final Cursor _cursor = this.__database.query(_statement);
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
	 * Returns the trip's rows with acceleration above value, with no sign check and no ORDER BY. A
	 * value of -1.0 also returns rows at -0.5 and 0, and the order is whatever SQLite yields.
	 */
	@Override
	public List<RoutePoint> getAccelerationsAbove(final Trip trip, final double value) {
		final String _sql = "SELECT * FROM smooth_drive WHERE trip = ? AND acceleration > ?";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, VehicleConverter.idOf(trip));
		_argIndex = 2;
		_statement.bindDouble(_argIndex, value);
		final Cursor _cursor = this.__database.query(_statement);
		try {
			final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
			final int _cursorIndexOfTrip5 = _cursor.getColumnIndexOrThrow("trip");
			final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
			final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
			final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
			final int _cursorIndexOfRpm = _cursor.getColumnIndexOrThrow("rpm");
			final int _cursorIndexOfAcceleration = _cursor.getColumnIndexOrThrow("acceleration");
			final int _cursorIndexOfCoolant = _cursor.getColumnIndexOrThrow("coolant");
			final int _cursorIndexOfIsSmooth5 = _cursor.getColumnIndexOrThrow("is_smooth");
			final int _cursorIndexOfSpeed8 = _cursor.getColumnIndexOrThrow("speed");
			final int _cursorIndexOfAltitude = _cursor.getColumnIndexOrThrow("altitude");
			final int _cursorIndexOfIsSnapped = _cursor.getColumnIndexOrThrow("snapped");
			final List<RoutePoint> _result = new ArrayList<RoutePoint>(_cursor.getCount());
			while (_cursor.moveToNext()) {
				final RoutePoint _item;
				_item = new RoutePoint();
				final long _tmpId;
				_tmpId = _cursor.getLong(_cursorIndexOfId);
				_item.setTimestamp(_tmpId);
				final long _tmpTripId;
				_tmpTripId = _cursor.getLong(_cursorIndexOfTrip5);
				_item.setTripId(_tmpTripId);
				final long _tmpTimestamp;
				_tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
				_item.setTimestamp4(_tmpTimestamp);
				final double _tmpLatitude;
				_tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
				_item.setLatitude(_tmpLatitude);
				final double _tmpLongitude;
				_tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
				_item.setLongitude(_tmpLongitude);
				final double _tmpRpm;
				_tmpRpm = _cursor.getDouble(_cursorIndexOfRpm);
				_item.setRpm(_tmpRpm);
				final double _tmpAcceleration;
				_tmpAcceleration = _cursor.getDouble(_cursorIndexOfAcceleration);
				_item.setAcceleration(_tmpAcceleration);
				final double _tmpCoolant;
				_tmpCoolant = _cursor.getDouble(_cursorIndexOfCoolant);
				_item.setCoolant(_tmpCoolant);
				final boolean _tmpIsSmooth;
				final int _tmp;
				_tmp = _cursor.getInt(_cursorIndexOfIsSmooth5);
				_tmpIsSmooth = _tmp != 0;
				_item.setSmooth(_tmpIsSmooth);
				final double _tmpSpeed;
				_tmpSpeed = _cursor.getDouble(_cursorIndexOfSpeed8);
				_item.setSpeed(_tmpSpeed);
				final double _tmpAltitude;
				_tmpAltitude = _cursor.getDouble(_cursorIndexOfAltitude);
				_item.setHeading(_tmpAltitude);
				final boolean _tmpIsSnapped;
				final int _tmp_1;
				_tmp_1 = _cursor.getInt(_cursorIndexOfIsSnapped);
				_tmpIsSnapped = _tmp_1 != 0;
				_item.setSnapped(_tmpIsSnapped);
				_result.add(_item);
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}
	
	
	/**
	 * Inserts the points with OR ABORT in one transaction and returns their row ids in list order.
	 * A single conflicting point throws, setTransactionSuccessful is skipped, and none of the list
	 * is kept.
	 */
	@Override
	public long[] insertAll(final List<RoutePoint> points) {
		this.__database.beginTransaction();
		try {
			final long[] _result = this.__insertionAdapterOfRoutePoint.insertAndReturnIdsArray(points);
			this.__database.setTransactionSuccessful();
			return _result;
		} finally {
			this.__database.endTransaction();
		}
	}
	
	
	/**
	 * Minimum altitude over the trip's points, read from the single aggregate row the same way as
	 * getMinSpeed.
	 */
	@Override
	public double getMinAltitude(final Trip trip) {
		final String _sql = "SELECT MIN(altitude) FROM smooth_drive WHERE trip = ?";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, VehicleConverter.idOf(trip));
		final Cursor _cursor = this.__database.query(_statement);
		try {
			final double _result;
			if (_cursor.moveToFirst()) {
				_result = _cursor.getDouble(0);
			} else {
				_result = 0.0;
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}
	
	
	/**
	 * Minimum rpm over the trip's points; rows with rpm 0 count toward it like any other.
	 */
	@Override
	public double getMinRpm(final Trip trip) {
		final String _sql = "SELECT MIN(rpm) FROM smooth_drive WHERE trip = ?";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, VehicleConverter.idOf(trip));
		final Cursor _cursor = this.__database.query(_statement);
		try {
			final double _result;
			if (_cursor.moveToFirst()) {
				_result = _cursor.getDouble(0);
			} else {
				_result = 0.0;
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}
	
	
	/**
	 * Updates one point by key in its own transaction and returns the affected-row count. Within
	 * this class, only updateEntity calls it.
	 */
	int updateOne(final RoutePoint point) {
		this.__database.beginTransaction();
		try {
			final int _total = 0 + this.__updateAdapterOfRoutePoint.handle(point);
			this.__database.setTransactionSuccessful();
			return _total;
		} finally {
			this.__database.endTransaction();
		}
	}
	
	
	/**
	 * Minimum coolant over the trip's points, using the same single-row aggregate read as the
	 * other MIN queries.
	 */
	@Override
	public double getMinCoolant(final Trip trip) {
		final String _sql = "SELECT MIN(coolant) FROM smooth_drive WHERE trip = ?";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, VehicleConverter.idOf(trip));
		final Cursor _cursor = this.__database.query(_statement);
		try {
			final double _result;
			if (_cursor.moveToFirst()) {
				_result = _cursor.getDouble(0);
			} else {
				_result = 0.0;
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}
}
