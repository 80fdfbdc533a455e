/*
 * Parcelable creator for GroundOverlayOptions, with both interface methods forwarding to the
 * e2aduAmLIU overloads. The Parcel overload reads fields 2 to 13 until the record end and hands
 * them to the constructor. The image arrives as a raw IBinder rather than a parcelable object.
 * Position data comes as a LatLng (id 3) and a LatLngBounds (id 6), each decoded through its own
 * CREATOR. Every field that does not appear keeps its starting value of null, 0.0 or false.
 */
package com.google.android.m4b.maps.model;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelReader;

public class qrvuVueHva implements
        Parcelable.Creator<GroundOverlayOptions> {

    @Override
    public GroundOverlayOptions[] newArray(int size) {
        return e2aduAmLIU(size);
    }

    @Override
    public GroundOverlayOptions createFromParcel(Parcel in) {
        return e2aduAmLIU(in);
    }

    public GroundOverlayOptions[] e2aduAmLIU(int size) {
        return new GroundOverlayOptions[size];
    }

    public GroundOverlayOptions e2aduAmLIU(Parcel in) {
        int end = ParcelReader.readHeader(in);
        // These starting values double as defaults. With no fields present, the result has a null
        // image, location and bounds, zero width, height, bearing, zIndex, transparency and
        // anchors, and visible and clickable both false.
        IBinder image = null;
        LatLng location = null;
        LatLngBounds bounds = null;
        float width = 0.0F;
        float height = 0.0F;
        float bearing = 0.0F;
        float zIndex = 0.0F;
        boolean visible = false;
        float transparency = 0.0F;
        float anchorU = 0.0F;
        float anchorV = 0.0F;
    boolean clickable = false;
        while (in.dataPosition() < end) {
            final int header = in.readInt();
            // The low 16 bits of the header hold the field id.
            switch (0xffff & header) {
                case 2: {
                    image = ParcelReader.readBinder(in, header);
                    break;
                }
                case 3: {
                    location = ParcelReader.readParcelable(in, header,
                            LatLng.CREATOR);
                    break;
                }
                case 4: {
                    width = ParcelReader.readFloat(in, header);
                    break;
                }
                case 5: {
                    height = ParcelReader.readFloat(in, header);
                    break;
                }
                case 6: {
                    bounds = ParcelReader.readParcelable(in, header,
                            LatLngBounds.CREATOR);
                    break;
                }
                case 7: {
                    bearing = ParcelReader.readFloat(in, header);
                    break;
                }
                case 8: {
                    zIndex = ParcelReader.readFloat(in, header);
                    break;
                }
                case 9: {
                    visible = ParcelReader.readBoolean(in, header);
                    break;
                }
                case 10: {
                    transparency = ParcelReader.readFloat(in, header);
                    break;
                }
                case 11: {
                    anchorU = ParcelReader.readFloat(in, header);
                    break;
                }
                case 12: {
                    anchorV = ParcelReader.readFloat(in, header);
                    break;
                }
                case 13: {
                    clickable = ParcelReader.readBoolean(in, header);
                    break;
                } default: {
                // An id such as 14 lands here and is skipped.
                ParcelReader.skipUnknownField(in, header);
            }
            }
        }
        ParcelReader.finishHeader(in, end);
        // The arguments follow the field ids in order, 2 through 13, so the switch and this call
        // must change together when a field is added.
        return new GroundOverlayOptions(image, location, width, height, bounds,
                bearing, zIndex, visible, transparency, anchorU, anchorV, clickable);
    }
}
