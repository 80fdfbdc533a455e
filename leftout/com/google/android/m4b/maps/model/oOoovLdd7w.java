/*
 * Parcelable creator for StreetViewPanoramaLink, where the interface methods forward to
 * e2aduAmLIU. Its Parcel overload reads the panorama id string from field 2 and the bearing float
 * from field 3 until the record end, then builds the link.
 */
package com.google.android.m4b.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelReader;

public class oOoovLdd7w implements
        Parcelable.Creator<StreetViewPanoramaLink> {

    @Override
    public StreetViewPanoramaLink[] newArray(int size) {
        return e2aduAmLIU(size);
    }

    @Override
    public StreetViewPanoramaLink createFromParcel(Parcel in) {
        return e2aduAmLIU(in);
    }

    public StreetViewPanoramaLink[] e2aduAmLIU(int size) {
        return new StreetViewPanoramaLink[size];
    }

    public StreetViewPanoramaLink e2aduAmLIU(Parcel in) {
        int end = ParcelReader.readHeader(in);
        String panoId = null;
        float bearing = 0.0F;
        // Absent fields leave panoId null and bearing 0.0, unknown ids go to skipUnknownField, and
        // a repeated id keeps its last value.
        while (in.dataPosition() < end) {
            final int header = in.readInt();
            // The low 16 bits of the header hold the field id.
            switch (0xffff & header) {
                case 2: {
                    panoId = ParcelReader.readString(in, header);
                    break;
                }
                case 3: {
                    bearing = ParcelReader.readFloat(in, header);
                    break;
                }
                default: {
                    ParcelReader.skipUnknownField(in, header);
                }
            }
        }
        ParcelReader.finishHeader(in, end);
        return new StreetViewPanoramaLink(panoId, bearing);
    }
}
