/*
 * Writes typed fields into an Android Parcel, each introduced by a header int whose low 16 bits
 * hold the field id and whose high 16 bits hold the payload size. Fixed-size values get a one-int
 * header with the size filled in. Variable-length values get a header whose high bits are all set,
 * then a zero placeholder size that is patched once the payload is written. A null value writes
 * nothing at all, header included. A whole object is framed by calling beginObjectHeader, writing
 * its fields, then passing the returned start to endHeader.
 */
package app.core;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public final class ParcelWriter2 {

    /**
     * Returns the position just after the placeholder, so the size slot sits at start - 4; the
     * caller must later hand this start to writeSize or the placeholder stays 0.
     */
    private static int writeHeader(Parcel parcel, int id) {
        parcel.writeInt(id | 0xffff0000);
        parcel.writeInt(0);
        int start = parcel.dataPosition();
        return start;
    }

    private static void writeHeaderWithSize(Parcel parcel, int id, int size) {
        // A size this large does not fit the 16 high bits, so it goes in its own int, the same
        // layout writeHeader produces.
        if (size >= 0xffff) {
            parcel.writeInt(id | 0xffff0000);
            parcel.writeInt(size);
        } else {
            // Example: id 3 and size 4 give 3 | 0x40000 = 0x00040003. The id is expected to fit
            // the low 16 bits, since any higher bits would mix with the size.
            int header = id | (size << 16);
            parcel.writeInt(header);
        }
    }

    public static void writeBoolean(Parcel parcel, int id, boolean value) {
        // The boolean takes a full int, 1 or 0, so the declared size is 4.
        writeHeaderWithSize(parcel, id, 4);
        parcel.writeInt(value ? 1 : 0);
    }

    public static void writeByte(Parcel parcel, int id, byte value) {
        writeHeaderWithSize(parcel, id, 4);
        // The byte is widened to an int, with its sign kept, so it also takes 4 bytes.
        parcel.writeInt(value);
    }

    public static void writeDouble(Parcel parcel, int id, double value) {
        writeHeaderWithSize(parcel, id, 8);
        parcel.writeDouble(value);
    }

    public static void writeFloat(Parcel parcel, int id, float value) {
        writeHeaderWithSize(parcel, id, 4);
        parcel.writeFloat(value);
    }

    public static void writeInt(Parcel parcel, int id, int value) {
        writeHeaderWithSize(parcel, id, 4);
        parcel.writeInt(value);
    }

    public static void writeLong(Parcel parcel, int id, long value) {
        writeHeaderWithSize(parcel, id, 8);
        parcel.writeLong(value);
    }

    /**
     * Example: start 108 and end 120 write 12 at position 104, then move back to 120. This must
     * run after the whole payload is written, or the size is too small.
     */
    private static void writeSize(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        int size = end - start;
        parcel.writeInt(size);
        parcel.setDataPosition(end);
    }

    public static void writeBundle(Parcel parcel, int id, Bundle value, boolean writeIfNull) {
        // A null value leaves the field out entirely, with no header.
        if (value == null) {
            return;
        }
        int start = writeHeader(parcel, id);
        parcel.writeBundle(value);
        writeSize(parcel, start);
    }

    public static void writeBinder(Parcel parcel, int id, IBinder value, boolean writeIfNull) {
        if (value == null) {
            return;
        }
        int start = writeHeader(parcel, id);
        parcel.writeStrongBinder(value);
        writeSize(parcel, start);
    }

    public static void writeParcelable(Parcel parcel, int id, Parcelable value, int flags, boolean writeIfNull) {
        if (value == null) {
            return;
        }
        int start = writeHeader(parcel, id);
        value.writeToParcel(parcel, flags);
        writeSize(parcel, start);
    }

    public static void writeNullableFloat(Parcel parcel, int id, Float value, boolean writeIfNull) {
        if (value == null) {
            return;
        }
        // The boxed value is unboxed only after the null check, and it takes the fixed 4-byte
        // header like writeFloat.
        writeHeaderWithSize(parcel, id, 4);
        parcel.writeFloat(value.floatValue());
    }

    public static void writeNullableInt(Parcel parcel, int id, Integer value, boolean writeIfNull) {
        if (value == null) {
            return;
        }
        writeHeaderWithSize(parcel, id, 4);
        parcel.writeInt(value.intValue());
    }

    public static void writeString(Parcel parcel, int id, String value, boolean writeIfNull) {
        if (value == null) {
            return;
        }
        int start = writeHeader(parcel, id);
        parcel.writeString(value);
        writeSize(parcel, start);
    }

    public static void writeByteArray(Parcel parcel, int id, byte[] value, boolean writeIfNull) {
        if (value == null) {
            return;
        }
        int start = writeHeader(parcel, id);
        parcel.writeByteArray(value);
        writeSize(parcel, start);
    }

    /**
     * Layout is the element count, then per element either 0 for null or a length-prefixed
     * parcelable written with flags 0, all framed by one patched size.
     */
    public static <T extends Parcelable> void writeParcelableList(Parcel parcel, int id, List<T> list, boolean writeIfNull) {
        if (list == null) {
            return;
        }
        int start = writeHeader(parcel, id);
        int count = list.size();
        parcel.writeInt(count);
        for (int i = 0; i < count; i++) {
            Parcelable value = list.get(i);
            if (value == null) {
                parcel.writeInt(0);
            } else {
                writeParcelableWithLength(parcel, value, 0);
            }
        }
        writeSize(parcel, start);
    }

    // Writes a presence marker followed by the parcelable, then patches the marker with the written length.
    private static <T extends Parcelable> void writeParcelableWithLength(Parcel parcel, T value, int flags) {
        // Example: pos0 40 gets the marker 1, pos1 is 44, the item writes 20 bytes so pos2 is 64,
        // and 20 then replaces the marker at 40. A nonzero prefix thus marks presence and gives
        // the item length.
        int pos0 = parcel.dataPosition();
        parcel.writeInt(1);
        int pos1 = parcel.dataPosition();
        value.writeToParcel(parcel, flags);
        int pos2 = parcel.dataPosition();

        parcel.setDataPosition(pos0);
        parcel.writeInt(pos2 - pos1);
        parcel.setDataPosition(pos2);
    }

    /**
     * The list contents are written by Parcel.writeList, with only the outer size framed here.
     */
    public static void writeList(Parcel parcel, int id, List list, boolean writeIfNull) {
        if (list == null) {
            return;
        }
        int start = writeHeader(parcel, id);
        parcel.writeList(list);
        writeSize(parcel, start);
    }

    public static void writeIntArray(Parcel parcel, int id, int[] value, boolean writeIfNull) {
        if (value == null) {
            return;
        }
        int start = writeHeader(parcel, id);
        parcel.writeIntArray(value);
        writeSize(parcel, start);
    }

    /**
     * Same layout as writeParcelableList, but each item is written with the caller's flags.
     */
    public static <T extends Parcelable> void writeParcelableArray(Parcel parcel, int id, T[] value, int flags, boolean writeIfNull) {
        if (value == null) {
            return;
        }
        int start = writeHeader(parcel, id);
        int count = value.length;
        parcel.writeInt(count);
        for (int i = 0; i < count; i++) {
            Parcelable item = value[i];
            if (item == null) {
                parcel.writeInt(0);
            } else {
                writeParcelableWithLength(parcel, item, flags);
            }
        }
        writeSize(parcel, start);
    }

    public static void writeStringArray(Parcel parcel, int id, String[] value, boolean writeIfNull) {
        if (value == null) {
            return;
        }
        int start = writeHeader(parcel, id);
        parcel.writeStringArray(value);
        writeSize(parcel, start);
    }

    /**
     * Writes the count, then each inner array through Parcel.writeByteArray, which carries its own
     * length.
     */
    public static void writeByteArrays(Parcel parcel, int id, byte[][] value, boolean writeIfNull) {
        if (value == null) {
            return;
        }
        int start = writeHeader(parcel, id);
        int count = value.length;
        parcel.writeInt(count);
        for (int i = 0; i < count; i++) {
            byte[] item = value[i];
            parcel.writeByteArray(item);
        }
        writeSize(parcel, start);
    }

    /**
     * Opens an object frame under a fixed id. The returned start must be kept and passed to
     * endHeader after all of the object's fields are written.
     */
    public static int beginObjectHeader(Parcel parcel) {
        return writeHeader(parcel, 20293);
    }

    /**
     * Patches the object frame's size, covering every field written since beginObjectHeader.
     */
    public static void endHeader(Parcel parcel, int start) {
        writeSize(parcel, start);
    }
}
