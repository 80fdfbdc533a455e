/*
 * Serializes values into an Android Parcel as tagged fields, each preceded by a header holding a
 * field id and the payload's byte length. Fixed-size values get a one-int header with a known
 * length. Variable-size values such as strings, bundles, binders and parcelables first write a
 * placeholder header through writeSizePlaceholder, then their payload, and then patchLength goes
 * back to fill in the real length. beginHeader and endHeader wrap a whole object the same way, so
 * the position beginHeader returns must be passed to endHeader after all fields are written.
 */
package app.core;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ParcelWriter
{
    // Writes a field header with a zero length that patchLength fills in later; returns the position after it
    private static int writeSizePlaceholder(final Parcel parcel, final int marker) {
        // The all-ones high half signals that the length is in the next int rather than in this
        // one.
        parcel.writeInt(0xFFFF0000 | marker);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }
    
    // Short lengths share the int with the field id; long ones get their own int
    private static void writeFieldHeader(final Parcel parcel, final int marker, final int length) {
        // Lengths of 65535 or more cannot fit in the 16 high bits, so they take the two-int form.
        if (length >= 65535) {
            parcel.writeInt(0xFFFF0000 | marker);
            parcel.writeInt(length);
        }
        else {
            // The field id stays in the low 16 bits and the length goes in the high 16; for id 3
            // and length 4 this writes 0x00040003.
            parcel.writeInt(marker | length << 16);
        }
    }
    
    private static void patchLength(final Parcel parcel, final int sizePos) {
        final int endPos = parcel.dataPosition();
        // sizePos points just past the placeholder int, so the length slot is 4 bytes back; with
        // sizePos 108 and endPos 140 this writes 32 at 104, then restores the write position so
        // later fields append after the payload.
        parcel.setDataPosition(sizePos - 4);
        parcel.writeInt(endPos - sizePos);
        parcel.setDataPosition(endPos);
    }
    
    public static int beginHeader(final Parcel parcel) {
        // Returns the position just past the placeholder, which the caller must keep for
        // endHeader.
        return writeSizePlaceholder(parcel, 20293);
    }
    
    public static void endHeader(final Parcel parcel, final int marker) {
        // The argument is the position beginHeader returned, not a field id, and the patched
        // length covers every field written since then.
        patchLength(parcel, marker);
    }
    
    public static void writeDouble(final Parcel parcel, final int fieldId, final double value) {
        writeFieldHeader(parcel, fieldId, 8);
        parcel.writeDouble(value);
    }
    
    public static void writeFloat(final Parcel parcel, final int fieldId, final float value) {
        writeFieldHeader(parcel, fieldId, 4);
        parcel.writeFloat(value);
    }
    
    public static void writeInt(final Parcel parcel, final int fieldId, final int value) {
        writeFieldHeader(parcel, fieldId, 4);
        parcel.writeInt(value);
    }
    
    public static void writeLong(final Parcel parcel, final int fieldId, final long value) {
        writeFieldHeader(parcel, fieldId, 8);
        parcel.writeLong(value);
    }
    
    public static void writeBundle(final Parcel parcel, final int fieldId, final Bundle bundle, final boolean isNull) {
        // For a null bundle, isNull true leaves a field header with zero length, while false
        // writes nothing, so the field is absent from the output.
        if (bundle == null) {
            if (isNull) {
                writeFieldHeader(parcel, fieldId, 0);
            }
            return;
        }
        final int sizePos = writeSizePlaceholder(parcel, fieldId);
        parcel.writeBundle(bundle);
        patchLength(parcel, sizePos);
    }
    
    public static void writeBinder(final Parcel parcel, final int fieldId, final IBinder binder, final boolean isNull) {
        // Null binders follow the same rule as writeBundle.
        if (binder == null) {
            if (isNull) {
                writeFieldHeader(parcel, fieldId, 0);
            }
            return;
        }
        final int sizePos = writeSizePlaceholder(parcel, fieldId);
        parcel.writeStrongBinder(binder);
        patchLength(parcel, sizePos);
    }
    
    public static void writeParcelable(final Parcel parcel, final int fieldId, final Parcelable value, final int flags, final boolean isNull) {
        if (value == null) {
            if (isNull) {
                writeFieldHeader(parcel, fieldId, 0);
            }
            return;
        }
        final int sizePos = writeSizePlaceholder(parcel, fieldId);
        value.writeToParcel(parcel, flags);
        patchLength(parcel, sizePos);
    }
    
    public static void writeString(final Parcel parcel, final int fieldId, final String value, final boolean isNull) {
        if (value == null) {
            if (isNull) {
                writeFieldHeader(parcel, fieldId, 0);
            }
            return;
        }
        final int sizePos = writeSizePlaceholder(parcel, fieldId);
        parcel.writeString(value);
        patchLength(parcel, sizePos);
    }
    
    public static <T extends Parcelable> void writeParcelableList(final Parcel parcel, final int fieldId, final List<T> value, final boolean isNull) {
        if (value == null) {
            if (isNull) {
                writeFieldHeader(parcel, fieldId, 0);
            }
            return;
        }
        // The payload is the element count followed by one entry per element: a single 0 for a
        // null element or a length-prefixed item. Elements are written with flags 0, unlike
        // writeParcelableArray, which passes its flags through.
        final int sizePos = writeSizePlaceholder(parcel, fieldId);
        final int size = value.size();
        parcel.writeInt(size);
        for (int i = 0; i < size; ++i) {
            final T item = value.get(i);
            if (item == null) {
                parcel.writeInt(0);
            }
            else {
                writeParcelableItem(parcel, item, 0);
            }
        }
        patchLength(parcel, sizePos);
    }
    
    public static void writeShort(final Parcel parcel, final int fieldId, final short value) {
        writeFieldHeader(parcel, fieldId, 4);
        // The short is widened to a full int so it fills a 4-byte slot like writeInt.
        parcel.writeInt((int)value);
    }
    
    public static void writeBoolean(final Parcel parcel, final int fieldId, final boolean value) {
        writeFieldHeader(parcel, fieldId, 4);
        // true is stored as 1 and false as 0.
        parcel.writeInt(value ? 1 : 0);
    }
    
    public static <T extends Parcelable> void writeParcelableArray(final Parcel parcel, final int fieldId, final T[] value, final int flags, final boolean isNull) {
        if (value == null) {
            if (isNull) {
                writeFieldHeader(parcel, fieldId, 0);
            }
            return;
        }
        final int sizePos = writeSizePlaceholder(parcel, fieldId);
        final int size = value.length;
        parcel.writeInt(size);
        for (int i = 0; i < size; ++i) {
            final T item = value[i];
            if (item == null) {
                parcel.writeInt(0);
            }
            else {
                writeParcelableItem(parcel, item, flags);
            }
        }
        patchLength(parcel, sizePos);
    }
    
    // Writes a presence flag that is then overwritten with the item's byte length
    private static <T extends Parcelable> void writeParcelableItem(final Parcel parcel, final T item, final int flags) {
        // For example, with startPosition 200 and the item ending at 224, the content starts at
        // 204, and 20 overwrites the 1 at 200.
        final int startPosition = parcel.dataPosition();
        parcel.writeInt(1);
        final int contentStart = parcel.dataPosition();
        item.writeToParcel(parcel, flags);
        final int endPosition = parcel.dataPosition();
        parcel.setDataPosition(startPosition);
        parcel.writeInt(endPosition - contentStart);
        // Moving back to endPosition lets the next element follow this one instead of overwriting
        // it.
        parcel.setDataPosition(endPosition);
    }
}
