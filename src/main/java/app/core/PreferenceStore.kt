/*
 * Wraps the app's default SharedPreferences in one process-wide object with typed reads and
 * writes. Reads fall back to a fixed value when a key is absent (an empty string, -1, false, -1.0f
 * or an empty set), unless the caller passes a default. Each setter logs through VwcLogger and
 * ends in apply, so later reads see the value at once while the disk write runs in the background.
 */
package app.core

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.preference.PreferenceManager
import de.daldazo.avacar.AvaCarApp

/**
 * Lint flags editors that are fetched into a variable and never committed; every editor here ends
 * in apply.
 */
@SuppressLint("CommitPrefEdits")
object PreferenceStore {
    const val TAG = "XD95XvdIhZ"

    /**
     * Kotlin callers read the object as INSTANCE too (Java sees the object's own INSTANCE field).
     */
    val INSTANCE: PreferenceStore get() = this

    /**
     * This is built when the object is first used, so the application instance must already
     * exist the first time any member here is touched.
     */
    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(AvaCarApp.getInstance())

    /**
     * The Elvis fallback turns a null result into an empty string, so callers never receive null.
     */
    fun getString(str: String): String = prefs.getString(str, "") ?: ""

    /**
     * A null str2 removes the key, so getString then returns an empty string.
     */
    fun setString(str: String, str2: String?) {
        VwcLogger.debug(TAG, "Setting String: $str with value: $str2")
        val edit = prefs.edit()
        edit.putString(str, str2)
        edit.apply()
    }

    fun getStringWithDefault(str: String, str2: String?): String? = prefs.getString(str, str2)

    fun setLong(str: String, j: Long) {
        VwcLogger.debug(TAG, "Setting Long: $str with value: $j")
        val edit = prefs.edit()
        edit.putLong(str, j)
        edit.apply()
    }

    /**
     * A stored -1 cannot be told apart from an absent key here; hasKey separates the two.
     */
    fun getLong(str: String): Long = prefs.getLong(str, -1)

    fun getLongWithDefault(str: String, j: Long): Long = prefs.getLong(str, j)

    fun getBoolean(str: String): Boolean = getBooleanWithDefault(str, false)

    fun getBooleanWithDefault(str: String, z: Boolean): Boolean = prefs.getBoolean(str, z)

    fun setBoolean(str: String, z: Boolean) {
        VwcLogger.debug(TAG, "Setting flag: $str with value: $z")
        val edit = prefs.edit()
        edit.putBoolean(str, z)
        edit.apply()
    }

    fun getInt(str: String, i: Int): Int = prefs.getInt(str, i)

    fun setInt(str: String, i: Int) {
        VwcLogger.debug(TAG, "Setting Int: $str with value: $i")
        val edit = prefs.edit()
        edit.putInt(str, i)
        edit.apply()
    }

    fun hasKey(str: String): Boolean = prefs.contains(str)

    fun getBooleanValue(str: String, z: Boolean): Boolean = prefs.getBoolean(str, z)

    /**
     * All keys go into one editor and one apply, so they disappear together; unlike the setters,
     * nothing is logged.
     */
    fun removeKeys(strArr: Array<String>) {
        val edit = prefs.edit()
        for (remove in strArr) {
            edit.remove(remove)
        }
        edit.apply()
    }

    fun isFlagSet(str: String): Boolean = prefs.getBoolean(str, false)

    val automaticTripFinishMinutes: Int
        get() = getInt("automatic_trip_finish_minutes", 15)

    /**
     * Float.MIN_VALUE, the smallest positive float, marks absence, so a key that holds exactly
     * that value also reports false.
     */
    fun hasFloat(str: String): Boolean = prefs.getFloat(str, Float.MIN_VALUE) != Float.MIN_VALUE

    fun getFloat(str: String): Float = prefs.getFloat(str, -1.0f)

    fun setFloat(str: String, f: Float) {
        VwcLogger.debug(TAG, "Setting Float: $str with value: $f")
        val edit = prefs.edit()
        edit.putFloat(str, f)
        edit.apply()
    }

    fun saveFloat(str: String, f: Float) {
        VwcLogger.debug(TAG, "Setting Float: $str with value: $f")
        val edit = prefs.edit()
        edit.putFloat(str, f)
        edit.apply()
    }

    fun getStringSet(str: String): Set<String> = prefs.getStringSet(str, HashSet()) ?: HashSet()

    /**
     * Only the key is logged, not the set's contents.
     */
    fun setStringSet(str: String, set: Set<String>) {
        VwcLogger.debug(TAG, "Setting StringSet: $str")
        val edit = prefs.edit()
        edit.putStringSet(str, set)
        edit.apply()
    }
}
