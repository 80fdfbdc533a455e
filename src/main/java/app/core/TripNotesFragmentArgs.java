/*
 * Reads the trip argument out of a Bundle and holds it in a HashMap, comparing and hashing
 * instances by that trip. The constructor is private, so fromBundle is the only way to build an
 * instance.
 */
package app.core;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavArgs;

import de.daldazo.avacar.model.car.Trip;

import java.io.Serializable;
import java.util.HashMap;

public class TripNotesFragmentArgs implements NavArgs {
    private final HashMap arguments = new HashMap();

    private TripNotesFragmentArgs() {
    }

    @SuppressWarnings("unchecked")
    public static TripNotesFragmentArgs fromBundle(Bundle bundle) {
        TripNotesFragmentArgs tripNotesFragmentArgs = new TripNotesFragmentArgs();
        // Setting the class loader first lets the Bundle unmarshal the Trip class when the value
        // is read.
        bundle.setClassLoader(TripNotesFragmentArgs.class.getClassLoader());
        if (bundle.containsKey("trip_for_notes")) {
            // The interface check runs on the Trip class at run time. A Trip implementing neither
            // interface throws UnsupportedOperationException before anything is read.
            if (Parcelable.class.isAssignableFrom(Trip.class) || Serializable.class.isAssignableFrom(Trip.class)) {
                tripNotesFragmentArgs.arguments.put("trip_for_notes", (Trip) bundle.get("trip_for_notes"));
            } else {
                throw new UnsupportedOperationException(Trip.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }
        } else {
            // A missing key is stored as null, so after fromBundle the key is always present and
            // getTripForNotes returns null.
            tripNotesFragmentArgs.arguments.put("trip_for_notes", null);
        }
        return tripNotesFragmentArgs;
    }

    public Trip getTripForNotes() {
        return (Trip) this.arguments.get("trip_for_notes");
    }

    public boolean equals(Object obj) {
        boolean z = true;
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        TripNotesFragmentArgs tripNotesFragmentArgs = (TripNotesFragmentArgs) obj;
        if (this.arguments.containsKey("trip_for_notes") != tripNotesFragmentArgs.arguments.containsKey("trip_for_notes")) {
            return false;
        }
        if (getTripForNotes() != null) {
            if (!getTripForNotes().equals(tripNotesFragmentArgs.getTripForNotes())) {
                return false;
            }
            return z;
        } else if (tripNotesFragmentArgs.getTripForNotes() != null) {
            return false;
        } else {
            return z;
        }
    }

    public int hashCode() {
        // A null trip hashes to 31, and any other trip adds its own hash code to 31.
        return ((1 * 31) + (getTripForNotes() != null ? getTripForNotes().hashCode() : 0));
    }

    public String toString() {
        return "TripNotesFragmentArgs{tripForNotes=" + getTripForNotes() + "}";
    }
}
