/*
 * Builds the navigation request that moves from the protection list to the protection landing
 * screen, carrying one string argument under the key "xtra_protection_type". Callers get an action
 * from create(), may set the type, and hand it to a NavController, which reads getActionId and
 * getArguments.
 */
package de.daldazo.avacar.ui.protection;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import de.daldazo.vwconnect.R;

import java.util.HashMap;

public class ProtectionLandingDirections {

  public static ProtectionLandingAction create() {
    return new ProtectionLandingAction();
  }

  public static class ProtectionLandingAction implements NavDirections {
    /**
     * Holds at most the protection type; whether that key is present decides both the bundle
     * contents and equality.
     */
    private final HashMap arguments = new HashMap<>();

    /**
     * Private, so create() is the only way to obtain an instance.
     */
    private ProtectionLandingAction() {
    }

    /**
     * Returns this so calls can be chained; a null type is rejected with an exception rather than
     * stored.
     */
    public ProtectionLandingAction setProtectionType(String protectionType) {
      if (protectionType == null) {
        throw new IllegalArgumentException("Argument \"xtra_protection_type\" is marked as non-null but was passed a null value.");
      } else {
        this.arguments.put("xtra_protection_type", protectionType);
        return this;
      }
    }

    @Override
    public int getActionId() {
      return R.id.action_services_nav_protection_to_services_protection_landing;
    }

    @Override
    public Bundle getArguments() {
      Bundle __outArguments = new Bundle();
      // When no type was set, the bundle still carries the key, with the string "0" as its value,
      // so the destination always finds it.
      if (this.arguments.containsKey("xtra_protection_type")) {
        String protectionType = (String)this.arguments.get("xtra_protection_type");
        __outArguments.putString("xtra_protection_type", protectionType);
      } else {
        __outArguments.putString("xtra_protection_type", "0");
      }

      return __outArguments;
    }

    public String getProtectionType() {
      return (String)this.arguments.get("xtra_protection_type");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
        return true;
      } else {
        if (object != null && this.getClass() == object.getClass()) {
          ProtectionLandingAction that = (ProtectionLandingAction)object;
          // An action with the type set never equals one without it, whatever the stored values
          // are.
          if (this.arguments.containsKey("xtra_protection_type") != that.arguments.containsKey("xtra_protection_type")) {
            return false;
          } else {
            if (this.getProtectionType() != null) {
              if (!this.getProtectionType().equals(that.getProtectionType())) {
                return false;
              }
            } else if (that.getProtectionType() != null) {
              return false;
            }

            return this.getActionId() == that.getActionId();
          }
        } else {
          return false;
        }
      }
    }

    @Override
    public int hashCode() {
      int result = 1;
      // Uses the usual 31-based combination: with no type set, result becomes 31 * 1 + 0 = 31, and
      // then 31 * 31 + actionId = 961 + actionId.
      result = 31 * result + (this.getProtectionType() != null ? this.getProtectionType().hashCode() : 0);
      result = 31 * result + this.getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionServicesNavProtectionToServicesProtectionLanding(actionId=" + this.getActionId() + "){" + "xtraProtectionType=" + this.getProtectionType() + "}";
    }
  }
}
