/*
 * Rebuilds CircleOptions from a Parcel for the Android Parcelable machinery, where
 * createFromParcel and newArray just forward to the e2aduAmLIU overloads. The Parcel overload
 * reads a header that marks where the record stops. It then loops over tagged fields, choosing a
 * local variable by each field id, and finally builds one CircleOptions from those locals. Fields
 * that never appear keep their starting values, so an empty record yields a circle with a null
 * center, zero radius and colours, a null stroke pattern and both flags false.
 */
package com.google.android.m4b.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import parcel.ParcelReader;

public class Z6UX4s4OjC implements Parcelable.Creator<CircleOptions> {

    @Override
    public CircleOptions[] newArray(int size) {
        return e2aduAmLIU(size);
    }

    @Override
    public CircleOptions createFromParcel(Parcel in) {
        return e2aduAmLIU(in);
    }

    /**
     * Returns a fresh array of nulls; a negative size throws NegativeArraySizeException.
     */
    public CircleOptions[] e2aduAmLIU(int size) {
        return new CircleOptions[size];
    }

    public CircleOptions e2aduAmLIU(Parcel in) {
        // The returned value is the parcel position where this record stops, and the loop below
        // reads fields only while the position is before it.
        int end = ParcelReader.readHeader(in);
        LatLng center = null;
        double radius = 0.0D;
        float strokeWidth = 0.0F;
        int strokeColor = 0;
        int fillColor = 0;
        float zIndex = 0.0F;
    boolean visible = false;
    boolean clickable = false;
    ArrayList<PatternItem> strokePattern = null;
        // If the same id occurs twice, the later value overwrites the earlier one.
        while (in.dataPosition() < end) {
            final int header = in.readInt();
            // The low 16 bits of the header hold the field id.
            switch (0xffff & header) {
                case 2: {
                    center = ParcelReader.readParcelable(in, header, LatLng.CREATOR);
                    break;
                } 
                case 3: {
                    radius = ParcelReader.readDouble(in, header);
                    break;
                } 
                case 4: {
                    strokeWidth = ParcelReader.readFloat(in, header);
                    break;
                } 
                case 5: {
                    strokeColor = ParcelReader.readInteger(in, header);
                    break;
                } 
                case 6: {
                    fillColor = ParcelReader.readInteger(in, header);
                    break;
                } 
                case 7: {
                    zIndex = ParcelReader.readFloat(in, header);
                    break;
                }
                case 8: {
                    visible = ParcelReader.readBoolean(in, header);
                    break;
                }
                case 9: {
                    clickable = ParcelReader.readBoolean(in, header);
                    break;
                }
                case 10: {
                    strokePattern = ParcelReader.readTypedList(in, header, PatternItem.CREATOR);
                    break;
                }
                default: {
                    // Ids outside 2 to 10 go to skipUnknownField, so the loop can move on to the
                    // next header.
                    ParcelReader.skipUnknownField(in, header);
                }
            }
        }
        ParcelReader.finishHeader(in, end);
        return new CircleOptions(center, radius,
                strokeWidth, strokeColor, fillColor, zIndex, visible, clickable, strokePattern);
    }
}
