/*
 * Builds navigation actions for two destinations: a partner list reached from a service lead, and
 * a legal text page. Each action stores its arguments by name in an untyped map. A factory method
 * fills the map, optional chained setters add to it, and getArguments turns it into a new Bundle,
 * writing defaults for optional keys that were never set. Equality, hashing and toString all read
 * the same map, so two actions are equal only when they hold the same keys with equal values.
 */
package app.core;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import de.daldazo.avacar.model.car.Warning;
import de.daldazo.avacar.model.lawfull.LegalText;
import de.daldazo.vwconnect.R;

import java.io.Serializable;
import java.util.HashMap;

public class PartnerListAndLegalActions {

  /**
   * Both values are stored even when null, which makes their keys present. Every other argument
   * stays absent until its setter is called.
   */
  public static ActionServiceLeadPartnerList actionServiceLeadPartnerList(
      String spContactWarningName, Warning warningSpReminder) {
    return new ActionServiceLeadPartnerList(spContactWarningName, warningSpReminder);
  }

  /**
   * NonNull is only an annotation here; the private constructor enforces it by throwing
   * IllegalArgumentException for any null argument.
   */
  public static ActionMoreLegal actionMoreLegal(@NonNull String uRL, @NonNull String title,
                                                @NonNull LegalText type) {
    return new ActionMoreLegal(uRL, title, type);
  }

  public static class ActionServiceLeadPartnerList implements NavDirections {
    /**
     * Raw map keyed by argument name. The value type for each key is fixed by its setter and
     * matched by the casts in the getters and getArguments.
     */
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionServiceLeadPartnerList(String spContactWarningName, Warning warningSpReminder) {
      arguments.put("spContactWarningName", spContactWarningName);
      arguments.put("warningSpReminder", warningSpReminder);
    }

    @Override
    public int getActionId() {
      return R.id.action_service_lead_partnerList;
    }

    @SuppressWarnings("unchecked")
    public ActionServiceLeadPartnerList setSpHideServiceAppointment(boolean spHideServiceAppointment) {
      arguments.put("spHideServiceAppointment", spHideServiceAppointment);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Bundle getArguments() {
      Bundle __outBundle = new Bundle();
      if (arguments.containsKey("vehicleId")) {
        // Unboxes the Long that setVehicleId stored.
        long param1 = (long) arguments.get("vehicleId");
        __outBundle.putLong("vehicleId", param1);
      } else {
        // An unset vehicleId is written as -1, the same value getVehicleId reports.
        __outBundle.putLong("vehicleId", -1L);
      }
      if (arguments.containsKey("fromServiceLead")) {
        boolean param2 = (boolean) arguments.get("fromServiceLead");
        __outBundle.putBoolean("fromServiceLead", param2);
      } else {
        // Optional boolean arguments that were never set are written as false, matching their
        // getters.
        __outBundle.putBoolean("fromServiceLead", false);
      }
      if (arguments.containsKey("spContactActive")) {
        boolean param3 = (boolean) arguments.get("spContactActive");
        __outBundle.putBoolean("spContactActive", param3);
      } else {
        __outBundle.putBoolean("spContactActive", false);
      }
      // This key is always present because the factory puts it. A null name is therefore stored in
      // the Bundle as a null string rather than left out.
      if (arguments.containsKey("spContactWarningName")) {
        String param4 = (String) arguments.get("spContactWarningName");
        __outBundle.putString("spContactWarningName", param4);
      }
      if (arguments.containsKey("spHideServiceAppointment")) {
        boolean param5 = (boolean) arguments.get("spHideServiceAppointment");
        __outBundle.putBoolean("spHideServiceAppointment", param5);
      } else {
        __outBundle.putBoolean("spHideServiceAppointment", false);
      }
      if (arguments.containsKey("warningSpReminder")) {
        Warning param6 = (Warning) arguments.get("warningSpReminder");
        // The Parcelable check tests the declared class Warning, not the runtime object. A null
        // value also takes this branch, because casting null succeeds for any type.
        if (Parcelable.class.isAssignableFrom(Warning.class) || param6 == null) {
          __outBundle.putParcelable("warningSpReminder", Parcelable.class.cast(param6));
        } else if (Serializable.class.isAssignableFrom(Warning.class)) {
          __outBundle.putSerializable("warningSpReminder", Serializable.class.cast(param6));
        } else {
          throw new UnsupportedOperationException(
              Warning.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return __outBundle;
    }

    public boolean getFromServiceLead() {
      // An absent key reads as false, mirroring the default that getArguments writes.
      return arguments.containsKey("fromServiceLead") && (boolean) arguments.get("fromServiceLead");
    }

    @SuppressWarnings("unchecked")
    public ActionServiceLeadPartnerList setFromServiceLead(boolean fromServiceLead) {
      arguments.put("fromServiceLead", fromServiceLead);
      return this;
    }

    @SuppressWarnings("unchecked")
    public ActionServiceLeadPartnerList setSpContactActive(boolean spContactActive) {
      arguments.put("spContactActive", spContactActive);
      return this;
    }

    public Warning getWarningSpReminder() {
      // Returns null both when the key is absent and when null was stored.
      return (Warning) arguments.get("warningSpReminder");
    }

    public long getVehicleId() {
      // Uses the same -1 default as getArguments.
      return arguments.containsKey("vehicleId") ? (long) arguments.get("vehicleId") : -1L;
    }

    @SuppressWarnings("unchecked")
    public ActionServiceLeadPartnerList setVehicleId(long vehicleId) {
      arguments.put("vehicleId", vehicleId);
      return this;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
        return true;
      }
      if (object == null || ActionServiceLeadPartnerList.class != object.getClass()) {
        return false;
      }
      ActionServiceLeadPartnerList that = (ActionServiceLeadPartnerList) object;
      // Key presence is compared before values. For example, an action whose vehicleId was
      // explicitly set to -1 is unequal to one where it was never set, even though both report -1.
      if (arguments.containsKey("vehicleId") != that.arguments.containsKey("vehicleId")) {
        return false;
      }
      if (getVehicleId() != that.getVehicleId()) {
        return false;
      }
      if (arguments.containsKey("fromServiceLead") != that.arguments.containsKey("fromServiceLead")) {
        return false;
      }
      if (getFromServiceLead() != that.getFromServiceLead()) {
        return false;
      }
      if (arguments.containsKey("spContactActive") != that.arguments.containsKey("spContactActive")) {
        return false;
      }
      if (getSpContactActive() != that.getSpContactActive()) {
        return false;
      }
      if (arguments.containsKey("spContactWarningName")
          != that.arguments.containsKey("spContactWarningName")) {
        return false;
      }
      // Null-safe comparison, so two null warning names count as equal.
      if (getSpContactWarningName() != null
          ? !getSpContactWarningName().equals(that.getSpContactWarningName())
          : that.getSpContactWarningName() != null) {
        return false;
      }
      if (arguments.containsKey("spHideServiceAppointment")
          != that.arguments.containsKey("spHideServiceAppointment")) {
        return false;
      }
      if (getSpHideServiceAppointment() != that.getSpHideServiceAppointment()) {
        return false;
      }
      if (arguments.containsKey("warningSpReminder") != that.arguments.containsKey("warningSpReminder")) {
        return false;
      }
      if (getWarningSpReminder() != null
          ? !getWarningSpReminder().equals(that.getWarningSpReminder())
          : that.getWarningSpReminder() != null) {
        return false;
      }
      // Both sides return the same constant id, so once every argument matches this final check
      // holds.
      return getActionId() == that.getActionId();
    }

    @Override
    public int hashCode() {
      // Hashes only the values, not which keys are present. The two -1 actions from equals
      // therefore share a hash while being unequal, which the hashCode contract allows.
      int result = 1;
      // Folds the 64-bit id into 32 bits by XOR-ing its halves. For -1, the low word of -1 ^ (-1
      // >>> 32) is zero, so this term adds 0.
      result = 31 * result + (int) (getVehicleId() ^ (getVehicleId() >>> 32));
      result = 31 * result + (getFromServiceLead() ? 1 : 0);
      result = 31 * result + (getSpContactActive() ? 1 : 0);
      result = 31 * result + (getSpContactWarningName() != null ? getSpContactWarningName().hashCode() : 0);
      result = 31 * result + (getSpHideServiceAppointment() ? 1 : 0);
      result = 31 * result + (getWarningSpReminder() != null ? getWarningSpReminder().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @SuppressWarnings("unchecked")
    public ActionServiceLeadPartnerList setSpContactWarningName(String spContactWarningName) {
      arguments.put("spContactWarningName", spContactWarningName);
      return this;
    }

    public boolean getSpHideServiceAppointment() {
      return arguments.containsKey("spHideServiceAppointment")
          && (boolean) arguments.get("spHideServiceAppointment");
    }

    public boolean getSpContactActive() {
      return arguments.containsKey("spContactActive") && (boolean) arguments.get("spContactActive");
    }

    public String getSpContactWarningName() {
      return (String) arguments.get("spContactWarningName");
    }

    @Override
    public String toString() {
      // Prints getter values, so absent optional arguments show their defaults rather than being
      // marked as unset.
      return "ActionServiceLeadPartnerList(actionId=" + getActionId() + "){"
          + "vehicleId=" + getVehicleId()
          + ", fromServiceLead=" + getFromServiceLead()
          + ", spContactActive=" + getSpContactActive()
          + ", spContactWarningName=" + getSpContactWarningName()
          + ", spHideServiceAppointment=" + getSpHideServiceAppointment()
          + ", warningSpReminder=" + getWarningSpReminder()
          + "}";
    }
  }

  public static class ActionMoreLegal implements NavDirections {
    /**
     * Same name-keyed map as the partner list action. Here URL, title and type are always present,
     * and only isFullscreen is optional.
     */
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionMoreLegal(String uRL, String title, LegalText type) {

      // The map key is the uppercase "URL", and getURL and getArguments read that same key. Each
      // null check runs before its value is stored, so a failure leaves no object behind.
      if (uRL == null) {
        throw new IllegalArgumentException(
            "Argument \"URL\" is marked as non-null but was passed a null value.");
      }
      arguments.put("URL", uRL);
      if (title == null) {
        throw new IllegalArgumentException(
            "Argument \"title\" is marked as non-null but was passed a null value.");
      }
      arguments.put("title", title);
      if (type == null) {
        throw new IllegalArgumentException(
            "Argument \"type\" is marked as non-null but was passed a null value.");
      }
      arguments.put("type", type);
    }

    @Override
    public int getActionId() {
      return R.id.action_more_legal;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Bundle getArguments() {
      Bundle __outBundle = new Bundle();
      // All three required keys are always present after construction. These containsKey checks
      // only guard the reads.
      if (arguments.containsKey("URL")) {
        String param1 = (String) arguments.get("URL");
        __outBundle.putString("URL", param1);
      }
      if (arguments.containsKey("title")) {
        String param2 = (String) arguments.get("title");
        __outBundle.putString("title", param2);
      }
      if (arguments.containsKey("type")) {
        LegalText param3 = (LegalText) arguments.get("type");
        // As with Warning, the declared class LegalText picks the branch. A null value is
        // impossible here because the constructor rejects it.
        if (Parcelable.class.isAssignableFrom(LegalText.class) || param3 == null) {
          __outBundle.putParcelable("type", Parcelable.class.cast(param3));
        } else if (Serializable.class.isAssignableFrom(LegalText.class)) {
          __outBundle.putSerializable("type", Serializable.class.cast(param3));
        } else {
          throw new UnsupportedOperationException(
              LegalText.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      if (arguments.containsKey("isFullscreen")) {
        boolean param4 = (boolean) arguments.get("isFullscreen");
        __outBundle.putBoolean("isFullscreen", param4);
      } else {
        // isFullscreen defaults to false when setIsFullscreen was never called.
        __outBundle.putBoolean("isFullscreen", false);
      }
      return __outBundle;
    }

    public boolean getIsFullscreen() {
      return arguments.containsKey("isFullscreen") && (boolean) arguments.get("isFullscreen");
    }

    @SuppressWarnings("unchecked")
    public ActionMoreLegal setIsFullscreen(boolean isFullscreen) {
      arguments.put("isFullscreen", isFullscreen);
      return this;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
        return true;
      }
      if (object == null || ActionMoreLegal.class != object.getClass()) {
        return false;
      }
      ActionMoreLegal that = (ActionMoreLegal) object;
      // Required keys are present on both sides, so their presence checks always pass. Only
      // isFullscreen presence and the values can differ.
      if (arguments.containsKey("URL") != that.arguments.containsKey("URL")) {
        return false;
      }
      if (getURL() != null ? !getURL().equals(that.getURL()) : that.getURL() != null) {
        return false;
      }
      if (arguments.containsKey("title") != that.arguments.containsKey("title")) {
        return false;
      }
      if (getTitle() != null ? !getTitle().equals(that.getTitle()) : that.getTitle() != null) {
        return false;
      }
      if (arguments.containsKey("type") != that.arguments.containsKey("type")) {
        return false;
      }
      if (getType() != null ? !getType().equals(that.getType()) : that.getType() != null) {
        return false;
      }
      // An explicit setIsFullscreen(false) makes this action unequal to one that never set the
      // flag, even though both report false.
      if (arguments.containsKey("isFullscreen") != that.arguments.containsKey("isFullscreen")) {
        return false;
      }
      if (getIsFullscreen() != that.getIsFullscreen()) {
        return false;
      }
      return getActionId() == that.getActionId();
    }

    @Override
    public int hashCode() {
      int result = 1;
      // Follows the same 31-multiplier scheme as the partner list action, hashing values without
      // key presence.
      result = 31 * result + (getURL() != null ? getURL().hashCode() : 0);
      result = 31 * result + (getTitle() != null ? getTitle().hashCode() : 0);
      result = 31 * result + (getType() != null ? getType().hashCode() : 0);
      result = 31 * result + (getIsFullscreen() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    public String getURL() {
      // Returns the stored URL, which the constructor guarantees is non-null.
      return (String) arguments.get("URL");
    }

    public String getTitle() {
      return (String) arguments.get("title");
    }

    public LegalText getType() {
      return (LegalText) arguments.get("type");
    }

    @Override
    public String toString() {
      return "ActionMoreLegal(actionId=" + getActionId() + "){"
          + "URL=" + getURL()
          + ", title=" + getTitle()
          + ", type=" + getType()
          + ", isFullscreen=" + getIsFullscreen()
          + "}";
    }
  }
}
