/*
 * Rebuilds a Status from a parcel by reading tagged fields in a loop until the object's end
 * position. Each field id selects which local to fill. Any field not present keeps its default of
 * 0 or null.
 */
package com.google.android.gms.common.api;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import app.core.SafeParcelReader;

/**
 * Creator for Status parcels.
 */

public final class X3JJqpfQcb implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        final int endPos = SafeParcelReader.validateObjectHeader(parcel);
        int statusCode = 0;
        String statusMessage = null;
        PendingIntent pendingIntent = null;
        int versionCode = 0;
        // Headers are read one after another, so fields may arrive in any order; a repeated id
        // overwrites the earlier value.
        while (parcel.dataPosition() < endPos) {
            final int paramPos = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(paramPos)) {
                case 1:
                    statusCode = SafeParcelReader.readInt(parcel,
                            paramPos
                    );
                    break;
                case 2:
                    statusMessage = SafeParcelReader.createString(parcel,
                            paramPos
                    );
                    break;
                case 3:
                    pendingIntent = SafeParcelReader.createParcelable(parcel,
                            paramPos, PendingIntent.CREATOR
                    );
                    break;
                // Field 1000 carries the version code, apart from the numbered payload fields 1 to
                // 3.
                case 1000:
                    versionCode = SafeParcelReader.readInt(parcel,
                            paramPos
                    );
                    break;
                // Unknown ids are skipped rather than rejected, so parcels with extra fields still
                // decode.
                default:
                    SafeParcelReader.skipUnknownField(parcel,
                            paramPos
                    );
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, endPos);
        // The version code goes first here, even though it is read last among the field ids.
        return new Status(versionCode, statusCode, statusMessage, pendingIntent);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Status[size];
    }
}
