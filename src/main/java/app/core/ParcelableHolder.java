/*
 * Contract for an object that exposes and accepts one Android Parcelable.
 */
package app.core;

import android.os.Parcelable;

public interface ParcelableHolder {
    public Parcelable getParcelable();

    public void setParcelable(Parcelable parcelable);
}
