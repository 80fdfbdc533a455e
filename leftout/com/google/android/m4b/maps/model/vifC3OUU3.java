/*
 * Parcelable creator for PolylineOptions, where the interface methods forward to the e2aduAmLIU
 * overloads. The Parcel overload scans tagged fields 2 to 12 until the record end. Nested values
 * are decoded with the element type's CREATOR: the points and the stroke pattern as typed lists of
 * LatLng and PatternItem, and the two caps as single Cap parcelables. Once the loop ends, the
 * eleven values are passed to the PolylineOptions constructor in id order.
 */
package com.google.android.m4b.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import parcel.ParcelReader;

public class vifC3OUU3 implements
        Parcelable.Creator<PolylineOptions> {

    @Override
    public PolylineOptions[] newArray(int size) {
        return e2aduAmLIU(size);
    }

    @Override
    public PolylineOptions createFromParcel(Parcel in) {
        return e2aduAmLIU(in);
    }

    public PolylineOptions[] e2aduAmLIU(int size) {
        return new PolylineOptions[size];
    }

    public PolylineOptions e2aduAmLIU(Parcel in) {
        int end = ParcelReader.readHeader(in);
        // Defaults when a field is absent are null for the points, caps and pattern, 0 for width,
        // color, zIndex and jointType, and false for the three flags.
        ArrayList<LatLng> points = null;
        float width = 0.0F;
        int color = 0;
        float zIndex = 0.0F;
        boolean visible = false;
        boolean geodesic = false;
        boolean clickable = false;
        Cap startCap = null;
        Cap endCap = null;
        int jointType = 0;
        ArrayList<PatternItem> pattern = null;
        while (in.dataPosition() < end) {
            final int header = in.readInt();
            // The low 16 bits of the header hold the field id.
            switch (0xffff & header) {
                case 2: {
                    points = ParcelReader.readTypedList(in, header, LatLng.CREATOR);
                    break;
                }
                case 3: {
                    width = ParcelReader.readFloat(in, header);
                    break;
                }
                case 4: {
                    color = ParcelReader.readInteger(in, header);
                    break;
                }
                case 5: {
                    zIndex = ParcelReader.readFloat(in, header);
                    break;
                }
                case 6: {
                    visible = ParcelReader.readBoolean(in, header);
                    break;
                }
                case 7: {
                    geodesic = ParcelReader.readBoolean(in, header);
                    break;
                }
                case 8: {
                    clickable = ParcelReader.readBoolean(in, header);
                    break;
                }
                case 9: {
                    // Start and end caps share Cap.CREATOR, and which one is set depends only on
                    // the id, 9 or 10.
                    startCap = ParcelReader.readParcelable(in, header, Cap.CREATOR);
                    break;
                }
                case 10: {
                    endCap = ParcelReader.readParcelable(in, header, Cap.CREATOR);
                    break;
                }
                case 11: {
                    jointType = ParcelReader.readInteger(in, header);
                    break;
                }
                case 12: {
                    pattern = ParcelReader.readTypedList(in, header, PatternItem.CREATOR);
                    break;
                }
                default: {
                    // Unknown ids, such as 13, are skipped and the loop continues from the next
                    // header.
                    ParcelReader.skipUnknownField(in, header);
                }
            }
        }
        ParcelReader.finishHeader(in, end);
        return new PolylineOptions(points, width, color, zIndex, visible, geodesic, clickable, startCap, endCap,
                jointType, pattern);
    }
}
