/*
 * Factory contract that builds T from a Parcel and creates T arrays.
 */
package app.core;

import android.os.Parcel;

@Deprecated
public interface ParcelCreator<T> {
  T createFromParcel(Parcel source, ClassLoader classLoader);
  T[] newArray(int size);
}
