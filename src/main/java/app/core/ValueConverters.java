/*
 * Static, stateless conversions between Java values and column storage: booleans to and from
 * integers, and bitmaps to and from byte arrays. Most methods are aliases that forward to
 * toBoolean, fromBoolean, toBitmap or toBytes, so changing one of those four changes every alias
 * built on it.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Column converters of the Room DAOs: booleans are stored as INTEGER 0/1, images (vehicle photo,
 * trip and parking map) as PNG BLOBs. The DAOs call the same conversion under several names.
 */
public final class ValueConverters {

    /**
     * No instances; every member is static.
     */
    private ValueConverters() {
    }

    /**
     * Any nonzero value counts as true, so 2 and -1 both give true; only 0 gives false.
     */
    public static boolean toBoolean(int value) {
        return value != 0;
    }

    /**
     * Same rule for doubles: 0.5 gives true, while 0.0 and -0.0 both give false.
     */
    public static boolean toBoolean(double value) {
        return value != 0;
    }

    public static boolean intToBoolean(int value) {
        return toBoolean(value);
    }

    /**
     * true becomes 1 and false becomes 0; readers map the value back with toBoolean.
     */
    public static int fromBoolean(boolean value) {
        return value ? 1 : 0;
    }

    public static int toInt(boolean value) {
        return fromBoolean(value);
    }

    public static int booleanToInt(boolean value) {
        return fromBoolean(value);
    }

    public static long toLong(boolean value) {
        return fromBoolean(value);
    }

    public static double toDouble(boolean value) {
        return fromBoolean(value);
    }

    /**
     * Returns its argument unchanged.
     */
    public static double toDouble(double value) {
        return value;
    }

    /**
     * null stays null, and bytes that BitmapFactory cannot decode also give null.
     */
    public static Bitmap toBitmap(byte[] bytes) {
        return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static Bitmap fromBlob(byte[] bytes) {
        return toBitmap(bytes);
    }

    public static Bitmap blobToBitmap(byte[] bytes) {
        return toBitmap(bytes);
    }

    public static Bitmap toImage(byte[] bytes) {
        return toBitmap(bytes);
    }

    public static Bitmap fromBytes(byte[] bytes) {
        return toBitmap(bytes);
    }

    public static Bitmap toMap(byte[] bytes) {
        return toBitmap(bytes);
    }

    public static Bitmap blobToMap(byte[] bytes) {
        return toBitmap(bytes);
    }

    /**
     * Encodes as PNG, which is lossless, so the quality argument 100 has no effect; a null bitmap
     * gives null.
     */
    public static byte[] toBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    public static byte[] mapToBytes(Bitmap bitmap) {
        return toBytes(bitmap);
    }

    public static byte[] fromBitmap(Bitmap bitmap) {
        return toBytes(bitmap);
    }
}
