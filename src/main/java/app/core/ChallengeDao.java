/*
 * Maps Challenge objects to and from rows of the challenge table, using Room's SQLite helpers on
 * the single RoomDatabase passed to the constructor. The constructor prepares six statements: two
 * inserts with different conflict rules, a delete by id, a full-row update by id, and two
 * statements that touch the whole table. Each write method wraps its statement in a transaction
 * that commits only when the statement returns normally. Each read walks a cursor and copies every
 * column into a new Challenge, pairing columns and accessors the same way the binders do, so both
 * sides must change together. A server_id of -1 marks the rows the unsynced query returns, and
 * resetServerIds puts every row back into that state.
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

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Every method blocks the calling thread until SQLite finishes. Each write opens and closes its
 * own transaction, so a single call is atomic without help from the caller.
 */
public final class ChallengeDao
extends ChallengeDaoBase
{
	/**
	 * The one database that every adapter, shared statement and query below works against. Its
	 * beginTransaction/endTransaction pair scopes each write, and its invalidation tracker drives
	 * the LiveData query.
	 */
	private final RoomDatabase __db;

	/**
	 * Batch insert using INSERT OR ABORT, used by insertChallenges. A constraint conflict on any
	 * row throws. Because success is marked only after the whole batch, every row written in that
	 * call is rolled back.
	 */
	private final EntityInsertionAdapter<Challenge> __insertionAdapterOfChallenge;

	/**
	 * Single insert using INSERT OR IGNORE, used by insertChallenge. When a row conflicts, SQLite
	 * skips it without raising an error, and the returned row id is -1 instead of a new id.
	 */
	private final EntityInsertionAdapter<Challenge> __insertionAdapterOfChallenge_1;

	/**
	 * Deletes by _id alone. No other field of the passed Challenge is consulted, so stale field
	 * values do not stop a row from being removed.
	 */
	private final EntityDeletionOrUpdateAdapter<Challenge> __deletionAdapterOfChallenge;

	/**
	 * Rewrites all 62 columns of the row whose _id matches. The entity's id is bound twice: once
	 * as the new _id value and once for the WHERE clause.
	 */
	private final EntityDeletionOrUpdateAdapter<Challenge> __updateAdapterOfChallenge;

	/**
	 * Reusable statement that empties the table. Callers acquire it before use and must release it
	 * afterwards so the next call can reuse the same compiled form.
	 */
	private final SharedSQLiteStatement __preparedStmtOfDeleteAllChallenges;

	/**
	 * Reusable statement that sets server_id to -1 on every row. That is exactly the value
	 * getUnsyncedChallenges filters on, so running it makes every row count as unsynced.
	 */
	private final SharedSQLiteStatement __preparedStmtOfResetServerIds;

	/**
	 * Builds all six statement helpers up front on the same database reference, so their writes
	 * share its transactions. Room compiles each helper's SQL when the statement is first
	 * acquired, not here.
	 */
	public ChallengeDao(final RoomDatabase __db) {
		this.__db = __db;
		this.__insertionAdapterOfChallenge = new EntityInsertionAdapter<Challenge>(__db) {
			@Override
			public String createQuery() {
				// The 62 backticked columns and 62 placeholders are matched by position: bind must
				// put the value for the n-th listed column at index n. Adding a column means
				// adding it in the same place to this list, the placeholder list, all three
				// binders and every reader.
				return "INSERT OR ABORT INTO `challenge` (`_id`,`type`,`activation_time`,`completion_time`,`unlockId`,`score`,`name`,`description`,`successText`,`success_headline`,`niceToKnow`,`carSpecific`,`continuous`,`background`,`vehicle`,`seen`,`server_id`,`maxDistance`,`minDistance`,`maxRpm`,`minRpm`,`maxSpeed`,`minSpeed`,`maxAcceleration`,`minAcceleration`,`maxBrake`,`minBrake`,`maxCoolantTemp`,`minCoolantTemp`,`maxSmoothDrive`,`minSmoothDrive`,`progress`,`numberofTrips`,`radiusGeoLocation`,`latitude`,`longtitude`,`maxAltitudeChange`,`minAltitudeChange`,`brake_relative`,`speed_relative`,`rpm_relative`,`acceleration_relative`,`coolantRelative`,`country`,`language`,`timeperiod`,`availableUntil`,`icon_small`,`icon_big`,`class_name`,`order_no`,`extra`,`tied_country`,`paused_time`,`unlocked_manually`,`notification_blocked_time`,`notification_shown_time`,`over_category`,`sub_category`,`street`,`city`,`fuelType`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			}

			@Override
			public void bind(final SupportSQLiteStatement statement,
					final Challenge entity) {
				// Index 1 takes the id exactly as the entity holds it; no value is computed here.
				// Every later index follows the column order of the list above.
				statement.bindLong(1, entity.getId());
				// The category type becomes stored text through EnumParsers.challengeCategoryName.
				// When that yields null, column 2 is stored as SQL NULL instead of text.
				final String _tmp = EnumParsers.challengeCategoryName(entity.getType());
				if (_tmp == null) {
					statement.bindNull(2);
				} else {
					statement.bindString(2, _tmp);
				}
				// Activation and completion times are stored as raw longs. The active-challenge
				// query keeps only rows with activation_time above zero and completion_time below
				// zero, so the sign of these values decides whether a row appears there.
				statement.bindLong(3, entity.getActivatedAt());
				statement.bindLong(4, entity.getCompletedAt());
				// Each nullable String uses the same branch: null goes in through bindNull and
				// anything else through bindString. This keeps bindString from ever being handed
				// null.
				if (entity.getUnlockIds() == null) {
					statement.bindNull(5);
				} else {
					statement.bindString(5, entity.getUnlockIds());
				}
				// Points go into the score column. Primitive numbers always have a value, so they
				// need no null branch and are bound directly.
				statement.bindLong(6, entity.getPoints());
				if (entity.getNameKey() == null) {
					statement.bindNull(7);
				} else {
					statement.bindString(7, entity.getNameKey());
				}
				if (entity.getDescription() == null) {
					statement.bindNull(8);
				} else {
					statement.bindString(8, entity.getDescription());
				}
				// The successText column is filled from getAltitudeText, and every reader hands it
				// back to setAltitudeText. A rename on either side has to be mirrored on the
				// other.
				if (entity.getAltitudeText() == null) {
					statement.bindNull(9);
				} else {
					statement.bindString(9, entity.getAltitudeText());
				}
				// The success_headline column pairs with getTitleKey here and with setTitleKey in
				// the readers.
				if (entity.getTitleKey() == null) {
					statement.bindNull(10);
				} else {
					statement.bindString(10, entity.getTitleKey());
				}
				// The niceToKnow column pairs with getHintKey here and with setHintKey in the
				// readers.
				if (entity.getHintKey() == null) {
					statement.bindNull(11);
				} else {
					statement.bindString(11, entity.getHintKey());
				}
				// Booleans are stored as integers through ValueConverters.fromBoolean. The
				// readers decode them with ValueConverters.toBoolean, so both sides must keep the
				// same encoding.
				statement.bindLong(12, ValueConverters.fromBoolean(entity.isCarSpecific()));
				// The continuous column holds isRepeatable, which the readers restore through
				// setRepeatable.
				statement.bindLong(13, ValueConverters.fromBoolean(entity.isRepeatable()));
				statement.bindLong(14, ValueConverters.fromBoolean(entity.isBackground()));
				// Vehicle id is stored as a plain long with no null branch, so every row carries
				// some vehicle value.
				statement.bindLong(15, entity.getVehicleId());
				// The seen column holds isNotified, which the readers restore through setNotified.
				statement.bindLong(16, ValueConverters.fromBoolean(entity.isNotified()));
				// server_id takes whatever value the entity carries, including -1. A row inserted
				// with -1 is immediately returned by getUnsyncedChallenges.
				statement.bindLong(17, entity.getServerId());
				// Distance, engine-speed, speed, acceleration and brake bounds are written as
				// doubles with bindDouble. The readers take them back with getFloat, so only float
				// precision returns to the entity: a stored 0.1 comes back as the float nearest
				// 0.1.
				statement.bindDouble(18, entity.getMaxDistance());
				statement.bindDouble(19, entity.getMinDistance());
				statement.bindDouble(20, entity.getMaxEngineSpeed());
				statement.bindDouble(21, entity.getMinEngineSpeed());
				statement.bindDouble(22, entity.getMaxSpeed());
				statement.bindDouble(23, entity.getMinSpeed());
				statement.bindDouble(24, entity.getMaxAcceleration());
				statement.bindDouble(25, entity.getMinAcceleration());
				statement.bindDouble(26, entity.getMaxBrake());
				statement.bindDouble(27, entity.getMinBrake());
				// Coolant and smoothness bounds are integer values. They are written with bindLong
				// and read back with getInt, so values beyond the int range would not survive a
				// round trip.
				statement.bindLong(28, entity.getMaxCoolant());
				statement.bindLong(29, entity.getMinCoolant());
				statement.bindLong(30, entity.getMaxSmoothness());
				statement.bindLong(31, entity.getMinSmoothness());
				// The progress column holds the accumulated value. Along with latitude and
				// longitude, it is one of the few real columns the readers fetch at full double
				// precision.
				statement.bindDouble(32, entity.getAccumulated());
				statement.bindLong(33, entity.getTripCount());
				// The radiusGeoLocation column is written from getRadius, but the readers hand it
				// to setHintRadius.
				statement.bindDouble(34, entity.getRadius());
				// Latitude goes into latitude, and longitude goes into the column spelled
				// longtitude. That spelling must be kept exactly in this list, in the update SET
				// list and in every reader lookup.
				statement.bindDouble(35, entity.getLatitude());
				statement.bindDouble(36, entity.getLongitude());
				statement.bindDouble(37, entity.getMaxHeightDifference());
				statement.bindDouble(38, entity.getMinHeightDifference());
				// These five flags go to brake_relative, speed_relative, rpm_relative,
				// acceleration_relative and coolantRelative, in that order. Each is encoded
				// through fromBoolean like the other booleans.
				statement.bindLong(39, ValueConverters.fromBoolean(entity.isBrakeAveraged()));
				statement.bindLong(40, ValueConverters.fromBoolean(entity.isSpeedAveraged()));
				statement.bindLong(41, ValueConverters.fromBoolean(entity.isEngineAveraged()));
				statement.bindLong(42, ValueConverters.fromBoolean(entity.isAccelerationAveraged()));
				statement.bindLong(43, ValueConverters.fromBoolean(entity.isCoolantAveraged()));
				// The country column is filled from getCountryFilter and read back through
				// setCountryFilter.
				if (entity.getCountryFilter() == null) {
					statement.bindNull(44);
				} else {
					statement.bindString(44, entity.getCountryFilter());
				}
				// The language is stored as the text produced by EnumParsers.languageName, with a
				// null result stored as NULL. The readers turn that text back with
				// EnumParsers.parseLanguage, so both helpers must agree on the text.
				final String _tmp_1 = EnumParsers.languageName(entity.getLanguage());
				if (_tmp_1 == null) {
					statement.bindNull(45);
				} else {
					statement.bindString(45, _tmp_1);
				}
				if (entity.getTimePeriod() == null) {
					statement.bindNull(46);
				} else {
					statement.bindString(46, entity.getTimePeriod());
				}
				if (entity.getAvailableUntil() == null) {
					statement.bindNull(47);
				} else {
					statement.bindString(47, entity.getAvailableUntil());
				}
				// The icon_small column holds getIconName, and icon_big, two bindings below, holds
				// getThumbnailName. The readers restore them through setIconName and
				// setThumbnailName.
				if (entity.getIconName() == null) {
					statement.bindNull(48);
				} else {
					statement.bindString(48, entity.getIconName());
				}
				if (entity.getThumbnailName() == null) {
					statement.bindNull(49);
				} else {
					statement.bindString(49, entity.getThumbnailName());
				}
				if (entity.getClassName() == null) {
					statement.bindNull(50);
				} else {
					statement.bindString(50, entity.getClassName());
				}
				// The order number is always bound, so a Challenge never stores NULL in order_no.
				statement.bindLong(51, entity.getOrderNo());
				if (entity.getExtraInfo() == null) {
					statement.bindNull(52);
				} else {
					statement.bindString(52, entity.getExtraInfo());
				}
				if (entity.getTiedCountry() == null) {
					statement.bindNull(53);
				} else {
					statement.bindString(53, entity.getTiedCountry());
				}
				// The paused_time column is filled from getStartTime, and the readers restore it
				// with setPausedTime. The active-challenge query returns a row only when this
				// value is below zero.
				statement.bindLong(54, entity.getStartTime());
				// The unlocked_manually column holds isDismissed, which the readers restore
				// through setDismissed.
				statement.bindLong(55, ValueConverters.fromBoolean(entity.isDismissed()));
				statement.bindLong(56, entity.getNotificationBlockedTime());
				statement.bindLong(57, entity.getNotificationShownTime());
				// over_category is a boolean column and sub_category, next, is nullable text. They
				// are bound independently, so either can be set without the other.
				statement.bindLong(58, ValueConverters.fromBoolean(entity.isOverCategory()));
				if (entity.getSubCategory() == null) {
					statement.bindNull(59);
				} else {
					statement.bindString(59, entity.getSubCategory());
				}
				if (entity.getStreet() == null) {
					statement.bindNull(60);
				} else {
					statement.bindString(60, entity.getStreet());
				}
				if (entity.getCity() == null) {
					statement.bindNull(61);
				} else {
					statement.bindString(61, entity.getCity());
				}
				// fuelType is the 62nd and last column, matching the final placeholder. In the
				// update binder it is followed only by the WHERE key at index 63.
				if (entity.getFuelType() == null) {
					statement.bindNull(62);
				} else {
					statement.bindString(62, entity.getFuelType());
				}
			}
		};
		// Same column list and binding as the adapter above; only the conflict clause differs. Any
		// change to one bind method must be repeated in the other and in the update binder, or the
		// two insert paths would write different row shapes.
		this.__insertionAdapterOfChallenge_1 = new EntityInsertionAdapter<Challenge>(__db) {
			@Override
			public String createQuery() {
				// OR IGNORE: when the new row would violate a uniqueness or key constraint, SQLite
				// leaves the existing row untouched, inserts nothing and reports no error.
				return "INSERT OR IGNORE INTO `challenge` (`_id`,`type`,`activation_time`,`completion_time`,`unlockId`,`score`,`name`,`description`,`successText`,`success_headline`,`niceToKnow`,`carSpecific`,`continuous`,`background`,`vehicle`,`seen`,`server_id`,`maxDistance`,`minDistance`,`maxRpm`,`minRpm`,`maxSpeed`,`minSpeed`,`maxAcceleration`,`minAcceleration`,`maxBrake`,`minBrake`,`maxCoolantTemp`,`minCoolantTemp`,`maxSmoothDrive`,`minSmoothDrive`,`progress`,`numberofTrips`,`radiusGeoLocation`,`latitude`,`longtitude`,`maxAltitudeChange`,`minAltitudeChange`,`brake_relative`,`speed_relative`,`rpm_relative`,`acceleration_relative`,`coolantRelative`,`country`,`language`,`timeperiod`,`availableUntil`,`icon_small`,`icon_big`,`class_name`,`order_no`,`extra`,`tied_country`,`paused_time`,`unlocked_manually`,`notification_blocked_time`,`notification_shown_time`,`over_category`,`sub_category`,`street`,`city`,`fuelType`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			}

			@Override
			public void bind(final SupportSQLiteStatement statement,
					final Challenge entity) {
				// Binding here is index-for-index identical to the OR ABORT adapter. That is what
				// lets insertChallenge and insertChallenges store the same values for the same
				// Challenge.
				statement.bindLong(1, entity.getId());
				final String _tmp = EnumParsers.challengeCategoryName(entity.getType());
				if (_tmp == null) {
					statement.bindNull(2);
				} else {
					statement.bindString(2, _tmp);
				}
				statement.bindLong(3, entity.getActivatedAt());
				statement.bindLong(4, entity.getCompletedAt());
				if (entity.getUnlockIds() == null) {
					statement.bindNull(5);
				} else {
					statement.bindString(5, entity.getUnlockIds());
				}
				statement.bindLong(6, entity.getPoints());
				if (entity.getNameKey() == null) {
					statement.bindNull(7);
				} else {
					statement.bindString(7, entity.getNameKey());
				}
				if (entity.getDescription() == null) {
					statement.bindNull(8);
				} else {
					statement.bindString(8, entity.getDescription());
				}
				if (entity.getAltitudeText() == null) {
					statement.bindNull(9);
				} else {
					statement.bindString(9, entity.getAltitudeText());
				}
				if (entity.getTitleKey() == null) {
					statement.bindNull(10);
				} else {
					statement.bindString(10, entity.getTitleKey());
				}
				if (entity.getHintKey() == null) {
					statement.bindNull(11);
				} else {
					statement.bindString(11, entity.getHintKey());
				}
				// Flags here go through the same fromBoolean encoding as in the first adapter, so
				// rows from either insert path decode identically in the readers.
				statement.bindLong(12, ValueConverters.fromBoolean(entity.isCarSpecific()));
				statement.bindLong(13, ValueConverters.fromBoolean(entity.isRepeatable()));
				statement.bindLong(14, ValueConverters.fromBoolean(entity.isBackground()));
				statement.bindLong(15, entity.getVehicleId());
				statement.bindLong(16, ValueConverters.fromBoolean(entity.isNotified()));
				statement.bindLong(17, entity.getServerId());
				statement.bindDouble(18, entity.getMaxDistance());
				statement.bindDouble(19, entity.getMinDistance());
				statement.bindDouble(20, entity.getMaxEngineSpeed());
				statement.bindDouble(21, entity.getMinEngineSpeed());
				statement.bindDouble(22, entity.getMaxSpeed());
				statement.bindDouble(23, entity.getMinSpeed());
				statement.bindDouble(24, entity.getMaxAcceleration());
				statement.bindDouble(25, entity.getMinAcceleration());
				statement.bindDouble(26, entity.getMaxBrake());
				statement.bindDouble(27, entity.getMinBrake());
				statement.bindLong(28, entity.getMaxCoolant());
				statement.bindLong(29, entity.getMinCoolant());
				statement.bindLong(30, entity.getMaxSmoothness());
				statement.bindLong(31, entity.getMinSmoothness());
				statement.bindDouble(32, entity.getAccumulated());
				statement.bindLong(33, entity.getTripCount());
				statement.bindDouble(34, entity.getRadius());
				statement.bindDouble(35, entity.getLatitude());
				statement.bindDouble(36, entity.getLongitude());
				statement.bindDouble(37, entity.getMaxHeightDifference());
				statement.bindDouble(38, entity.getMinHeightDifference());
				statement.bindLong(39, ValueConverters.fromBoolean(entity.isBrakeAveraged()));
				statement.bindLong(40, ValueConverters.fromBoolean(entity.isSpeedAveraged()));
				statement.bindLong(41, ValueConverters.fromBoolean(entity.isEngineAveraged()));
				statement.bindLong(42, ValueConverters.fromBoolean(entity.isAccelerationAveraged()));
				statement.bindLong(43, ValueConverters.fromBoolean(entity.isCoolantAveraged()));
				if (entity.getCountryFilter() == null) {
					statement.bindNull(44);
				} else {
					statement.bindString(44, entity.getCountryFilter());
				}
				// Language text comes from the same EnumParsers.languageName helper as the other
				// adapters, so parseLanguage sees one format no matter which path wrote the row.
				final String _tmp_1 = EnumParsers.languageName(entity.getLanguage());
				if (_tmp_1 == null) {
					statement.bindNull(45);
				} else {
					statement.bindString(45, _tmp_1);
				}
				if (entity.getTimePeriod() == null) {
					statement.bindNull(46);
				} else {
					statement.bindString(46, entity.getTimePeriod());
				}
				if (entity.getAvailableUntil() == null) {
					statement.bindNull(47);
				} else {
					statement.bindString(47, entity.getAvailableUntil());
				}
				if (entity.getIconName() == null) {
					statement.bindNull(48);
				} else {
					statement.bindString(48, entity.getIconName());
				}
				if (entity.getThumbnailName() == null) {
					statement.bindNull(49);
				} else {
					statement.bindString(49, entity.getThumbnailName());
				}
				if (entity.getClassName() == null) {
					statement.bindNull(50);
				} else {
					statement.bindString(50, entity.getClassName());
				}
				statement.bindLong(51, entity.getOrderNo());
				if (entity.getExtraInfo() == null) {
					statement.bindNull(52);
				} else {
					statement.bindString(52, entity.getExtraInfo());
				}
				if (entity.getTiedCountry() == null) {
					statement.bindNull(53);
				} else {
					statement.bindString(53, entity.getTiedCountry());
				}
				// The start time lands in paused_time here too, keeping both insert paths
				// consistent with what the active-challenge query tests.
				statement.bindLong(54, entity.getStartTime());
				statement.bindLong(55, ValueConverters.fromBoolean(entity.isDismissed()));
				statement.bindLong(56, entity.getNotificationBlockedTime());
				statement.bindLong(57, entity.getNotificationShownTime());
				statement.bindLong(58, ValueConverters.fromBoolean(entity.isOverCategory()));
				if (entity.getSubCategory() == null) {
					statement.bindNull(59);
				} else {
					statement.bindString(59, entity.getSubCategory());
				}
				if (entity.getStreet() == null) {
					statement.bindNull(60);
				} else {
					statement.bindString(60, entity.getStreet());
				}
				if (entity.getCity() == null) {
					statement.bindNull(61);
				} else {
					statement.bindString(61, entity.getCity());
				}
				if (entity.getFuelType() == null) {
					statement.bindNull(62);
				} else {
					statement.bindString(62, entity.getFuelType());
				}
			}
		};
		this.__deletionAdapterOfChallenge = new EntityDeletionOrUpdateAdapter<Challenge>(__db) {
			@Override
			public String createQuery() {
				// Only the primary key is matched. A Challenge whose other fields are stale still
				// deletes the current row as long as its id is right, and an unknown id deletes
				// nothing, giving a count of 0.
				return "DELETE FROM `challenge` WHERE `_id` = ?";
			}

			@Override
			public void bind(final SupportSQLiteStatement statement,
					final Challenge entity) {
				// The single placeholder takes the entity's id; nothing else is bound.
				statement.bindLong(1, entity.getId());
			}
		};
		this.__updateAdapterOfChallenge = new EntityDeletionOrUpdateAdapter<Challenge>(__db) {
			@Override
			public String createQuery() {
				// UPDATE OR ABORT: a constraint violation throws, and because the caller's
				// transaction is then never marked successful, the whole call is undone. The SET
				// list repeats the insert column order, so placeholders 1 to 62 match the insert
				// bind positions and placeholder 63 is the WHERE key.
				return "UPDATE OR ABORT `challenge` SET `_id` = ?,`type` = ?,`activation_time` = ?,`completion_time` = ?,`unlockId` = ?,`score` = ?,`name` = ?,`description` = ?,`successText` = ?,`success_headline` = ?,`niceToKnow` = ?,`carSpecific` = ?,`continuous` = ?,`background` = ?,`vehicle` = ?,`seen` = ?,`server_id` = ?,`maxDistance` = ?,`minDistance` = ?,`maxRpm` = ?,`minRpm` = ?,`maxSpeed` = ?,`minSpeed` = ?,`maxAcceleration` = ?,`minAcceleration` = ?,`maxBrake` = ?,`minBrake` = ?,`maxCoolantTemp` = ?,`minCoolantTemp` = ?,`maxSmoothDrive` = ?,`minSmoothDrive` = ?,`progress` = ?,`numberofTrips` = ?,`radiusGeoLocation` = ?,`latitude` = ?,`longtitude` = ?,`maxAltitudeChange` = ?,`minAltitudeChange` = ?,`brake_relative` = ?,`speed_relative` = ?,`rpm_relative` = ?,`acceleration_relative` = ?,`coolantRelative` = ?,`country` = ?,`language` = ?,`timeperiod` = ?,`availableUntil` = ?,`icon_small` = ?,`icon_big` = ?,`class_name` = ?,`order_no` = ?,`extra` = ?,`tied_country` = ?,`paused_time` = ?,`unlocked_manually` = ?,`notification_blocked_time` = ?,`notification_shown_time` = ?,`over_category` = ?,`sub_category` = ?,`street` = ?,`city` = ?,`fuelType` = ? WHERE `_id` = ?";
			}

			@Override
			public void bind(final SupportSQLiteStatement statement,
					final Challenge entity) {
				// _id is set to the entity's own id, the same value used at index 63. The row key
				// therefore never changes through this adapter.
				statement.bindLong(1, entity.getId());
				final String _tmp = EnumParsers.challengeCategoryName(entity.getType());
				if (_tmp == null) {
					statement.bindNull(2);
				} else {
					statement.bindString(2, _tmp);
				}
				statement.bindLong(3, entity.getActivatedAt());
				statement.bindLong(4, entity.getCompletedAt());
				if (entity.getUnlockIds() == null) {
					statement.bindNull(5);
				} else {
					statement.bindString(5, entity.getUnlockIds());
				}
				statement.bindLong(6, entity.getPoints());
				if (entity.getNameKey() == null) {
					statement.bindNull(7);
				} else {
					statement.bindString(7, entity.getNameKey());
				}
				if (entity.getDescription() == null) {
					statement.bindNull(8);
				} else {
					statement.bindString(8, entity.getDescription());
				}
				if (entity.getAltitudeText() == null) {
					statement.bindNull(9);
				} else {
					statement.bindString(9, entity.getAltitudeText());
				}
				if (entity.getTitleKey() == null) {
					statement.bindNull(10);
				} else {
					statement.bindString(10, entity.getTitleKey());
				}
				if (entity.getHintKey() == null) {
					statement.bindNull(11);
				} else {
					statement.bindString(11, entity.getHintKey());
				}
				// Flag positions 12 to 16 mirror the insert binders exactly, which is required
				// because the SET list uses the same column order.
				statement.bindLong(12, ValueConverters.fromBoolean(entity.isCarSpecific()));
				statement.bindLong(13, ValueConverters.fromBoolean(entity.isRepeatable()));
				statement.bindLong(14, ValueConverters.fromBoolean(entity.isBackground()));
				statement.bindLong(15, entity.getVehicleId());
				statement.bindLong(16, ValueConverters.fromBoolean(entity.isNotified()));
				statement.bindLong(17, entity.getServerId());
				statement.bindDouble(18, entity.getMaxDistance());
				statement.bindDouble(19, entity.getMinDistance());
				statement.bindDouble(20, entity.getMaxEngineSpeed());
				statement.bindDouble(21, entity.getMinEngineSpeed());
				statement.bindDouble(22, entity.getMaxSpeed());
				statement.bindDouble(23, entity.getMinSpeed());
				statement.bindDouble(24, entity.getMaxAcceleration());
				statement.bindDouble(25, entity.getMinAcceleration());
				statement.bindDouble(26, entity.getMaxBrake());
				statement.bindDouble(27, entity.getMinBrake());
				statement.bindLong(28, entity.getMaxCoolant());
				statement.bindLong(29, entity.getMinCoolant());
				statement.bindLong(30, entity.getMaxSmoothness());
				statement.bindLong(31, entity.getMinSmoothness());
				statement.bindDouble(32, entity.getAccumulated());
				statement.bindLong(33, entity.getTripCount());
				statement.bindDouble(34, entity.getRadius());
				statement.bindDouble(35, entity.getLatitude());
				statement.bindDouble(36, entity.getLongitude());
				statement.bindDouble(37, entity.getMaxHeightDifference());
				statement.bindDouble(38, entity.getMinHeightDifference());
				statement.bindLong(39, ValueConverters.fromBoolean(entity.isBrakeAveraged()));
				statement.bindLong(40, ValueConverters.fromBoolean(entity.isSpeedAveraged()));
				statement.bindLong(41, ValueConverters.fromBoolean(entity.isEngineAveraged()));
				statement.bindLong(42, ValueConverters.fromBoolean(entity.isAccelerationAveraged()));
				statement.bindLong(43, ValueConverters.fromBoolean(entity.isCoolantAveraged()));
				if (entity.getCountryFilter() == null) {
					statement.bindNull(44);
				} else {
					statement.bindString(44, entity.getCountryFilter());
				}
				// Language is converted with the same helper as on insert, so an update cannot
				// change how existing rows are decoded.
				final String _tmp_1 = EnumParsers.languageName(entity.getLanguage());
				if (_tmp_1 == null) {
					statement.bindNull(45);
				} else {
					statement.bindString(45, _tmp_1);
				}
				if (entity.getTimePeriod() == null) {
					statement.bindNull(46);
				} else {
					statement.bindString(46, entity.getTimePeriod());
				}
				if (entity.getAvailableUntil() == null) {
					statement.bindNull(47);
				} else {
					statement.bindString(47, entity.getAvailableUntil());
				}
				if (entity.getIconName() == null) {
					statement.bindNull(48);
				} else {
					statement.bindString(48, entity.getIconName());
				}
				if (entity.getThumbnailName() == null) {
					statement.bindNull(49);
				} else {
					statement.bindString(49, entity.getThumbnailName());
				}
				if (entity.getClassName() == null) {
					statement.bindNull(50);
				} else {
					statement.bindString(50, entity.getClassName());
				}
				statement.bindLong(51, entity.getOrderNo());
				if (entity.getExtraInfo() == null) {
					statement.bindNull(52);
				} else {
					statement.bindString(52, entity.getExtraInfo());
				}
				if (entity.getTiedCountry() == null) {
					statement.bindNull(53);
				} else {
					statement.bindString(53, entity.getTiedCountry());
				}
				// The start time again fills paused_time, so an update can move a row into or out
				// of the active-challenge list by changing the sign of this value.
				statement.bindLong(54, entity.getStartTime());
				statement.bindLong(55, ValueConverters.fromBoolean(entity.isDismissed()));
				statement.bindLong(56, entity.getNotificationBlockedTime());
				statement.bindLong(57, entity.getNotificationShownTime());
				statement.bindLong(58, ValueConverters.fromBoolean(entity.isOverCategory()));
				if (entity.getSubCategory() == null) {
					statement.bindNull(59);
				} else {
					statement.bindString(59, entity.getSubCategory());
				}
				if (entity.getStreet() == null) {
					statement.bindNull(60);
				} else {
					statement.bindString(60, entity.getStreet());
				}
				if (entity.getCity() == null) {
					statement.bindNull(61);
				} else {
					statement.bindString(61, entity.getCity());
				}
				if (entity.getFuelType() == null) {
					statement.bindNull(62);
				} else {
					statement.bindString(62, entity.getFuelType());
				}
				// Index 63 feeds WHERE _id = ? and carries the same id as index 1, so an update
				// can find a row but never move it to a different id. If no row has this id,
				// nothing changes and handle reports 0.
				statement.bindLong(63, entity.getId());
			}
		};
		this.__preparedStmtOfDeleteAllChallenges = new SharedSQLiteStatement(__db) {
			@Override
			public String createQuery() {
				// No WHERE clause, so every row is removed. The shared statement takes no
				// arguments and needs no binding before it runs.
				final String _query = "DELETE FROM challenge";
				return _query;
			}
		};
		this.__preparedStmtOfResetServerIds = new SharedSQLiteStatement(__db) {
			@Override
			public String createQuery() {
				// -1 is the same value getUnsyncedChallenges filters on. After this runs, every
				// row in the table is returned by that query until its server_id is set again.
				final String _query = "UPDATE challenge SET server_id = -1";
				return _query;
			}
		};
	}

	/**
	 * Returns an empty list, declaring no type-converter classes for Room to supply to this DAO.
	 * Its enum and boolean conversions are direct calls on EnumParsers and ValueConverters.
	 */
	public static List<Class<?>> getRequiredConverters() {
		return Collections.<Class<?>>emptyList();
	}

	/**
	 * Returns every row whose server_id equals -1, each as a new Challenge. The SQL has no ORDER
	 * BY, so row order is whatever SQLite yields. An empty match gives an empty list, never null.
	 */
	@Override
	public List<Challenge> getUnsyncedChallenges() {
		final String _sql = "SELECT * FROM challenge WHERE server_id = -1";
		// acquire takes a query object from Room's shared pool, sized here for zero arguments. The
		// finally block must release it so the pool entry is returned.
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
		// Throws if called inside a suspending transaction, where this blocking read could run on
		// a different connection from the one holding that transaction.
		this.__db.assertNotSuspendingTransaction();
		// false asks DBUtil not to copy the cursor into memory first, and null passes no
		// cancellation signal. The cursor therefore stays backed by the database until it is
		// closed in the finally block.
		final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
		try {
			// Each column index is looked up once by name before the row loop, rather than per
			// row. SELECT * returns every table column, so each lookup finds its column.
			final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "_id");
			final int _cursorIndexOfType = CursorUtil.getColumnIndex(_cursor, "type");
			final int _cursorIndexOfActivationTime = CursorUtil.getColumnIndex(_cursor, "activation_time");
			final int _cursorIndexOfCompleteTime = CursorUtil.getColumnIndex(_cursor, "completion_time");
			final int _cursorIndexOfUnlockId = CursorUtil.getColumnIndex(_cursor, "unlockId");
			final int _cursorIndexOfScore = CursorUtil.getColumnIndex(_cursor, "score");
			final int _cursorIndexOfName = CursorUtil.getColumnIndex(_cursor, "name");
			final int _cursorIndexOfDescription = CursorUtil.getColumnIndex(_cursor, "description");
			final int _cursorIndexOfSuccessText = CursorUtil.getColumnIndex(_cursor, "successText");
			final int _cursorIndexOfSuccessHeadline = CursorUtil.getColumnIndex(_cursor, "success_headline");
			final int _cursorIndexOfFinishHint = CursorUtil.getColumnIndex(_cursor, "niceToKnow");
			final int _cursorIndexOfCarSpecific = CursorUtil.getColumnIndex(_cursor, "carSpecific");
			final int _cursorIndexOfContinuous = CursorUtil.getColumnIndex(_cursor, "continuous");
			final int _cursorIndexOfBackground = CursorUtil.getColumnIndex(_cursor, "background");
			final int _cursorIndexOfVehicle = CursorUtil.getColumnIndex(_cursor, "vehicle");
			final int _cursorIndexOfSeen = CursorUtil.getColumnIndex(_cursor, "seen");
			final int _cursorIndexOfServerId = CursorUtil.getColumnIndex(_cursor, "server_id");
			final int _cursorIndexOfMaxDistanceKm = CursorUtil.getColumnIndex(_cursor, "maxDistance");
			final int _cursorIndexOfMinDistanceKm = CursorUtil.getColumnIndex(_cursor, "minDistance");
			final int _cursorIndexOfMaxRpm = CursorUtil.getColumnIndex(_cursor, "maxRpm");
			final int _cursorIndexOfMinRpm = CursorUtil.getColumnIndex(_cursor, "minRpm");
			final int _cursorIndexOfMaxSpeed = CursorUtil.getColumnIndex(_cursor, "maxSpeed");
			final int _cursorIndexOfMinSpeed = CursorUtil.getColumnIndex(_cursor, "minSpeed");
			final int _cursorIndexOfMaxAcceleration = CursorUtil.getColumnIndex(_cursor, "maxAcceleration");
			final int _cursorIndexOfMinAcceleration = CursorUtil.getColumnIndex(_cursor, "minAcceleration");
			final int _cursorIndexOfMaxBreak = CursorUtil.getColumnIndex(_cursor, "maxBrake");
			final int _cursorIndexOfMinBreak = CursorUtil.getColumnIndex(_cursor, "minBrake");
			final int _cursorIndexOfMaxCoolantTemp = CursorUtil.getColumnIndex(_cursor, "maxCoolantTemp");
			final int _cursorIndexOfMinCoolantTemp = CursorUtil.getColumnIndex(_cursor, "minCoolantTemp");
			final int _cursorIndexOfMaxSmoothDrive = CursorUtil.getColumnIndex(_cursor, "maxSmoothDrive");
			final int _cursorIndexOfSmoothDrive = CursorUtil.getColumnIndex(_cursor, "minSmoothDrive");
			final int _cursorIndexOfProgress = CursorUtil.getColumnIndex(_cursor, "progress");
			final int _cursorIndexOfTripCount = CursorUtil.getColumnIndex(_cursor, "numberofTrips");
			final int _cursorIndexOfRadius = CursorUtil.getColumnIndex(_cursor, "radiusGeoLocation");
			final int _cursorIndexOfLatitude = CursorUtil.getColumnIndex(_cursor, "latitude");
			final int _cursorIndexOfLongitude = CursorUtil.getColumnIndex(_cursor, "longtitude");
			final int _cursorIndexOfMaxAltitude = CursorUtil.getColumnIndex(_cursor, "maxAltitudeChange");
			final int _cursorIndexOfMinAltitude = CursorUtil.getColumnIndex(_cursor, "minAltitudeChange");
			final int _cursorIndexOfUseBreakText = CursorUtil.getColumnIndex(_cursor, "brake_relative");
			final int _cursorIndexOfUsePercent = CursorUtil.getColumnIndex(_cursor, "speed_relative");
			final int _cursorIndexOfUseRpmText = CursorUtil.getColumnIndex(_cursor, "rpm_relative");
			final int _cursorIndexOfUseAccelText = CursorUtil.getColumnIndex(_cursor, "acceleration_relative");
			final int _cursorIndexOfUseCoolantText = CursorUtil.getColumnIndex(_cursor, "coolantRelative");
			final int _cursorIndexOfCountry = CursorUtil.getColumnIndex(_cursor, "country");
			final int _cursorIndexOfLanguage = CursorUtil.getColumnIndex(_cursor, "language");
			final int _cursorIndexOfTimePeriod = CursorUtil.getColumnIndex(_cursor, "timeperiod");
			final int _cursorIndexOfAvailableUntil = CursorUtil.getColumnIndex(_cursor, "availableUntil");
			final int _cursorIndexOfIconSmall = CursorUtil.getColumnIndex(_cursor, "icon_small");
			final int _cursorIndexOfIconBig = CursorUtil.getColumnIndex(_cursor, "icon_big");
			final int _cursorIndexOfClassName = CursorUtil.getColumnIndex(_cursor, "class_name");
			final int _cursorIndexOfOrderNo = CursorUtil.getColumnIndex(_cursor, "order_no");
			final int _cursorIndexOfExtra = CursorUtil.getColumnIndex(_cursor, "extra");
			final int _cursorIndexOfTiedCountry = CursorUtil.getColumnIndex(_cursor, "tied_country");
			final int _cursorIndexOfPausedTime = CursorUtil.getColumnIndex(_cursor, "paused_time");
			final int _cursorIndexOfUnlockedManually = CursorUtil.getColumnIndex(_cursor, "unlocked_manually");
			final int _cursorIndexOfNotificationBlockedTime = CursorUtil.getColumnIndex(_cursor, "notification_blocked_time");
			final int _cursorIndexOfNotificationShownTime = CursorUtil.getColumnIndex(_cursor, "notification_shown_time");
			final int _cursorIndexOfOverCategory = CursorUtil.getColumnIndex(_cursor, "over_category");
			final int _cursorIndexOfSubCategory = CursorUtil.getColumnIndex(_cursor, "sub_category");
			final int _cursorIndexOfStreet = CursorUtil.getColumnIndex(_cursor, "street");
			final int _cursorIndexOfCity = CursorUtil.getColumnIndex(_cursor, "city");
			final int _cursorIndexOfFuelType = CursorUtil.getColumnIndex(_cursor, "fuelType");
			// Pre-sizing with getCount avoids regrowth while rows are added. With no matching
			// rows, the loop never runs and the empty list is returned.
			final List<Challenge> _result = new ArrayList<Challenge>(_cursor.getCount());
			while (_cursor.moveToNext()) {
				final Challenge _item;
				// A fresh Challenge is built for every row, so the returned objects share no state
				// with each other or with the cursor.
				_item = new Challenge();
				final long _tmpId;
				_tmpId = _cursor.getLong(_cursorIndexOfId);
				_item.setId(_tmpId);
				final String _tmp;
				if (_cursor.isNull(_cursorIndexOfType)) {
					_tmp = null;
				} else {
					_tmp = _cursor.getString(_cursorIndexOfType);
				}
				// The stored type text, or null when the column is NULL, is handed to
				// EnumParsers.parseDistanceUnit. What the Challenge receives for null or
				// unrecognised text is decided inside that helper.
				_item.setType(EnumParsers.parseDistanceUnit(_tmp));
				final long _tmpActivationTime;
				_tmpActivationTime = _cursor.getLong(_cursorIndexOfActivationTime);
				_item.setActivatedAt(_tmpActivationTime);
				final long _tmpCompleteTime;
				_tmpCompleteTime = _cursor.getLong(_cursorIndexOfCompleteTime);
				_item.setCompletedAt(_tmpCompleteTime);
				final String _tmpUnlockId;
				// isNull is checked before getString, so a NULL column becomes a Java null
				// explicitly. This is the pattern every nullable text column below follows.
				if (_cursor.isNull(_cursorIndexOfUnlockId)) {
					_tmpUnlockId = null;
				} else {
					_tmpUnlockId = _cursor.getString(_cursorIndexOfUnlockId);
				}
				_item.setUnlockIds(_tmpUnlockId);
				final int _tmpScore;
				_tmpScore = _cursor.getInt(_cursorIndexOfScore);
				_item.setPoints(_tmpScore);
				final String _tmpName;
				if (_cursor.isNull(_cursorIndexOfName)) {
					_tmpName = null;
				} else {
					_tmpName = _cursor.getString(_cursorIndexOfName);
				}
				_item.setNameKey(_tmpName);
				final String _tmpDescription;
				if (_cursor.isNull(_cursorIndexOfDescription)) {
					_tmpDescription = null;
				} else {
					_tmpDescription = _cursor.getString(_cursorIndexOfDescription);
				}
				_item.setDescription(_tmpDescription);
				final String _tmpSuccessText;
				if (_cursor.isNull(_cursorIndexOfSuccessText)) {
					_tmpSuccessText = null;
				} else {
					_tmpSuccessText = _cursor.getString(_cursorIndexOfSuccessText);
				}
				// The successText column goes to setAltitudeText, the reverse of the
				// getAltitudeText binding on the write side.
				_item.setAltitudeText(_tmpSuccessText);
				final String _tmpSuccessHeadline;
				if (_cursor.isNull(_cursorIndexOfSuccessHeadline)) {
					_tmpSuccessHeadline = null;
				} else {
					_tmpSuccessHeadline = _cursor.getString(_cursorIndexOfSuccessHeadline);
				}
				_item.setTitleKey(_tmpSuccessHeadline);
				final String _tmpFinishHint;
				if (_cursor.isNull(_cursorIndexOfFinishHint)) {
					_tmpFinishHint = null;
				} else {
					_tmpFinishHint = _cursor.getString(_cursorIndexOfFinishHint);
				}
				_item.setHintKey(_tmpFinishHint);
				final boolean _tmpIsCarSpecific;
				final int _tmp_1;
				// The stored integer is decoded by ValueConverters.toBoolean, the inverse of the
				// fromBoolean used when binding.
				_tmp_1 = _cursor.getInt(_cursorIndexOfCarSpecific);
				_tmpIsCarSpecific = ValueConverters.toBoolean(_tmp_1);
				_item.setCarSpecific(_tmpIsCarSpecific);
				final boolean _tmpContinuous;
				final int _tmp_2;
				_tmp_2 = _cursor.getInt(_cursorIndexOfContinuous);
				_tmpContinuous = ValueConverters.toBoolean(_tmp_2);
				_item.setRepeatable(_tmpContinuous);
				final boolean _tmpBackground;
				final int _tmp_3;
				_tmp_3 = _cursor.getInt(_cursorIndexOfBackground);
				_tmpBackground = ValueConverters.toBoolean(_tmp_3);
				_item.setBackground(_tmpBackground);
				final long _tmpVehicle;
				_tmpVehicle = _cursor.getLong(_cursorIndexOfVehicle);
				_item.setVehicleId(_tmpVehicle);
				final boolean _tmpSeen;
				final int _tmp_4;
				_tmp_4 = _cursor.getInt(_cursorIndexOfSeen);
				_tmpSeen = ValueConverters.toBoolean(_tmp_4);
				// The seen column becomes the notified flag through the same toBoolean decoding
				// used for the other booleans.
				_item.setNotified(_tmpSeen);
				final long _tmpServerId;
				_tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
				_item.setServerId(_tmpServerId);
				final float _tmpMaxDistanceKm;
				// The REAL column is fetched with getFloat, so the value is narrowed to float
				// before reaching setMaxDistance. The other bounds that follow are read the same
				// way.
				_tmpMaxDistanceKm = _cursor.getFloat(_cursorIndexOfMaxDistanceKm);
				_item.setMaxDistance(_tmpMaxDistanceKm);
				final float _tmpMinDistanceKm;
				_tmpMinDistanceKm = _cursor.getFloat(_cursorIndexOfMinDistanceKm);
				_item.setMinDistance(_tmpMinDistanceKm);
				final float _tmpMaxRpm;
				_tmpMaxRpm = _cursor.getFloat(_cursorIndexOfMaxRpm);
				_item.setMaxEngineSpeed(_tmpMaxRpm);
				final float _tmpMinRpm;
				_tmpMinRpm = _cursor.getFloat(_cursorIndexOfMinRpm);
				_item.setMinEngineSpeed(_tmpMinRpm);
				final float _tmpMaxSpeed;
				_tmpMaxSpeed = _cursor.getFloat(_cursorIndexOfMaxSpeed);
				_item.setMaxSpeed(_tmpMaxSpeed);
				final float _tmpMinSpeed;
				_tmpMinSpeed = _cursor.getFloat(_cursorIndexOfMinSpeed);
				_item.setMinSpeed(_tmpMinSpeed);
				final float _tmpMaxAcceleration;
				_tmpMaxAcceleration = _cursor.getFloat(_cursorIndexOfMaxAcceleration);
				_item.setMaxAcceleration(_tmpMaxAcceleration);
				final float _tmpMinAcceleration;
				_tmpMinAcceleration = _cursor.getFloat(_cursorIndexOfMinAcceleration);
				_item.setMinAcceleration(_tmpMinAcceleration);
				final float _tmpMaxBreak;
				_tmpMaxBreak = _cursor.getFloat(_cursorIndexOfMaxBreak);
				_item.setMaxBrake(_tmpMaxBreak);
				final float _tmpMinBreak;
				_tmpMinBreak = _cursor.getFloat(_cursorIndexOfMinBreak);
				_item.setMinBrake(_tmpMinBreak);
				final int _tmpMaxCoolantTemp;
				_tmpMaxCoolantTemp = _cursor.getInt(_cursorIndexOfMaxCoolantTemp);
				_item.setMaxCoolant(_tmpMaxCoolantTemp);
				final int _tmpMinCoolantTemp;
				_tmpMinCoolantTemp = _cursor.getInt(_cursorIndexOfMinCoolantTemp);
				_item.setMinCoolant(_tmpMinCoolantTemp);
				final int _tmpMaxSmoothDrive;
				_tmpMaxSmoothDrive = _cursor.getInt(_cursorIndexOfMaxSmoothDrive);
				_item.setMaxSmoothness(_tmpMaxSmoothDrive);
				final int _tmpSmoothDrive;
				_tmpSmoothDrive = _cursor.getInt(_cursorIndexOfSmoothDrive);
				_item.setMinSmoothness(_tmpSmoothDrive);
				final double _tmpProgress;
				_tmpProgress = _cursor.getDouble(_cursorIndexOfProgress);
				_item.setAccumulated(_tmpProgress);
				final int _tmpTripCount;
				_tmpTripCount = _cursor.getInt(_cursorIndexOfTripCount);
				_item.setTripCount(_tmpTripCount);
				final float _tmpRadius;
				_tmpRadius = _cursor.getFloat(_cursorIndexOfRadius);
				// The radiusGeoLocation column goes to setHintRadius, mirroring the getRadius
				// binding on write.
				_item.setHintRadius(_tmpRadius);
				final double _tmpLatitude;
				_tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
				_item.setLatitude(_tmpLatitude);
				final double _tmpLongitude;
				_tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
				_item.setLongitude(_tmpLongitude);
				final float _tmpMaxAltitude;
				_tmpMaxAltitude = _cursor.getFloat(_cursorIndexOfMaxAltitude);
				_item.setMaxHeightDifference(_tmpMaxAltitude);
				final float _tmpMinAltitude;
				_tmpMinAltitude = _cursor.getFloat(_cursorIndexOfMinAltitude);
				_item.setMinHeightDifference(_tmpMinAltitude);
				final boolean _tmpUseBreakText;
				final int _tmp_5;
				_tmp_5 = _cursor.getInt(_cursorIndexOfUseBreakText);
				_tmpUseBreakText = ValueConverters.toBoolean(_tmp_5);
				_item.setBrakeAveraged(_tmpUseBreakText);
				final boolean _tmpUsePercent;
				final int _tmp_6;
				_tmp_6 = _cursor.getInt(_cursorIndexOfUsePercent);
				_tmpUsePercent = ValueConverters.toBoolean(_tmp_6);
				_item.setSpeedAveraged(_tmpUsePercent);
				final boolean _tmpUseRpmText;
				final int _tmp_7;
				_tmp_7 = _cursor.getInt(_cursorIndexOfUseRpmText);
				_tmpUseRpmText = ValueConverters.toBoolean(_tmp_7);
				_item.setEngineAveraged(_tmpUseRpmText);
				final boolean _tmpUseAccelText;
				final int _tmp_8;
				_tmp_8 = _cursor.getInt(_cursorIndexOfUseAccelText);
				_tmpUseAccelText = ValueConverters.toBoolean(_tmp_8);
				_item.setAccelerationAveraged(_tmpUseAccelText);
				final boolean _tmpUseCoolantText;
				final int _tmp_9;
				_tmp_9 = _cursor.getInt(_cursorIndexOfUseCoolantText);
				_tmpUseCoolantText = ValueConverters.toBoolean(_tmp_9);
				_item.setCoolantAveraged(_tmpUseCoolantText);
				final String _tmpCountry;
				if (_cursor.isNull(_cursorIndexOfCountry)) {
					_tmpCountry = null;
				} else {
					_tmpCountry = _cursor.getString(_cursorIndexOfCountry);
				}
				_item.setCountryFilter(_tmpCountry);
				final String _tmp_10;
				if (_cursor.isNull(_cursorIndexOfLanguage)) {
					_tmp_10 = null;
				} else {
					_tmp_10 = _cursor.getString(_cursorIndexOfLanguage);
				}
				// The language text, or null, is turned back into the entity's language value by
				// EnumParsers.parseLanguage.
				_item.setLanguage(EnumParsers.parseLanguage(_tmp_10));
				final String _tmpTimePeriod;
				if (_cursor.isNull(_cursorIndexOfTimePeriod)) {
					_tmpTimePeriod = null;
				} else {
					_tmpTimePeriod = _cursor.getString(_cursorIndexOfTimePeriod);
				}
				_item.setTimePeriod(_tmpTimePeriod);
				final String _tmpAvailableUntil;
				if (_cursor.isNull(_cursorIndexOfAvailableUntil)) {
					_tmpAvailableUntil = null;
				} else {
					_tmpAvailableUntil = _cursor.getString(_cursorIndexOfAvailableUntil);
				}
				_item.setAvailableUntil(_tmpAvailableUntil);
				final String _tmpIconSmall;
				if (_cursor.isNull(_cursorIndexOfIconSmall)) {
					_tmpIconSmall = null;
				} else {
					_tmpIconSmall = _cursor.getString(_cursorIndexOfIconSmall);
				}
				_item.setIconName(_tmpIconSmall);
				final String _tmpIconBig;
				if (_cursor.isNull(_cursorIndexOfIconBig)) {
					_tmpIconBig = null;
				} else {
					_tmpIconBig = _cursor.getString(_cursorIndexOfIconBig);
				}
				_item.setThumbnailName(_tmpIconBig);
				final String _tmpClassName;
				if (_cursor.isNull(_cursorIndexOfClassName)) {
					_tmpClassName = null;
				} else {
					_tmpClassName = _cursor.getString(_cursorIndexOfClassName);
				}
				_item.setClassName(_tmpClassName);
				final int _tmpOrderNo;
				_tmpOrderNo = _cursor.getInt(_cursorIndexOfOrderNo);
				_item.setOrderNo(_tmpOrderNo);
				final String _tmpExtra;
				if (_cursor.isNull(_cursorIndexOfExtra)) {
					_tmpExtra = null;
				} else {
					_tmpExtra = _cursor.getString(_cursorIndexOfExtra);
				}
				_item.setExtraInfo(_tmpExtra);
				final String _tmpTiedCountry;
				if (_cursor.isNull(_cursorIndexOfTiedCountry)) {
					_tmpTiedCountry = null;
				} else {
					_tmpTiedCountry = _cursor.getString(_cursorIndexOfTiedCountry);
				}
				_item.setTiedCountry(_tmpTiedCountry);
				final long _tmpPausedTime;
				_tmpPausedTime = _cursor.getLong(_cursorIndexOfPausedTime);
				// paused_time is restored through setPausedTime. On the write side the same column
				// is filled from getStartTime.
				_item.setPausedTime(_tmpPausedTime);
				final boolean _tmpUnlockedManually;
				final int _tmp_11;
				_tmp_11 = _cursor.getInt(_cursorIndexOfUnlockedManually);
				_tmpUnlockedManually = ValueConverters.toBoolean(_tmp_11);
				// unlocked_manually is restored into the dismissed flag, mirroring the isDismissed
				// binding.
				_item.setDismissed(_tmpUnlockedManually);
				final long _tmpNotificationBlockedTime;
				_tmpNotificationBlockedTime = _cursor.getLong(_cursorIndexOfNotificationBlockedTime);
				_item.setNotificationBlockedTime(_tmpNotificationBlockedTime);
				final long _tmpNotificationShownTime;
				_tmpNotificationShownTime = _cursor.getLong(_cursorIndexOfNotificationShownTime);
				_item.setNotificationShownTime(_tmpNotificationShownTime);
				final boolean _tmpOverCategory;
				final int _tmp_12;
				_tmp_12 = _cursor.getInt(_cursorIndexOfOverCategory);
				_tmpOverCategory = ValueConverters.toBoolean(_tmp_12);
				_item.setOverCategory(_tmpOverCategory);
				final String _tmpSubCategory;
				if (_cursor.isNull(_cursorIndexOfSubCategory)) {
					_tmpSubCategory = null;
				} else {
					_tmpSubCategory = _cursor.getString(_cursorIndexOfSubCategory);
				}
				_item.setSubCategory(_tmpSubCategory);
				final String _tmpStreet;
				if (_cursor.isNull(_cursorIndexOfStreet)) {
					_tmpStreet = null;
				} else {
					_tmpStreet = _cursor.getString(_cursorIndexOfStreet);
				}
				_item.setStreet(_tmpStreet);
				final String _tmpCity;
				if (_cursor.isNull(_cursorIndexOfCity)) {
					_tmpCity = null;
				} else {
					_tmpCity = _cursor.getString(_cursorIndexOfCity);
				}
				_item.setCity(_tmpCity);
				final String _tmpFuelType;
				if (_cursor.isNull(_cursorIndexOfFuelType)) {
					_tmpFuelType = null;
				} else {
					_tmpFuelType = _cursor.getString(_cursorIndexOfFuelType);
				}
				_item.setFuelType(_tmpFuelType);
				// The row is added only after all 62 columns are copied, so a getter that throws
				// leaves no half-filled Challenge in the result.
				_result.add(_item);
			}
			return _result;
		} finally {
			// The cursor is closed and the pooled query released even when a getter throws, so no
			// cursor stays open and the query object goes back to the pool.
			_cursor.close();
			_statement.release();
		}
	}

	/**
	 * Inserts one challenge with the OR IGNORE adapter. Returns the new row id, or -1 when a
	 * conflicting row already exists and nothing was inserted.
	 */
	@Override
	public long insertChallenge(final Challenge challenge) {
		this.__db.assertNotSuspendingTransaction();
		// Even a single insert runs in its own transaction. setTransactionSuccessful is reached
		// only when the insert returns normally, so an exception ends the transaction without
		// committing.
		this.__db.beginTransaction();
		try {
			long _result = this.__insertionAdapterOfChallenge_1.insertAndReturnId(challenge);
			this.__db.setTransactionSuccessful();
			return _result;
		} finally {
			// endTransaction commits if the transaction was marked successful and rolls back
			// otherwise. Placing it in finally guarantees the transaction is always closed.
			this.__db.endTransaction();
		}
	}

	/**
	 * Updates each challenge's row by _id in one transaction and returns the total rows changed.
	 * Ids with no row add 0, so three challenges of which one is unknown return 2. An exception on
	 * any row rolls back the updates already made in this call.
	 */
	@Override
	public int updateChallenges(final List<? extends Challenge> challenges) {
		this.__db.assertNotSuspendingTransaction();
		int _total = 0;
		this.__db.beginTransaction();
		try {
			// handleMultiple binds and runs the update once per element and sums the affected-row
			// counts. An empty list runs nothing and returns 0.
			_total += this.__updateAdapterOfChallenge.handleMultiple(challenges);
			this.__db.setTransactionSuccessful();
			return _total;
		} finally {
			this.__db.endTransaction();
		}
	}

	/**
	 * Reads every row of the table using the same column mapping as getUnsyncedChallenges. An
	 * empty table gives an empty list, and row order is not fixed because there is no ORDER BY.
	 */
	@Override
	public List<Challenge> getAllChallenges() {
		final String _sql = "SELECT * FROM challenge";
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
		this.__db.assertNotSuspendingTransaction();
		// Same pooled-query and uncopied-cursor setup as the unsynced read. The statement has no
		// arguments, so nothing is bound before it runs.
		final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
		try {
			final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "_id");
			final int _cursorIndexOfType = CursorUtil.getColumnIndex(_cursor, "type");
			final int _cursorIndexOfActivationTime = CursorUtil.getColumnIndex(_cursor, "activation_time");
			final int _cursorIndexOfCompleteTime = CursorUtil.getColumnIndex(_cursor, "completion_time");
			final int _cursorIndexOfUnlockId = CursorUtil.getColumnIndex(_cursor, "unlockId");
			final int _cursorIndexOfScore = CursorUtil.getColumnIndex(_cursor, "score");
			final int _cursorIndexOfName = CursorUtil.getColumnIndex(_cursor, "name");
			final int _cursorIndexOfDescription = CursorUtil.getColumnIndex(_cursor, "description");
			final int _cursorIndexOfSuccessText = CursorUtil.getColumnIndex(_cursor, "successText");
			final int _cursorIndexOfSuccessHeadline = CursorUtil.getColumnIndex(_cursor, "success_headline");
			final int _cursorIndexOfFinishHint = CursorUtil.getColumnIndex(_cursor, "niceToKnow");
			final int _cursorIndexOfCarSpecific = CursorUtil.getColumnIndex(_cursor, "carSpecific");
			final int _cursorIndexOfContinuous = CursorUtil.getColumnIndex(_cursor, "continuous");
			final int _cursorIndexOfBackground = CursorUtil.getColumnIndex(_cursor, "background");
			final int _cursorIndexOfVehicle = CursorUtil.getColumnIndex(_cursor, "vehicle");
			final int _cursorIndexOfSeen = CursorUtil.getColumnIndex(_cursor, "seen");
			final int _cursorIndexOfServerId = CursorUtil.getColumnIndex(_cursor, "server_id");
			final int _cursorIndexOfMaxDistanceKm = CursorUtil.getColumnIndex(_cursor, "maxDistance");
			final int _cursorIndexOfMinDistanceKm = CursorUtil.getColumnIndex(_cursor, "minDistance");
			final int _cursorIndexOfMaxRpm = CursorUtil.getColumnIndex(_cursor, "maxRpm");
			final int _cursorIndexOfMinRpm = CursorUtil.getColumnIndex(_cursor, "minRpm");
			final int _cursorIndexOfMaxSpeed = CursorUtil.getColumnIndex(_cursor, "maxSpeed");
			final int _cursorIndexOfMinSpeed = CursorUtil.getColumnIndex(_cursor, "minSpeed");
			final int _cursorIndexOfMaxAcceleration = CursorUtil.getColumnIndex(_cursor, "maxAcceleration");
			final int _cursorIndexOfMinAcceleration = CursorUtil.getColumnIndex(_cursor, "minAcceleration");
			final int _cursorIndexOfMaxBreak = CursorUtil.getColumnIndex(_cursor, "maxBrake");
			final int _cursorIndexOfMinBreak = CursorUtil.getColumnIndex(_cursor, "minBrake");
			final int _cursorIndexOfMaxCoolantTemp = CursorUtil.getColumnIndex(_cursor, "maxCoolantTemp");
			final int _cursorIndexOfMinCoolantTemp = CursorUtil.getColumnIndex(_cursor, "minCoolantTemp");
			final int _cursorIndexOfMaxSmoothDrive = CursorUtil.getColumnIndex(_cursor, "maxSmoothDrive");
			final int _cursorIndexOfSmoothDrive = CursorUtil.getColumnIndex(_cursor, "minSmoothDrive");
			final int _cursorIndexOfProgress = CursorUtil.getColumnIndex(_cursor, "progress");
			final int _cursorIndexOfTripCount = CursorUtil.getColumnIndex(_cursor, "numberofTrips");
			final int _cursorIndexOfRadius = CursorUtil.getColumnIndex(_cursor, "radiusGeoLocation");
			final int _cursorIndexOfLatitude = CursorUtil.getColumnIndex(_cursor, "latitude");
			final int _cursorIndexOfLongitude = CursorUtil.getColumnIndex(_cursor, "longtitude");
			final int _cursorIndexOfMaxAltitude = CursorUtil.getColumnIndex(_cursor, "maxAltitudeChange");
			final int _cursorIndexOfMinAltitude = CursorUtil.getColumnIndex(_cursor, "minAltitudeChange");
			final int _cursorIndexOfUseBreakText = CursorUtil.getColumnIndex(_cursor, "brake_relative");
			final int _cursorIndexOfUsePercent = CursorUtil.getColumnIndex(_cursor, "speed_relative");
			final int _cursorIndexOfUseRpmText = CursorUtil.getColumnIndex(_cursor, "rpm_relative");
			final int _cursorIndexOfUseAccelText = CursorUtil.getColumnIndex(_cursor, "acceleration_relative");
			final int _cursorIndexOfUseCoolantText = CursorUtil.getColumnIndex(_cursor, "coolantRelative");
			final int _cursorIndexOfCountry = CursorUtil.getColumnIndex(_cursor, "country");
			final int _cursorIndexOfLanguage = CursorUtil.getColumnIndex(_cursor, "language");
			final int _cursorIndexOfTimePeriod = CursorUtil.getColumnIndex(_cursor, "timeperiod");
			final int _cursorIndexOfAvailableUntil = CursorUtil.getColumnIndex(_cursor, "availableUntil");
			final int _cursorIndexOfIconSmall = CursorUtil.getColumnIndex(_cursor, "icon_small");
			final int _cursorIndexOfIconBig = CursorUtil.getColumnIndex(_cursor, "icon_big");
			final int _cursorIndexOfClassName = CursorUtil.getColumnIndex(_cursor, "class_name");
			final int _cursorIndexOfOrderNo = CursorUtil.getColumnIndex(_cursor, "order_no");
			final int _cursorIndexOfExtra = CursorUtil.getColumnIndex(_cursor, "extra");
			final int _cursorIndexOfTiedCountry = CursorUtil.getColumnIndex(_cursor, "tied_country");
			final int _cursorIndexOfPausedTime = CursorUtil.getColumnIndex(_cursor, "paused_time");
			final int _cursorIndexOfUnlockedManually = CursorUtil.getColumnIndex(_cursor, "unlocked_manually");
			final int _cursorIndexOfNotificationBlockedTime = CursorUtil.getColumnIndex(_cursor, "notification_blocked_time");
			final int _cursorIndexOfNotificationShownTime = CursorUtil.getColumnIndex(_cursor, "notification_shown_time");
			final int _cursorIndexOfOverCategory = CursorUtil.getColumnIndex(_cursor, "over_category");
			final int _cursorIndexOfSubCategory = CursorUtil.getColumnIndex(_cursor, "sub_category");
			final int _cursorIndexOfStreet = CursorUtil.getColumnIndex(_cursor, "street");
			final int _cursorIndexOfCity = CursorUtil.getColumnIndex(_cursor, "city");
			final int _cursorIndexOfFuelType = CursorUtil.getColumnIndex(_cursor, "fuelType");
			// The list is sized to the full row count of the table, which is how many entries the
			// loop will add.
			final List<Challenge> _result = new ArrayList<Challenge>(_cursor.getCount());
			while (_cursor.moveToNext()) {
				final Challenge _item;
				_item = new Challenge();
				final long _tmpId;
				_tmpId = _cursor.getLong(_cursorIndexOfId);
				_item.setId(_tmpId);
				final String _tmp;
				if (_cursor.isNull(_cursorIndexOfType)) {
					_tmp = null;
				} else {
					_tmp = _cursor.getString(_cursorIndexOfType);
				}
				// The type again goes through parseDistanceUnit, so every read path decodes this
				// column identically.
				_item.setType(EnumParsers.parseDistanceUnit(_tmp));
				final long _tmpActivationTime;
				_tmpActivationTime = _cursor.getLong(_cursorIndexOfActivationTime);
				_item.setActivatedAt(_tmpActivationTime);
				final long _tmpCompleteTime;
				_tmpCompleteTime = _cursor.getLong(_cursorIndexOfCompleteTime);
				_item.setCompletedAt(_tmpCompleteTime);
				final String _tmpUnlockId;
				if (_cursor.isNull(_cursorIndexOfUnlockId)) {
					_tmpUnlockId = null;
				} else {
					_tmpUnlockId = _cursor.getString(_cursorIndexOfUnlockId);
				}
				_item.setUnlockIds(_tmpUnlockId);
				final int _tmpScore;
				_tmpScore = _cursor.getInt(_cursorIndexOfScore);
				_item.setPoints(_tmpScore);
				final String _tmpName;
				if (_cursor.isNull(_cursorIndexOfName)) {
					_tmpName = null;
				} else {
					_tmpName = _cursor.getString(_cursorIndexOfName);
				}
				_item.setNameKey(_tmpName);
				final String _tmpDescription;
				if (_cursor.isNull(_cursorIndexOfDescription)) {
					_tmpDescription = null;
				} else {
					_tmpDescription = _cursor.getString(_cursorIndexOfDescription);
				}
				_item.setDescription(_tmpDescription);
				final String _tmpSuccessText;
				if (_cursor.isNull(_cursorIndexOfSuccessText)) {
					_tmpSuccessText = null;
				} else {
					_tmpSuccessText = _cursor.getString(_cursorIndexOfSuccessText);
				}
				// As in the other readers, successText feeds setAltitudeText. Every read path must
				// keep this pairing for the entity to round-trip.
				_item.setAltitudeText(_tmpSuccessText);
				final String _tmpSuccessHeadline;
				if (_cursor.isNull(_cursorIndexOfSuccessHeadline)) {
					_tmpSuccessHeadline = null;
				} else {
					_tmpSuccessHeadline = _cursor.getString(_cursorIndexOfSuccessHeadline);
				}
				_item.setTitleKey(_tmpSuccessHeadline);
				final String _tmpFinishHint;
				if (_cursor.isNull(_cursorIndexOfFinishHint)) {
					_tmpFinishHint = null;
				} else {
					_tmpFinishHint = _cursor.getString(_cursorIndexOfFinishHint);
				}
				_item.setHintKey(_tmpFinishHint);
				final boolean _tmpIsCarSpecific;
				final int _tmp_1;
				_tmp_1 = _cursor.getInt(_cursorIndexOfCarSpecific);
				_tmpIsCarSpecific = ValueConverters.toBoolean(_tmp_1);
				_item.setCarSpecific(_tmpIsCarSpecific);
				final boolean _tmpContinuous;
				final int _tmp_2;
				_tmp_2 = _cursor.getInt(_cursorIndexOfContinuous);
				_tmpContinuous = ValueConverters.toBoolean(_tmp_2);
				_item.setRepeatable(_tmpContinuous);
				final boolean _tmpBackground;
				final int _tmp_3;
				_tmp_3 = _cursor.getInt(_cursorIndexOfBackground);
				_tmpBackground = ValueConverters.toBoolean(_tmp_3);
				_item.setBackground(_tmpBackground);
				final long _tmpVehicle;
				_tmpVehicle = _cursor.getLong(_cursorIndexOfVehicle);
				_item.setVehicleId(_tmpVehicle);
				final boolean _tmpSeen;
				final int _tmp_4;
				_tmp_4 = _cursor.getInt(_cursorIndexOfSeen);
				_tmpSeen = ValueConverters.toBoolean(_tmp_4);
				_item.setNotified(_tmpSeen);
				final long _tmpServerId;
				_tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
				_item.setServerId(_tmpServerId);
				final float _tmpMaxDistanceKm;
				_tmpMaxDistanceKm = _cursor.getFloat(_cursorIndexOfMaxDistanceKm);
				_item.setMaxDistance(_tmpMaxDistanceKm);
				final float _tmpMinDistanceKm;
				_tmpMinDistanceKm = _cursor.getFloat(_cursorIndexOfMinDistanceKm);
				_item.setMinDistance(_tmpMinDistanceKm);
				final float _tmpMaxRpm;
				_tmpMaxRpm = _cursor.getFloat(_cursorIndexOfMaxRpm);
				_item.setMaxEngineSpeed(_tmpMaxRpm);
				final float _tmpMinRpm;
				_tmpMinRpm = _cursor.getFloat(_cursorIndexOfMinRpm);
				_item.setMinEngineSpeed(_tmpMinRpm);
				final float _tmpMaxSpeed;
				_tmpMaxSpeed = _cursor.getFloat(_cursorIndexOfMaxSpeed);
				_item.setMaxSpeed(_tmpMaxSpeed);
				final float _tmpMinSpeed;
				_tmpMinSpeed = _cursor.getFloat(_cursorIndexOfMinSpeed);
				_item.setMinSpeed(_tmpMinSpeed);
				final float _tmpMaxAcceleration;
				_tmpMaxAcceleration = _cursor.getFloat(_cursorIndexOfMaxAcceleration);
				_item.setMaxAcceleration(_tmpMaxAcceleration);
				final float _tmpMinAcceleration;
				_tmpMinAcceleration = _cursor.getFloat(_cursorIndexOfMinAcceleration);
				_item.setMinAcceleration(_tmpMinAcceleration);
				final float _tmpMaxBreak;
				_tmpMaxBreak = _cursor.getFloat(_cursorIndexOfMaxBreak);
				_item.setMaxBrake(_tmpMaxBreak);
				final float _tmpMinBreak;
				_tmpMinBreak = _cursor.getFloat(_cursorIndexOfMinBreak);
				_item.setMinBrake(_tmpMinBreak);
				final int _tmpMaxCoolantTemp;
				_tmpMaxCoolantTemp = _cursor.getInt(_cursorIndexOfMaxCoolantTemp);
				_item.setMaxCoolant(_tmpMaxCoolantTemp);
				final int _tmpMinCoolantTemp;
				_tmpMinCoolantTemp = _cursor.getInt(_cursorIndexOfMinCoolantTemp);
				_item.setMinCoolant(_tmpMinCoolantTemp);
				final int _tmpMaxSmoothDrive;
				_tmpMaxSmoothDrive = _cursor.getInt(_cursorIndexOfMaxSmoothDrive);
				_item.setMaxSmoothness(_tmpMaxSmoothDrive);
				final int _tmpSmoothDrive;
				_tmpSmoothDrive = _cursor.getInt(_cursorIndexOfSmoothDrive);
				_item.setMinSmoothness(_tmpSmoothDrive);
				final double _tmpProgress;
				_tmpProgress = _cursor.getDouble(_cursorIndexOfProgress);
				_item.setAccumulated(_tmpProgress);
				final int _tmpTripCount;
				_tmpTripCount = _cursor.getInt(_cursorIndexOfTripCount);
				_item.setTripCount(_tmpTripCount);
				final float _tmpRadius;
				_tmpRadius = _cursor.getFloat(_cursorIndexOfRadius);
				// radiusGeoLocation feeds setHintRadius here too, keeping all readers aligned with
				// one another.
				_item.setHintRadius(_tmpRadius);
				final double _tmpLatitude;
				_tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
				_item.setLatitude(_tmpLatitude);
				final double _tmpLongitude;
				_tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
				_item.setLongitude(_tmpLongitude);
				final float _tmpMaxAltitude;
				_tmpMaxAltitude = _cursor.getFloat(_cursorIndexOfMaxAltitude);
				_item.setMaxHeightDifference(_tmpMaxAltitude);
				final float _tmpMinAltitude;
				_tmpMinAltitude = _cursor.getFloat(_cursorIndexOfMinAltitude);
				_item.setMinHeightDifference(_tmpMinAltitude);
				final boolean _tmpUseBreakText;
				final int _tmp_5;
				_tmp_5 = _cursor.getInt(_cursorIndexOfUseBreakText);
				_tmpUseBreakText = ValueConverters.toBoolean(_tmp_5);
				_item.setBrakeAveraged(_tmpUseBreakText);
				final boolean _tmpUsePercent;
				final int _tmp_6;
				_tmp_6 = _cursor.getInt(_cursorIndexOfUsePercent);
				_tmpUsePercent = ValueConverters.toBoolean(_tmp_6);
				_item.setSpeedAveraged(_tmpUsePercent);
				final boolean _tmpUseRpmText;
				final int _tmp_7;
				_tmp_7 = _cursor.getInt(_cursorIndexOfUseRpmText);
				_tmpUseRpmText = ValueConverters.toBoolean(_tmp_7);
				_item.setEngineAveraged(_tmpUseRpmText);
				final boolean _tmpUseAccelText;
				final int _tmp_8;
				_tmp_8 = _cursor.getInt(_cursorIndexOfUseAccelText);
				_tmpUseAccelText = ValueConverters.toBoolean(_tmp_8);
				_item.setAccelerationAveraged(_tmpUseAccelText);
				final boolean _tmpUseCoolantText;
				final int _tmp_9;
				_tmp_9 = _cursor.getInt(_cursorIndexOfUseCoolantText);
				_tmpUseCoolantText = ValueConverters.toBoolean(_tmp_9);
				_item.setCoolantAveraged(_tmpUseCoolantText);
				final String _tmpCountry;
				if (_cursor.isNull(_cursorIndexOfCountry)) {
					_tmpCountry = null;
				} else {
					_tmpCountry = _cursor.getString(_cursorIndexOfCountry);
				}
				_item.setCountryFilter(_tmpCountry);
				final String _tmp_10;
				if (_cursor.isNull(_cursorIndexOfLanguage)) {
					_tmp_10 = null;
				} else {
					_tmp_10 = _cursor.getString(_cursorIndexOfLanguage);
				}
				// The language column is decoded by parseLanguage, the same helper used on every
				// read path.
				_item.setLanguage(EnumParsers.parseLanguage(_tmp_10));
				final String _tmpTimePeriod;
				if (_cursor.isNull(_cursorIndexOfTimePeriod)) {
					_tmpTimePeriod = null;
				} else {
					_tmpTimePeriod = _cursor.getString(_cursorIndexOfTimePeriod);
				}
				_item.setTimePeriod(_tmpTimePeriod);
				final String _tmpAvailableUntil;
				if (_cursor.isNull(_cursorIndexOfAvailableUntil)) {
					_tmpAvailableUntil = null;
				} else {
					_tmpAvailableUntil = _cursor.getString(_cursorIndexOfAvailableUntil);
				}
				_item.setAvailableUntil(_tmpAvailableUntil);
				final String _tmpIconSmall;
				if (_cursor.isNull(_cursorIndexOfIconSmall)) {
					_tmpIconSmall = null;
				} else {
					_tmpIconSmall = _cursor.getString(_cursorIndexOfIconSmall);
				}
				_item.setIconName(_tmpIconSmall);
				final String _tmpIconBig;
				if (_cursor.isNull(_cursorIndexOfIconBig)) {
					_tmpIconBig = null;
				} else {
					_tmpIconBig = _cursor.getString(_cursorIndexOfIconBig);
				}
				_item.setThumbnailName(_tmpIconBig);
				final String _tmpClassName;
				if (_cursor.isNull(_cursorIndexOfClassName)) {
					_tmpClassName = null;
				} else {
					_tmpClassName = _cursor.getString(_cursorIndexOfClassName);
				}
				_item.setClassName(_tmpClassName);
				final int _tmpOrderNo;
				_tmpOrderNo = _cursor.getInt(_cursorIndexOfOrderNo);
				_item.setOrderNo(_tmpOrderNo);
				final String _tmpExtra;
				if (_cursor.isNull(_cursorIndexOfExtra)) {
					_tmpExtra = null;
				} else {
					_tmpExtra = _cursor.getString(_cursorIndexOfExtra);
				}
				_item.setExtraInfo(_tmpExtra);
				final String _tmpTiedCountry;
				if (_cursor.isNull(_cursorIndexOfTiedCountry)) {
					_tmpTiedCountry = null;
				} else {
					_tmpTiedCountry = _cursor.getString(_cursorIndexOfTiedCountry);
				}
				_item.setTiedCountry(_tmpTiedCountry);
				final long _tmpPausedTime;
				_tmpPausedTime = _cursor.getLong(_cursorIndexOfPausedTime);
				// paused_time feeds setPausedTime. Its sign is what decides whether the LiveData
				// query includes this row.
				_item.setPausedTime(_tmpPausedTime);
				final boolean _tmpUnlockedManually;
				final int _tmp_11;
				_tmp_11 = _cursor.getInt(_cursorIndexOfUnlockedManually);
				_tmpUnlockedManually = ValueConverters.toBoolean(_tmp_11);
				_item.setDismissed(_tmpUnlockedManually);
				final long _tmpNotificationBlockedTime;
				_tmpNotificationBlockedTime = _cursor.getLong(_cursorIndexOfNotificationBlockedTime);
				_item.setNotificationBlockedTime(_tmpNotificationBlockedTime);
				final long _tmpNotificationShownTime;
				_tmpNotificationShownTime = _cursor.getLong(_cursorIndexOfNotificationShownTime);
				_item.setNotificationShownTime(_tmpNotificationShownTime);
				final boolean _tmpOverCategory;
				final int _tmp_12;
				_tmp_12 = _cursor.getInt(_cursorIndexOfOverCategory);
				_tmpOverCategory = ValueConverters.toBoolean(_tmp_12);
				_item.setOverCategory(_tmpOverCategory);
				final String _tmpSubCategory;
				if (_cursor.isNull(_cursorIndexOfSubCategory)) {
					_tmpSubCategory = null;
				} else {
					_tmpSubCategory = _cursor.getString(_cursorIndexOfSubCategory);
				}
				_item.setSubCategory(_tmpSubCategory);
				final String _tmpStreet;
				if (_cursor.isNull(_cursorIndexOfStreet)) {
					_tmpStreet = null;
				} else {
					_tmpStreet = _cursor.getString(_cursorIndexOfStreet);
				}
				_item.setStreet(_tmpStreet);
				final String _tmpCity;
				if (_cursor.isNull(_cursorIndexOfCity)) {
					_tmpCity = null;
				} else {
					_tmpCity = _cursor.getString(_cursorIndexOfCity);
				}
				_item.setCity(_tmpCity);
				final String _tmpFuelType;
				if (_cursor.isNull(_cursorIndexOfFuelType)) {
					_tmpFuelType = null;
				} else {
					_tmpFuelType = _cursor.getString(_cursorIndexOfFuelType);
				}
				_item.setFuelType(_tmpFuelType);
				// Each fully copied row is appended in cursor order.
				_result.add(_item);
			}
			return _result;
		} finally {
			// Cleanup runs on every exit path, releasing the cursor and returning the pooled
			// query.
			_cursor.close();
			_statement.release();
		}
	}

	/**
	 * Looks up a single row by _id and returns it as a Challenge, or null when no row has that id.
	 * Only the first cursor row is read.
	 */
	@Override
	public Challenge getChallengeById(final long id) {
		final String _sql = "SELECT * FROM challenge WHERE _id = ?";
		// The pooled query gets one argument slot, and the id is bound at index 1 before the query
		// runs.
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, id);
		this.__db.assertNotSuspendingTransaction();
		final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
		try {
			final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "_id");
			final int _cursorIndexOfType = CursorUtil.getColumnIndex(_cursor, "type");
			final int _cursorIndexOfActivationTime = CursorUtil.getColumnIndex(_cursor, "activation_time");
			final int _cursorIndexOfCompleteTime = CursorUtil.getColumnIndex(_cursor, "completion_time");
			final int _cursorIndexOfUnlockId = CursorUtil.getColumnIndex(_cursor, "unlockId");
			final int _cursorIndexOfScore = CursorUtil.getColumnIndex(_cursor, "score");
			final int _cursorIndexOfName = CursorUtil.getColumnIndex(_cursor, "name");
			final int _cursorIndexOfDescription = CursorUtil.getColumnIndex(_cursor, "description");
			final int _cursorIndexOfSuccessText = CursorUtil.getColumnIndex(_cursor, "successText");
			final int _cursorIndexOfSuccessHeadline = CursorUtil.getColumnIndex(_cursor, "success_headline");
			final int _cursorIndexOfFinishHint = CursorUtil.getColumnIndex(_cursor, "niceToKnow");
			final int _cursorIndexOfCarSpecific = CursorUtil.getColumnIndex(_cursor, "carSpecific");
			final int _cursorIndexOfContinuous = CursorUtil.getColumnIndex(_cursor, "continuous");
			final int _cursorIndexOfBackground = CursorUtil.getColumnIndex(_cursor, "background");
			final int _cursorIndexOfVehicle = CursorUtil.getColumnIndex(_cursor, "vehicle");
			final int _cursorIndexOfSeen = CursorUtil.getColumnIndex(_cursor, "seen");
			final int _cursorIndexOfServerId = CursorUtil.getColumnIndex(_cursor, "server_id");
			final int _cursorIndexOfMaxDistanceKm = CursorUtil.getColumnIndex(_cursor, "maxDistance");
			final int _cursorIndexOfMinDistanceKm = CursorUtil.getColumnIndex(_cursor, "minDistance");
			final int _cursorIndexOfMaxRpm = CursorUtil.getColumnIndex(_cursor, "maxRpm");
			final int _cursorIndexOfMinRpm = CursorUtil.getColumnIndex(_cursor, "minRpm");
			final int _cursorIndexOfMaxSpeed = CursorUtil.getColumnIndex(_cursor, "maxSpeed");
			final int _cursorIndexOfMinSpeed = CursorUtil.getColumnIndex(_cursor, "minSpeed");
			final int _cursorIndexOfMaxAcceleration = CursorUtil.getColumnIndex(_cursor, "maxAcceleration");
			final int _cursorIndexOfMinAcceleration = CursorUtil.getColumnIndex(_cursor, "minAcceleration");
			final int _cursorIndexOfMaxBreak = CursorUtil.getColumnIndex(_cursor, "maxBrake");
			final int _cursorIndexOfMinBreak = CursorUtil.getColumnIndex(_cursor, "minBrake");
			final int _cursorIndexOfMaxCoolantTemp = CursorUtil.getColumnIndex(_cursor, "maxCoolantTemp");
			final int _cursorIndexOfMinCoolantTemp = CursorUtil.getColumnIndex(_cursor, "minCoolantTemp");
			final int _cursorIndexOfMaxSmoothDrive = CursorUtil.getColumnIndex(_cursor, "maxSmoothDrive");
			final int _cursorIndexOfSmoothDrive = CursorUtil.getColumnIndex(_cursor, "minSmoothDrive");
			final int _cursorIndexOfProgress = CursorUtil.getColumnIndex(_cursor, "progress");
			final int _cursorIndexOfTripCount = CursorUtil.getColumnIndex(_cursor, "numberofTrips");
			final int _cursorIndexOfRadius = CursorUtil.getColumnIndex(_cursor, "radiusGeoLocation");
			final int _cursorIndexOfLatitude = CursorUtil.getColumnIndex(_cursor, "latitude");
			final int _cursorIndexOfLongitude = CursorUtil.getColumnIndex(_cursor, "longtitude");
			final int _cursorIndexOfMaxAltitude = CursorUtil.getColumnIndex(_cursor, "maxAltitudeChange");
			final int _cursorIndexOfMinAltitude = CursorUtil.getColumnIndex(_cursor, "minAltitudeChange");
			final int _cursorIndexOfUseBreakText = CursorUtil.getColumnIndex(_cursor, "brake_relative");
			final int _cursorIndexOfUsePercent = CursorUtil.getColumnIndex(_cursor, "speed_relative");
			final int _cursorIndexOfUseRpmText = CursorUtil.getColumnIndex(_cursor, "rpm_relative");
			final int _cursorIndexOfUseAccelText = CursorUtil.getColumnIndex(_cursor, "acceleration_relative");
			final int _cursorIndexOfUseCoolantText = CursorUtil.getColumnIndex(_cursor, "coolantRelative");
			final int _cursorIndexOfCountry = CursorUtil.getColumnIndex(_cursor, "country");
			final int _cursorIndexOfLanguage = CursorUtil.getColumnIndex(_cursor, "language");
			final int _cursorIndexOfTimePeriod = CursorUtil.getColumnIndex(_cursor, "timeperiod");
			final int _cursorIndexOfAvailableUntil = CursorUtil.getColumnIndex(_cursor, "availableUntil");
			final int _cursorIndexOfIconSmall = CursorUtil.getColumnIndex(_cursor, "icon_small");
			final int _cursorIndexOfIconBig = CursorUtil.getColumnIndex(_cursor, "icon_big");
			final int _cursorIndexOfClassName = CursorUtil.getColumnIndex(_cursor, "class_name");
			final int _cursorIndexOfOrderNo = CursorUtil.getColumnIndex(_cursor, "order_no");
			final int _cursorIndexOfExtra = CursorUtil.getColumnIndex(_cursor, "extra");
			final int _cursorIndexOfTiedCountry = CursorUtil.getColumnIndex(_cursor, "tied_country");
			final int _cursorIndexOfPausedTime = CursorUtil.getColumnIndex(_cursor, "paused_time");
			final int _cursorIndexOfUnlockedManually = CursorUtil.getColumnIndex(_cursor, "unlocked_manually");
			final int _cursorIndexOfNotificationBlockedTime = CursorUtil.getColumnIndex(_cursor, "notification_blocked_time");
			final int _cursorIndexOfNotificationShownTime = CursorUtil.getColumnIndex(_cursor, "notification_shown_time");
			final int _cursorIndexOfOverCategory = CursorUtil.getColumnIndex(_cursor, "over_category");
			final int _cursorIndexOfSubCategory = CursorUtil.getColumnIndex(_cursor, "sub_category");
			final int _cursorIndexOfStreet = CursorUtil.getColumnIndex(_cursor, "street");
			final int _cursorIndexOfCity = CursorUtil.getColumnIndex(_cursor, "city");
			final int _cursorIndexOfFuelType = CursorUtil.getColumnIndex(_cursor, "fuelType");
			final Challenge _result;
			// moveToFirst returns false on an empty cursor, which sends control to the branch that
			// returns null. Callers must therefore handle a null result.
			if (_cursor.moveToFirst()) {
				_result = new Challenge();
				final long _tmpId;
				_tmpId = _cursor.getLong(_cursorIndexOfId);
				_result.setId(_tmpId);
				final String _tmp;
				if (_cursor.isNull(_cursorIndexOfType)) {
					_tmp = null;
				} else {
					_tmp = _cursor.getString(_cursorIndexOfType);
				}
				// The single-row path applies the same type decoding as the list readers.
				_result.setType(EnumParsers.parseDistanceUnit(_tmp));
				final long _tmpActivationTime;
				_tmpActivationTime = _cursor.getLong(_cursorIndexOfActivationTime);
				_result.setActivatedAt(_tmpActivationTime);
				final long _tmpCompleteTime;
				_tmpCompleteTime = _cursor.getLong(_cursorIndexOfCompleteTime);
				_result.setCompletedAt(_tmpCompleteTime);
				final String _tmpUnlockId;
				if (_cursor.isNull(_cursorIndexOfUnlockId)) {
					_tmpUnlockId = null;
				} else {
					_tmpUnlockId = _cursor.getString(_cursorIndexOfUnlockId);
				}
				_result.setUnlockIds(_tmpUnlockId);
				final int _tmpScore;
				_tmpScore = _cursor.getInt(_cursorIndexOfScore);
				_result.setPoints(_tmpScore);
				final String _tmpName;
				if (_cursor.isNull(_cursorIndexOfName)) {
					_tmpName = null;
				} else {
					_tmpName = _cursor.getString(_cursorIndexOfName);
				}
				_result.setNameKey(_tmpName);
				final String _tmpDescription;
				if (_cursor.isNull(_cursorIndexOfDescription)) {
					_tmpDescription = null;
				} else {
					_tmpDescription = _cursor.getString(_cursorIndexOfDescription);
				}
				_result.setDescription(_tmpDescription);
				final String _tmpSuccessText;
				if (_cursor.isNull(_cursorIndexOfSuccessText)) {
					_tmpSuccessText = null;
				} else {
					_tmpSuccessText = _cursor.getString(_cursorIndexOfSuccessText);
				}
				// successText feeds setAltitudeText, as in the list readers.
				_result.setAltitudeText(_tmpSuccessText);
				final String _tmpSuccessHeadline;
				if (_cursor.isNull(_cursorIndexOfSuccessHeadline)) {
					_tmpSuccessHeadline = null;
				} else {
					_tmpSuccessHeadline = _cursor.getString(_cursorIndexOfSuccessHeadline);
				}
				_result.setTitleKey(_tmpSuccessHeadline);
				final String _tmpFinishHint;
				if (_cursor.isNull(_cursorIndexOfFinishHint)) {
					_tmpFinishHint = null;
				} else {
					_tmpFinishHint = _cursor.getString(_cursorIndexOfFinishHint);
				}
				_result.setHintKey(_tmpFinishHint);
				final boolean _tmpIsCarSpecific;
				final int _tmp_1;
				_tmp_1 = _cursor.getInt(_cursorIndexOfCarSpecific);
				_tmpIsCarSpecific = ValueConverters.toBoolean(_tmp_1);
				_result.setCarSpecific(_tmpIsCarSpecific);
				final boolean _tmpContinuous;
				final int _tmp_2;
				_tmp_2 = _cursor.getInt(_cursorIndexOfContinuous);
				_tmpContinuous = ValueConverters.toBoolean(_tmp_2);
				_result.setRepeatable(_tmpContinuous);
				final boolean _tmpBackground;
				final int _tmp_3;
				_tmp_3 = _cursor.getInt(_cursorIndexOfBackground);
				_tmpBackground = ValueConverters.toBoolean(_tmp_3);
				_result.setBackground(_tmpBackground);
				final long _tmpVehicle;
				_tmpVehicle = _cursor.getLong(_cursorIndexOfVehicle);
				_result.setVehicleId(_tmpVehicle);
				final boolean _tmpSeen;
				final int _tmp_4;
				_tmp_4 = _cursor.getInt(_cursorIndexOfSeen);
				_tmpSeen = ValueConverters.toBoolean(_tmp_4);
				_result.setNotified(_tmpSeen);
				final long _tmpServerId;
				_tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
				_result.setServerId(_tmpServerId);
				final float _tmpMaxDistanceKm;
				_tmpMaxDistanceKm = _cursor.getFloat(_cursorIndexOfMaxDistanceKm);
				_result.setMaxDistance(_tmpMaxDistanceKm);
				final float _tmpMinDistanceKm;
				_tmpMinDistanceKm = _cursor.getFloat(_cursorIndexOfMinDistanceKm);
				_result.setMinDistance(_tmpMinDistanceKm);
				final float _tmpMaxRpm;
				_tmpMaxRpm = _cursor.getFloat(_cursorIndexOfMaxRpm);
				_result.setMaxEngineSpeed(_tmpMaxRpm);
				final float _tmpMinRpm;
				_tmpMinRpm = _cursor.getFloat(_cursorIndexOfMinRpm);
				_result.setMinEngineSpeed(_tmpMinRpm);
				final float _tmpMaxSpeed;
				_tmpMaxSpeed = _cursor.getFloat(_cursorIndexOfMaxSpeed);
				_result.setMaxSpeed(_tmpMaxSpeed);
				final float _tmpMinSpeed;
				_tmpMinSpeed = _cursor.getFloat(_cursorIndexOfMinSpeed);
				_result.setMinSpeed(_tmpMinSpeed);
				final float _tmpMaxAcceleration;
				_tmpMaxAcceleration = _cursor.getFloat(_cursorIndexOfMaxAcceleration);
				_result.setMaxAcceleration(_tmpMaxAcceleration);
				final float _tmpMinAcceleration;
				_tmpMinAcceleration = _cursor.getFloat(_cursorIndexOfMinAcceleration);
				_result.setMinAcceleration(_tmpMinAcceleration);
				final float _tmpMaxBreak;
				_tmpMaxBreak = _cursor.getFloat(_cursorIndexOfMaxBreak);
				_result.setMaxBrake(_tmpMaxBreak);
				final float _tmpMinBreak;
				_tmpMinBreak = _cursor.getFloat(_cursorIndexOfMinBreak);
				_result.setMinBrake(_tmpMinBreak);
				final int _tmpMaxCoolantTemp;
				_tmpMaxCoolantTemp = _cursor.getInt(_cursorIndexOfMaxCoolantTemp);
				_result.setMaxCoolant(_tmpMaxCoolantTemp);
				final int _tmpMinCoolantTemp;
				_tmpMinCoolantTemp = _cursor.getInt(_cursorIndexOfMinCoolantTemp);
				_result.setMinCoolant(_tmpMinCoolantTemp);
				final int _tmpMaxSmoothDrive;
				_tmpMaxSmoothDrive = _cursor.getInt(_cursorIndexOfMaxSmoothDrive);
				_result.setMaxSmoothness(_tmpMaxSmoothDrive);
				final int _tmpSmoothDrive;
				_tmpSmoothDrive = _cursor.getInt(_cursorIndexOfSmoothDrive);
				_result.setMinSmoothness(_tmpSmoothDrive);
				final double _tmpProgress;
				_tmpProgress = _cursor.getDouble(_cursorIndexOfProgress);
				_result.setAccumulated(_tmpProgress);
				final int _tmpTripCount;
				_tmpTripCount = _cursor.getInt(_cursorIndexOfTripCount);
				_result.setTripCount(_tmpTripCount);
				final float _tmpRadius;
				_tmpRadius = _cursor.getFloat(_cursorIndexOfRadius);
				// radiusGeoLocation feeds setHintRadius, matching the list readers.
				_result.setHintRadius(_tmpRadius);
				final double _tmpLatitude;
				_tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
				_result.setLatitude(_tmpLatitude);
				final double _tmpLongitude;
				_tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
				_result.setLongitude(_tmpLongitude);
				final float _tmpMaxAltitude;
				_tmpMaxAltitude = _cursor.getFloat(_cursorIndexOfMaxAltitude);
				_result.setMaxHeightDifference(_tmpMaxAltitude);
				final float _tmpMinAltitude;
				_tmpMinAltitude = _cursor.getFloat(_cursorIndexOfMinAltitude);
				_result.setMinHeightDifference(_tmpMinAltitude);
				final boolean _tmpUseBreakText;
				final int _tmp_5;
				_tmp_5 = _cursor.getInt(_cursorIndexOfUseBreakText);
				_tmpUseBreakText = ValueConverters.toBoolean(_tmp_5);
				_result.setBrakeAveraged(_tmpUseBreakText);
				final boolean _tmpUsePercent;
				final int _tmp_6;
				_tmp_6 = _cursor.getInt(_cursorIndexOfUsePercent);
				_tmpUsePercent = ValueConverters.toBoolean(_tmp_6);
				_result.setSpeedAveraged(_tmpUsePercent);
				final boolean _tmpUseRpmText;
				final int _tmp_7;
				_tmp_7 = _cursor.getInt(_cursorIndexOfUseRpmText);
				_tmpUseRpmText = ValueConverters.toBoolean(_tmp_7);
				_result.setEngineAveraged(_tmpUseRpmText);
				final boolean _tmpUseAccelText;
				final int _tmp_8;
				_tmp_8 = _cursor.getInt(_cursorIndexOfUseAccelText);
				_tmpUseAccelText = ValueConverters.toBoolean(_tmp_8);
				_result.setAccelerationAveraged(_tmpUseAccelText);
				final boolean _tmpUseCoolantText;
				final int _tmp_9;
				_tmp_9 = _cursor.getInt(_cursorIndexOfUseCoolantText);
				_tmpUseCoolantText = ValueConverters.toBoolean(_tmp_9);
				_result.setCoolantAveraged(_tmpUseCoolantText);
				final String _tmpCountry;
				if (_cursor.isNull(_cursorIndexOfCountry)) {
					_tmpCountry = null;
				} else {
					_tmpCountry = _cursor.getString(_cursorIndexOfCountry);
				}
				_result.setCountryFilter(_tmpCountry);
				final String _tmp_10;
				if (_cursor.isNull(_cursorIndexOfLanguage)) {
					_tmp_10 = null;
				} else {
					_tmp_10 = _cursor.getString(_cursorIndexOfLanguage);
				}
				_result.setLanguage(EnumParsers.parseLanguage(_tmp_10));
				final String _tmpTimePeriod;
				if (_cursor.isNull(_cursorIndexOfTimePeriod)) {
					_tmpTimePeriod = null;
				} else {
					_tmpTimePeriod = _cursor.getString(_cursorIndexOfTimePeriod);
				}
				_result.setTimePeriod(_tmpTimePeriod);
				final String _tmpAvailableUntil;
				if (_cursor.isNull(_cursorIndexOfAvailableUntil)) {
					_tmpAvailableUntil = null;
				} else {
					_tmpAvailableUntil = _cursor.getString(_cursorIndexOfAvailableUntil);
				}
				_result.setAvailableUntil(_tmpAvailableUntil);
				final String _tmpIconSmall;
				if (_cursor.isNull(_cursorIndexOfIconSmall)) {
					_tmpIconSmall = null;
				} else {
					_tmpIconSmall = _cursor.getString(_cursorIndexOfIconSmall);
				}
				_result.setIconName(_tmpIconSmall);
				final String _tmpIconBig;
				if (_cursor.isNull(_cursorIndexOfIconBig)) {
					_tmpIconBig = null;
				} else {
					_tmpIconBig = _cursor.getString(_cursorIndexOfIconBig);
				}
				_result.setThumbnailName(_tmpIconBig);
				final String _tmpClassName;
				if (_cursor.isNull(_cursorIndexOfClassName)) {
					_tmpClassName = null;
				} else {
					_tmpClassName = _cursor.getString(_cursorIndexOfClassName);
				}
				_result.setClassName(_tmpClassName);
				final int _tmpOrderNo;
				_tmpOrderNo = _cursor.getInt(_cursorIndexOfOrderNo);
				_result.setOrderNo(_tmpOrderNo);
				final String _tmpExtra;
				if (_cursor.isNull(_cursorIndexOfExtra)) {
					_tmpExtra = null;
				} else {
					_tmpExtra = _cursor.getString(_cursorIndexOfExtra);
				}
				_result.setExtraInfo(_tmpExtra);
				final String _tmpTiedCountry;
				if (_cursor.isNull(_cursorIndexOfTiedCountry)) {
					_tmpTiedCountry = null;
				} else {
					_tmpTiedCountry = _cursor.getString(_cursorIndexOfTiedCountry);
				}
				_result.setTiedCountry(_tmpTiedCountry);
				final long _tmpPausedTime;
				_tmpPausedTime = _cursor.getLong(_cursorIndexOfPausedTime);
				// paused_time is copied through setPausedTime, like every other reader.
				_result.setPausedTime(_tmpPausedTime);
				final boolean _tmpUnlockedManually;
				final int _tmp_11;
				_tmp_11 = _cursor.getInt(_cursorIndexOfUnlockedManually);
				_tmpUnlockedManually = ValueConverters.toBoolean(_tmp_11);
				_result.setDismissed(_tmpUnlockedManually);
				final long _tmpNotificationBlockedTime;
				_tmpNotificationBlockedTime = _cursor.getLong(_cursorIndexOfNotificationBlockedTime);
				_result.setNotificationBlockedTime(_tmpNotificationBlockedTime);
				final long _tmpNotificationShownTime;
				_tmpNotificationShownTime = _cursor.getLong(_cursorIndexOfNotificationShownTime);
				_result.setNotificationShownTime(_tmpNotificationShownTime);
				final boolean _tmpOverCategory;
				final int _tmp_12;
				_tmp_12 = _cursor.getInt(_cursorIndexOfOverCategory);
				_tmpOverCategory = ValueConverters.toBoolean(_tmp_12);
				_result.setOverCategory(_tmpOverCategory);
				final String _tmpSubCategory;
				if (_cursor.isNull(_cursorIndexOfSubCategory)) {
					_tmpSubCategory = null;
				} else {
					_tmpSubCategory = _cursor.getString(_cursorIndexOfSubCategory);
				}
				_result.setSubCategory(_tmpSubCategory);
				final String _tmpStreet;
				if (_cursor.isNull(_cursorIndexOfStreet)) {
					_tmpStreet = null;
				} else {
					_tmpStreet = _cursor.getString(_cursorIndexOfStreet);
				}
				_result.setStreet(_tmpStreet);
				final String _tmpCity;
				if (_cursor.isNull(_cursorIndexOfCity)) {
					_tmpCity = null;
				} else {
					_tmpCity = _cursor.getString(_cursorIndexOfCity);
				}
				_result.setCity(_tmpCity);
				final String _tmpFuelType;
				if (_cursor.isNull(_cursorIndexOfFuelType)) {
					_tmpFuelType = null;
				} else {
					_tmpFuelType = _cursor.getString(_cursorIndexOfFuelType);
				}
				_result.setFuelType(_tmpFuelType);
			} else {
				// Reached only when no row has the requested id.
				_result = null;
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}

	@Override
	public LiveData<List<Challenge>> getActiveChallengesLiveData() {
		// At most three rows with activation_time above zero and both completion_time and
		// paused_time below zero, earliest activation first. For such rows activated at 500, 300,
		// 900 and 100, the list is 100, 300, 500. A row with completion_time 2000 is left out.
		final String _sql = "SELECT * FROM challenge WHERE activation_time > 0 AND completion_time < 0 AND paused_time < 0 ORDER BY activation_time LIMIT 3";
		// The query is acquired once and reused for every recomputation, so it is not released
		// after each run.
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
		// Room's invalidation tracker watches the challenge table and re-runs the Callable after
		// writes to it while the LiveData has active observers. false means each run is not
		// wrapped in a transaction.
		return __db.getInvalidationTracker().createLiveData(new String[] {"challenge"}, false, new Callable<List<Challenge>>() {
			@Override
			public List<Challenge> call() throws Exception {
				// Runs on Room's query executor rather than the caller's thread, which is why
				// there is no assertNotSuspendingTransaction here. The cursor is reopened on every
				// run.
				final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
				try {
					final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "_id");
					final int _cursorIndexOfType = CursorUtil.getColumnIndex(_cursor, "type");
					final int _cursorIndexOfActivationTime = CursorUtil.getColumnIndex(_cursor, "activation_time");
					final int _cursorIndexOfCompleteTime = CursorUtil.getColumnIndex(_cursor, "completion_time");
					final int _cursorIndexOfUnlockId = CursorUtil.getColumnIndex(_cursor, "unlockId");
					final int _cursorIndexOfScore = CursorUtil.getColumnIndex(_cursor, "score");
					final int _cursorIndexOfName = CursorUtil.getColumnIndex(_cursor, "name");
					final int _cursorIndexOfDescription = CursorUtil.getColumnIndex(_cursor, "description");
					final int _cursorIndexOfSuccessText = CursorUtil.getColumnIndex(_cursor, "successText");
					final int _cursorIndexOfSuccessHeadline = CursorUtil.getColumnIndex(_cursor, "success_headline");
					final int _cursorIndexOfFinishHint = CursorUtil.getColumnIndex(_cursor, "niceToKnow");
					final int _cursorIndexOfCarSpecific = CursorUtil.getColumnIndex(_cursor, "carSpecific");
					final int _cursorIndexOfContinuous = CursorUtil.getColumnIndex(_cursor, "continuous");
					final int _cursorIndexOfBackground = CursorUtil.getColumnIndex(_cursor, "background");
					final int _cursorIndexOfVehicle = CursorUtil.getColumnIndex(_cursor, "vehicle");
					final int _cursorIndexOfSeen = CursorUtil.getColumnIndex(_cursor, "seen");
					final int _cursorIndexOfServerId = CursorUtil.getColumnIndex(_cursor, "server_id");
					final int _cursorIndexOfMaxDistanceKm = CursorUtil.getColumnIndex(_cursor, "maxDistance");
					final int _cursorIndexOfMinDistanceKm = CursorUtil.getColumnIndex(_cursor, "minDistance");
					final int _cursorIndexOfMaxRpm = CursorUtil.getColumnIndex(_cursor, "maxRpm");
					final int _cursorIndexOfMinRpm = CursorUtil.getColumnIndex(_cursor, "minRpm");
					final int _cursorIndexOfMaxSpeed = CursorUtil.getColumnIndex(_cursor, "maxSpeed");
					final int _cursorIndexOfMinSpeed = CursorUtil.getColumnIndex(_cursor, "minSpeed");
					final int _cursorIndexOfMaxAcceleration = CursorUtil.getColumnIndex(_cursor, "maxAcceleration");
					final int _cursorIndexOfMinAcceleration = CursorUtil.getColumnIndex(_cursor, "minAcceleration");
					final int _cursorIndexOfMaxBreak = CursorUtil.getColumnIndex(_cursor, "maxBrake");
					final int _cursorIndexOfMinBreak = CursorUtil.getColumnIndex(_cursor, "minBrake");
					final int _cursorIndexOfMaxCoolantTemp = CursorUtil.getColumnIndex(_cursor, "maxCoolantTemp");
					final int _cursorIndexOfMinCoolantTemp = CursorUtil.getColumnIndex(_cursor, "minCoolantTemp");
					final int _cursorIndexOfMaxSmoothDrive = CursorUtil.getColumnIndex(_cursor, "maxSmoothDrive");
					final int _cursorIndexOfSmoothDrive = CursorUtil.getColumnIndex(_cursor, "minSmoothDrive");
					final int _cursorIndexOfProgress = CursorUtil.getColumnIndex(_cursor, "progress");
					final int _cursorIndexOfTripCount = CursorUtil.getColumnIndex(_cursor, "numberofTrips");
					final int _cursorIndexOfRadius = CursorUtil.getColumnIndex(_cursor, "radiusGeoLocation");
					final int _cursorIndexOfLatitude = CursorUtil.getColumnIndex(_cursor, "latitude");
					final int _cursorIndexOfLongitude = CursorUtil.getColumnIndex(_cursor, "longtitude");
					final int _cursorIndexOfMaxAltitude = CursorUtil.getColumnIndex(_cursor, "maxAltitudeChange");
					final int _cursorIndexOfMinAltitude = CursorUtil.getColumnIndex(_cursor, "minAltitudeChange");
					final int _cursorIndexOfUseBreakText = CursorUtil.getColumnIndex(_cursor, "brake_relative");
					final int _cursorIndexOfUsePercent = CursorUtil.getColumnIndex(_cursor, "speed_relative");
					final int _cursorIndexOfUseRpmText = CursorUtil.getColumnIndex(_cursor, "rpm_relative");
					final int _cursorIndexOfUseAccelText = CursorUtil.getColumnIndex(_cursor, "acceleration_relative");
					final int _cursorIndexOfUseCoolantText = CursorUtil.getColumnIndex(_cursor, "coolantRelative");
					final int _cursorIndexOfCountry = CursorUtil.getColumnIndex(_cursor, "country");
					final int _cursorIndexOfLanguage = CursorUtil.getColumnIndex(_cursor, "language");
					final int _cursorIndexOfTimePeriod = CursorUtil.getColumnIndex(_cursor, "timeperiod");
					final int _cursorIndexOfAvailableUntil = CursorUtil.getColumnIndex(_cursor, "availableUntil");
					final int _cursorIndexOfIconSmall = CursorUtil.getColumnIndex(_cursor, "icon_small");
					final int _cursorIndexOfIconBig = CursorUtil.getColumnIndex(_cursor, "icon_big");
					final int _cursorIndexOfClassName = CursorUtil.getColumnIndex(_cursor, "class_name");
					final int _cursorIndexOfOrderNo = CursorUtil.getColumnIndex(_cursor, "order_no");
					final int _cursorIndexOfExtra = CursorUtil.getColumnIndex(_cursor, "extra");
					final int _cursorIndexOfTiedCountry = CursorUtil.getColumnIndex(_cursor, "tied_country");
					final int _cursorIndexOfPausedTime = CursorUtil.getColumnIndex(_cursor, "paused_time");
					final int _cursorIndexOfUnlockedManually = CursorUtil.getColumnIndex(_cursor, "unlocked_manually");
					final int _cursorIndexOfNotificationBlockedTime = CursorUtil.getColumnIndex(_cursor, "notification_blocked_time");
					final int _cursorIndexOfNotificationShownTime = CursorUtil.getColumnIndex(_cursor, "notification_shown_time");
					final int _cursorIndexOfOverCategory = CursorUtil.getColumnIndex(_cursor, "over_category");
					final int _cursorIndexOfSubCategory = CursorUtil.getColumnIndex(_cursor, "sub_category");
					final int _cursorIndexOfStreet = CursorUtil.getColumnIndex(_cursor, "street");
					final int _cursorIndexOfCity = CursorUtil.getColumnIndex(_cursor, "city");
					final int _cursorIndexOfFuelType = CursorUtil.getColumnIndex(_cursor, "fuelType");
					// The list has at most three entries because of LIMIT 3. An empty result still
					// delivers an empty list to observers.
					final List<Challenge> _result = new ArrayList<Challenge>(_cursor.getCount());
					while (_cursor.moveToNext()) {
						final Challenge _item;
						_item = new Challenge();
						final long _tmpId;
						_tmpId = _cursor.getLong(_cursorIndexOfId);
						_item.setId(_tmpId);
						final String _tmp;
						if (_cursor.isNull(_cursorIndexOfType)) {
							_tmp = null;
						} else {
							_tmp = _cursor.getString(_cursorIndexOfType);
						}
						// Type decoding matches the other readers, so observers see the same
						// values a direct read would give.
						_item.setType(EnumParsers.parseDistanceUnit(_tmp));
						final long _tmpActivationTime;
						_tmpActivationTime = _cursor.getLong(_cursorIndexOfActivationTime);
						_item.setActivatedAt(_tmpActivationTime);
						final long _tmpCompleteTime;
						_tmpCompleteTime = _cursor.getLong(_cursorIndexOfCompleteTime);
						_item.setCompletedAt(_tmpCompleteTime);
						final String _tmpUnlockId;
						if (_cursor.isNull(_cursorIndexOfUnlockId)) {
							_tmpUnlockId = null;
						} else {
							_tmpUnlockId = _cursor.getString(_cursorIndexOfUnlockId);
						}
						_item.setUnlockIds(_tmpUnlockId);
						final int _tmpScore;
						_tmpScore = _cursor.getInt(_cursorIndexOfScore);
						_item.setPoints(_tmpScore);
						final String _tmpName;
						if (_cursor.isNull(_cursorIndexOfName)) {
							_tmpName = null;
						} else {
							_tmpName = _cursor.getString(_cursorIndexOfName);
						}
						_item.setNameKey(_tmpName);
						final String _tmpDescription;
						if (_cursor.isNull(_cursorIndexOfDescription)) {
							_tmpDescription = null;
						} else {
							_tmpDescription = _cursor.getString(_cursorIndexOfDescription);
						}
						_item.setDescription(_tmpDescription);
						final String _tmpSuccessText;
						if (_cursor.isNull(_cursorIndexOfSuccessText)) {
							_tmpSuccessText = null;
						} else {
							_tmpSuccessText = _cursor.getString(_cursorIndexOfSuccessText);
						}
						// successText feeds setAltitudeText, as on every read path.
						_item.setAltitudeText(_tmpSuccessText);
						final String _tmpSuccessHeadline;
						if (_cursor.isNull(_cursorIndexOfSuccessHeadline)) {
							_tmpSuccessHeadline = null;
						} else {
							_tmpSuccessHeadline = _cursor.getString(_cursorIndexOfSuccessHeadline);
						}
						_item.setTitleKey(_tmpSuccessHeadline);
						final String _tmpFinishHint;
						if (_cursor.isNull(_cursorIndexOfFinishHint)) {
							_tmpFinishHint = null;
						} else {
							_tmpFinishHint = _cursor.getString(_cursorIndexOfFinishHint);
						}
						_item.setHintKey(_tmpFinishHint);
						final boolean _tmpIsCarSpecific;
						final int _tmp_1;
						_tmp_1 = _cursor.getInt(_cursorIndexOfCarSpecific);
						_tmpIsCarSpecific = ValueConverters.toBoolean(_tmp_1);
						_item.setCarSpecific(_tmpIsCarSpecific);
						final boolean _tmpContinuous;
						final int _tmp_2;
						_tmp_2 = _cursor.getInt(_cursorIndexOfContinuous);
						_tmpContinuous = ValueConverters.toBoolean(_tmp_2);
						_item.setRepeatable(_tmpContinuous);
						final boolean _tmpBackground;
						final int _tmp_3;
						_tmp_3 = _cursor.getInt(_cursorIndexOfBackground);
						_tmpBackground = ValueConverters.toBoolean(_tmp_3);
						_item.setBackground(_tmpBackground);
						final long _tmpVehicle;
						_tmpVehicle = _cursor.getLong(_cursorIndexOfVehicle);
						_item.setVehicleId(_tmpVehicle);
						final boolean _tmpSeen;
						final int _tmp_4;
						_tmp_4 = _cursor.getInt(_cursorIndexOfSeen);
						_tmpSeen = ValueConverters.toBoolean(_tmp_4);
						_item.setNotified(_tmpSeen);
						final long _tmpServerId;
						_tmpServerId = _cursor.getLong(_cursorIndexOfServerId);
						_item.setServerId(_tmpServerId);
						final float _tmpMaxDistanceKm;
						_tmpMaxDistanceKm = _cursor.getFloat(_cursorIndexOfMaxDistanceKm);
						_item.setMaxDistance(_tmpMaxDistanceKm);
						final float _tmpMinDistanceKm;
						_tmpMinDistanceKm = _cursor.getFloat(_cursorIndexOfMinDistanceKm);
						_item.setMinDistance(_tmpMinDistanceKm);
						final float _tmpMaxRpm;
						_tmpMaxRpm = _cursor.getFloat(_cursorIndexOfMaxRpm);
						_item.setMaxEngineSpeed(_tmpMaxRpm);
						final float _tmpMinRpm;
						_tmpMinRpm = _cursor.getFloat(_cursorIndexOfMinRpm);
						_item.setMinEngineSpeed(_tmpMinRpm);
						final float _tmpMaxSpeed;
						_tmpMaxSpeed = _cursor.getFloat(_cursorIndexOfMaxSpeed);
						_item.setMaxSpeed(_tmpMaxSpeed);
						final float _tmpMinSpeed;
						_tmpMinSpeed = _cursor.getFloat(_cursorIndexOfMinSpeed);
						_item.setMinSpeed(_tmpMinSpeed);
						final float _tmpMaxAcceleration;
						_tmpMaxAcceleration = _cursor.getFloat(_cursorIndexOfMaxAcceleration);
						_item.setMaxAcceleration(_tmpMaxAcceleration);
						final float _tmpMinAcceleration;
						_tmpMinAcceleration = _cursor.getFloat(_cursorIndexOfMinAcceleration);
						_item.setMinAcceleration(_tmpMinAcceleration);
						final float _tmpMaxBreak;
						_tmpMaxBreak = _cursor.getFloat(_cursorIndexOfMaxBreak);
						_item.setMaxBrake(_tmpMaxBreak);
						final float _tmpMinBreak;
						_tmpMinBreak = _cursor.getFloat(_cursorIndexOfMinBreak);
						_item.setMinBrake(_tmpMinBreak);
						final int _tmpMaxCoolantTemp;
						_tmpMaxCoolantTemp = _cursor.getInt(_cursorIndexOfMaxCoolantTemp);
						_item.setMaxCoolant(_tmpMaxCoolantTemp);
						final int _tmpMinCoolantTemp;
						_tmpMinCoolantTemp = _cursor.getInt(_cursorIndexOfMinCoolantTemp);
						_item.setMinCoolant(_tmpMinCoolantTemp);
						final int _tmpMaxSmoothDrive;
						_tmpMaxSmoothDrive = _cursor.getInt(_cursorIndexOfMaxSmoothDrive);
						_item.setMaxSmoothness(_tmpMaxSmoothDrive);
						final int _tmpSmoothDrive;
						_tmpSmoothDrive = _cursor.getInt(_cursorIndexOfSmoothDrive);
						_item.setMinSmoothness(_tmpSmoothDrive);
						final double _tmpProgress;
						_tmpProgress = _cursor.getDouble(_cursorIndexOfProgress);
						_item.setAccumulated(_tmpProgress);
						final int _tmpTripCount;
						_tmpTripCount = _cursor.getInt(_cursorIndexOfTripCount);
						_item.setTripCount(_tmpTripCount);
						final float _tmpRadius;
						_tmpRadius = _cursor.getFloat(_cursorIndexOfRadius);
						// radiusGeoLocation feeds setHintRadius, as on every read path.
						_item.setHintRadius(_tmpRadius);
						final double _tmpLatitude;
						_tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
						_item.setLatitude(_tmpLatitude);
						final double _tmpLongitude;
						_tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
						_item.setLongitude(_tmpLongitude);
						final float _tmpMaxAltitude;
						_tmpMaxAltitude = _cursor.getFloat(_cursorIndexOfMaxAltitude);
						_item.setMaxHeightDifference(_tmpMaxAltitude);
						final float _tmpMinAltitude;
						_tmpMinAltitude = _cursor.getFloat(_cursorIndexOfMinAltitude);
						_item.setMinHeightDifference(_tmpMinAltitude);
						final boolean _tmpUseBreakText;
						final int _tmp_5;
						_tmp_5 = _cursor.getInt(_cursorIndexOfUseBreakText);
						_tmpUseBreakText = ValueConverters.toBoolean(_tmp_5);
						_item.setBrakeAveraged(_tmpUseBreakText);
						final boolean _tmpUsePercent;
						final int _tmp_6;
						_tmp_6 = _cursor.getInt(_cursorIndexOfUsePercent);
						_tmpUsePercent = ValueConverters.toBoolean(_tmp_6);
						_item.setSpeedAveraged(_tmpUsePercent);
						final boolean _tmpUseRpmText;
						final int _tmp_7;
						_tmp_7 = _cursor.getInt(_cursorIndexOfUseRpmText);
						_tmpUseRpmText = ValueConverters.toBoolean(_tmp_7);
						_item.setEngineAveraged(_tmpUseRpmText);
						final boolean _tmpUseAccelText;
						final int _tmp_8;
						_tmp_8 = _cursor.getInt(_cursorIndexOfUseAccelText);
						_tmpUseAccelText = ValueConverters.toBoolean(_tmp_8);
						_item.setAccelerationAveraged(_tmpUseAccelText);
						final boolean _tmpUseCoolantText;
						final int _tmp_9;
						_tmp_9 = _cursor.getInt(_cursorIndexOfUseCoolantText);
						_tmpUseCoolantText = ValueConverters.toBoolean(_tmp_9);
						_item.setCoolantAveraged(_tmpUseCoolantText);
						final String _tmpCountry;
						if (_cursor.isNull(_cursorIndexOfCountry)) {
							_tmpCountry = null;
						} else {
							_tmpCountry = _cursor.getString(_cursorIndexOfCountry);
						}
						_item.setCountryFilter(_tmpCountry);
						final String _tmp_10;
						if (_cursor.isNull(_cursorIndexOfLanguage)) {
							_tmp_10 = null;
						} else {
							_tmp_10 = _cursor.getString(_cursorIndexOfLanguage);
						}
						_item.setLanguage(EnumParsers.parseLanguage(_tmp_10));
						final String _tmpTimePeriod;
						if (_cursor.isNull(_cursorIndexOfTimePeriod)) {
							_tmpTimePeriod = null;
						} else {
							_tmpTimePeriod = _cursor.getString(_cursorIndexOfTimePeriod);
						}
						_item.setTimePeriod(_tmpTimePeriod);
						final String _tmpAvailableUntil;
						if (_cursor.isNull(_cursorIndexOfAvailableUntil)) {
							_tmpAvailableUntil = null;
						} else {
							_tmpAvailableUntil = _cursor.getString(_cursorIndexOfAvailableUntil);
						}
						_item.setAvailableUntil(_tmpAvailableUntil);
						final String _tmpIconSmall;
						if (_cursor.isNull(_cursorIndexOfIconSmall)) {
							_tmpIconSmall = null;
						} else {
							_tmpIconSmall = _cursor.getString(_cursorIndexOfIconSmall);
						}
						_item.setIconName(_tmpIconSmall);
						final String _tmpIconBig;
						if (_cursor.isNull(_cursorIndexOfIconBig)) {
							_tmpIconBig = null;
						} else {
							_tmpIconBig = _cursor.getString(_cursorIndexOfIconBig);
						}
						_item.setThumbnailName(_tmpIconBig);
						final String _tmpClassName;
						if (_cursor.isNull(_cursorIndexOfClassName)) {
							_tmpClassName = null;
						} else {
							_tmpClassName = _cursor.getString(_cursorIndexOfClassName);
						}
						_item.setClassName(_tmpClassName);
						final int _tmpOrderNo;
						_tmpOrderNo = _cursor.getInt(_cursorIndexOfOrderNo);
						_item.setOrderNo(_tmpOrderNo);
						final String _tmpExtra;
						if (_cursor.isNull(_cursorIndexOfExtra)) {
							_tmpExtra = null;
						} else {
							_tmpExtra = _cursor.getString(_cursorIndexOfExtra);
						}
						_item.setExtraInfo(_tmpExtra);
						final String _tmpTiedCountry;
						if (_cursor.isNull(_cursorIndexOfTiedCountry)) {
							_tmpTiedCountry = null;
						} else {
							_tmpTiedCountry = _cursor.getString(_cursorIndexOfTiedCountry);
						}
						_item.setTiedCountry(_tmpTiedCountry);
						final long _tmpPausedTime;
						_tmpPausedTime = _cursor.getLong(_cursorIndexOfPausedTime);
						// Rows reaching this point always have a negative paused_time, since the
						// WHERE clause filters on it.
						_item.setPausedTime(_tmpPausedTime);
						final boolean _tmpUnlockedManually;
						final int _tmp_11;
						_tmp_11 = _cursor.getInt(_cursorIndexOfUnlockedManually);
						_tmpUnlockedManually = ValueConverters.toBoolean(_tmp_11);
						// unlocked_manually becomes the dismissed flag here too.
						_item.setDismissed(_tmpUnlockedManually);
						final long _tmpNotificationBlockedTime;
						_tmpNotificationBlockedTime = _cursor.getLong(_cursorIndexOfNotificationBlockedTime);
						_item.setNotificationBlockedTime(_tmpNotificationBlockedTime);
						final long _tmpNotificationShownTime;
						_tmpNotificationShownTime = _cursor.getLong(_cursorIndexOfNotificationShownTime);
						_item.setNotificationShownTime(_tmpNotificationShownTime);
						final boolean _tmpOverCategory;
						final int _tmp_12;
						_tmp_12 = _cursor.getInt(_cursorIndexOfOverCategory);
						_tmpOverCategory = ValueConverters.toBoolean(_tmp_12);
						_item.setOverCategory(_tmpOverCategory);
						final String _tmpSubCategory;
						if (_cursor.isNull(_cursorIndexOfSubCategory)) {
							_tmpSubCategory = null;
						} else {
							_tmpSubCategory = _cursor.getString(_cursorIndexOfSubCategory);
						}
						_item.setSubCategory(_tmpSubCategory);
						final String _tmpStreet;
						if (_cursor.isNull(_cursorIndexOfStreet)) {
							_tmpStreet = null;
						} else {
							_tmpStreet = _cursor.getString(_cursorIndexOfStreet);
						}
						_item.setStreet(_tmpStreet);
						final String _tmpCity;
						if (_cursor.isNull(_cursorIndexOfCity)) {
							_tmpCity = null;
						} else {
							_tmpCity = _cursor.getString(_cursorIndexOfCity);
						}
						_item.setCity(_tmpCity);
						final String _tmpFuelType;
						if (_cursor.isNull(_cursorIndexOfFuelType)) {
							_tmpFuelType = null;
						} else {
							_tmpFuelType = _cursor.getString(_cursorIndexOfFuelType);
						}
						_item.setFuelType(_tmpFuelType);
						_result.add(_item);
					}
					// Each run returns a new list, so observers receive a fresh object on every
					// change rather than an updated one.
					return _result;
				} finally {
					// Only the cursor is closed here. The statement must outlive this call because
					// the next invalidation runs it again.
					_cursor.close();
				}
			}

			@Override
			protected void finalize() {
				// The pooled query is released when the Callable is garbage collected, which is
				// the point after which no further recomputation can use it.
				_statement.release();
			}
		});
	}

	/**
	 * Deletes the row whose _id equals the challenge's id and returns the number of rows removed,
	 * which is 0 when no row had that id.
	 */
	@Override
	public int deleteChallenge(final Challenge challenge) {
		this.__db.assertNotSuspendingTransaction();
		int _total = 0;
		this.__db.beginTransaction();
		try {
			// handle binds the id and runs the delete once, returning the affected-row count that
			// becomes the result.
			_total += this.__deletionAdapterOfChallenge.handle(challenge);
			this.__db.setTransactionSuccessful();
			return _total;
		} finally {
			this.__db.endTransaction();
		}
	}

	/**
	 * Removes every row in one transaction and returns how many were deleted; an empty table
	 * returns 0.
	 */
	@Override
	public int deleteAllChallenges() {
		this.__db.assertNotSuspendingTransaction();
		// The shared compiled statement is borrowed here and has to be handed back in the finally
		// block.
		final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteAllChallenges.acquire();
		int _result = 0;
		this.__db.beginTransaction();
		try {
			// executeUpdateDelete reports the number of rows affected, which is returned after the
			// commit is marked.
			_result += _stmt.executeUpdateDelete();
			this.__db.setTransactionSuccessful();
			return _result;
		} finally {
			this.__db.endTransaction();
			// The statement is released after endTransaction, so it goes back to the shared slot
			// even when the delete throws.
			this.__preparedStmtOfDeleteAllChallenges.release(_stmt);
		}
	}

	/**
	 * Sets server_id to -1 on every row in one transaction. Afterwards getUnsyncedChallenges
	 * returns the whole table. The affected-row count is not returned.
	 */
	@Override
	public void resetServerIds() {
		this.__db.assertNotSuspendingTransaction();
		final SupportSQLiteStatement _stmt = this.__preparedStmtOfResetServerIds.acquire();
		this.__db.beginTransaction();
		try {
			// The count from executeUpdateDelete is discarded because this method returns nothing.
			_stmt.executeUpdateDelete();
			this.__db.setTransactionSuccessful();
		} finally {
			this.__db.endTransaction();
			// The shared statement is released on every path so later calls can acquire it again.
			this.__preparedStmtOfResetServerIds.release(_stmt);
		}
	}

	/**
	 * Rewrites the one row whose _id matches and returns 1 when a row was changed, or 0 when no
	 * row has that id.
	 */
	@Override
	public int updateChallenge(final Challenge challenge) {
		this.__db.assertNotSuspendingTransaction();
		int _total = 0;
		this.__db.beginTransaction();
		try {
			// handle binds all 63 positions from the entity and runs the OR ABORT update once.
			_total += this.__updateAdapterOfChallenge.handle(challenge);
			this.__db.setTransactionSuccessful();
			return _total;
		} finally {
			this.__db.endTransaction();
		}
	}

	/**
	 * Inserts all challenges with the OR ABORT adapter in one transaction and returns their new
	 * row ids in list order. An empty list gives an empty array, and a conflict on any row throws
	 * and rolls back the batch.
	 */
	@Override
	public long[] insertChallenges(final List<? extends Challenge> challenges) {
		this.__db.assertNotSuspendingTransaction();
		this.__db.beginTransaction();
		try {
			// The returned array has one id per element, at the element's index in the list.
			long[] _result = this.__insertionAdapterOfChallenge.insertAndReturnIdsArray(challenges);
			this.__db.setTransactionSuccessful();
			return _result;
		} finally {
			this.__db.endTransaction();
		}
	}

	/**
	 * Returns the server_id stored for the given row. 0 is returned when no row has that id, so a
	 * caller cannot tell a missing row from one whose stored server_id is 0. A row still marked
	 * unsynced returns -1.
	 */
	@Override
	public long getServerId(final long challengeId) {
		final String _sql = "SELECT server_id FROM challenge WHERE _id = ?";
		// One argument slot, filled with the challenge id at index 1.
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		_statement.bindLong(_argIndex, challengeId);
		this.__db.assertNotSuspendingTransaction();
		final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
		try {
			final long _result;
			if (_cursor.moveToFirst()) {
				// Index 0 is safe because the query selects only the server_id column.
				_result = _cursor.getLong(0);
			} else {
				// Reached when no row matches the id, giving the default of 0.
				_result = 0;
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}
}
