/*
 * Parcelable creator for LatLng, where createFromParcel and newArray forward to the e2aduAmLIU
 * overloads. The Parcel overload walks the tagged fields up to the record end, taking latitude
 * from id 2 and longitude from id 3.
 */
package com.google.android.m4b.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelReader;

public class aiiXdG9o9 implements Parcelable.Creator<LatLng> {

    @Override
    public LatLng[] newArray(int size) {
        return e2aduAmLIU(size);
    }

    @Override
    public LatLng createFromParcel(Parcel in) {
        return e2aduAmLIU(in);
    }

    public LatLng[] e2aduAmLIU(int size) {
        return new LatLng[size];
    }

    public LatLng e2aduAmLIU(Parcel in) {
        int end = ParcelReader.readHeader(in);
        double latitude = 0.0D;
        double longitude = 0.0D;
        // A missing coordinate stays 0.0, so a record holding only id 2 with 51.5 gives
        // LatLng(51.5, 0.0).
        while (in.dataPosition() < end) {
            final int header = in.readInt();
            // The low 16 bits of the header hold the field id.
            switch (0xffff & header) {
                case 2: {
                    latitude = ParcelReader.readDouble(in, header);
                    break;
                } 
                case 3: {
                    longitude = ParcelReader.readDouble(in, header);
                    break;
                } default: {
                    ParcelReader.skipUnknownField(in, header);
                }
            }
        }
        ParcelReader.finishHeader(in, end);
        return new LatLng(latitude, longitude);
    }
}
