/*
 * Builds the navigation directions for leaving the trips screen. It offers one action without
 * arguments for trip management, and two argument-carrying actions for a trip's notes and a trip's
 * detail view. Each argument class keeps its single Trip in a map, turns it into a Bundle under a
 * fixed key when navigation asks for arguments, and compares itself with others by that argument
 * plus the action id. Their constructors are private, so instances come only from the static
 * factory methods and are then filled in through the chained setters.
 */
package de.daldazo.avacar.ui.trips;

import android.os.Bundle;
import android.os.Parcelable;

import de.daldazo.avacar.model.car.Trip;
import de.daldazo.vwconnect.R;

import java.io.Serializable;
import java.util.HashMap;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

public class TripsNavigation {

  public static class ActionToTripNotes implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionToTripNotes() {
    }

    
    /**
     * Returns this so the call can be chained onto actionToTripNotes(). Passing null stores a null
     * entry, which equals still counts as set.
     */
    public ActionToTripNotes setTripForNotes(Trip tripForNotes) {
      this.arguments.put("trip_for_notes", tripForNotes);
      return this;
    }

    /**
     * The Parcelable test looks at the Trip class, not the instance, so every non-null trip takes
     * the same branch, and a null trip goes to putParcelable. When no trip was ever set, a null
     * Serializable is still written, so the key is always present in the Bundle.
     */
    @Override
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("trip_for_notes")) {
        Trip tripForNotes = (Trip) arguments.get("trip_for_notes");
        if (Parcelable.class.isAssignableFrom(Trip.class) || tripForNotes == null) {
          __result.putParcelable("trip_for_notes", Parcelable.class.cast(tripForNotes));
        } else if (Serializable.class.isAssignableFrom(Trip.class)) {
          __result.putSerializable("trip_for_notes", Serializable.class.cast(tripForNotes));
        } else {
          throw new UnsupportedOperationException(Trip.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      } else {
        __result.putSerializable("trip_for_notes", null);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_services_trips_to_trips_notes;
    }

    @SuppressWarnings("unchecked")
    
    public Trip getTripForNotes() {
      return (Trip) arguments.get("trip_for_notes");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionToTripNotes that = (ActionToTripNotes) object;
      // A trip set to null and a trip never set are told apart here, even though both produce the
      // same hash.
      if (arguments.containsKey("trip_for_notes") != that.arguments.containsKey("trip_for_notes")) {
        return false;
      }
      if (getTripForNotes() != null ? !getTripForNotes().equals(that.getTripForNotes()) : that.getTripForNotes() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // With a trip hash h and action id a, the result is 31 * (31 * 1 + h) + a, that is 961 + 31h
      // + a. A missing or null trip counts as h = 0.
      result = 31 * result + (getTripForNotes() != null ? getTripForNotes().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionServicesTripsToTripsNotes(actionId=" + getActionId() + "){"
          + "tripForNotes=" + getTripForNotes()
          + "}";
    }
  }

  /**
   * Same pattern as ActionToTripNotes, with the Trip stored under the key "trip" and using the
   * detail action id.
   */
  public static class ActionToTripDetailMain implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionToTripDetailMain() {
    }

    
    public ActionToTripDetailMain setTrip(Trip trip) {
      this.arguments.put("trip", trip);
      return this;
    }

    @Override
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("trip")) {
        Trip trip = (Trip) arguments.get("trip");
        // As above, the branch is chosen from the Trip class alone, and null trips are written
        // with putParcelable.
        if (Parcelable.class.isAssignableFrom(Trip.class) || trip == null) {
          __result.putParcelable("trip", Parcelable.class.cast(trip));
        } else if (Serializable.class.isAssignableFrom(Trip.class)) {
          __result.putSerializable("trip", Serializable.class.cast(trip));
        } else {
          throw new UnsupportedOperationException(Trip.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      } else {
        __result.putSerializable("trip", null);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_services_trips_to_trips_detail_main;
    }

    @SuppressWarnings("unchecked")
    
    public Trip getTrip() {
      return (Trip) arguments.get("trip");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionToTripDetailMain that = (ActionToTripDetailMain) object;
      if (arguments.containsKey("trip") != that.arguments.containsKey("trip")) {
        return false;
      }
      if (getTrip() != null ? !getTrip().equals(that.getTrip()) : that.getTrip() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getTrip() != null ? getTrip().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionServicesTripsToTripsDetailMain(actionId=" + getActionId() + "){"
          + "trip=" + getTrip()
          + "}";
    }
  }

  /**
   * No arguments are needed, so the library's action-only directions carry just the action id.
   */
  public static NavDirections actionToTripsManagement() {
    return new ActionOnlyNavDirections(R.id.action_services_trips_to_trips_management);
  }

  public static ActionToTripNotes actionToTripNotes() {
    return new ActionToTripNotes();
  }

  public static ActionToTripDetailMain actionToTripDetail() {
    return new ActionToTripDetailMain();
  }
}
