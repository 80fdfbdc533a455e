/*
 * Parcelable creator for StreetViewPanoramaLocation, where the interface methods forward to
 * e2aduAmLIU. Its Parcel overload reads an array of links (id 2), a LatLng position (id 3) and a
 * panorama id string (id 4) before building the location.
 */
package com.google.android.m4b.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelReader;

public class w83WAR5EAh implements
        Parcelable.Creator<StreetViewPanoramaLocation> {

    @Override
    public StreetViewPanoramaLocation[] newArray(int size) {
        return e2aduAmLIU(size);
    }

    @Override
    public StreetViewPanoramaLocation createFromParcel(Parcel in) {
        return e2aduAmLIU(in);
    }

    public StreetViewPanoramaLocation[] e2aduAmLIU(int size) {
        return new StreetViewPanoramaLocation[size];
    }

    public StreetViewPanoramaLocation e2aduAmLIU(Parcel in) {
        int end = ParcelReader.readHeader(in);
        StreetViewPanoramaLink[] links = null;
        LatLng position = null;
        String panoId = null;
        // With no fields present, the location gets null links, a null position and a null panoId,
        // and a repeated id keeps only its last value.
        while (in.dataPosition() < end) {
            final int header = in.readInt();
            // The low 16 bits of the header hold the field id.
            switch (0xffff & header) {
                case 2: {
                    // The links come as a typed array, with each element decoded through
                    // StreetViewPanoramaLink.CREATOR.
                    links = ParcelReader.readTypedArray(in, header,
                            StreetViewPanoramaLink.CREATOR);
                    break;
                }
                case 3: {
                    position = ParcelReader.readParcelable(in, header, LatLng.CREATOR);
                    break;
                }
                case 4: {
                    panoId = ParcelReader.readString(in, header);
                    break;
                } default: {
                ParcelReader.skipUnknownField(in, header);
            }
            }
        }
        ParcelReader.finishHeader(in, end);
        return new StreetViewPanoramaLocation(links, position, panoId);
    }
}
