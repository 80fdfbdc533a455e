/*
 * Parcelable creator for TileOverlayOptions, where the interface methods forward to e2aduAmLIU.
 * Its Parcel overload reads the tile provider binder and four settings (ids 2 to 6) up to the
 * record end and builds the options from them.
 */
package com.google.android.m4b.maps.model;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelReader;

public class trDhcSzcVz implements
        Parcelable.Creator<TileOverlayOptions> {

    @Override
    public TileOverlayOptions[] newArray(int size) {
        return e2aduAmLIU(size);
    }

    @Override
    public TileOverlayOptions createFromParcel(Parcel in) {
        return e2aduAmLIU(in);
    }

    public TileOverlayOptions[] e2aduAmLIU(int size) {
        return new TileOverlayOptions[size];
    }

    public TileOverlayOptions e2aduAmLIU(Parcel in) {
        int end = ParcelReader.readHeader(in);
        IBinder tileProvider = null;
        boolean visible = false;
        float zIndex = 0.0F;
        // Unlike the other settings, fadeIn starts as true. A record without id 5 therefore gives
        // fade-in on, while visible stays false and zIndex and transparency stay 0.0.
        boolean fadeIn = true;
        float transparency = 0.0F;
        while (in.dataPosition() < end) {
            final int header = in.readInt();
            // The low 16 bits of the header hold the field id.
            switch (0xffff & header) {
                case 2: {
                    // The provider is kept as a raw IBinder here and handed to the constructor
                    // unchanged.
                    tileProvider = ParcelReader.readBinder(in, header);
                    break;
                }
                case 3: {
                    visible = ParcelReader.readBoolean(in, header);
                    break;
                }
                case 4: {
                    zIndex = ParcelReader.readFloat(in, header);
                    break;
                }
                case 5: {
                    fadeIn = ParcelReader.readBoolean(in, header);
                    break;
                }
                case 6: {
                    transparency = ParcelReader.readFloat(in, header);
                    break;
                } default: {
                // Ids other than 2 to 6 are skipped.
                ParcelReader.skipUnknownField(in, header);
            }
            }
        }
        ParcelReader.finishHeader(in, end);
        return new TileOverlayOptions(tileProvider, visible, zIndex, fadeIn, transparency);
    }
}
