/*
 * Builds navigation directions for leaving the trip detail screen: one action to trip parameters
 * with no arguments, and one to trip notes that carries an optional Trip. The notes action stores
 * its argument in a map and turns it into a Bundle under the key trip_for_notes when navigation
 * asks. It compares and hashes by that argument and the action id.
 */
package de.daldazo.weconnect.ui.trips;

import android.os.Bundle;
import android.os.Parcelable;

import de.daldazo.avacar.model.car.Trip;
import de.daldazo.vwconnect.R;

import java.io.Serializable;
import java.util.HashMap;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

public class TripsDetailDirections {
  public static NavDirections actionTripsDetailMainToTripParameters() {
    return new ActionOnlyNavDirections(R.id.action_trips_detail_main_to_trip_parameters);
  }

  public static ActionTripsDetailMainToTripsNotes toTripsNotes() {
    return new ActionTripsDetailMainToTripsNotes();
  }

  public static class ActionTripsDetailMainToTripsNotes implements NavDirections {
    /**
     * Tracks whether the key is present, not just its value, so setting null differs from never
     * setting it.
     */
    private final HashMap arguments = new HashMap();

    private ActionTripsDetailMainToTripsNotes() {
    }

    public ActionTripsDetailMainToTripsNotes setTripForNotes(Trip tripForNotes) {
      arguments.put("trip_for_notes", tripForNotes);
      return this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("trip_for_notes")) {
        Trip tripForNotes = (Trip) arguments.get("trip_for_notes");
        // The checks look at the Trip class, not the instance; a null trip takes the Parcelable
        // branch because a null cast succeeds for any type.
        if (Parcelable.class.isAssignableFrom(Trip.class) || tripForNotes == null) {
          __result.putParcelable("trip_for_notes", Parcelable.class.cast(tripForNotes));
        } else if (Serializable.class.isAssignableFrom(Trip.class)) {
          __result.putSerializable("trip_for_notes", Serializable.class.cast(tripForNotes));
        } else {
          throw new UnsupportedOperationException(Trip.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      } else {
        // With no trip set, the key is still written with null, so the bundle holds the key either
        // way.
        __result.putSerializable("trip_for_notes", null);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_trips_detail_main_to_trips_notes;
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
      ActionTripsDetailMainToTripsNotes that = (ActionTripsDetailMainToTripsNotes) object;
      // Example: an action given setTripForNotes(null) and one never given a trip differ here,
      // though both hash alike.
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
      // Example: with no trip, 31*1+0 = 31, then 31*31 + actionId = 961 + actionId.
      result = 31 * result + (getTripForNotes() != null ? getTripForNotes().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionTripsDetailMainToTripsNotes(actionId=" + getActionId() + "){"
          + "tripForNotes=" + getTripForNotes()
          + "}";
    }
  }
}
