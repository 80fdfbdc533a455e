/*
 * Parcelable creator for MapStyleOptions, where both interface methods forward to e2aduAmLIU. Its
 * Parcel overload reads a single string from field 2 and wraps it in MapStyleOptions.
 */
package com.google.android.m4b.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelReader;

public class yE82lrWwMB implements
        Parcelable.Creator<MapStyleOptions> {

    @Override
    public MapStyleOptions[] newArray(int size) {
        return e2aduAmLIU(size);
    }

    @Override
    public MapStyleOptions createFromParcel(Parcel in) {
        return e2aduAmLIU(in);
    }

    public MapStyleOptions[] e2aduAmLIU(int size) {
        return new MapStyleOptions[size];
    }

    public MapStyleOptions e2aduAmLIU(Parcel in) {
        int end = ParcelReader.readHeader(in);
        // Stays null when field 2 is absent, and a second field 2 replaces the first.
        String json = null;
        while (in.dataPosition() < end) {
            final int header = in.readInt();
            // The low 16 bits of the header hold the field id.
            switch (0xffff & header) {
                case 2: {
                    json = ParcelReader.readString(in, header);
                    break;
                }
                default: {
                    ParcelReader.skipUnknownField(in, header);
                }
            }
        }
        ParcelReader.finishHeader(in, end);
        return new MapStyleOptions(json);
    }
}
