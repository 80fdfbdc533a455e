/*
 * Unchecked exception whose message appends the parcel's current read position and total data size
 * to the given cause text.
 */
package app.core;

import android.os.Parcel;

public final class ParcelReadException extends RuntimeException {

  public ParcelReadException(String cause, Parcel parcel) {
    super(new StringBuilder(String.valueOf(cause).length() + 41)
        .append(cause)
        .append(" Parcel: pos=").append(parcel.dataPosition())
        .append(" size=").append(parcel.dataSize())
        .toString());
  }

}
