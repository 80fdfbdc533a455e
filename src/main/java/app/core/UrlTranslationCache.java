/*
 * Translates between ids and names for URLs and attributes, using a SQLite database bundled as an
 * asset and opened read-only. The single instance is created when the class loads, and that first
 * use copies the asset into app storage and opens it, so the application instance must already
 * exist. Each lookup first checks in-memory maps and otherwise queries the database. Every
 * successful query fills both directions, so a later lookup by name or by id skips the database.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import de.daldazo.avacar.AvaCarApp;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class UrlTranslationCache {

    /**
     * The database handle is static, but it is assigned by the instance constructor, so it is null
     * until the class has loaded and the constructor has run.
     */
    private static SQLiteDatabase database;

    private static UrlTranslationCache instance = new UrlTranslationCache();

    private HashMap<String, Integer> urlIds = new HashMap<>();
    private HashMap<String, Integer> attributeIds = new HashMap<>();
    private SparseArray<String> urlNames = new SparseArray<>();
    private SparseArray<String> attributeNames = new SparseArray<>();


    /**
     * The copy must come before the open. Because openFileOutput truncates the file, every start
     * rewrites the stored copy from the asset.
     */
    private UrlTranslationCache() {
        copyDatabaseFromAssets();
        openDatabase();
    }
    private void openDatabase() throws SQLException {
        String dbpath = AvaCarApp.getInstance().getApplicationContext().getFilesDir() + "/URL_translation.db";
        database = SQLiteDatabase.openDatabase(dbpath, null, SQLiteDatabase.OPEN_READONLY);
    }

    /**
     * Copies the TranslationDB from assets in internal storage of the device.
     */
    private void copyDatabaseFromAssets() {
        try (InputStream inputStream = AvaCarApp.getInstance().getApplicationContext().getAssets().open("db/VW_DataPlug_2_1_ClientURLTranslation_5_1.sqlite3");
             FileOutputStream myOutput = AvaCarApp.getInstance().getApplicationContext().openFileOutput("URL_translation.db", Context.MODE_PRIVATE)) {
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, so the loop stops there and writes only the bytes
            // actually read each time.
            while ((length = inputStream.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
            myOutput.close();
            inputStream.close();
        } catch (IOException e) {
            AppLog.logException(e);
        }
    }

    /**
     * Joins both names with an underscore: url "trip" and attribute "speed" give "trip_speed". An
     * unknown or -1 id contributes an empty part, as in "trip_".
     */
    public static String getTranslationKey(int urlId, int attributeId) {
        return getInstance().getUrlName(urlId) + "_" + getInstance().getAttributeName(attributeId);
    }

    public static String combineKey(String urlName, String attributeName) {
        return urlName + "_" + attributeName;
    }

    public static UrlTranslationCache getInstance() {
        return instance;
    }

    /**
     * Returns -1 when the name is not in the table. Misses are not cached, so each such lookup
     * queries the database again.
     */
    public int getAttributeId(String attributeName) {
        if (attributeIds.containsKey(attributeName)) {
            return attributeIds.get(attributeName);
        }
        String query = "SELECT id FROM attributes WHERE name= ?";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(attributeName)});
        int where = -1;
        if (cursor != null && cursor.moveToFirst()) {
            where = cursor.getInt(0);
            attributeIds.put(attributeName, where);
            attributeNames.put(where, attributeName);
        }
        if (cursor != null) {
            cursor.close();
        }
        return where;
    }

    public String getAttributeName(int attributeId) {
        // -1, the value the id lookups return on a miss, maps straight to an empty name without a
        // query.
        if (attributeId == -1) {
            return "";
        }
        if (attributeNames.get(attributeId, null) != null) {
            return attributeNames.get(attributeId);
        }
        String query = "SELECT name FROM attributes WHERE id=" + attributeId;
        Cursor cursor = database.rawQuery(query, null);
        String where = "";
        if (cursor != null && cursor.moveToFirst()) {
            where = cursor.getString(0);
            attributeNames.put(attributeId, where);
            attributeIds.put(where, attributeId);
        }
        if (cursor != null) {
            cursor.close();
        }
        return where;
    }

    /**
     * Works like getAttributeId but against the urls table and its own pair of maps.
     */
    public int getUrlId(String urlname) {
        if (urlIds.containsKey(urlname)) {
            return urlIds.get(urlname);
        }

        String query = "SELECT id FROM urls WHERE name= ?";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(urlname)});
        int where = -1;
        if (cursor != null && cursor.moveToFirst()) {
            where = cursor.getInt(0);
            urlIds.put(urlname, where);
            urlNames.put(where, urlname);
        }
        if (cursor != null) {
            cursor.close();
        }
        return where;
    }

    /**
     * Works like getAttributeName: -1 or an unknown id yields an empty string, and a hit is cached
     * under both id and name.
     */
    public String getUrlName(int urlId) {
        if (urlId == -1) {
            return "";
        }

        if (urlNames.get(urlId, null) != null) {
            return urlNames.get(urlId);
        }

        String query = "SELECT name FROM urls WHERE id=" + urlId;
        Cursor cursor = database.rawQuery(query, null);

        String where = "";
        if (cursor != null && cursor.moveToFirst()) {
            where = cursor.getString(0);
            urlNames.put(urlId, where);
            urlIds.put(where, urlId);
        }
        if (cursor != null) {
            cursor.close();
        }
        return where;
    }
}
