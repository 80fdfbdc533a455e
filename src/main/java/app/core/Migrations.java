/*
 * Moves an installed SQLite database forward through a chain of Room Migration steps. Each step
 * adds columns or tables, rewrites stored values, or rebuilds tables so that new NOT NULL rules
 * take effect. getMigrations hands every step to the caller, and Room links the steps by their
 * start and end versions, not by their order in this file. Table rebuilds go through
 * recreateTable: rows are copied into a tmp_ table built without NOT NULL, the original is
 * dropped, NULLs are replaced with defaults, the new table is created and the rows are copied
 * back. The defaults come from tableColumnDefaults, which maps each sync column that TableColumns
 * names to -1; callers add extra entries before a rebuild.
 */
package app.core;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import android.database.SQLException;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.vwconnect.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Schema steps for the app's SQLite database, one Migration per step, each built with a start and
 * an end version. In most entries the end of one step is the start of the next, for example 28000
 * to 29000, then 29000 to 32000.
 */
public class Migrations {


    /**
     * First step, 28000 to 29000: extends vehicle and carport_data, and starts uds_vehicle_data
     * from empty.
     */
    private static final Migration MIGRATION_28000 = new Migration(28000, 29000) {
        @Override
        public void migrate(SupportSQLiteDatabase payload)   {
            // Nullable with no default, so every existing vehicle reads NULL here until
            // MIGRATION_46000 sets platform to 0 on all rows.
            payload.execSQL("ALTER TABLE vehicle ADD COLUMN platform INTEGER");

            // Added as INTEGER; the hand-written carport_data rebuild in MIGRATION_50002 later
            // declares this column REAL NOT NULL.
            payload.execSQL("ALTER TABLE carport_data ADD COLUMN cubic_capacity_ltr_real INTEGER;");

            // Dropping first lets the CREATE below run whether or not the table already existed,
            // and it discards any rows the table held.
            payload.execSQL("DROP TABLE IF EXISTS uds_vehicle_data");
            // Rows hang off vehicle through the foreign key with ON DELETE CASCADE. url,
            // attribute_url, timestamp, double_value and server_id have no defaults, so every
            // insert must supply them.
            payload.execSQL("CREATE TABLE uds_vehicle_data " +
                    "( _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                    "vehicle INTEGER, " +
                    "name TEXT, " +
                    "url INTEGER NOT NULL, " +
                    "attribute_url INTEGER NOT NULL, " +
                    "timestamp INTEGER NOT NULL, " +
                    "double_value REAL NOT NULL, "+
                    "server_id INTEGER NOT NULL, " +// -1 if not synced, server id if synced
                    "FOREIGN KEY(vehicle) REFERENCES vehicle(_id) ON DELETE CASCADE );");
        }
    };

    /**
     * Step 29000 to 32000: two lead flags on vehicle and a new settings log table.
     */
    private static final Migration MIGRATION_29000 = new Migration(29000, 32000) {
        @Override
        public void migrate(SupportSQLiteDatabase payload) {

            // Both columns start as NULL on existing vehicles. They become NOT NULL in the vehicle
            // rebuild of MIGRATION_50002, whose final copy accepts no NULL in them.
            payload.execSQL("ALTER TABLE vehicle ADD COLUMN automaticServiceLeadInspection INTEGER;");
            payload.execSQL("ALTER TABLE vehicle ADD COLUMN automaticServiceLeadOil INTEGER;");

            // vehicle_id carries no foreign key, so deleting a vehicle leaves its log rows in
            // place; every column but name and value is required on insert.
            payload.execSQL("CREATE TABLE log_settings (" +
                    " _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "name TEXT, " +
                    "value TEXT, " +
                    "vehicle_id INTEGER NOT NULL, " +
                    "timestamp INTEGER NOT NULL, " +
                    "was_send_to_backend INTEGER NOT NULL);");


        }
    };


    /**
     * Step 32000 to 33001 adds the automatic_service_lead table.
     */
    private static final Migration MIGRATION_32000 = new Migration(32000, 33001) {
        @Override
        public void migrate(SupportSQLiteDatabase payload) {
            // Every column except name and service_partner_kvps_id is NOT NULL without a default,
            // so inserts must supply all of them. Rows are removed with their vehicle through ON
            // DELETE CASCADE.
            payload.execSQL("CREATE TABLE automatic_service_lead (" +
                    " _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "name TEXT, " +
                    "activated INTEGER NOT NULL, " +
                    "contacted INTEGER NOT NULL, " +
                    "last_backend_trainsmission_time INTEGER NOT NULL, " +
                    "service_partner_kvps_id TEXT, " +
                    "activation_time INTEGER NOT NULL, " +
                    "deactivation_time INTEGER NOT NULL, " +
                    "contact_favourite_sp_time INTEGER NOT NULL, " +
                    "last_service_interval_timestamp INTEGER NOT NULL, " +
                    "hide_card INTEGER NOT NULL, " +
                    "already_shown_dialog INTEGER NOT NULL, " +
                    "vehicle INTEGER NOT NULL, " +
                    "FOREIGN KEY(vehicle) REFERENCES vehicle(_id) ON DELETE CASCADE );");
        }
    };

    /**
     * Step 33001 to 34002 makes each challenge's _id equal to its former challenge_id value and
     * rewrites score references to match. It rebuilds challenge through a temporary copy.
     */
    private static final Migration MIGRATION_33001 = new Migration(33001, 34002) {
        @Override
        public void migrate(SupportSQLiteDatabase payload) {
            // Runs before the rebuild because it needs the old pairing of _id to challenge_id,
            // which the rebuild erases. Example: a score with challenge_id '7' casts to 7, finds
            // the challenge whose _id is 7 and takes that row's challenge_id, say 1203. Rows whose
            // cast is negative are skipped. A row with no matching challenge gets NULL from the
            // subquery. Non-numeric text casts to 0 and is looked up as _id 0.
            payload.execSQL("update score\n" +
                    "set challenge_id = (SELECT challenge.challenge_id\n" +
                    "\tFROM challenge\n" +
                    "\tWHERE challenge._id =  cast(score.challenge_id as integer))\n" +
                    "\tWHERE cast(score.challenge_id as integer) >= 0");

            // TEMPORARY places the copy in SQLite's temp schema for this connection. Its column
            // order must match the SELECT below one for one, because that INSERT names no target
            // columns.
            payload.execSQL("CREATE TEMPORARY TABLE challenge_backup(\n" +
                    "\t_id INTEGER PRIMARY KEY," +

                    "\tvehicle INTEGER," +
                    "\tname TEXT," +
                    "\tdescription TEXT," +
                    "\ttype TEXT," +
                    "\tsuccessText TEXT," +

                    "\tlevel INTEGER," +
                    "\tactivation_time INTEGER," +
                    "\tcompletion_time INTEGER," +
                    "\tscore INTEGER," +
                    "\tcarSpecific BOOLEAN," +
                    "\tcontinuous BOOLEAN," +
                    "\tbackground BOOLEAN," +

                    "\tmaxDistance REAL," +
                    "\tminDistance REAL," +
                    "\tmaxRpm REAL," +
                    "\tminRpm REAL," +
                    "\tmaxSpeed REAL," +
                    "\tminSpeed REAL," +
                    "\tmaxBrake REAL," +
                    "\tminBrake REAL," +
                    "\tmaxAcceleration REAL," +
                    "\tminAcceleration REAL," +
                    "\tmaxCoolantTemp INTEGER," +
                    "\tminCoolantTemp INTEGER," +
                    "\tmaxSmoothDrive INTEGER," +
                    "\tminSmoothDrive INTEGER," +
                    "\tprogress REAL," +

                    "\tnumberofTrips INTEGER," +
                    "\tradiusGeoLocation REAL," +
                    "\tlatitude REAL," +
                    "\tlongtitude REAL," +
                    "\tmaxAltitudeChange REAL," +
                    "\tminAltitudeChange REAL," +
                    "\tcountry TEXT," +
                    "\tlanguage TEXT," +
                    "\ttimeperiod TEXT," +


                    "\tclass_name TEXT," +
                    "\tsuccess_headline TEXT," +
                    "\ticon_big TEXT," +
                    "\ticon_small TEXT," +

                    "\tbrake_relative BOOLEAN," +
                    "\tspeed_relative BOOLEAN," +
                    "\trpm_relative BOOLEAN," +
                    "\tacceleration_relative BOOLEAN," +
                    "\tcoolantRelative BOOLEAN," +

                    "\torder_no INTEGER," +
                    "\textra TEXT)");

            // The first selected value is challenge_id, so it lands in _id: after this step each
            // challenge's key is its former challenge_id, matching the score rewrite above. Two
            // rows with the same challenge_id collide on the primary key and the INSERT fails. A
            // NULL challenge_id gets a fresh rowid from SQLite.
            payload.execSQL("INSERT INTO challenge_backup SELECT \n" +
                    "\tchallenge_id," +
                    "\tvehicle," +
                    "\tname," +
                    "\tdescription," +
                    "\ttype," +
                    "\tsuccessText," +

                    "\tlevel," +
                    "\tactivation_time," +
                    "\tcompletion_time," +
                    "\tscore," +
                    "\tcarSpecific," +
                    "\tcontinuous," +
                    "\tbackground," +

                    "\tmaxDistance," +
                    "\tminDistance," +
                    "\tmaxRpm," +
                    "\tminRpm," +
                    "\tmaxSpeed," +
                    "\tminSpeed," +
                    "\tmaxBrake," +
                    "\tminBrake," +
                    "\tmaxAcceleration," +
                    "\tminAcceleration," +
                    "\tmaxCoolantTemp," +
                    "\tminCoolantTemp," +
                    "\tmaxSmoothDrive," +
                    "\tminSmoothDrive," +
                    "\tprogress," +

                    "\tnumberofTrips," +
                    "\tradiusGeoLocation," +
                    "\tlatitude," +
                    "\tlongtitude," +
                    "\tmaxAltitudeChange," +
                    "\tminAltitudeChange," +
                    "\tcountry," +
                    "\tlanguage," +
                    "\ttimeperiod," +


                    "\tclass_name," +
                    "\tsuccess_headline," +
                    "\ticon_big," +
                    "\ticon_small," +

                    "\tbrake_relative," +
                    "\tspeed_relative," +
                    "\trpm_relative," +
                    "\tacceleration_relative," +
                    "\tcoolantRelative," +

                    "\torder_no," +
                    "\textra\n" +
                    "FROM challenge");

            // Dropping discards the old layout, including the challenge_id column, which the new
            // table does not declare.
            payload.execSQL("drop table challenge");

            // Same columns in the same order as challenge_backup, so the copy back below can match
            // them by position.
            payload.execSQL("create table challenge(\n" +
                    "\t_id INTEGER PRIMARY KEY," +

                    "\tvehicle INTEGER," +
                    "\tname TEXT," +
                    "\tdescription TEXT," +
                    "\ttype TEXT," +
                    "\tsuccessText TEXT," +

                    "\tlevel INTEGER," +
                    "\tactivation_time INTEGER," +
                    "\tcompletion_time INTEGER," +
                    "\tscore INTEGER," +
                    "\tcarSpecific BOOLEAN," +
                    "\tcontinuous BOOLEAN," +
                    "\tbackground BOOLEAN," +

                    "\tmaxDistance REAL," +
                    "\tminDistance REAL," +
                    "\tmaxRpm REAL," +
                    "\tminRpm REAL," +
                    "\tmaxSpeed REAL," +
                    "\tminSpeed REAL," +
                    "\tmaxBrake REAL," +
                    "\tminBrake REAL," +
                    "\tmaxAcceleration REAL," +
                    "\tminAcceleration REAL," +
                    "\tmaxCoolantTemp INTEGER," +
                    "\tminCoolantTemp INTEGER," +
                    "\tmaxSmoothDrive INTEGER," +
                    "\tminSmoothDrive INTEGER," +
                    "\tprogress REAL," +

                    "\tnumberofTrips INTEGER," +
                    "\tradiusGeoLocation REAL," +
                    "\tlatitude REAL," +
                    "\tlongtitude REAL," +
                    "\tmaxAltitudeChange REAL," +
                    "\tminAltitudeChange REAL," +
                    "\tcountry TEXT," +
                    "\tlanguage TEXT," +
                    "\ttimeperiod TEXT," +


                    "\tclass_name TEXT," +
                    "\tsuccess_headline TEXT," +
                    "\ticon_big TEXT," +
                    "\ticon_small TEXT," +

                    "\tbrake_relative BOOLEAN," +
                    "\tspeed_relative BOOLEAN," +
                    "\trpm_relative BOOLEAN," +
                    "\tacceleration_relative BOOLEAN," +
                    "\tcoolantRelative BOOLEAN," +

                    "\torder_no INTEGER," +
                    "\textra TEXT)");

            // Copies by position from the backup; _id already holds the former challenge_id
            // values, so score rows rewritten above point at the right challenge.
            payload.execSQL("INSERT INTO challenge SELECT \n" +
                    "\t_id," +
                    "\tvehicle," +
                    "\tname," +
                    "\tdescription," +
                    "\ttype," +
                    "\tsuccessText," +

                    "\tlevel," +
                    "\tactivation_time," +
                    "\tcompletion_time," +
                    "\tscore," +
                    "\tcarSpecific," +
                    "\tcontinuous," +
                    "\tbackground," +

                    "\tmaxDistance," +
                    "\tminDistance," +
                    "\tmaxRpm," +
                    "\tminRpm," +
                    "\tmaxSpeed," +
                    "\tminSpeed," +
                    "\tmaxBrake," +
                    "\tminBrake," +
                    "\tmaxAcceleration," +
                    "\tminAcceleration," +
                    "\tmaxCoolantTemp," +
                    "\tminCoolantTemp," +
                    "\tmaxSmoothDrive," +
                    "\tminSmoothDrive," +
                    "\tprogress," +

                    "\tnumberofTrips," +
                    "\tradiusGeoLocation," +
                    "\tlatitude," +
                    "\tlongtitude," +
                    "\tmaxAltitudeChange," +
                    "\tminAltitudeChange," +
                    "\tcountry," +
                    "\tlanguage," +
                    "\ttimeperiod," +


                    "\tclass_name," +
                    "\tsuccess_headline," +
                    "\ticon_big," +
                    "\ticon_small," +

                    "\tbrake_relative," +
                    "\tspeed_relative," +
                    "\trpm_relative," +
                    "\tacceleration_relative," +
                    "\tcoolantRelative," +

                    "\torder_no," +
                    "\textra \n" +
                    "FROM challenge_backup");

            // Without this drop the temp table would stay until the connection closes.
            payload.execSQL("drop table challenge_backup");

        }
    };


    /**
     * Step 34002 to 35000: two nullable text columns, NULL on every existing row.
     */
    private static final Migration MIGRATION_34002 = new Migration(34002, 35000) {
        @Override
        public void migrate(SupportSQLiteDatabase payload) {
            payload.execSQL("ALTER TABLE vehicle ADD COLUMN partner_bt_device TEXT;");
            payload.execSQL("ALTER TABLE challenge ADD COLUMN unlockId TEXT;");
        }
    };



    /**
     * Step 35000 to 39001 only clears data, with no schema change.
     */
    private static final Migration MIGRATION_35000 = new Migration(35000, 39001) {
        @Override
        public void migrate(SupportSQLiteDatabase payload) {
            // Sets map to NULL on every trip while keeping the rows themselves. MIGRATION_55012
            // repeats the same clearing.
            payload.execSQL("update trip set map = null");
        }
    };

    private static final Migration MIGRATION_39001 = new Migration(39001, 41000) {
        @Override
        public void migrate(SupportSQLiteDatabase payload) { // add nice to know to challenge
            payload.execSQL("ALTER TABLE challenge ADD COLUMN niceToKnow TEXT;");
        }
    };

    /**
     * Step 41000 to 44000 adds the manual-trip flag to trip.
     */
    private static final Migration MIGRATION_41000 = new Migration(41000, 44000) {
        @Override
        public void migrate(SupportSQLiteDatabase payload) {

            payload.execSQL("ALTER TABLE trip ADD COLUMN is_manually INTEGER;");
            // The column has no default, so this UPDATE is what gives existing trips 0. Rows
            // inserted later without a value still get NULL; MIGRATION_50002 maps those to 0
            // before trip declares the column NOT NULL.
            payload.execSQL("UPDATE trip SET is_manually = 0;");
        }
    };

    /**
     * Step 44000 to 46000: availableUntil is nullable text, NULL on existing challenges.
     */
    private static final Migration MIGRATION_44000 = new Migration(44000, 46000) {
        @Override
        public void migrate(SupportSQLiteDatabase payload) {

            payload.execSQL("ALTER TABLE challenge ADD COLUMN availableUntil TEXT;");
        }
    };

    /**
     * Step 46000 to 48002: resets platform and adds a nullable timestamp to service_partner.
     */
    private static final Migration MIGRATION_46000 = new Migration(46000, 48002) {
        @Override
        public void migrate(SupportSQLiteDatabase payload) {

            // Overwrites platform with 0 on every vehicle whatever it held, including the NULLs
            // left by MIGRATION_28000. MIGRATION_51002 does the same again.
            payload.execSQL("UPDATE vehicle SET platform = 0;");

            // Nullable for now; the service_partner rebuild in MIGRATION_50002 maps remaining
            // NULLs to 0 and then declares it NOT NULL.
            payload.execSQL("ALTER TABLE service_partner ADD COLUMN last_update_timestamp INTEGER;");


        }
    };

    /**
     * Step 48002 to 49004 gives the synced tables a server_id and creates back_up.
     */
    private static final Migration MIGRATION_48002 = new Migration(48002, 49004) {
        @Override
        public void migrate(SupportSQLiteDatabase payload) {

            // SQLite accepts a NOT NULL column in ALTER TABLE only with a non-null default;
            // existing challenges read -1 here.
            payload.execSQL("ALTER TABLE challenge ADD COLUMN server_id INTEGER NOT NULL DEFAULT -1;");
            // seen stays nullable here; it is declared NOT NULL only when MIGRATION_50002 rebuilds
            // challenge.
            payload.execSQL("ALTER TABLE challenge ADD COLUMN seen INTEGER;");

            // A call into ChallengeRepository rather than SQL. It runs once on each upgrade that
            // passes through this step, between the challenge and parking changes.
            ChallengeRepository.instance.markReloadRequired();

            // Adds server_id NOT NULL DEFAULT -1 to parking, score and tires, with one ALTER each,
            // in that order.
            addServerIdColumns(payload, "parking", "score", "tires");

            // Written out here rather than through addServerIdColumns, but with the same column
            // definition, so existing vehicles read -1.
            payload.execSQL("ALTER TABLE vehicle ADD COLUMN server_id INTEGER NOT NULL DEFAULT -1;");

            // ref_id is a plain integer with no foreign key, so back_up rows are not removed when
            // the row they name is deleted. MIGRATION_50002 recreates this table with the same
            // columns.
            payload.execSQL("CREATE TABLE back_up (" +
                    " _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    " table_name TEXT," +
                    " ref_id INTEGER NOT NULL," +
                    " time INTEGER NOT NULL," +
                    " mobile_flag INTEGER NOT NULL," +
                    " server_id INTEGER NOT NULL," +
                    " vin TEXT" +
                    " );");



        }
    };

    /**
     * Step 49004 to 49005: anonymous_data and two vehicle service flags.
     */
    private static final Migration MIGRATION_49004 = new Migration(49004, 49005) {
        @Override
        public void migrate(SupportSQLiteDatabase payload) {


            // Every status and date column is NOT NULL without a default, so each insert must set
            // them; only country and favourite_dealerId may be NULL.
            payload.execSQL("CREATE TABLE anonymous_data (" +
                    " _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    " country TEXT," +
                    " status_app INTEGER NOT NULL," +
                    " status_dp INTEGER NOT NULL," +
                    " status_reg INTEGER NOT NULL," +
                    " dp_coupled INTEGER NOT NULL," +
                    " favourite_dealerId TEXT," +
                    " app_date INTEGER NOT NULL," +
                    " period INTEGER NOT NULL" +
                    " );");

            // The default of 0 fills existing vehicles, so this flag reads 0 right after the step.
            payload.execSQL("ALTER TABLE vehicle ADD COLUMN " +
                    "vehicleServicesActivated INTEGER NOT NULL DEFAULT 0;");

            // Same as the flag above: existing rows read 0, and inserts that omit the column also
            // get 0.
            payload.execSQL("ALTER TABLE vehicle ADD COLUMN " +
                    "vehicleServicesCardShown INTEGER NOT NULL DEFAULT 0;");
        }
    };

    /**
     * Step 49005 to 49006 adds a detection flag to refuel stops.
     */
    private static final Migration MIGRATION_49005 = new Migration(49005, 49006) {
        @Override
        public void migrate(SupportSQLiteDatabase payload) {


            // Nullable with no default; MIGRATION_50002 maps NULL to 0 before refuel_stop declares
            // is_detected NOT NULL.
            payload.execSQL("ALTER TABLE refuel_stop ADD COLUMN is_detected INTEGER;");
        }
    };

    /**
     * Step 49006 to 50000 adds modelCode to carport_data.
     */
    private static final Migration MIGRATION_49006 = new Migration(49006, 50000) {
        @Override
        public void migrate(SupportSQLiteDatabase payload) {


            // Declared INTEGER here; the carport_data rebuild in MIGRATION_50002 declares it TEXT,
            // and SQLite's column affinity stores the copied values as text there.
            payload.execSQL("ALTER TABLE carport_data ADD COLUMN modelCode INTEGER;");
        }
    };

    /**
     * Step 50000 to 50002 adds the consent table.
     */
    private static final Migration MIGRATION_50000 = new Migration(50000, 50002) {
        @Override
        public void migrate(SupportSQLiteDatabase payload) {

            // No key besides _id, so nothing in the schema stops two rows with the same vin and
            // type; server_id has no default here.
            payload.execSQL("CREATE TABLE consent (" +
                    " _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "vin TEXT, " +
                    "type TEXT, " +
                    "given INTEGER NOT NULL," +
                    "server_id INTEGER NOT NULL );");

        }
    };

    /**
     * Step 50002 to 51000 rebuilds the tables below so their NOT NULL rules take effect. Each
     * recreateTable call gets a defaults map, and every entry added on top of the sync columns
     * names a column the new table declares NOT NULL. vehicle, carport_data and challenge are
     * rebuilt by hand afterwards, each first getting its NULLs filled in place.
     */
    private  static final  Migration MIGRATION_50002 = new Migration(50002, 51000) {
        @Override
        public void migrate(SupportSQLiteDatabase payload) {
            Map<String, String> columns = new HashMap<>();
            String tableName = "back_up";
            // back_up is rebuilt with the layout MIGRATION_48002 created; its only defaults are
            // the sync columns TableColumns lists for it.
            recreateTable(payload, tableName, "CREATE TABLE back_up (" +
                    " _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    " table_name TEXT," +
                    " ref_id INTEGER NOT NULL," +
                    " time INTEGER NOT NULL," +
                    " mobile_flag INTEGER NOT NULL," +
                    " server_id INTEGER NOT NULL," +
                    " vin TEXT" +
                    " );", tableColumnDefaults(tableName));

            tableName = "automatic_service_lead";
            // Same columns as MIGRATION_32000 created. The tmp copy keeps the foreign key to
            // vehicle but loses NOT NULL.
            recreateTable(payload, tableName, "CREATE TABLE automatic_service_lead (" +
                    " _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    " name TEXT," +
                    " activated INTEGER NOT NULL," +
                    " contacted INTEGER NOT NULL," +
                    " last_backend_trainsmission_time INTEGER NOT NULL," +
                    " service_partner_kvps_id TEXT," +
                    " activation_time INTEGER NOT NULL," +
                    " deactivation_time INTEGER NOT NULL," +
                    " contact_favourite_sp_time INTEGER NOT NULL," +
                    " last_service_interval_timestamp INTEGER NOT NULL," +
                    " hide_card INTEGER NOT NULL," +
                    " already_shown_dialog INTEGER NOT NULL," +
                    " vehicle INTEGER NOT NULL," +
                    " FOREIGN KEY(vehicle) REFERENCES vehicle(_id) ON DELETE CASCADE );", tableColumnDefaults(tableName));

            tableName = "service_partner";
            // The map comes fresh from tableColumnDefaults, so the three entries below affect only
            // this table's rebuild.
            columns =  tableColumnDefaults(tableName);
            // last_update_timestamp came in nullable with MIGRATION_46000. Its NULLs become 0 here
            // before they meet the NOT NULL of the new table; long and lat get 0 the same way.
            columns.put("last_update_timestamp", "0");
            columns.put("long", "0");
            columns.put("lat", "0");
            // With NOT NULL stripped, the tmp copy's kvps_id reads TEXT UNIQUE ON CONFLICT
            // REPLACE. When two old rows share a kvps_id, the row copied later replaces the
            // earlier one.
            recreateTable(payload, tableName, "CREATE TABLE service_partner (" +
                    " _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    " kvps_id TEXT NOT NULL UNIQUE ON CONFLICT REPLACE," +
                    "name TEXT," +
                    " city TEXT," +
                    " street TEXT," +
                    " zip TEXT," +
                    " phone TEXT," +
                    " email TEXT," +
                    " web TEXT," +
                    " logo TEXT," +
                    " country_code TEXT," +
                    " brand TEXT," +
                    " type TEXT," +
                    " lat REAL NOT NULL," +
                    " long REAL NOT NULL," +
                    " last_update_timestamp INTEGER NOT NULL );", columns);

            // anonymous_data keeps the layout from MIGRATION_49004; only sync-column NULLs are
            // replaced.
            tableName = "anonymous_data";
            recreateTable(payload, tableName, "CREATE TABLE anonymous_data (" +
                    " _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    " country TEXT," +
                    " status_app INTEGER NOT NULL," +
                    " status_dp INTEGER NOT NULL," +
                    " status_reg INTEGER NOT NULL," +
                    " dp_coupled INTEGER NOT NULL," +
                    " favourite_dealerId TEXT," +
                    " app_date INTEGER NOT NULL," +
                    " period INTEGER NOT NULL" +
                    " );",  tableColumnDefaults(tableName));

            tableName = "parking";
            columns = tableColumnDefaults(tableName);
            // server_id came with DEFAULT -1 in MIGRATION_48002; this entry maps any NULL to the
            // same -1 before the copy back.
            columns.put("server_id", "-1");
            // map and map_home stay nullable BLOBs, and the foreign key keeps ON DELETE CASCADE to
            // vehicle.
            recreateTable(payload, tableName, "CREATE TABLE parking (" +
                    " _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    " vehicle INTEGER NOT NULL," +
                    " longitude REAL NOT NULL," +
                    " latitude REAL NOT NULL, " +
                    "timestamp INTEGER NOT NULL, " +
                    "street TEXT, " +
                    "city TEXT, " +
                    "zip_code TEXT, " +
                    "map BLOB, " +
                    "map_home BLOB, " +

                    "server_id INTEGER NOT NULL, " +

                    "FOREIGN KEY(vehicle) REFERENCES vehicle(_id) ON DELETE CASCADE );", columns);

            // dongle links to no other table; only sync-column NULLs are replaced.
            tableName = "dongle";
            recreateTable(payload, tableName, "CREATE TABLE dongle (" +
                    " _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    " name TEXT," +
                    " mac TEXT," +
                    " last_connection_timestamp INTEGER NOT NULL" +
                    " );", tableColumnDefaults(tableName));

            // pr_code rows hang off carport_data through carport, not off vehicle, and go with
            // their carport row on delete.
            tableName = "pr_code";
            recreateTable(payload, tableName, "CREATE TABLE pr_code (" +
                    " _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    " option_code TEXT," +
                    " family TEXT," +
                    " equipment_class TEXT," +
                    " description TEXT," +
                    " carport INTEGER NOT NULL," +
                    " FOREIGN KEY(carport) REFERENCES carport_data(_id) ON DELETE CASCADE );", tableColumnDefaults(tableName));

            tableName = "refuel_stop";
            columns = tableColumnDefaults(tableName);
            // is_detected came nullable from MIGRATION_49005; 0 fills it so the NOT NULL column
            // below accepts every row.
            columns.put("is_detected", "0");
            columns.put("server_id", "-1");
            recreateTable(payload, tableName, "CREATE TABLE refuel_stop (" +
                    " _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    " server_id INTEGER NOT NULL," +//-1 if not synced, server id if synced
                    " uuid TEXT," +
                    " vehicle INTEGER NOT NULL," +
                    " fuel_state REAL NOT NULL," +
                    " timestamp INTEGER NOT NULL," +
                    " odometer_state REAL NOT NULL," +
                    " kilometer REAL NOT NULL," +
                    " added_liter REAL NOT NULL," +
                    " payment REAL NOT NULL," +
                    " shop_name TEXT," +
                    " latitude REAL NOT NULL," +
                    " longitude REAL NOT NULL," +
                    " shop_latitude REAL NOT NULL," +
                    " shop_longitude REAL NOT NULL," +
                    " shop_address TEXT," +
                    " is_active INTEGER NOT NULL," +
                    " should_reload INTEGER NOT NULL," +
                    " average_consumption REAL NOT NULL," +
                    " adapter_name TEXT," +
                    " gps_status INTEGER NOT NULL," +
                    " next_service_time REAL NOT NULL," +
                    " next_service_distance REAL NOT NULL," +
                    " oil_change_time REAL NOT NULL," +
                    " oil_change_distance REAL NOT NULL," +
                    " average_consumption_dongle REAL NOT NULL," +
                    " has_been_shown INTEGER NOT NULL," +
                    " is_detected INTEGER NOT NULL," +
                    " FOREIGN KEY(vehicle) REFERENCES vehicle(_id) ON DELETE CASCADE );", columns);

            tableName = "score";
            columns = tableColumnDefaults(tableName);
            // score gets server_id -1 on top of its sync columns, like the other synced tables in
            // this step.
            columns.put("server_id", "-1");
            recreateTable(payload, tableName, "CREATE TABLE score ( " +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "uuid TEXT, " +
                    "trip_id INTEGER NOT NULL, " +
                    "challenge_id INTEGER NOT NULL, " +
                    "points INTEGER NOT NULL, " +
                    "timestamp INTEGER NOT NULL, " +
                    "vehicle_id INTEGER NOT NULL, " +
                    "level INTEGER NOT NULL, " +
                    "extras TEXT, " +
                    "server_id INTEGER NOT NULL);", columns);

            // log_settings keeps the layout from MIGRATION_29000.
            tableName = "log_settings";
            recreateTable(payload, tableName, "CREATE TABLE log_settings (" +
                    " _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "name TEXT, " +
                    "value TEXT, " +
                    "vehicle_id INTEGER NOT NULL, " +
                    "timestamp INTEGER NOT NULL, " +
                    "was_send_to_backend INTEGER NOT NULL);", tableColumnDefaults(tableName));

            // smooth_drive rows belong to a trip and go with it through ON DELETE CASCADE.
            // MIGRATION_64001 later adds seven sensor columns that default to -1000.
            tableName = "smooth_drive";
            recreateTable(payload, tableName, "CREATE TABLE smooth_drive (" +
                    " _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    " trip INTEGER NOT NULL," +
                    " timestamp INTEGER NOT NULL," +
                    " acceleration REAL NOT NULL," +
                    " rpm REAL NOT NULL," +
                    " coolant REAL NOT NULL," +
                    " is_smooth INTEGER NOT NULL," +
                    " latitude REAL NOT NULL," +
                    " longitude REAL NOT NULL," +
                    " snapped INTEGER NOT NULL," +
                    " speed REAL NOT NULL," +
                    " altitude REAL NOT NULL," +


                    " FOREIGN KEY(trip) REFERENCES trip(_id) ON DELETE CASCADE );", tableColumnDefaults(tableName));

            // Only _id and row are NOT NULL here; the range, value and type columns stay nullable.
            tableName = "smooth_drive_criteria";
            recreateTable(payload, tableName, "CREATE TABLE smooth_drive_criteria (" +
                    " _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    " row INTEGER NOT NULL," +
                    " from_range REAL," +
                    " to_range REAL," +
                    " value INTEGER," +
                    " type TEXT);", tableColumnDefaults(tableName));

            tableName = "tires";
            columns = tableColumnDefaults(tableName);
            // server_id from MIGRATION_48002 maps any NULL to -1.
            columns.put("server_id", "-1");
            recreateTable(payload, tableName, "CREATE TABLE tires (" +
                    " _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    " mileage REAL NOT NULL," +
                    " type TEXT," +
                    " manufacturer TEXT," +
                    " manufacturing_date INTEGER NOT NULL," +
                    " tires_image BLOB," +
                    " vehicle INTEGER NOT NULL," +
                    " tires_change_date INTEGER NOT NULL," +
                    " tires_change_reminder INTEGER NOT NULL," +
                    " info TEXT," +
                    " server_id INTEGER NOT NULL, " +
                    "FOREIGN KEY(vehicle) REFERENCES vehicle(_id) ON DELETE CASCADE );", columns);

            tableName = "trip";
            columns = tableColumnDefaults(tableName);
            // is_manually may still be NULL on trips inserted after MIGRATION_41000; those rows
            // get 0.
            columns.put("is_manually", "0");
            columns.put("server_id", "-1");
                    // map stays a nullable BLOB, which the clearing steps rely on when they set it
                    // to NULL.
                    recreateTable(payload, tableName, "CREATE TABLE trip (" +
                    " _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    " server_id INTEGER NOT NULL," +//-1 if not synced, server id if synced
                    " uuid TEXT," +
                    " vehicle INTEGER NOT NULL," +
                    " name TEXT," +
                    " start_time INTEGER NOT NULL," +
                    " end_time INTEGER NOT NULL," +
                    " start_point TEXT," +
                    " end_point TEXT," +
                    " start_lat REAL NOT NULL," +
                    " start_lon REAL NOT NULL," +
                    " end_lat REAL NOT NULL," +
                    " end_lon REAL NOT NULL," +
                    " distance REAL NOT NULL," +
                    " end_odometer REAL NOT NULL," +
                    " trip_type TEXT," +
                    " purpose TEXT," +
                    " is_active INTEGER NOT NULL," +
                    " map BLOB," +
                    " adapter_name TEXT," +
                    " start_gsp_status INTEGER NOT NULL," +
                    " end_gsp_status INTEGER NOT NULL," +
                    " start_next_service_distance REAL NOT NULL," +
                    " end_next_service_distance REAL NOT NULL," +
                    " start_next_service_time REAL NOT NULL," +
                    " end_next_service_time REAL NOT NULL," +
                    " start_oil_change_distance REAL NOT NULL," +
                    " end_oil_change_distance REAL NOT NULL," +
                    " start_oil_change_time REAL NOT NULL," +
                    " end_oil_change_time REAL NOT NULL," +
                    " start_average_consumption REAL NOT NULL," +
                    " end_average_consumption REAL NOT NULL," +
                    " start_fuel_state REAL NOT NULL," +
                    " end_fuel_state REAL NOT NULL," +
                    " duration INTEGER NOT NULL," +
                    " snapped INTEGER NOT NULL," +
                    " gap_state INTEGER NOT NULL," +
                    " is_manually INTEGER NOT NULL," +
                    " FOREIGN KEY(vehicle) REFERENCES vehicle(_id) ON DELETE CASCADE );", columns);

            // trip_statistic rows go with their trip through ON DELETE CASCADE; every counter and
            // result column is NOT NULL without a default.
            tableName = "trip_statistic";
            recreateTable(payload, tableName, "CREATE TABLE trip_statistic (" +
                    " _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    " trip INTEGER NOT NULL," +
                    " rpm_count INTEGER NOT NULL," +
                    " rpm_negative_count INTEGER NOT NULL," +
                    " rpm_percentage_sum REAL NOT NULL," +
                    " acceleration_positive_count INTEGER NOT NULL," +
                    " acceleration_negative_count INTEGER NOT NULL," +
                    " coolant_positive_count INTEGER NOT NULL," +
                    " coolant_negative_count INTEGER NOT NULL," +
                    " brake_positive_count INTEGER NOT NULL," +
                    " brake_negative_count INTEGER NOT NULL," +
                    " speed_positive_count INTEGER NOT NULL," +
                    " speed_negative_count INTEGER NOT NULL," +
                    " brake_result INTEGER NOT NULL," +
                    " speed_result INTEGER NOT NULL," +
                    " consumption REAL NOT NULL," +
                    " rpm_result INTEGER NOT NULL," +
                    " acceleration_result INTEGER NOT NULL," +
                    " coolant_result INTEGER NOT NULL," +
                    " aggregated_result INTEGER NOT NULL," +
                    " FOREIGN KEY(trip) REFERENCES trip(_id) ON DELETE CASCADE );", tableColumnDefaults(tableName));

            tableName = "consent";
            columns = tableColumnDefaults(tableName);
            // Any NULL server_id becomes -1 before consent is recreated with the same layout as
            // MIGRATION_50000.
            columns.put("server_id", "-1");
            recreateTable(payload, tableName, "CREATE TABLE consent (" +
                    " _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "vin TEXT, " +
                    "type TEXT, " +
                    "given INTEGER NOT NULL," +
                    "server_id INTEGER NOT NULL );", columns);

            // set defaults for columns that are still null
            columns = tableColumnDefaults("vehicle");
            columns.put("vehicleServicesActivated", "0");
            columns.put("vehicleServicesCardShown", "0");
            // vehicleVoltage and server_id join the sync-column defaults; each is a column the new
            // vehicle table declares NOT NULL.
            columns.put("vehicleVoltage", "0");
            columns.put("server_id", "-1");
            // Runs on the live vehicle table rather than a tmp copy, because vehicle is rebuilt by
            // hand below instead of through recreateTable. A failing UPDATE is logged and the loop
            // goes on to the next column.
            updateNullColumns(payload, "vehicle", columns);

            // rebuild the vehicle table through a temporary copy
            payload.execSQL("CREATE TABLE tmp_vehicle (" +
                            " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                            " name TEXT," +
                            " model TEXT," +
                            " vin TEXT," +
                            " licenceplate TEXT," +

                            " registration_date INTEGER," +
                            " next_check_timestamp INTEGER," +

                            " max_service_days_timestamp INTEGER," +
                            " max_service_kilometer_timestamp INTEGER," +

                            " days_since_service REAL," +
                            " days_since_service_timestamp INTEGER," +
                            " kilometer_since_service_ REAL," +
                            " kilometer_since_service__timestamp INTEGER," +
                            " fuel_state_value REAL," +
                            " fuel_state_timestamp INTEGER," +
                            " average_consumption_value REAL," +
                            " average_consumption_timestamp INTEGER," +
                            " next_oil_change_days REAL," +
                            " next_oil_change_days_timestamp INTEGER," +
                            " next_oil_change_kilometer REAL," +
                            " next_oil_change_kilometer_timestamp INTEGER," +
                            " odometer_value REAL," +
                            " odometer_timestamp INTEGER," +

                            " connection_timestamp INTEGER," +
                            " service_partner TEXT," +
                            " image BLOB," +

                            " counter_for_service_expired INTEGER," +
                            " service_partner_for_service_contacted INTEGER," +
                            " counter_for_oil_expired INTEGER," +
                            " service_partner_for_oil_contacted INTEGER," +
                            " summer_contaced INTEGER," +
                            " tire_type TEXT," +
                            " hide_new_tire_card INTEGER," +

                            " mileageSinceLastMileageBasedService REAL," +
                            " timeSinceLastTimeBasedService REAL," +
                            " maxDaysToNextService REAL," +
                            " maxMileageToNextService REAL," +
                            " distanceSinceLastFuel REAL," +

                            " vehicle_small_resolution INTEGER," +

                            " vehicleVoltage REAL," +

                            " platform INTEGER," +

                            " automaticServiceLeadInspection INTEGER," +
                            " automaticServiceLeadOil INTEGER," +

                            " partner_bt_device TEXT," +

                            " vehicleServicesActivated INTEGER," +
                            " vehicleServicesCardShown INTEGER," +
                            " server_id INTEGER" +

                            ")");

            // Columns are named on the source side and listed in tmp_vehicle's own order; old
            // vehicle columns not named here are not carried over. _id is copied as is, so rows in
            // other tables that reference vehicle._id still match.
            payload.execSQL("INSERT INTO tmp_vehicle " +
                    "SELECT _id, " +
                    "name, " +
                    "model, " +
                    "vin, " +
                    "licenceplate, " +
                    "registration_date, " +
                    "next_check_timestamp, " +
                    "max_service_days_timestamp, " +
                    "max_service_kilometer_timestamp, " +
                    "days_since_service, " +
                    "days_since_service_timestamp, " +
                    "kilometer_since_service_, " +
                    "kilometer_since_service__timestamp, " +
                    "fuel_state_value, " +
                    "fuel_state_timestamp, " +
                    "average_consumption_value, " +
                    "average_consumption_timestamp, " +
                    "next_oil_change_days, " +
                    "next_oil_change_days_timestamp, " +
                    "next_oil_change_kilometer, " +
                    "next_oil_change_kilometer_timestamp, " +
                    "odometer_value, " +
                    "odometer_timestamp, " +
                    "connection_timestamp, " +
                    "service_partner, " +
                    "image, " +

                    "counter_for_service_expired, " +
                    "service_partner_for_service_contacted, " +
                    "counter_for_oil_expired, " +
                    "service_partner_for_oil_contacted, " +
                    "summer_contaced, " +
                    "tire_type, " +

                    "hide_new_tire_card, " +
                    "mileageSinceLastMileageBasedService, " +
                    "timeSinceLastTimeBasedService, " +
                    "maxDaysToNextService, " +
                    "maxMileageToNextService, " +
                    "distanceSinceLastFuel, " +
                    "vehicle_small_resolution, " +
                    "vehicleVoltage, " +
                    "platform, " +
                    "automaticServiceLeadInspection, " +
                    "automaticServiceLeadOil, " +
                    "partner_bt_device, " +

                    "vehicleServicesActivated, " +
                    "vehicleServicesCardShown, " +
                    "server_id " +

                    "FROM vehicle;"
            );

            // From here until the copy back, the vehicle rows exist only in tmp_vehicle.
            payload.execSQL("DROP TABLE vehicle;");

            // Same column order as tmp_vehicle, which the SELECT * copy below relies on. Every
            // column declared NOT NULL must hold a value in tmp_vehicle, or the copy fails.
            payload.execSQL("CREATE TABLE vehicle (" +
                    " _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    " name TEXT," +
                    " model TEXT," +
                    " vin TEXT," +
                    " licenceplate TEXT," +

                    " registration_date INTEGER NOT NULL," +
                    " next_check_timestamp INTEGER NOT NULL," +

                    " max_service_days_timestamp INTEGER NOT NULL," +
                    " max_service_kilometer_timestamp INTEGER NOT NULL," +

                    " days_since_service REAL NOT NULL," +
                    " days_since_service_timestamp INTEGER NOT NULL," +
                    " kilometer_since_service_ REAL NOT NULL," +
                    " kilometer_since_service__timestamp INTEGER NOT NULL," +
                    " fuel_state_value REAL NOT NULL," +
                    " fuel_state_timestamp INTEGER NOT NULL," +
                    " average_consumption_value REAL NOT NULL," +
                    " average_consumption_timestamp INTEGER NOT NULL," +
                    " next_oil_change_days REAL NOT NULL," +
                    " next_oil_change_days_timestamp INTEGER NOT NULL," +
                    " next_oil_change_kilometer REAL NOT NULL," +
                    " next_oil_change_kilometer_timestamp INTEGER NOT NULL," +
                    " odometer_value REAL NOT NULL," +
                    " odometer_timestamp INTEGER NOT NULL," +

                    " connection_timestamp INTEGER NOT NULL," +
                    " service_partner TEXT," +
                    " image BLOB," +

                    " counter_for_service_expired INTEGER NOT NULL," +
                    " service_partner_for_service_contacted INTEGER NOT NULL," +
                    " counter_for_oil_expired INTEGER NOT NULL," +
                    " service_partner_for_oil_contacted INTEGER NOT NULL," +
                    " summer_contaced INTEGER NOT NULL," +
                    " tire_type TEXT," +
                    " hide_new_tire_card INTEGER NOT NULL," +

                    " mileageSinceLastMileageBasedService REAL NOT NULL," +
                    " timeSinceLastTimeBasedService REAL NOT NULL," +
                    " maxDaysToNextService REAL NOT NULL," +
                    " maxMileageToNextService REAL NOT NULL," +
                    " distanceSinceLastFuel REAL NOT NULL," +

                    " vehicle_small_resolution INTEGER NOT NULL," +

                    " vehicleVoltage REAL NOT NULL," +

                    " platform INTEGER NOT NULL," +

                    " automaticServiceLeadInspection INTEGER NOT NULL," +
                    " automaticServiceLeadOil INTEGER NOT NULL," +

                    " partner_bt_device TEXT," +

                    " vehicleServicesActivated INTEGER NOT NULL," +
                    " vehicleServicesCardShown INTEGER NOT NULL," +
                    " server_id INTEGER NOT NULL" +// -1 if not synced, server id if synced
                    ")"
            );



            // SELECT * matches columns by position, so any change to one of the two column lists
            // must be made in the other as well.
            payload.execSQL("INSERT INTO vehicle SELECT * FROM tmp_vehicle; ");

            // tmp_vehicle is dropped only after every row is back in vehicle.
            payload.execSQL("DROP TABLE tmp_vehicle");

            // carport_data gets only sync-column defaults, filled in place before its hand-written
            // rebuild.
            columns = tableColumnDefaults("carport_data");
            updateNullColumns(payload, "carport_data", columns);

            // No NOT NULL, so rows with gaps still fit; here cubic_capacity_ltr_real becomes REAL
            // and modelCode becomes TEXT.
            payload.execSQL("CREATE TABLE tmp_carport (" +
                    " _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    " vin TEXT," +
                    " model TEXT," +
                    " modelYear TEXT," +
                    " modelCode TEXT," +

                    " engineType TEXT," +
                    " fuelType TEXT," +
                    " transmission_type TEXT," +
                    " engine TEXT," +
                    " powerHp INTEGER," +
                    " powerKw INTEGER," +
                    " cubic_capacity_ccs INTEGER," +
                    " cubic_capacity_ltr_real REAL," +
                    " cylinder_count INTEGER," +
                    " torque INTEGER," +
                    " warranty_date INTEGER," +
                    " delivery_date INTEGER," +
                    " color_inside TEXT," +
                    " color_outside TEXT," +
                    " subsequent_changes TEXT," +
                    " fetch_date INTEGER," +
                    " service_partner TEXT," +
                    " vehicle INTEGER," +

                    " driveKind TEXT" +



                    " );");

            // Explicit source columns in tmp_carport's own order, which later lets the copy back
            // use SELECT *.
            payload.execSQL("INSERT INTO tmp_carport SELECT " +
                            "_id, " +
                            "vin, " +
                            "model, " +
                            "modelYear, " +
                            "modelCode, " +
                            "engineType, " +
                            "fuelType, " +
                            "transmission_type, " +
                            "engine, " +
                            "powerHp, " +
                            "powerKw, " +
                            "cubic_capacity_ccs, " +
                            "cubic_capacity_ltr_real, " +
                            "cylinder_count, " +
                            "torque, " +
                            "warranty_date, " +
                            "delivery_date, " +
                            "color_inside, " +
                            "color_outside, " +
                            "subsequent_changes, " +
                            "fetch_date, " +
                            "service_partner, " +
                            "vehicle, " +
                            "driveKind " +

                    "FROM carport_data;"
            );

            // From here until the copy back, carport rows exist only in tmp_carport.
            payload.execSQL("DROP TABLE carport_data;");

            // Besides NOT NULL on the numeric and date columns, vehicle gains a foreign key to
            // vehicle(_id) with ON DELETE CASCADE.
            payload.execSQL("CREATE TABLE carport_data (" +
                    " _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    " vin TEXT," +
                    " model TEXT," +
                    " modelYear TEXT," +
                    " modelCode TEXT," +

                    " engineType TEXT," +
                    " fuelType TEXT," +
                    " transmission_type TEXT," +
                    " engine TEXT," +
                    " powerHp INTEGER NOT NULL," +
                    " powerKw INTEGER NOT NULL," +
                    " cubic_capacity_ccs INTEGER NOT NULL," +
                    " cubic_capacity_ltr_real REAL NOT NULL," +
                    " cylinder_count INTEGER NOT NULL," +
                    " torque INTEGER NOT NULL," +
                    " warranty_date INTEGER NOT NULL," +
                    " delivery_date INTEGER NOT NULL," +
                    " color_inside TEXT," +
                    " color_outside TEXT," +
                    " subsequent_changes TEXT," +
                    " fetch_date INTEGER NOT NULL," +
                    " service_partner TEXT," +
                    " vehicle INTEGER NOT NULL," +
                    " driveKind TEXT," +
                    " FOREIGN KEY(vehicle) REFERENCES vehicle(_id) ON DELETE CASCADE );"
            );

            // Positional copy: tmp_carport and carport_data must keep the same column order.
            payload.execSQL("INSERT INTO carport_data SELECT * FROM tmp_carport;");
            payload.execSQL("DROP TABLE tmp_carport;");


            // uds_vehicle_data is not rebuilt in this step; only NULLs in its sync columns are
            // replaced. MIGRATION_55000 rebuilds it.
            columns = tableColumnDefaults("uds_vehicle_data");
            updateNullColumns(payload, "uds_vehicle_data", columns);

            // challenge defaults: latitude and longtitude 0 and server_id -1, on top of the sync
            // columns, filled in place before the rebuild below.
            columns = tableColumnDefaults("challenge");
            columns.put("latitude", "0");
            columns.put("longtitude", "0");
            columns.put("server_id", "-1");
            updateNullColumns(payload, "challenge", columns);

            // ChallengeSchema.createTableSql has to create tmp_challenge with its columns in the
            // order of the SELECT below, because that INSERT names no target columns.
            payload.execSQL(ChallengeSchema.createTableSql);

            // level is not in this list, so it stays behind with the old table. niceToKnow,
            // unlockId, server_id, seen and availableUntil come across from the steps that added
            // them.
            payload.execSQL(
                    "INSERT INTO tmp_challenge SELECT " +
                            "_id, " +
                            "vehicle, " +
                            "name, " +
                            "description, " +
                            "type, " +
                            "successText, " +
                            "niceToKnow, " +
                            "unlockId, " +
                            "activation_time, " +
                            "completion_time, " +
                            "score, " +
                            "carSpecific, " +
                            "continuous, " +
                            "background, " +
                            "maxDistance, " +
                            "minDistance, " +
                            "maxRpm, " +
                            "minRpm, " +
                            "maxSpeed, " +
                            "minSpeed, " +
                            "maxBrake, " +
                            "minBrake, " +
                            "maxAcceleration, " +
                            "minAcceleration, " +
                            "maxCoolantTemp, " +
                            "minCoolantTemp, " +
                            "maxSmoothDrive, " +
                            "minSmoothDrive, " +
                            "progress, " +
                            "numberofTrips, " +
                            "radiusGeoLocation, " +
                            "latitude, " +
                            "longtitude, " +
                            "maxAltitudeChange, " +
                            "minAltitudeChange, " +
                            "country , " +
                            "language , " +
                            "timeperiod , " +
                            "class_name , " +
                            "success_headline , " +
                            "icon_big , " +
                            "icon_small , " +
                            "brake_relative, " +
                            "speed_relative, " +
                            "rpm_relative, " +
                            "acceleration_relative, " +
                            "coolantRelative, " +
                            "order_no, " +
                            "extra, " +
                            " server_id, " +
                            "seen, " +
                            "availableUntil " +

                            "FROM challenge;"

            );

            payload.execSQL("DROP TABLE challenge;");

            // _id has no AUTOINCREMENT here, and the former BOOLEAN columns become INTEGER NOT
            // NULL; the column order matches the SELECT above.
            payload.execSQL("CREATE TABLE challenge (" +
                    " _id INTEGER PRIMARY KEY NOT NULL," +
                    " vehicle INTEGER NOT NULL," +
                    " name TEXT," +
                    " description TEXT," +
                    " type TEXT," +
                    " successText TEXT," +
                    " niceToKnow TEXT," +
                    " unlockId TEXT," +
                    " activation_time INTEGER NOT NULL," +
                    " completion_time INTEGER NOT NULL," +
                    " score INTEGER NOT NULL," +
                    " carSpecific INTEGER NOT NULL," +
                    " continuous INTEGER NOT NULL," +
                    " background INTEGER NOT NULL," +
                    " maxDistance REAL NOT NULL," +
                    " minDistance REAL NOT NULL," +
                    " maxRpm REAL NOT NULL," +
                    " minRpm REAL NOT NULL," +
                    " maxSpeed REAL NOT NULL," +
                    " minSpeed REAL NOT NULL," +
                    " maxBrake REAL NOT NULL," +
                    " minBrake REAL NOT NULL," +
                    " maxAcceleration REAL NOT NULL," +
                    " minAcceleration REAL NOT NULL," +
                    " maxCoolantTemp INTEGER NOT NULL," +
                    " minCoolantTemp INTEGER NOT NULL," +
                    " maxSmoothDrive INTEGER NOT NULL," +
                    " minSmoothDrive INTEGER NOT NULL," +
                    " progress REAL NOT NULL," +
                    " numberofTrips INTEGER NOT NULL," +
                    " radiusGeoLocation REAL NOT NULL," +
                    " latitude REAL NOT NULL," +
                    " longtitude REAL NOT NULL," +
                    " maxAltitudeChange REAL NOT NULL," +
                    " minAltitudeChange REAL NOT NULL," +
                    " country TEXT," +
                    " language TEXT," +
                    " timeperiod TEXT," +
                    " class_name TEXT," +
                    " success_headline TEXT," +
                    " icon_big TEXT," +
                    " icon_small TEXT," +
                    " brake_relative INTEGER NOT NULL," +
                    " speed_relative INTEGER NOT NULL," +
                    " rpm_relative INTEGER NOT NULL," +
                    " acceleration_relative INTEGER NOT NULL," +
                    " coolantRelative INTEGER NOT NULL," +
                    " order_no INTEGER NOT NULL," +
                    " extra TEXT," +
                    " server_id INTEGER NOT NULL," +
                    " seen INTEGER NOT NULL," +
                    " availableUntil TEXT " +
                    " );");

            // Copies by position from tmp_challenge into the new challenge table.
            payload.execSQL("INSERT INTO challenge SELECT * FROM tmp_challenge;");
            payload.execSQL("DROP TABLE tmp_challenge;");

        }
    };

    /**
     * Step 51000 to 51001 adds service_appointment; the link to a vehicle follows in
     * MIGRATION_51002.
     */
    public static final Migration MIGRATION_51000 = new Migration(51000, 51001) {
        @Override
        public void migrate(SupportSQLiteDatabase actionPayload) {
            // Only appointmentTimestamp is required; the other columns may be NULL.
            actionPayload.execSQL("CREATE TABLE service_appointment ( " +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "appointmentTimestamp INTEGER NOT NULL, " +
                    "meno TEXT, " +
                    "reason TEXT, " +
                    "reminder TEXT, " +
                    "name TEXT, " +
                    "kvpsid TEXT );");
        }
    };

    /**
     * Step 51001 to 51002 adds additional_url.
     */
    private static final Migration MIGRATION_51001 = new Migration(51001, 51002) {
        @Override
        public void migrate(SupportSQLiteDatabase payload) {
            // reffk is a plain integer without a foreign key; type and reftype are required text.
            payload.execSQL("CREATE TABLE additional_url ( " +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "creationTime INTEGER NOT NULL, " +
                    "type TEXT NOT NULL, " +
                    "reftype TEXT NOT NULL, " +
                    "reffk INTEGER NOT NULL, " +
                    "url TEXT, " +
                    "comment TEXT );");

        }
    };

    /**
     * Step 51002 to 53000 links appointments to a vehicle and adds sync columns.
     */
    private static final Migration MIGRATION_51002 = new Migration(51002, 53000) {
        @Override
        public void migrate(SupportSQLiteDatabase payload) {
            // Existing rows get vehicle 0 from the default until the UPDATE below assigns a
            // vehicle id.
            payload.execSQL("ALTER TABLE service_appointment ADD COLUMN vehicle INTEGER NOT NULL DEFAULT(0) REFERENCES vehicle(_id) ON DELETE CASCADE;");
            // Every appointment gets the _id of the vehicle with the largest connection_timestamp.
            // Example: with vehicles stamped 100 and 250, all appointments point at the second
            // one. When two vehicles share the maximum, the outer subquery takes the first row
            // SQLite produces.
            payload.execSQL("UPDATE service_appointment SET vehicle = (SELECT _id FROM vehicle WHERE connection_timestamp = ( SELECT MAX(connection_timestamp) FROM vehicle )); ");

            // sentTimestamp and both server_id columns added here default to 0, not to the -1 used
            // by the server_id columns of other tables.
            payload.execSQL("ALTER TABLE service_appointment ADD COLUMN sentTimestamp INTEGER NOT NULL DEFAULT 0");
            payload.execSQL("ALTER TABLE service_appointment ADD COLUMN server_id INTEGER NOT NULL DEFAULT 0");
            payload.execSQL("ALTER TABLE additional_url ADD COLUMN server_id INTEGER NOT NULL DEFAULT 0");

            // extra is nullable text; existing back_up rows read NULL.
            payload.execSQL("ALTER TABLE back_up ADD COLUMN extra TEXT;");

            // Resets platform to 0 on every vehicle, as MIGRATION_46000 did.
            payload.execSQL("UPDATE vehicle SET platform = 0;");

        }
    };

    /**
     * Step 53000 to 55000: eight challenge columns. The four text columns start as NULL and the
     * four integer columns start at 0.
     */
    private static final Migration MIGRATION_53000 = new Migration(53000, 55000) {
        @Override
        public void migrate(SupportSQLiteDatabase payload) {

            payload.execSQL("ALTER TABLE challenge ADD COLUMN tied_country TEXT;");
            payload.execSQL("ALTER TABLE challenge ADD COLUMN paused_time INTEGER NOT NULL DEFAULT 0");
            payload.execSQL("ALTER TABLE challenge ADD COLUMN unlocked_manually INTEGER NOT NULL DEFAULT 0;");
            payload.execSQL("ALTER TABLE challenge ADD COLUMN notification_blocked_time INTEGER NOT NULL DEFAULT 0");
            payload.execSQL("ALTER TABLE challenge ADD COLUMN notification_shown_time INTEGER NOT NULL DEFAULT 0");
            payload.execSQL("ALTER TABLE challenge ADD COLUMN sub_category TEXT;");
            payload.execSQL("ALTER TABLE challenge ADD COLUMN street TEXT;");
            payload.execSQL("ALTER TABLE challenge ADD COLUMN city TEXT;");
        }
    };


    /**
     * Step 55000 to 55010 rebuilds uds_vehicle_data without server_id; MIGRATION_55010 adds it
     * back.
     */
    private static final Migration MIGRATION_55000 = new Migration(55000, 55010) {
        @Override
        public void migrate(SupportSQLiteDatabase payload) {


            String tableName = "uds_vehicle_data";

            Map<String, String> columns = new HashMap<>();
            // A plain map rather than tableColumnDefaults, so only double_value gets a default; a
            // NULL there becomes 0 for the NOT NULL column.
            columns.put("double_value", "0");

            // The new statement has no server_id. Because the copy selects and inserts the same
            // names, TableColumns.getTableColumns for this table must list only columns this
            // statement declares.
            recreateTable(payload, tableName, "CREATE TABLE uds_vehicle_data " +
                    "( _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                    "vehicle INTEGER, " +
                    "name TEXT, " +
                    "url INTEGER NOT NULL, " +
                    "attribute_url INTEGER NOT NULL, " +
                    "timestamp INTEGER NOT NULL, " +
                    "double_value REAL NOT NULL, "+
                    "FOREIGN KEY(vehicle) REFERENCES vehicle(_id) ON DELETE CASCADE );", columns);

        }
    };

    /**
     * Step 55010 to 55011.
     */
    private static final Migration MIGRATION_55010 = new Migration(55010, 55011) {
        @Override
        public void migrate(SupportSQLiteDatabase payload) {
            // Every existing row reads -1, whatever server_id held before MIGRATION_55000 removed
            // it.
            payload.execSQL("ALTER TABLE uds_vehicle_data ADD COLUMN server_id INTEGER NOT NULL DEFAULT -1;");
        }
    };

    /**
     * Step 55011 to 55012: existing challenges read over_category 0.
     */
    private static final Migration MIGRATION_55011 = new Migration(55011, 55012) {
        @Override
        public void migrate(SupportSQLiteDatabase payload) {
            payload.execSQL("ALTER TABLE challenge ADD COLUMN over_category INTEGER NOT NULL DEFAULT 0;");
        }
    };


    /**
     * Step 55012 to 57000 clears every stored trip map again, as MIGRATION_35000 did.
     */
    private static final Migration MIGRATION_55012 = new Migration(55012, 57000) {
        @Override
        public void migrate(SupportSQLiteDatabase payload) {
            payload.execSQL("UPDATE trip SET map = NULL");
        }
    };

    /**
     * Step 57000 to 59000: the odometer and range columns start at -1 and the two warning flags at
     * 0.
     */
    public static final Migration MIGRATION_57000 = new Migration(57000, 59000) {
        @Override
        public void migrate(SupportSQLiteDatabase payload) {
            // Existing parking rows read odometer -1.
            payload.execSQL("ALTER TABLE parking ADD COLUMN odometer REAL NOT NULL DEFAULT -1;");
            // Existing vehicles read -1 for the cruising range, like the AdBlue range below.
            payload.execSQL("ALTER TABLE vehicle ADD COLUMN cruising_range_kilometer REAL NOT NULL DEFAULT -1;");

            payload.execSQL("ALTER TABLE vehicle ADD COLUMN ad_blue_range_kilometer REAL NOT NULL DEFAULT -1;");
            payload.execSQL("ALTER TABLE vehicle ADD COLUMN ad_blue_warn_one INTEGER NOT NULL DEFAULT 0;");
            payload.execSQL("ALTER TABLE vehicle ADD COLUMN ad_blue_warn_two INTEGER NOT NULL DEFAULT 0;");

        }
    };

    /**
     * Step 59000 to 59001: consent gets a timestamp, and two contract tables are referenced from
     * vehicle.
     */
    public static final Migration MIGRATION_59000 = new Migration(59000, 59001) {
        @Override
        public void migrate(SupportSQLiteDatabase payload) {
            // Existing consent rows read timestamp 0.
            payload.execSQL("ALTER TABLE consent ADD COLUMN timestamp INTEGER NOT NULL DEFAULT 0;");

            // Every column is NOT NULL without a default, so each insert must supply all four
            // values.
            payload.execSQL("CREATE TABLE contract_warranty ( " +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "insurancebeginn INTEGER NOT NULL, " +
                    "contractbegin INTEGER NOT NULL, " +
                    "contractperiod INTEGER NOT NULL, " +
                    "milagetotal INTEGER NOT NULL);");

            // monthlyfee is the only nullable column besides none in the warranty table; the
            // others must be supplied on insert.
            payload.execSQL("CREATE TABLE contract_maintenance ( " +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "appliedfor INTEGER NOT NULL, " +
                    "monthlyfee TEXT, " +
                    "contractperiod INTEGER NOT NULL, " +
                    "milageyear INTEGER NOT NULL);");

            // contractWarranty and contractMaintenance are plain integers defaulting to -1,
            // without a foreign key to the new tables.
            payload.execSQL("ALTER TABLE vehicle ADD COLUMN contractWarranty INTEGER NOT NULL DEFAULT -1 ;");
            payload.execSQL("ALTER TABLE vehicle ADD COLUMN contractMaintenance INTEGER NOT NULL DEFAULT -1 ;");
        }
    };

    /**
     * Step 59001 to 61000. The comparison string comes from the app's resources in the locale
     * active during the upgrade, so only names equal to that translation are blanked.
     */
    public static final Migration MIGRATION_59001 = new Migration(59001, 61000) {
        @Override
        public void migrate(SupportSQLiteDatabase payload) {
            // quotes in the localized name are doubled for the SQL literal
            payload.execSQL(String.format("UPDATE vehicle SET name = '' WHERE name = '%s';", AvaCarApp.getInstance().getString(R.string.my_volkswagen).replace("'", "''")));
        }
    };

    /**
     * Step 61000 to 61001: ten vehicle columns, five per group, all -1 on existing rows.
     */
    public static final Migration MIGRATION_61000 = new Migration(61000, 61001) {
        @Override
        public void migrate(SupportSQLiteDatabase payload) {
            // Oil change group; the inspection group below has the same five column kinds.
            payload.execSQL("ALTER TABLE vehicle ADD COLUMN Oil_change_status_distance INTEGER NOT NULL DEFAULT -1;");
            payload.execSQL("ALTER TABLE vehicle ADD COLUMN Oil_change_unit_of_distance INTEGER NOT NULL DEFAULT -1;");
            payload.execSQL("ALTER TABLE vehicle ADD COLUMN Oil_change_status_time INTEGER NOT NULL DEFAULT -1;");
            payload.execSQL("ALTER TABLE vehicle ADD COLUMN Oil_change_distance INTEGER NOT NULL DEFAULT -1;");
            payload.execSQL("ALTER TABLE vehicle ADD COLUMN Oil_change_time INTEGER NOT NULL DEFAULT -1;");

            payload.execSQL("ALTER TABLE vehicle ADD COLUMN Inspection_status_distance INTEGER NOT NULL DEFAULT -1;");
            payload.execSQL("ALTER TABLE vehicle ADD COLUMN Inspection_unit_of_distance INTEGER NOT NULL DEFAULT -1;");
            payload.execSQL("ALTER TABLE vehicle ADD COLUMN Inspection_status_time INTEGER NOT NULL DEFAULT -1;");
            payload.execSQL("ALTER TABLE vehicle ADD COLUMN Inspection_distance INTEGER NOT NULL DEFAULT -1;");
            payload.execSQL("ALTER TABLE vehicle ADD COLUMN Inspection_time INTEGER NOT NULL DEFAULT -1;");
        }
    };

    /**
     * Step 61001 to 62000.
     */
    public static final Migration MIGRATION_61001 = new Migration(61001, 62000) {
        @Override
        public void migrate(SupportSQLiteDatabase payload) {
            // Existing trips read seen -1.
            payload.execSQL("ALTER TABLE trip ADD COLUMN seen INTEGER NOT NULL DEFAULT -1;");
        }
    };

    /**
     * Step 64000 to 64001 comes ahead of MIGRATION_62000 in the file; Room selects steps by
     * version, not by their place in the file.
     */
    public static final Migration MIGRATION_64000 = new Migration(64000, 64001) {
        @Override
        public void migrate(SupportSQLiteDatabase payload) {
            payload.execSQL("ALTER TABLE vehicle ADD COLUMN photo_id INTEGER NOT NULL DEFAULT -1;");

        }
    };


    /**
     * Step 62000 to 64000; from 64000 the chain goes on through MIGRATION_64000.
     */
    public static final Migration MIGRATION_62000 = new Migration(62000, 64000) {
        @Override
        public void migrate(SupportSQLiteDatabase payload) {
            payload.execSQL("ALTER TABLE trip ADD COLUMN sentToWxp INTEGER NOT NULL DEFAULT -1;");

        }

    };

    /**
     * Same statement as MIGRATION_62000, for a database at version 62001; no step shown ends at
     * 62001.
     */
    public static final Migration MIGRATION_62001 = new Migration(62001, 64001) {
        @Override
        public void migrate(SupportSQLiteDatabase payload) {
            payload.execSQL("ALTER TABLE trip ADD COLUMN sentToWxp INTEGER NOT NULL DEFAULT -1;");

        }
    };

    /**
     * Step 64001 to 69000 adds sensor columns to smooth_drive and trip, all defaulting to -1000,
     * and creates the pro_values table.
     */
    public static final Migration MIGRATION_64001 = new Migration(64001, 69000) {
        @Override
        public void migrate(SupportSQLiteDatabase payload) {
            //smooth_drive table
            payload.execSQL("ALTER TABLE smooth_drive ADD COLUMN oil_temp REAL NOT NULL DEFAULT -1000;");
            // Like oil_temp above, each added column reads -1000 on existing rows and on inserts
            // that omit it.
            payload.execSQL("ALTER TABLE smooth_drive ADD COLUMN turbo_boost_pressure REAL NOT NULL DEFAULT -1000;");
            payload.execSQL("ALTER TABLE smooth_drive ADD COLUMN turbo_boost_speed REAL NOT NULL DEFAULT -1000;");
            payload.execSQL("ALTER TABLE smooth_drive ADD COLUMN exhaust_temp REAL NOT NULL DEFAULT -1000;");
            payload.execSQL("ALTER TABLE smooth_drive ADD COLUMN intake_air_temp REAL NOT NULL DEFAULT -1000;");
            payload.execSQL("ALTER TABLE smooth_drive ADD COLUMN throttle_abs REAL NOT NULL DEFAULT -1000;");
            payload.execSQL("ALTER TABLE smooth_drive ADD COLUMN throttle_rel REAL NOT NULL DEFAULT -1000;");


            // Rows go with their vehicle through ON DELETE CASCADE. MIGRATION_120000 later copies
            // some rows of this table and relies on this column order.
            payload.execSQL("CREATE TABLE pro_values (" +
                    " _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "vehicle INTEGER NOT NULL, " +
                    "type TEXT NOT NULL, " +
                    "unlocked INTEGER NOT NULL, " +
                    "value_order INTEGER NOT NULL, " +
                    "new_counter INTEGER NOT NULL, " +
                    "server_id INTEGER NOT NULL, " +
                    "FOREIGN KEY(vehicle) REFERENCES vehicle(_id) ON DELETE CASCADE );");

            // Nine trip summary columns; every existing trip reads -1000 in each.
            payload.execSQL("ALTER TABLE trip ADD COLUMN boost_pressure_min REAL NOT NULL DEFAULT -1000;");
            payload.execSQL("ALTER TABLE trip ADD COLUMN boost_pressure_max REAL NOT NULL DEFAULT -1000;");
            payload.execSQL("ALTER TABLE trip ADD COLUMN boost_speed_min REAL NOT NULL DEFAULT -1000;");
            payload.execSQL("ALTER TABLE trip ADD COLUMN boost_speed_max REAL NOT NULL DEFAULT -1000;");
            payload.execSQL("ALTER TABLE trip ADD COLUMN intake_air_avg REAL NOT NULL DEFAULT -1000;");
            payload.execSQL("ALTER TABLE trip ADD COLUMN oil_temperature_avg REAL NOT NULL DEFAULT -1000;");
            payload.execSQL("ALTER TABLE trip ADD COLUMN throttle_position_abs_min REAL NOT NULL DEFAULT -1000;");
            payload.execSQL("ALTER TABLE trip ADD COLUMN throttle_position_abs_max REAL NOT NULL DEFAULT -1000;");
            payload.execSQL("ALTER TABLE trip ADD COLUMN exhaust_temperature_max REAL NOT NULL DEFAULT -1000;");

        }
    };

    /**
     * Step 69000 to 69001: one more trip column, -1000 on existing rows.
     */
    private static final Migration MIGRATION_69000 = new Migration(69000, 69001) {
        @Override
        public void migrate(SupportSQLiteDatabase payload) {

            payload.execSQL("ALTER TABLE trip ADD COLUMN trip_coolant_temperature_avg REAL NOT NULL DEFAULT -1000;");
        }
    };

    /**
     * Step 69001 to 69010: contract_insurance, with every column NOT NULL and none with a default.
     */
    private static  final Migration MIGRATION_69001 = new Migration(69001, 69010) {
        @Override
        public void migrate(SupportSQLiteDatabase payload) {
            payload.execSQL("CREATE TABLE contract_insurance ( " +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "countryCode TEXT NOT NULL, " +
                    "productId TEXT NOT NULL, " +
                    "brandId TEXT NOT NULL, " +
                    "additionalInfo TEXT NOT NULL, " +
                    "additionalDrivers INTEGER NOT NULL, " +
                    "server_id INTEGER NOT NULL );");
        }
    };

    /**
     * Step 69010 to 69011: existing trips read show = 1.
     */
    public static final Migration MIGRATION_69010 = new Migration(69010, 69011) {
        @Override
        public void migrate(SupportSQLiteDatabase payload) {
            payload.execSQL("ALTER TABLE trip ADD COLUMN show INTEGER NOT NULL DEFAULT 1;");
        }
    };

    /**
     * Step 69011 to 73000: Fuel_type on vehicle defaults to -1, while fuelType on challenge starts
     * as NULL.
     */
    public static final Migration MIGRATION_69011 = new Migration(69011, 73000) {
        @Override
        public void migrate(SupportSQLiteDatabase payload) {
            payload.execSQL("ALTER TABLE vehicle ADD COLUMN Fuel_type INTEGER NOT NULL DEFAULT -1;");
            payload.execSQL("ALTER TABLE challenge ADD COLUMN fuelType TEXT;");
        }
    };

    /**
     * Step 73000 to 100000: existing service partners read partner_number -1.
     */
    public static final Migration MIGRATION_73000 = new Migration(73000, 100000) {
        @Override
        public void migrate(SupportSQLiteDatabase payload) {
            payload.execSQL("ALTER TABLE service_partner ADD COLUMN partner_number  INTEGER NOT NULL DEFAULT -1;");
        }
    };

    /**
     * Step 100000 to 100001.
     */
    public static final Migration MIGRATION_100000 = new Migration(100000, 100001) {
        @Override
        public void migrate(SupportSQLiteDatabase payload) {
            // All columns except kindOfUser are NOT NULL without defaults.
            payload.execSQL("CREATE TABLE guide_inform (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "active INTEGER NOT NULL, " +
                    "kindOfUser TEXT, " +
                    "seenInitial INTEGER NOT NULL, " +
                    "seenKindOfUser INTEGER NOT NULL, " +
                    "enrollmentStatus TEXT NOT NULL, " +
                    "licenceExpired INTEGER NOT NULL, " +
                    "licenceExpiredCardDoNotShowAgain INTEGER NOT NULL, " +
                    "showContinueActivationCard INTEGER NOT NULL, " +
                    "becomePrimaryUserClicked INTEGER NOT NULL, " +
                    "showActivatedCard INTEGER NOT NULL, " +
                    "becomeSecondaryUserClicked INTEGER NOT NULL)");
            // vehicle.guide_inform is a plain integer, -1 on existing rows, with no foreign key to
            // the guide_inform table.
            payload.execSQL("ALTER TABLE vehicle ADD COLUMN guide_inform INTEGER NOT NULL DEFAULT -1 ;");
        }
    };

    /**
     * Step 100001 to 110000.
     */
    public static final Migration MIGRATION_100001 = new Migration(100001, 110000) {
        @Override
        public void migrate(SupportSQLiteDatabase payload) {
            // Existing vehicles read is_active = 0; the vehicle table rebuilt in MIGRATION_50002
            // does not declare this column.
            payload.execSQL("ALTER TABLE vehicle ADD COLUMN is_active INTEGER NOT NULL DEFAULT 0;");
        }
    };


    /**
     * Step 110000 to 120000 indexes the foreign-key columns of twelve child tables.
     */
    public static final Migration MIGRATION_110000 = new Migration( 110000, 120000 ) {
        @Override
        public void migrate(SupportSQLiteDatabase payload ) {
            // Without IF NOT EXISTS, each statement throws if an index of that name already
            // exists, so every name must be new at this version.
            payload.execSQL( "CREATE  INDEX index_automatic_service_lead_vehicle ON automatic_service_lead (vehicle)" );
            payload.execSQL( "CREATE  INDEX index_carport_data_vehicle ON carport_data (vehicle)" );
            payload.execSQL( "CREATE  INDEX index_parking_vehicle ON parking (vehicle)" );
            payload.execSQL( "CREATE  INDEX index_pr_code_carport ON pr_code (carport)" );
            payload.execSQL( "CREATE  INDEX index_refuel_stop_vehicle ON refuel_stop (vehicle)" );
            payload.execSQL( "CREATE  INDEX index_smooth_drive_trip ON smooth_drive (trip)" );
            payload.execSQL( "CREATE  INDEX index_tires_vehicle ON tires (vehicle)" );
            payload.execSQL( "CREATE  INDEX index_trip_vehicle ON trip (vehicle)" );
            payload.execSQL( "CREATE  INDEX index_trip_statistic_trip ON trip_statistic (trip)" );
            payload.execSQL( "CREATE  INDEX index_service_appointment_vehicle ON service_appointment (vehicle)" );
            payload.execSQL( "CREATE  INDEX index_uds_vehicle_data_vehicle ON uds_vehicle_data (vehicle)" );
            payload.execSQL( "CREATE  INDEX index_pro_values_vehicle ON pro_values (vehicle)" );
        }
    };

    /**
     * Step 120000 to 150000 splits pro_values into regular and manual-trip rows and adds
     * motor_insurance.
     */
    public static final Migration MIGRATION_120000 = new Migration(120000, 150000) {
        @Override
        public void migrate(SupportSQLiteDatabase actionPayload) {

            actionPayload.execSQL( " ALTER TABLE pro_values ADD COLUMN activated INTEGER NOT NULL DEFAULT 1; " );
            // Every row read activated = 1 from the default; this turns it off for rows whose
            // value_order is -1.
            actionPayload.execSQL( " UPDATE pro_values SET activated = 0 WHERE value_order = -1; ");

            //Manual trips:
            actionPayload.execSQL( " ALTER TABLE pro_values ADD COLUMN is_manual_trip INTEGER NOT NULL DEFAULT 0; " );

            // Copies each row whose type is outside the eight listed, with is_manual_trip set to
            // 1. The new _id is the maximum before the copy plus the source _id: with rows 1, 2
            // and 3, copies of rows 1 and 3 get 4 and 6. The nine values match the nine columns by
            // position, which is why is_proValue is added only afterwards. SQLite reads the
            // double-quoted words as string literals because no column has those names.
            actionPayload.execSQL( " INSERT INTO pro_values " +
                    "SELECT (SELECT MAX( _id ) from pro_values) + pro._id, vehicle, type, unlocked, value_order, new_counter, server_id, activated, 1 as is_manual_trip " +
                    "from pro_values pro " +
                    " WHERE pro.type not in(\"SPEED_AVG\", \"SPEED_MAX\", \"THROTTLE_POS\", \"TEMP_INTAKE\", \"TEMP_COOLING\", \"TEMP_EXHAUST\", \"BOOST_SPEED\",\"TEMP_OIL\"); " );

            // Added after the copy, so originals and copies alike start at 0.
            actionPayload.execSQL( " ALTER TABLE pro_values ADD COLUMN is_proValue INTEGER NOT NULL DEFAULT 0; " );

            // Marks the six listed types. None of them was copied above, so every row with
            // is_proValue 1 also has is_manual_trip 0.
            actionPayload.execSQL( " UPDATE pro_values SET is_proValue = 1 " +
                    "WHERE _id in(SELECT pro._id " +
                    "FROM pro_values pro " +
                    "WHERE pro.type  in(  \"THROTTLE_POS\",\"TEMP_INTAKE\", \"TEMP_COOLING\",\"TEMP_EXHAUST\",\"BOOST_SPEED\",\"TEMP_OIL\") ); " );


            // begindate is the only column besides _id that must be supplied.
            actionPayload.execSQL("CREATE TABLE motor_insurance ( " +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "begindate INTEGER NOT NULL, " +
                    "monthlyfee TEXT, " +
                    "type TEXT, " +
                    "additional TEXT, " +
                    "insuranceDescription TEXT);");
            // vehicle.motorInsurance is a plain integer defaulting to -1, without a foreign key.
            actionPayload.execSQL("ALTER TABLE vehicle ADD COLUMN motorInsurance INTEGER NOT NULL DEFAULT -1 ;");


        }
    };



    /**
     * Package-visible entry to addServerIdColumn. Tables are processed in the order given, and an
     * empty list runs nothing.
     */
    static void addServerIdColumns(SupportSQLiteDatabase payload, String... tables) {
        addServerIdColumn(payload, tables);
    }

    /**
     * Package-visible entry to rebuildTable. newTableStatement must be a CREATE TABLE whose first
     * mention of tableName is the table being created. columns may be null or empty to skip the
     * NULL filling.
     */
    static void recreateTable(SupportSQLiteDatabase payload, String tableName, String newTableStatement,  Map<String, String> columns) {
        rebuildTable(payload, tableName, newTableStatement, columns);
    }

    /**
     * Package-visible entry to setNullColumnsToDefaults, for tables changed in place rather than
     * rebuilt.
     */
    static void updateNullColumns(SupportSQLiteDatabase payload, String tableName, Map<String,String> columns) {
        setNullColumnsToDefaults(payload, tableName, columns);
    }

    /**
     * Rebuilds table under newTableCreateStatement while keeping its rows. Both copies use the
     * names from TableColumns.getTableColumns(table), so each listed column must exist in the old
     * table and in the new one. Columns left out are lost, and new columns not listed get their
     * defaults or NULL. Order matters: the original is dropped only once its rows are in tmp, and
     * NULLs are replaced before the copy back, because the new NOT NULL rules reject them.
     */
    private static void rebuildTable(SupportSQLiteDatabase payload, String table, String newTableCreateStatement, Map<String, String> nullColumns) {
        // Example: table parking gives tmp_parking.
        String tmpTableName = "tmp_" + table;
        // replaceFirst treats the table name as a regular expression and swaps its first
        // occurrence, so the statement must name the table right after CREATE TABLE. Names made of
        // letters and underscores, as used here, match literally.
        String tmpTableCreateStatement = newTableCreateStatement.replaceFirst(table,tmpTableName);

        // Built up by the loop below; stays empty if TableColumns lists no columns.
        String tableColumnsString = "";
        boolean isFirst = true;

        // for creation of temporary table, modified new table -> destroy NOT NULL of columns
        tmpTableCreateStatement = tmpTableCreateStatement.replace(" NOT NULL", "");

        final String insertToTmpTable = "INSERT INTO " + tmpTableName + " (";

        // loop columns
        List<String> tableColumns = TableColumns.getTableColumns(table);
        // Joins the names with a comma and space: a list of _id, name, mac gives "_id, name, mac".
        for (String column : tableColumns) {
            tableColumnsString += isFirst?column:", " + column;
            isFirst = false;
        }
        // The same list serves both sides. Example: with columns _id and name on dongle, this
        // builds INSERT INTO tmp_dongle (_id, name) SELECT _id, name FROM dongle;
        final String insertCopyToTmpTable = insertToTmpTable + tableColumnsString + ") SELECT "+tableColumnsString;
        String copyToTmpTable = insertCopyToTmpTable + " FROM " + table + ";";
        // Built now but run only after the tmp copy holds every row.
        String dropStatement = "DROP TABLE " + table + ";";

        final String insertToNewTable = "INSERT INTO " + table + " (";
        final String insertCopyToNewTable = insertToNewTable + tableColumnsString + ") SELECT "+tableColumnsString;
        final String copyToNewTable = insertCopyToNewTable + " FROM " +  tmpTableName + ";";
        final String dropTmp = "DROP TABLE " + tmpTableName + ";";

        // create temporary table with all data
        payload.execSQL(tmpTableCreateStatement);
        // The tmp table has no NOT NULL, so rows holding NULLs copy without error; foreign keys
        // and other clauses of the statement remain.
        payload.execSQL(copyToTmpTable);
        // Frees the name for the CREATE below; from here the rows exist only in tmp.
        payload.execSQL(dropStatement);

        // Filling the tmp table rather than the new one removes the NULLs before the NOT NULL
        // columns see them. A null or empty map skips this step.
        if (nullColumns != null && !nullColumns.isEmpty()) {
            setNullColumnsToDefaults(payload, tmpTableName, nullColumns);
        }
        // create the new table
        payload.execSQL(newTableCreateStatement);

        // copy data back from temporary table
        payload.execSQL(copyToNewTable);
        // tmp is dropped last, once every row is in the new table.
        payload.execSQL(dropTmp);
    }

    /**
     * Builds a fresh map on each call, with one entry per sync column that TableColumns reports
     * for the table. Callers may add entries without affecting other calls. An empty column list
     * gives an empty map, which rebuildTable treats as nothing to fill.
     */
    private static Map<String, String> columnDefaultsFor(String tableName) {
        List<String> columns = TableColumns.getSyncColumns(tableName);
        Map<String, String> columnDefaults = new HashMap<>();
        for (String column : columns) {
            // The value is inserted into SQL text as it stands, so -1 here is an integer literal.
            columnDefaults.put(column, "-1");
        }
        return columnDefaults;
    }

    /**
     * Returns a new array on each call. An Migration has no effect until it is listed here.
     */
    public static Migration[] getMigrations() {
        // The order here does not set the run order: Room files each step under its start and end
        // versions, as MIGRATION_62001 listed before MIGRATION_62000 shows.
        return new Migration[] {
                MIGRATION_28000,
                MIGRATION_29000,
                MIGRATION_32000,
                MIGRATION_33001,
                MIGRATION_34002,
                MIGRATION_35000,
                MIGRATION_39001,
                MIGRATION_41000,
                MIGRATION_44000,
                MIGRATION_46000,
                MIGRATION_48002,
                MIGRATION_49004,
                MIGRATION_49005,
                MIGRATION_49006,
                MIGRATION_50000,
                MIGRATION_50002,
                MIGRATION_51000,
                MIGRATION_51001,
                MIGRATION_51002,
                MIGRATION_53000,
                MIGRATION_55000,
                MIGRATION_55010,
                MIGRATION_55011,
                MIGRATION_55012,
                MIGRATION_57000,
                MIGRATION_59000,
                MIGRATION_59001,
                MIGRATION_61000,
                MIGRATION_61001,
                MIGRATION_62001,
                MIGRATION_62000,
                MIGRATION_64000,
                MIGRATION_64001,
                MIGRATION_69000,
                MIGRATION_69001,
                MIGRATION_69010,
                MIGRATION_69011,
                MIGRATION_73000,
                MIGRATION_100000,
                MIGRATION_100001,
                MIGRATION_110000,
                MIGRATION_120000
        };
    }


    /**
     * Runs one UPDATE per map entry, setting a column to its value wherever it is NULL. Keys and
     * values go into the SQL text as they are, so a value must be a valid SQL literal such as -1
     * or 0; a text value would need its own quotes.
     */
    private static void setNullColumnsToDefaults(SupportSQLiteDatabase payload, String tableName, Map<String, String> nullColumns) {
        for (String key : nullColumns.keySet()) {
            // Example: key server_id with value -1 on parking gives UPDATE parking SET
            // server_id=-1 WHERE server_id IS NULL;
            final String nullExchange = "UPDATE " + tableName + " SET " + key +
                    "=" + nullColumns.get(key) + " WHERE " + key + " IS NULL; ";
            // A failure on one column, such as a listed column the table lacks, is caught so the
            // remaining keys still run.
            try {
                payload.execSQL(nullExchange);
            } catch (SQLException sqle) {
                // The exception goes to VwcLogger and does not reach the migration.
                VwcLogger.logThrowable(sqle);
            }
        }
    }

    /**
     * Package-visible entry to columnDefaultsFor; each call returns a new map that the caller may
     * extend.
     */
    static Map<String, String> tableColumnDefaults(String tableName) {
        return columnDefaultsFor(tableName);
    }

    /**
     * Adds server_id INTEGER NOT NULL DEFAULT -1 to each table, so existing rows read -1.
     */
    private static void addServerIdColumn(SupportSQLiteDatabase payload, String... tables) {
        for (String table : tables) {
            // A table that already has server_id makes SQLite reject this ALTER, and the exception
            // is not caught here.
            payload.execSQL("ALTER TABLE " + table + " ADD COLUMN server_id INTEGER NOT NULL DEFAULT -1;");
        }
    }



}
