/*
 * Holds the navigation arguments of a trip detail screen: it reads an optional "trip" value from a
 * Bundle into a map and exposes it with value-based equality and hashing.
 */
package app.core;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.navigation.NavArgs;

import de.daldazo.avacar.model.car.Trip;

import java.io.Serializable;
import java.util.HashMap;

public class TripDetailFragmentArgs implements NavArgs {
  private final HashMap values = new HashMap();

  private TripDetailFragmentArgs() {
  }

  public static TripDetailFragmentArgs fromBundle(Bundle bundle) {
    TripDetailFragmentArgs args = new TripDetailFragmentArgs();
    // Sets the class loader so that a Trip stored in the bundle can be restored.
    bundle.setClassLoader(TripDetailFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("trip")) {
      if (!Parcelable.class.isAssignableFrom(Trip.class)
          && !Serializable.class.isAssignableFrom(Trip.class)) {
        throw new UnsupportedOperationException(
            Trip.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }

      Trip trip = (Trip) bundle.get("trip");
      args.values.put("trip", trip);
    } else {
      // A missing key still stores null, so every instance built here holds the "trip" key.
      args.values.put("trip", null);
    }
    return args;
  }

  public Trip getTrip() {
    return (Trip) values.get("trip");
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    } else {
      if (other != null) {
        if (TripDetailFragmentArgs.class == other.getClass()) {
          TripDetailFragmentArgs that = (TripDetailFragmentArgs) other;
          if (values.containsKey("trip") != that.values.containsKey("trip")) {
            return false;
          }

            // Trips are compared with equals, and two null trips count as equal.
            return ((this.getTrip() == null) ? ((that.getTrip() == null))
                : this.getTrip().equals(that.getTrip()));
        }
      }
      return false;
    }
  }

  @Override
  public int hashCode() {
    // Hash of a one-field record: a null trip gives 31, otherwise 31 plus the trip's hash.
    return 31 * 1 + (getTrip() != null ? getTrip().hashCode() : 0);
  }

  @Override
  public String toString() {
    return "TripDetailMainFragmentArgs{trip=" + this.getTrip() + "}";
  }
}
