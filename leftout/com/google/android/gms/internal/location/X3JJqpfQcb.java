/*
 * Rebuilds a zzbd from a parcel. Each field header is read and dispatched on its field id into a
 * local, until the object's end position is reached. The locals are then passed to the zzbd
 * constructor. Ids 2 to 4 and any other unlisted ids fall to the default branch and are skipped.
 * Booleans default to false, and the request and strings default to null.
 */
package com.google.android.gms.internal.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.ClientIdentity;
import com.google.android.gms.location.LocationRequest;

import java.util.List;

import app.core.SafeParcelReader;

/**
 * Creator for zzbd parcels.
 */

public final class X3JJqpfQcb implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        final int endPos = SafeParcelReader.validateObjectHeader(parcel);
        boolean trigger = false;
        boolean triggerWaitForAccurate = false;
        boolean continuousCallback = false;
        // Starting from zzbd.zzcd means a parcel without field 5 yields that list instead of null.
        List clients = zzbd.zzcd;
        String tag = null;
        String locale = null;
        LocationRequest request = null;
        // endPos comes from the object header and bounds the loop, so fields belonging to any
        // enclosing data are not consumed.
        while (parcel.dataPosition() < endPos) {
            final int paramPos = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(paramPos)) {
                case 1:
                    request = SafeParcelReader.createParcelable(parcel,
                            paramPos, LocationRequest.CREATOR
                    );
                    break;
                // Field 5 is read as a typed list, with each element built by the ClientIdentity
                // creator.
                case 5:
                    clients = SafeParcelReader.createTypedList(parcel,
                            paramPos, ClientIdentity.CREATOR
                    );
                    break;
                case 6:
                    tag = SafeParcelReader.createString(parcel,
                            paramPos
                    );
                    break;
                // Fields 7, 8 and 9 are three separate booleans, each independently defaulting to
                // false when absent.
                case 7:
                    trigger = SafeParcelReader.readBoolean(parcel,
                            paramPos
                    );
                    break;
                case 8:
                    triggerWaitForAccurate = SafeParcelReader.readBoolean(parcel,
                            paramPos
                    );
                    break;
                case 9:
                    continuousCallback = SafeParcelReader.readBoolean(parcel,
                            paramPos
                    );
                    break;
                case 10:
                    locale = SafeParcelReader.createString(parcel,
                            paramPos
                    );
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel,
                            paramPos
                    );
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, endPos);
        // The arguments follow ascending field id order: request (1), clients (5), tag (6), the
        // booleans (7, 8, 9), then locale (10).
        return new zzbd(request, clients, tag, trigger, triggerWaitForAccurate,
                continuousCallback, locale
        );
    }

    @Override
    public final Object[] newArray(int size) {
        // Sized for the array-based unparceling path; the slots start as null.
        return new zzbd[size];
    }
}
