/*
 * Parcelable creator for LatLngBounds, where both interface methods forward to the e2aduAmLIU
 * overloads. The Parcel overload reads two nested LatLng values through LatLng.CREATOR, id 2 as
 * southwest and id 3 as northeast, and passes them to the LatLngBounds constructor.
 */
package com.google.android.m4b.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelReader;

public class oBdpKEGVNR implements Parcelable.Creator<LatLngBounds> {

    @Override
    public LatLngBounds[] newArray(int size) {
        return e2aduAmLIU(size);
    }

    @Override
    public LatLngBounds createFromParcel(Parcel in) {
        return e2aduAmLIU(in);
    }

    public LatLngBounds[] e2aduAmLIU(int size) {
        return new LatLngBounds[size];
    }

    public LatLngBounds e2aduAmLIU(Parcel in) {
        int end = ParcelReader.readHeader(in);
        LatLng southwest = null;
        LatLng northeast = null;
        // The constructor receives null for any corner whose id never appears before the record
        // end.
        while (in.dataPosition() < end) {
            final int header = in.readInt();
            // The low 16 bits of the header hold the field id.
            switch (0xffff & header) {
                case 2: {
                    southwest = ParcelReader.readParcelable(in, header, LatLng.CREATOR);
                    break;
                }
                case 3: {
                    northeast = ParcelReader.readParcelable(in, header, LatLng.CREATOR);
                    break;
                }
                default: {
                    ParcelReader.skipUnknownField(in, header);
                }
            }
        }
        ParcelReader.finishHeader(in, end);
        return new LatLngBounds(southwest, northeast);
    }
}
