/*
 * Parcelable creator for StreetViewPanoramaOrientation, where createFromParcel and newArray
 * forward to e2aduAmLIU. The Parcel overload reads tilt from id 2 and bearing from id 3 until the
 * record end, then builds the orientation.
 */
package com.google.android.m4b.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelReader;

public class x55dRVYkfI implements
        Parcelable.Creator<StreetViewPanoramaOrientation> {

    @Override
    public StreetViewPanoramaOrientation[] newArray(int size) {
        return e2aduAmLIU(size);
    }

    @Override
    public StreetViewPanoramaOrientation createFromParcel(Parcel in) {
        return e2aduAmLIU(in);
    }

    public StreetViewPanoramaOrientation[] e2aduAmLIU(int size) {
        return new StreetViewPanoramaOrientation[size];
    }

    public StreetViewPanoramaOrientation e2aduAmLIU(Parcel in) {
        int end = ParcelReader.readHeader(in);
        // Missing fields stay 0.0, so a record with only id 3 holding 90.0 yields tilt 0.0 and
        // bearing 90.0.
        float tilt = 0.0F;
        float bearing = 0.0F;
        while (in.dataPosition() < end) {
            final int header = in.readInt();
            // The low 16 bits of the header hold the field id.
            switch (0xffff & header) {
                case 2: {
                    tilt = ParcelReader.readFloat(in, header);
                    break;
                }
                case 3: {
                    bearing = ParcelReader.readFloat(in, header);
                    break;
                }
                default: {
                    // Any id other than 2 or 3 is skipped.
                    ParcelReader.skipUnknownField(in, header);
                }
            }
        }
        ParcelReader.finishHeader(in, end);
        return new StreetViewPanoramaOrientation(tilt, bearing);
    }
}
