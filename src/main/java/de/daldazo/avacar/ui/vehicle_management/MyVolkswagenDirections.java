/*
 * Creates the navigation actions that leave the My Volkswagen screen and carries their arguments.
 * Each of the three actions that take arguments keeps them in a HashMap keyed by the destination's
 * argument names. Its private constructor rejects a null required argument, and chained setters
 * add optional ones. getArguments copies the map into a Bundle, writing false or 0L for absent
 * optional values, and the getters use the same defaults. equals and hashCode cover the argument
 * values and action id, so actions built the same way compare equal.
 */
package de.daldazo.avacar.ui.vehicle_management;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import de.daldazo.avacar.ui.vehicle_management.SingleValueFragment.Value;
import de.daldazo.vwconnect.R;

import java.io.Serializable;
import java.util.HashMap;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

/**
 * Builds the navigation actions that lead out of the My Volkswagen screen. Destinations that take
 * no arguments use a plain ActionOnlyNavDirections.
 */
public class MyVolkswagenDirections {
  @NonNull
  public static ServiceDetailAction toServiceDetail(@NonNull String serviceType) {
    return new ServiceDetailAction(serviceType);
  }

  @NonNull
  public static ImageEditingAction toImageEditing(@NonNull String iePath) {
    return new ImageEditingAction(iePath);
  }

  @NonNull
  public static SingleValueInputAction toSingleValueInput(@NonNull Value type) {
    return new SingleValueInputAction(type);
  }

  /**
   * Carries only an action id, so the destination gets no arguments from it.
   */
  @NonNull
  public static NavDirections toTireOverview() {
    return new ActionOnlyNavDirections(R.id.action_my_volkswagen_to_tireOverview);
  }

  @NonNull
  public static NavDirections toVoltageInfo() {
    return new ActionOnlyNavDirections(R.id.action_services_nav_my_volkswagen_to_voltageInfoFragment);
  }

  @NonNull
  public static NavDirections toServicesCarport() {
    return new ActionOnlyNavDirections(R.id.action_services_my_volkswagen_to_services_carport);
  }

  /**
   * Action to the service detail destination with one required string argument, serviceType.
   */
  public static class ServiceDetailAction implements NavDirections {
    /**
     * Raw map from argument name to value; each getter casts its entry back to the expected type.
     */
    private final HashMap arguments = new HashMap();

    private ServiceDetailAction(@NonNull String serviceType) {
      // @NonNull is only an annotation, so this runtime check is what keeps null out of the
      // bundle, throwing IllegalArgumentException instead.
      if (serviceType == null) {
        throw new IllegalArgumentException("Argument \"serviceType\" is marked as non-null but was passed a null value.");
      }
      arguments.put("serviceType", serviceType);
    }

    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle result = new Bundle();
      // The only constructor always stores serviceType, so this branch is taken for every action
      // built through toServiceDetail.
      if (arguments.containsKey("serviceType")) {
        String serviceType = (String) arguments.get("serviceType");
        result.putString("serviceType", serviceType);
      }
      return result;
    }

    @Override
    public int getActionId() {
      return R.id.action_my_volkswagen_to_serviceDetail;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getServiceType() {
      return (String) arguments.get("serviceType");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object != null && getClass() == object.getClass()) {
        ServiceDetailAction that = (ServiceDetailAction) object;
        // Compares key presence, then the value with null matching null, then the action id, which
        // is fixed for this class.
        if (arguments.containsKey("serviceType") != that.arguments.containsKey("serviceType")) {
          return false;
        }
        if (getServiceType() != null ? !getServiceType().equals(that.getServiceType()) : that.getServiceType() != null) {
          return false;
        }
        if (getActionId() != that.getActionId()) {
          return false;
        }
        return true;
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Combines the service type hash and action id with the usual 31 multiplier, using 0 for a
      // null type, so equal actions hash alike.
      int result = 1;
      result = 31 * result + (getServiceType() != null ? getServiceType().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionMyVolkswagenToServiceDetail(actionId=" + getActionId() + "){"
          + "serviceType=" + getServiceType()
          + "}";
    }
  }

  /**
   * Action to image editing: a required path plus an optional delete flag, vehicle id and
   * save-as-vehicle flag.
   */
  public static class ImageEditingAction implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ImageEditingAction(@NonNull String iePath) {
      if (iePath == null) {
        throw new IllegalArgumentException("Argument \"IE_PATH_EXTRA\" is marked as non-null but was passed a null value.");
      }
      arguments.put("IE_PATH_EXTRA", iePath);
    }

    /**
     * Setters store boxed values and return this, so calls chain, e.g.
     * toImageEditing(path).setVehicleId(7).setSaveAsVehicle(true).
     */
    @NonNull
    public ImageEditingAction setShallDelete(boolean ieShallDeleteExtra) {
      arguments.put("IE_SHALL_DELETE_EXTRA", ieShallDeleteExtra);
      return this;
    }

    @NonNull
    public ImageEditingAction setVehicleId(long ieVehicleExtra) {
      arguments.put("IE_VEHICLE_EXTRA", ieVehicleExtra);
      return this;
    }

    @NonNull
    public ImageEditingAction setSaveAsVehicle(boolean ieSaveAsVehicle) {
      arguments.put("IE_SAVE_AS_VEHICLE", ieSaveAsVehicle);
      return this;
    }

    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle result = new Bundle();
      // All four keys are written even when unset: toImageEditing("p").setVehicleId(7) yields path
      // "p", IE_SHALL_DELETE_EXTRA false, IE_VEHICLE_EXTRA 7 and IE_SAVE_AS_VEHICLE false.
      if (arguments.containsKey("IE_PATH_EXTRA")) {
        String iePath = (String) arguments.get("IE_PATH_EXTRA");
        result.putString("IE_PATH_EXTRA", iePath);
      }
      if (arguments.containsKey("IE_SHALL_DELETE_EXTRA")) {
        // Unboxes the stored Boolean; setShallDelete is the only writer of this key.
        boolean ieShallDeleteExtra = (boolean) arguments.get("IE_SHALL_DELETE_EXTRA");
        result.putBoolean("IE_SHALL_DELETE_EXTRA", ieShallDeleteExtra);
      } else {
        result.putBoolean("IE_SHALL_DELETE_EXTRA", false);
      }
      // Vehicle id is written as 0L when setVehicleId was never called.
      result.putLong("IE_VEHICLE_EXTRA", arguments.containsKey("IE_VEHICLE_EXTRA") ? ((long) arguments.get("IE_VEHICLE_EXTRA")) : 0L);
      if (arguments.containsKey("IE_SAVE_AS_VEHICLE")) {
        boolean ieSaveAsVehicle = (boolean) arguments.get("IE_SAVE_AS_VEHICLE");
        result.putBoolean("IE_SAVE_AS_VEHICLE", ieSaveAsVehicle);
      } else {
        result.putBoolean("IE_SAVE_AS_VEHICLE", false);
      }
      return result;
    }

    @Override
    public int getActionId() {
      return R.id.action_my_volkswagen_to_image_editing;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getPath() {
      return (String) arguments.get("IE_PATH_EXTRA");
    }

    @SuppressWarnings("unchecked")
    public boolean isShallDelete() {
      // Unset reads as false, matching the value getArguments writes.
      return arguments.containsKey("IE_SHALL_DELETE_EXTRA") && (boolean) arguments.get("IE_SHALL_DELETE_EXTRA");
    }

    @SuppressWarnings("unchecked")
    public long getVehicleId() {
      // Unset reads as 0L, the same default written to the bundle.
      return arguments.containsKey("IE_VEHICLE_EXTRA") ? (long) arguments.get("IE_VEHICLE_EXTRA") : 0L;
    }

    @SuppressWarnings("unchecked")
    public boolean isSaveAsVehicle() {
      return arguments.containsKey("IE_SAVE_AS_VEHICLE") && (boolean) arguments.get("IE_SAVE_AS_VEHICLE");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object != null && getClass() == object.getClass()) {
        ImageEditingAction that = (ImageEditingAction) object;
        if (arguments.containsKey("IE_PATH_EXTRA") != that.arguments.containsKey("IE_PATH_EXTRA")) {
          return false;
        }
        if (getPath() != null ? !getPath().equals(that.getPath()) : that.getPath() != null) {
          return false;
        }
        // Presence is compared as well as value, so calling setShallDelete(false) makes an action
        // unequal to one where it was never called, though both produce the same bundle.
        if (arguments.containsKey("IE_SHALL_DELETE_EXTRA") != that.arguments.containsKey("IE_SHALL_DELETE_EXTRA")) {
          return false;
        }
        if (isShallDelete() != that.isShallDelete()) {
          return false;
        }
        if (arguments.containsKey("IE_VEHICLE_EXTRA") != that.arguments.containsKey("IE_VEHICLE_EXTRA")) {
          return false;
        }
        if (getVehicleId() != that.getVehicleId()) {
          return false;
        }
        if (arguments.containsKey("IE_SAVE_AS_VEHICLE") != that.arguments.containsKey("IE_SAVE_AS_VEHICLE")) {
          return false;
        }
        if (isSaveAsVehicle() != that.isSaveAsVehicle()) {
          return false;
        }
        if (getActionId() != that.getActionId()) {
          return false;
        }
        return true;
      }
      return false;
    }

    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getPath() != null ? getPath().hashCode() : 0);
      result = 31 * result + (isShallDelete() ? 1 : 0);
      // Folds the 64-bit vehicle id into an int by XORing its high and low halves, as
      // Long.hashCode does; an id of 7 contributes 7.
      result = 31 * result + (int) (getVehicleId() ^ (getVehicleId() >>> 32));
      result = 31 * result + (isSaveAsVehicle() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionMyVolkswagenToImageEditing(actionId=" + getActionId() + "){"
          + "IEPATHEXTRA=" + getPath()
          + ", IESHALLDELETEEXTRA=" + isShallDelete()
          + ", IEVEHICLEEXTRA=" + getVehicleId()
          + ", IESAVEASVEHICLE=" + isSaveAsVehicle()
          + "}";
    }
  }

  /**
   * Action to single value input: a required Value type and an optional allCaps flag.
   */
  public static class SingleValueInputAction implements NavDirections {
    private final HashMap arguments = new HashMap();

    private SingleValueInputAction(@NonNull Value type) {
      if (type == null) {
        throw new IllegalArgumentException("Argument \"type\" is marked as non-null but was passed a null value.");
      }
      arguments.put("type", type);
    }

    @NonNull
    public SingleValueInputAction setAllCaps(boolean allCaps) {
      arguments.put("allCaps", allCaps);
      return this;
    }

    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle result = new Bundle();
      if (arguments.containsKey("type")) {
        Value type = (Value) arguments.get("type");
        // Picks the Bundle method by what Value implements: a Parcelable type, or a null one, goes
        // through putParcelable, a Serializable one (every enum is Serializable) through
        // putSerializable, and anything else throws UnsupportedOperationException. The constructor
        // rejects null, so the null case cannot come up for actions built here.
        if (Parcelable.class.isAssignableFrom(Value.class) || type == null) {
          result.putParcelable("type", Parcelable.class.cast(type));
        } else if (Serializable.class.isAssignableFrom(Value.class)) {
          result.putSerializable("type", Serializable.class.cast(type));
        } else {
          throw new UnsupportedOperationException(Value.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      // allCaps is written as false when setAllCaps was never called.
      result.putBoolean("allCaps", arguments.containsKey("allCaps") ? ((boolean) arguments.get("allCaps")) : false);
      return result;
    }

    @Override
    public int getActionId() {
      return R.id.action_my_volkswagen_to_single_value_input;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public Value getType() {
      return (Value) arguments.get("type");
    }

    @SuppressWarnings("unchecked")
    public boolean isAllCaps() {
      return arguments.containsKey("allCaps") && (boolean) arguments.get("allCaps");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object != null && getClass() == object.getClass()) {
        SingleValueInputAction that = (SingleValueInputAction) object;
        if (arguments.containsKey("type") != that.arguments.containsKey("type")) {
          return false;
        }
        // Value equality via equals, with null matching null.
        if (getType() != null ? !getType().equals(that.getType()) : that.getType() != null) {
          return false;
        }
        if (arguments.containsKey("allCaps") != that.arguments.containsKey("allCaps")) {
          return false;
        }
        if (isAllCaps() != that.isAllCaps()) {
          return false;
        }
        if (getActionId() != that.getActionId()) {
          return false;
        }
        return true;
      }
      return false;
    }

    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getType() != null ? getType().hashCode() : 0);
      result = 31 * result + (isAllCaps() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionMyVolkswagenToSingleValueInput(actionId=" + getActionId() + "){"
          + "type=" + getType()
          + ", allCaps=" + isAllCaps()
          + "}";
    }
  }
}
