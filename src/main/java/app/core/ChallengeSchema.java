/*
 * Holds one SQL statement that creates a table named tmp_challenge with the same columns as the
 * challenge table. Those columns are an integer primary key _id, nullable text columns for
 * wording, icons and locale data, and NOT NULL integer and real columns for limits, flags,
 * progress and location, so any insert must supply a value for each of those.
 */
package app.core;

/**
 * The name swap runs once, when the class loads. replaceFirst treats "challenge" as a regex, which
 * here is plain text. Its first match lies in "CREATE TABLE challenge (", which becomes "CREATE
 * TABLE tmp_challenge (". Only that first match is replaced, so any later occurrence would be left
 * as it is.
 */
public class ChallengeSchema {
    // Create statement of the challenge table, renamed for the temporary copy
    final static String createTableSql = ("CREATE TABLE challenge (" +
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
            " );").replaceFirst("challenge", "tmp_challenge");
}
