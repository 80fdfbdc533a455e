/*
 * Builds the navigation directions out of the protection landing screen: a plain action to
 * insurance history, and an inquiry action that carries a service appointment and a warning. The
 * inquiry action keeps its two arguments in a name-keyed map and turns them into a Bundle only
 * when getArguments is called. That call picks Parcelable or Serializable storage from each
 * argument's declared class. Equality, hashing and the text form are all derived from the argument
 * values and the fixed action id.
 */
package de.daldazo.weconnect.ui.protection;

import android.os.Bundle;
import android.os.Parcelable;

import de.daldazo.vwconnect.R;

import java.io.Serializable;
import java.util.HashMap;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

public class ProtectionLandingDirections {

  /**
   * Carries only the action id, so no arguments travel with this navigation.
   */
  public static NavDirections insuranceHistoryAction() {
    return new ActionOnlyNavDirections(R.id.action_services_protection_landing_to_insurance_history);
  }

  /**
   * Both values are stored exactly as given, including null; nothing is validated until
   * getArguments runs.
   */
  public static ServicesAppointmentsInquiryAction servicesInquiry(
      de.daldazo.avacar.model.car.ServiceAppointment serviceAppointment,
      de.daldazo.avacar.model.car.Warning warning
  ) {
    return new ServicesAppointmentsInquiryAction(serviceAppointment, warning);
  }

  public static class ServicesAppointmentsInquiryAction implements NavDirections {

    /**
     * Raw map from argument name to value. Its keys double as the Bundle keys in getArguments, so
     * a rename must touch every use. The only constructor puts both keys, so every instance holds
     * both.
     */
    private final HashMap arguments = new HashMap();

    /**
     * Private, so servicesInquiry is the only way to build one.
     */
    private ServicesAppointmentsInquiryAction(
        de.daldazo.avacar.model.car.ServiceAppointment serviceAppointment,
        de.daldazo.avacar.model.car.Warning warning
    ) {
      this.arguments.put("ServiceAppointment", serviceAppointment);
      this.arguments.put("Warning", warning);
    }

    // Navigation Member Methods

    @Override
    public int getActionId() {
      return R.id.action_services_protection_landing_to_services_service_appointments_inquiry;
    }

    @Override
    @SuppressWarnings("Cast")
    public Bundle getArguments() {
      // A new Bundle is made on each call, so writing into the returned Bundle leaves this
      // action's stored arguments unchanged.
      Bundle __outArguments = new Bundle();
      if (arguments.containsKey("ServiceAppointment")) {
        de.daldazo.avacar.model.car.ServiceAppointment serviceAppointment = (
            de.daldazo.avacar.model.car.ServiceAppointment) arguments.get("ServiceAppointment");
        // The test is on the declared class, not on the runtime object. A null value takes the
        // Parcelable branch and is stored as a null entry. A non-null value of a class that is
        // neither Parcelable nor Serializable throws here, not at construction.
        if (Parcelable.class.isAssignableFrom(de.daldazo.avacar.model.car.ServiceAppointment.class) || serviceAppointment == null) {
          __outArguments.putParcelable("ServiceAppointment", Parcelable.class.cast(serviceAppointment));
        }
        else if (Serializable.class.isAssignableFrom(de.daldazo.avacar.model.car.ServiceAppointment.class)) {
          __outArguments.putSerializable("ServiceAppointment", Serializable.class.cast(serviceAppointment));
        }
        else {
          throw new UnsupportedOperationException(de.daldazo.avacar.model.car.ServiceAppointment.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      if (arguments.containsKey("Warning")) {
        de.daldazo.avacar.model.car.Warning warning = (de.daldazo.avacar.model.car.Warning) arguments.get("Warning");
        // Same storage rule as for the service appointment, applied to the warning.
        if (Parcelable.class.isAssignableFrom(de.daldazo.avacar.model.car.Warning.class) || warning == null) {
          __outArguments.putParcelable("Warning", Parcelable.class.cast(warning));
        }
        else if (Serializable.class.isAssignableFrom(de.daldazo.avacar.model.car.Warning.class)) {
          __outArguments.putSerializable("Warning", Serializable.class.cast(warning));
        }
        else {
          throw new UnsupportedOperationException(de.daldazo.avacar.model.car.Warning.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return __outArguments;
    }

    // Arguments Getters

    @SuppressWarnings("unchecked")
    public de.daldazo.avacar.model.car.ServiceAppointment getServiceAppointment() {
      return (de.daldazo.avacar.model.car.ServiceAppointment) arguments.get("ServiceAppointment");
    }

    @SuppressWarnings("unchecked")
    public de.daldazo.avacar.model.car.Warning getWarning() {
      return (de.daldazo.avacar.model.car.Warning) arguments.get("Warning");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
      return true;
    }
    if (object == null || ServicesAppointmentsInquiryAction.class != object.getClass()) {
      return false;
    }
    ServicesAppointmentsInquiryAction that = (ServicesAppointmentsInquiryAction) object;
      // Key presence is compared before values. Since both keys are always present, this check
      // passes for any two instances of this class.
      if (arguments.containsKey("ServiceAppointment") != that.arguments.containsKey("ServiceAppointment")) {
        return false;
      }
      if (getServiceAppointment() != null ? !getServiceAppointment().equals(that.getServiceAppointment()) : that.getServiceAppointment() != null) {
        return false;
      }
      if (arguments.containsKey("Warning") != that.arguments.containsKey("Warning")) {
        return false;
      }
      if (getWarning() != null ? !getWarning().equals(that.getWarning()) : that.getWarning() != null) {
        return false;
      }
      // getActionId returns a constant, so this never tells two instances apart.
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // Each step multiplies by 31 and adds the next part, with null counting as 0. With both
      // arguments null the steps give 31, then 961, then 29791 plus the action id.
      result = 31 * result + (getServiceAppointment() != null ? getServiceAppointment().hashCode() : 0);
      result = 31 * result + (getWarning() != null ? getWarning().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      // The label names the navigation action; the argument text comes from each argument's own
      // toString.
      return "ActionServicesProtectionLandingToServicesServiceAppointmentsInquiry(actionId=" + getActionId() + "){"
          + "ServiceAppointment=" + getServiceAppointment()
          + ", Warning=" + getWarning()
          + "}";
    }
  }
}
