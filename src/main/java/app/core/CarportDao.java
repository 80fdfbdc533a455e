/*
 * Maps CarportData objects to rows of the carport_data table through Room's statement adapters and
 * reads one back by vehicle. The constructor builds four adapters on the one RoomDatabase: an
 * aborting insert, an ignoring insert, a delete by _id and a full-row update by _id. Each insert
 * or update adapter fills the 24 column placeholders from the object's getters in a fixed order.
 * Every write method wraps its adapter call in its own transaction. Every read method acquires a
 * pooled query, reads the cursor, then closes the cursor and releases the query. A separate lookup
 * reads one server_id from the tires table.
 */
package app.core;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import de.daldazo.avacar.model.car.Vehicle;

import androidx.room.RoomDatabase;

import java.util.Collections;
import java.util.List;

/**
 * Overrides the data-access methods of CarportDaoBase, and every method goes through the single
 * database field, so all calls share Room's connection and transaction state.
 */
public final class CarportDao extends CarportDaoBase {
   /**
    * Used for transactions, the blocking-call check and raw queries; the adapters are built on
    * this same instance, so their statements run inside the transactions opened here.
    */
   private final RoomDatabase database;
   /**
    * Aborting insert; only insertAll uses it, so a conflicting row there throws instead of being
    * skipped.
    */
   private final EntityInsertionAdapter<CarportData> insertAdapter;
   /**
    * Ignoring insert behind insertAndReturnId; a conflicting row is skipped and reported as rowid
    * -1 instead of throwing.
    */
   private final EntityInsertionAdapter<CarportData> insertIgnoreAdapter;
   /**
    * Deletes by primary key only; every other field of the passed object is ignored.
    */
   private final EntityDeletionOrUpdateAdapter<CarportData> deleteAdapter;
   /**
    * Rewrites all 24 columns of the row whose _id matches the object's id.
    */
   private final EntityDeletionOrUpdateAdapter<CarportData> updateAdapter;

   /**
    * Builds the four adapters once so each call reuses them; placeholders are matched by position,
    * so the column list in each SQL string and the index order in its bind method must stay in
    * step.
    */
   public CarportDao(RoomDatabase carDatabase) {
      this.database = carDatabase;
      this.insertAdapter = new EntityInsertionAdapter<CarportData>(carDatabase) {
         @Override
         public String createQuery() {
            // nullif(?, 0) turns a bound id of 0 into NULL, which for an INTEGER PRIMARY KEY lets
            // SQLite choose the next rowid; e.g. getId() 0 inserts under a fresh key, while
            // getId() 7 inserts with _id 7.
            return "INSERT OR ABORT INTO `carport_data` (`_id`,`vin`,`model`,`modelYear`,`modelCode`,`engineType`,`fuelType`,`transmission_type`,`engine`,`powerKw`,`powerHp`,`cubic_capacity_ltr_real`,`cubic_capacity_ccs`,`cylinder_count`,`torque`,`warranty_date`,`delivery_date`,`color_inside`,`color_outside`,`subsequent_changes`,`vehicle`,`service_partner`,`fetch_date`,`driveKind`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
         }

         // Fills the 24 placeholders in column-list order; nullable text goes in as SQL NULL,
         // while primitive getters are bound directly and so never produce NULL.
         @Override
         public void bind(SupportSQLiteStatement supportSQLiteStatement, CarportData carportData) {

             supportSQLiteStatement.bindLong(1, carportData.getId());

             // Each String column follows this null check because bindString does not accept null;
             // a null vin is stored as SQL NULL, not as an empty string.
             if(carportData.getVin() == null) {

                 supportSQLiteStatement.bindNull(2);

             } else {

                 supportSQLiteStatement.bindString(2, carportData.getVin());

             }

             if(carportData.getModel() == null) {

                 supportSQLiteStatement.bindNull(3);

             } else {

                 supportSQLiteStatement.bindString(3, carportData.getModel());

             }

             if(carportData.getModelYear() == null) {

                 supportSQLiteStatement.bindNull(4);

             } else {

                 supportSQLiteStatement.bindString(4, carportData.getModelYear());

             }

             // Position 5 is the `modelCode` column and is filled from getEngineCode();
             // findByVehicle reads that column back as the constructor's fifth argument.
             if(carportData.getEngineCode() == null) {

                 supportSQLiteStatement.bindNull(5);

             } else {

                 supportSQLiteStatement.bindString(5, carportData.getEngineCode());

             }

             if(carportData.getEngineType() == null) {

                 supportSQLiteStatement.bindNull(6);

             } else {

                 supportSQLiteStatement.bindString(6, carportData.getEngineType());

             }

             if(carportData.getFuelType() == null) {

                 supportSQLiteStatement.bindNull(7);

             } else {

                 supportSQLiteStatement.bindString(7, carportData.getFuelType());

             }

             if(carportData.getTransmissionType() == null) {

                 supportSQLiteStatement.bindNull(8);

             } else {

                 supportSQLiteStatement.bindString(8, carportData.getTransmissionType());

             }

             if(carportData.getEngine() == null) {

                 supportSQLiteStatement.bindNull(9);

             } else {

                 supportSQLiteStatement.bindString(9, carportData.getEngine());

             }

             // Positions 10 to 17 are primitives bound without null checks; e.g. a powerKw of 0 is
             // stored as 0, never as NULL.
             supportSQLiteStatement.bindLong(10, carportData.getPowerKw());

             supportSQLiteStatement.bindLong(11, carportData.getPowerHp());

             // Litres is the only REAL value and uses bindDouble, so a fraction such as 1.4
             // survives; the ccs count next to it is bound as an integer.
             supportSQLiteStatement.bindDouble(12, carportData.getCubicCapacityLtr());

             supportSQLiteStatement.bindLong(13, carportData.getCubicCapacityCcs());

             supportSQLiteStatement.bindLong(14, carportData.getCylinderCount());

             supportSQLiteStatement.bindLong(15, carportData.getTorque());

             supportSQLiteStatement.bindLong(16, carportData.getWarrantyDate());

             supportSQLiteStatement.bindLong(17, carportData.getDeliveryDate());

             if(carportData.getColorInside() == null) {

                 supportSQLiteStatement.bindNull(18);

             } else {

                 supportSQLiteStatement.bindString(18, carportData.getColorInside());

             }

             if(carportData.getColorOutside() == null) {

                 supportSQLiteStatement.bindNull(19);

             } else {

                 supportSQLiteStatement.bindString(19, carportData.getColorOutside());

             }

             if(carportData.getSubsequentChanges() == null) {

                 supportSQLiteStatement.bindNull(20);

             } else {

                 supportSQLiteStatement.bindString(20, carportData.getSubsequentChanges());

             }

             // Position 21 fills the `vehicle` column that findByVehicle filters on.
             supportSQLiteStatement.bindLong(21, carportData.getVehicleId());

             // Positions 22 to 24 fill `service_partner`, `fetch_date` and `driveKind` from
             // getKvpsId(), getDataVersion() and getExtraInfo(), in that order.
             if(carportData.getKvpsId() == null) {

                 supportSQLiteStatement.bindNull(22);

             } else {

                 supportSQLiteStatement.bindString(22, carportData.getKvpsId());

             }

             supportSQLiteStatement.bindLong(23, carportData.getDataVersion());

             if(carportData.getExtraInfo() == null) {

                 supportSQLiteStatement.bindNull(24);

                 // Returning here skips the last bindString, with the same effect as the if/else
                 // used in the other adapters.
                 return;

             }

             supportSQLiteStatement.bindString(24, carportData.getExtraInfo());

         }
      };
      // Same column list and bind order as insertAdapter except for OR IGNORE, so a row that hits
      // a constraint conflict is dropped without an error.
      this.insertIgnoreAdapter = new EntityInsertionAdapter<CarportData>(carDatabase) {
         @Override
         public String createQuery() {
            // The nullif(?, 0) key rule is the same as in the aborting insert.
            return "INSERT OR IGNORE INTO `carport_data` (`_id`,`vin`,`model`,`modelYear`,`modelCode`,`engineType`,`fuelType`,`transmission_type`,`engine`,`powerKw`,`powerHp`,`cubic_capacity_ltr_real`,`cubic_capacity_ccs`,`cylinder_count`,`torque`,`warranty_date`,`delivery_date`,`color_inside`,`color_outside`,`subsequent_changes`,`vehicle`,`service_partner`,`fetch_date`,`driveKind`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
         }

         @Override
         public void bind(SupportSQLiteStatement supportSQLiteStatement, CarportData carportData) {
             supportSQLiteStatement.bindLong(1, carportData.getId());

             if(carportData.getVin() == null) {
                 supportSQLiteStatement.bindNull(2);

             } else {
                 supportSQLiteStatement.bindString(2, carportData.getVin());

             }

             if(carportData.getModel() == null) {
                 supportSQLiteStatement.bindNull(3);
             } else {
                 supportSQLiteStatement.bindString(3, carportData.getModel());
             }

             if(carportData.getModelYear() == null) {
                 supportSQLiteStatement.bindNull(4);
             } else {
                 supportSQLiteStatement.bindString(4, carportData.getModelYear());
             }

             if(carportData.getEngineCode() == null) {
                 supportSQLiteStatement.bindNull(5);
             } else {
                 supportSQLiteStatement.bindString(5, carportData.getEngineCode());
             }

             if(carportData.getEngineType() == null) {
                 supportSQLiteStatement.bindNull(6);
             } else {
                 supportSQLiteStatement.bindString(6, carportData.getEngineType());
             }

             if(carportData.getFuelType() == null) {
                 supportSQLiteStatement.bindNull(7);
             } else {
                 supportSQLiteStatement.bindString(7, carportData.getFuelType());
             }

             if(carportData.getTransmissionType() == null) {
                supportSQLiteStatement.bindNull(8);
             } else {
                supportSQLiteStatement.bindString(8, carportData.getTransmissionType());
             }

             if(carportData.getEngine() == null) {
                supportSQLiteStatement.bindNull(9);
             } else {
                supportSQLiteStatement.bindString(9, carportData.getEngine());
             }

             supportSQLiteStatement.bindLong(10, carportData.getPowerKw());
             supportSQLiteStatement.bindLong(11, carportData.getPowerHp());
             supportSQLiteStatement.bindDouble(12, carportData.getCubicCapacityLtr());
             supportSQLiteStatement.bindLong(13, carportData.getCubicCapacityCcs());
             supportSQLiteStatement.bindLong(14, carportData.getCylinderCount());
             supportSQLiteStatement.bindLong(15, carportData.getTorque());
             supportSQLiteStatement.bindLong(16, carportData.getWarrantyDate());
             supportSQLiteStatement.bindLong(17, carportData.getDeliveryDate());

             if(carportData.getColorInside() == null) {
                 supportSQLiteStatement.bindNull(18);
             } else {
                 supportSQLiteStatement.bindString(18, carportData.getColorInside());
             }

             if(carportData.getColorOutside() == null) {
                 supportSQLiteStatement.bindNull(19);
             } else {
                 supportSQLiteStatement.bindString(19, carportData.getColorOutside());
             }

             if(carportData.getSubsequentChanges() == null) {
                 supportSQLiteStatement.bindNull(20);
             } else {
                 supportSQLiteStatement.bindString(20, carportData.getSubsequentChanges());
             }

             supportSQLiteStatement.bindLong(21, carportData.getVehicleId());

             if(carportData.getKvpsId() == null) {
                 supportSQLiteStatement.bindNull(22);
             } else {
                 supportSQLiteStatement.bindString(22, carportData.getKvpsId());
             }

             supportSQLiteStatement.bindLong(23, carportData.getDataVersion());

             if(carportData.getExtraInfo() == null) {
                supportSQLiteStatement.bindNull(24);
             } else {
                supportSQLiteStatement.bindString(24, carportData.getExtraInfo());
             }
         }
      };
      // Only the key is bound, so a CarportData with just its id set is enough to delete a row.
      this.deleteAdapter = new EntityDeletionOrUpdateAdapter<CarportData>(carDatabase) {
         @Override
         public String createQuery() {
            // Matches on `_id` alone; if no row has that id, nothing is deleted and the count is
            // 0.
            return "DELETE FROM `carport_data` WHERE `_id` = ?";
         }

         @Override
         public void bind(SupportSQLiteStatement supportSQLiteStatement, CarportData carportData) {
            supportSQLiteStatement.bindLong(1, carportData.getId());
         }
      };
      // Binds the full row and then the id again for the WHERE clause, 25 placeholders in all.
      this.updateAdapter = new EntityDeletionOrUpdateAdapter<CarportData>(carDatabase) {
         @Override
         public String createQuery() {
            // `_id` is also in the SET list and gets the same value as the WHERE, so the key stays
            // unchanged; OR ABORT makes a constraint conflict throw and undo this statement.
            return "UPDATE OR ABORT `carport_data` SET `_id` = ?,`vin` = ?,`model` = ?,`modelYear` = ?,`modelCode` = ?,`engineType` = ?,`fuelType` = ?,`transmission_type` = ?,`engine` = ?,`powerKw` = ?,`powerHp` = ?,`cubic_capacity_ltr_real` = ?,`cubic_capacity_ccs` = ?,`cylinder_count` = ?,`torque` = ?,`warranty_date` = ?,`delivery_date` = ?,`color_inside` = ?,`color_outside` = ?,`subsequent_changes` = ?,`vehicle` = ?,`service_partner` = ?,`fetch_date` = ?,`driveKind` = ? WHERE `_id` = ?";
         }

         @Override
         public void bind(SupportSQLiteStatement supportSQLiteStatement, CarportData carportData) {
            supportSQLiteStatement.bindLong(1, carportData.getId());

            if(carportData.getVin() == null) {
                supportSQLiteStatement.bindNull(2);
            } else {
                supportSQLiteStatement.bindString(2, carportData.getVin());
            }

            if(carportData.getModel() == null) {
                supportSQLiteStatement.bindNull(3);
            } else {
                supportSQLiteStatement.bindString(3, carportData.getModel());
            }

            if(carportData.getModelYear() == null) {
                supportSQLiteStatement.bindNull(4);
            } else {
                supportSQLiteStatement.bindString(4, carportData.getModelYear());
            }

            if(carportData.getEngineCode() == null) {
                supportSQLiteStatement.bindNull(5);
            } else {
                supportSQLiteStatement.bindString(5, carportData.getEngineCode());
            }

            if(carportData.getEngineType() == null) {
                supportSQLiteStatement.bindNull(6);
            } else {
                supportSQLiteStatement.bindString(6, carportData.getEngineType());
            }

            if(carportData.getFuelType() == null) {
                supportSQLiteStatement.bindNull(7);
            } else {
                supportSQLiteStatement.bindString(7, carportData.getFuelType());
            }

            if(carportData.getTransmissionType() == null) {
                supportSQLiteStatement.bindNull(8);
            } else {
                supportSQLiteStatement.bindString(8, carportData.getTransmissionType());
            }

            if(carportData.getEngine() == null) {
                supportSQLiteStatement.bindNull(9);
            } else {
                supportSQLiteStatement.bindString(9, carportData.getEngine());
            }

            supportSQLiteStatement.bindLong(10, carportData.getPowerKw());
            supportSQLiteStatement.bindLong(11, carportData.getPowerHp());
            supportSQLiteStatement.bindDouble(12, carportData.getCubicCapacityLtr());
            supportSQLiteStatement.bindLong(13, carportData.getCubicCapacityCcs());
            supportSQLiteStatement.bindLong(14, carportData.getCylinderCount());
            supportSQLiteStatement.bindLong(15, carportData.getTorque());
            supportSQLiteStatement.bindLong(16, carportData.getWarrantyDate());
            supportSQLiteStatement.bindLong(17, carportData.getDeliveryDate());

            if(carportData.getColorInside() == null) {
                supportSQLiteStatement.bindNull(18);
            } else {
                supportSQLiteStatement.bindString(18, carportData.getColorInside());
            }

            if(carportData.getColorOutside() == null) {
                supportSQLiteStatement.bindNull(19);
            } else {
                supportSQLiteStatement.bindString(19, carportData.getColorOutside());
            }

            if(carportData.getSubsequentChanges() == null) {
                supportSQLiteStatement.bindNull(20);
            } else {
                supportSQLiteStatement.bindString(20, carportData.getSubsequentChanges());
            }

            supportSQLiteStatement.bindLong(21, carportData.getVehicleId());

            if(carportData.getKvpsId() == null) {
                supportSQLiteStatement.bindNull(22);
            } else {
                supportSQLiteStatement.bindString(22, carportData.getKvpsId());
            }

            supportSQLiteStatement.bindLong(23, carportData.getDataVersion());

            if(carportData.getExtraInfo() == null) {
                supportSQLiteStatement.bindNull(24);
            } else {
                supportSQLiteStatement.bindString(24, carportData.getExtraInfo());
            }

            // Placeholder 25 is the WHERE `_id`; e.g. an object with id 12 rewrites only the row
            // with _id 12, and an id with no row updates nothing.
            supportSQLiteStatement.bindLong(25, carportData.getId());
         }
      };
   }

   /**
    * Room asks a generated DAO for its type-converter classes; none are needed here because every
    * bound or read value is a long, int, double or string.
    */
   public static List<Class<?>> getRequiredConverters() {
      return Collections.emptyList();
   }

   /**
    * Inserts one row through the ignoring adapter and returns its rowid.
    */
   @Override
   public long insertAndReturnId(CarportData carportData) {
      // Room's guard against this blocking call being made from a suspending transaction's
      // coroutine context; it runs before beginTransaction, so nothing is opened when it throws.
      this.database.assertNotSuspendingTransaction();
      // If a transaction is already open on this thread, this one nests inside it and its work
      // commits only when the outer one does.
      this.database.beginTransaction();
      long rowId;
      try {
         // The result is the new rowid, or -1 when the row was skipped by OR IGNORE; with getId()
         // 0 the key is chosen by the database.
         rowId = this.insertIgnoreAdapter.insertAndReturnId(carportData);
         // Reached only if the insert did not throw; without this mark endTransaction rolls the
         // work back.
         this.database.setTransactionSuccessful();
      }
      finally {
         // Runs on success and on exception, so the transaction is always closed; it commits only
         // if marked successful above.
         this.database.endTransaction();
      }

      return rowId;
   }

   /**
    * Returns how many rows matched the object's id, so 0 means no row with that id existed.
    */
   @Override
   public int updateCarport(CarportData carportData) {
      this.database.assertNotSuspendingTransaction();
      this.database.beginTransaction();
      int updatedRows;
      try {
         // handle binds all 25 placeholders and runs the UPDATE, returning the affected-row count.
         updatedRows = this.updateAdapter.handle(carportData) + 0;
         this.database.setTransactionSuccessful();
      }
      finally {
         this.database.endTransaction();
      }

      return updatedRows;
   }

   /**
    * Returns how many rows were removed for the object's id, 0 when none matched.
    */
   @Override
   public int deleteCarport(CarportData carportData) {
      this.database.assertNotSuspendingTransaction();
      this.database.beginTransaction();
      int deletedRows;
      try {
         deletedRows = this.deleteAdapter.handle(carportData) + 0;
         this.database.setTransactionSuccessful();
      }
      finally {
         this.database.endTransaction();
      }

      return deletedRows;
   }

   /**
    * Returns the carport_data row whose `vehicle` column equals the value from
    * VehicleDataUtil.idOrNegative(vehicle), or null when none matches; it runs without a
    * transaction.
    */
   @Override
   public CarportData findByVehicle(Vehicle vehicle) {
      // acquire takes a pooled query object sized for one argument; it must be released after use,
      // which the finally block does.
      RoomSQLiteQuery virtualTableSQLiteQuery = RoomSQLiteQuery.acquire("SELECT * FROM carport_data WHERE vehicle = ?", 1);
      virtualTableSQLiteQuery.bindLong(1, VehicleDataUtil.idOrNegative(vehicle));
      this.database.assertNotSuspendingTransaction();
      // false means Room does not copy the cursor and null means no cancellation signal; the
      // cursor stays open until the finally block.
      Cursor cursor = DBUtil.query(this.database, virtualTableSQLiteQuery, false, null);
      try {
         // Indices are looked up by name, so the column order of SELECT * does not matter; a
         // missing column throws IllegalArgumentException before any row is read.
         int indexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
         int indexOfVin = CursorUtil.getColumnIndexOrThrow(cursor, "vin");
         int indexOfModel = CursorUtil.getColumnIndexOrThrow(cursor, "model");
         int indexOfModelYear = CursorUtil.getColumnIndexOrThrow(cursor, "modelYear");
         int indexOfModelCode = CursorUtil.getColumnIndexOrThrow(cursor, "modelCode");
         int indexOfEngineType = CursorUtil.getColumnIndexOrThrow(cursor, "engineType");
         int indexOfFuelType = CursorUtil.getColumnIndexOrThrow(cursor, "fuelType");
         int indexOfTransmissionType = CursorUtil.getColumnIndexOrThrow(cursor, "transmission_type");
         int indexOfEngine = CursorUtil.getColumnIndexOrThrow(cursor, "engine");
         int indexOfPowerKw = CursorUtil.getColumnIndexOrThrow(cursor, "powerKw");
         int indexOfPowerHp = CursorUtil.getColumnIndexOrThrow(cursor, "powerHp");
         int indexOfCubicCapacityLtr = CursorUtil.getColumnIndexOrThrow(cursor, "cubic_capacity_ltr_real");
         int indexOfCubicCapacityCcs = CursorUtil.getColumnIndexOrThrow(cursor, "cubic_capacity_ccs");
         int indexOfCylinderCount = CursorUtil.getColumnIndexOrThrow(cursor, "cylinder_count");
         int indexOfTorque = CursorUtil.getColumnIndexOrThrow(cursor, "torque");
         int indexOfWarrantyDate = CursorUtil.getColumnIndexOrThrow(cursor, "warranty_date");
         int indexOfDeliveryDate = CursorUtil.getColumnIndexOrThrow(cursor, "delivery_date");
         int indexOfColorInside = CursorUtil.getColumnIndexOrThrow(cursor, "color_inside");
         int indexOfColorOutside = CursorUtil.getColumnIndexOrThrow(cursor, "color_outside");
         int indexOfSubsequentChanges = CursorUtil.getColumnIndexOrThrow(cursor, "subsequent_changes");
         int indexOfVehicle = CursorUtil.getColumnIndexOrThrow(cursor, "vehicle");
         int indexOfServicePartner = CursorUtil.getColumnIndexOrThrow(cursor, "service_partner");
         int indexOfFetchDate = CursorUtil.getColumnIndexOrThrow(cursor, "fetch_date");
         int indexOfDriveKind = CursorUtil.getColumnIndexOrThrow(cursor, "driveKind");
         // Stays null when the query returns no rows.
         CarportData result = null;
         // Only the first row is read; if several rows share the vehicle value the rest are
         // ignored, and with no ORDER BY which one comes first is not fixed.
         if(cursor.moveToFirst()) {
            long id = cursor.getLong(indexOfId);
            // Text columns are checked with isNull first so that SQL NULL maps to a Java null,
            // matching how the bind methods store null strings.
            String vin = cursor.isNull(indexOfVin) ? null : cursor.getString(indexOfVin);
            String model = cursor.isNull(indexOfModel) ? null : cursor.getString(indexOfModel);
            String modelYear = cursor.isNull(indexOfModelYear) ? null : cursor.getString(indexOfModelYear);
            String modelCode = cursor.isNull(indexOfModelCode) ? null : cursor.getString(indexOfModelCode);
            String engineType = cursor.isNull(indexOfEngineType) ? null : cursor.getString(indexOfEngineType);
            String fuelType = cursor.isNull(indexOfFuelType) ? null : cursor.getString(indexOfFuelType);
            String transmissionType = cursor.isNull(indexOfTransmissionType) ? null : cursor.getString(indexOfTransmissionType);
            String engine = cursor.isNull(indexOfEngine) ? null : cursor.getString(indexOfEngine);
            // Numeric columns are read without null checks; an Android cursor returns 0 for NULL
            // here, so a NULL powerKw becomes 0.
            int powerKw = cursor.getInt(indexOfPowerKw);
            int powerHp = cursor.getInt(indexOfPowerHp);
            double cubicCapacityLtr = cursor.getDouble(indexOfCubicCapacityLtr);
            int cubicCapacityCcs = cursor.getInt(indexOfCubicCapacityCcs);
            int cylinderCount = cursor.getInt(indexOfCylinderCount);
            int torque = cursor.getInt(indexOfTorque);
            long warrantyDate = cursor.getLong(indexOfWarrantyDate);
            long deliveryDate = cursor.getLong(indexOfDeliveryDate);
            String colorInside = cursor.isNull(indexOfColorInside) ? null : cursor.getString(indexOfColorInside);
            String colorOutside = cursor.isNull(indexOfColorOutside) ? null : cursor.getString(indexOfColorOutside);
            String subsequentChanges = cursor.isNull(indexOfSubsequentChanges) ? null : cursor.getString(indexOfSubsequentChanges);
            long vehicleId = cursor.getLong(indexOfVehicle);
            String servicePartner = cursor.isNull(indexOfServicePartner) ? null : cursor.getString(indexOfServicePartner);
            long fetchDate = cursor.getLong(indexOfFetchDate);
            String driveKind = cursor.isNull(indexOfDriveKind) ? null : cursor.getString(indexOfDriveKind);

            // Arguments follow the table's column order, the same order in which the bind methods
            // write them.
            result = new CarportData(id, vin, model, modelYear, modelCode, engineType, fuelType, transmissionType, engine, powerKw, powerHp, cubicCapacityLtr, cubicCapacityCcs, cylinderCount, torque, warrantyDate, deliveryDate, colorInside, colorOutside, subsequentChanges, vehicleId, servicePartner, fetchDate, driveKind);
         }

         return result;
      }
      finally {
         // Runs whether the read returns or throws, freeing the cursor and handing the query
         // object back to Room's pool.
         cursor.close();
         virtualTableSQLiteQuery.release();
      }
   }

   /**
    * Inserts the whole list in one transaction and returns the rowids in list order.
    */
   @Override
   public long[] insertAll(List<? extends CarportData> list) {
      this.database.assertNotSuspendingTransaction();
      this.database.beginTransaction();
      long[] rowIds;
      try {
         // Uses the aborting adapter: if the third of five rows conflicts, the exception skips
         // setTransactionSuccessful and endTransaction also rolls back the first two; an empty
         // list gives an empty array.
         rowIds = this.insertAdapter.insertAndReturnIdsArray(list);
         this.database.setTransactionSuccessful();
      }
      finally {
         this.database.endTransaction();
      }

      return rowIds;
   }


   /**
    * Looks up server_id in the tires table for the given _id of that table, returning 0 when no
    * row matches.
    */
   @Override
   public long getTireServerId(long _id) {
      // The query is acquired with one argument slot, which is filled on the next line before the
      // query runs.
      RoomSQLiteQuery sql = RoomSQLiteQuery.acquire("SELECT server_id FROM tires WHERE _id = ?",1);
      sql.bindLong(1,_id);
      this.database.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(this.database, sql,false,null);
      try {
         long result;
         // Column 0 is server_id, the only column selected; a NULL server_id also reads as 0, the
         // same value a missing row gives.
         if(cursor.moveToFirst()) {
            result = cursor.getLong(0);
         } else {
            result = 0;
         }

         return result;
      } finally {
         // Closes the cursor and releases the pooled query even when reading throws.
         cursor.close();
         sql.release();
      }
   }
}
