/*
 * Creates navigation directions for three profile screens, email, name and phone. Each is a
 * NavDirections with its own action id and one optional boolean argument, isFullscreen. A caller
 * gets an action from a create method, may chain setFullscreen, and passes it on for navigation,
 * which reads getActionId and getArguments. The three nested classes match line for line except
 * for the action id and the label in toString.
 */
package app.core;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import de.daldazo.vwconnect.R;

import java.util.HashMap;

public class ProfileActionFactory {
  public static ProfileActionFactory.ProfileEmailAction createProfileEmailAction() {
    return new ProfileActionFactory.ProfileEmailAction();
  }

  public static ProfileActionFactory.ProfileNameAction createProfileNameAction() {
    return new ProfileActionFactory.ProfileNameAction();
  }

  public static ProfileActionFactory.ProfilePhoneAction createProfilePhoneAction() {
    return new ProfileActionFactory.ProfilePhoneAction();
  }

  public static class ProfileEmailAction implements NavDirections {
    /**
     * Holds only what has been set. Before setFullscreen is called the key is absent, which is not
     * the same as false.
     */
    private final @NonNull HashMap arguments = new HashMap();

    /**
     * Private, so instances are made only through the factory methods above.
     */
    private ProfileEmailAction() {
    }

    /**
     * Returns this for chaining. A second call overwrites the first value.
     */
    public @NonNull ProfileActionFactory.ProfileEmailAction setFullscreen(boolean fullscreen) {
      this.arguments.put("isFullscreen", fullscreen);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public @NonNull Bundle getArguments() {
      Bundle __result = new Bundle();
      // An unset flag is written as false, so the Bundle always contains isFullscreen.
      if (arguments.containsKey("isFullscreen")) {
        boolean isFullscreen = (boolean) arguments.get("isFullscreen");
        __result.putBoolean("isFullscreen", isFullscreen);
      } else {
        __result.putBoolean("isFullscreen", false);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      // Resource id of the navigation action. equals and hashCode include it as well.
      return R.id.action_weid_profile_email;
    }

    @SuppressWarnings("unchecked")
    public boolean isFullscreen() {
      return (boolean) arguments.get("isFullscreen");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object != null && getClass() == object.getClass()) {
        ProfileActionFactory.ProfileEmailAction that = (ProfileActionFactory.ProfileEmailAction) object;
        // Key presence is compared too. An action with the flag set explicitly to false is not
        // equal to one where it was never set, even though both put false in the Bundle.
        if (arguments.containsKey("isFullscreen") != that.arguments.containsKey("isFullscreen")) {
          return false;
        }
        if (isFullscreen() != that.isFullscreen()) {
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
      // Mixes the flag and the action id with the usual multiplier of 31. Key presence is not
      // hashed, which still agrees with equals, because equal objects share both values.
      result = 31 * result + (isFullscreen() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public @NonNull String toString() {
      return "ActionWeidProfileEmail(actionId=" + getActionId() + "){"
          + "isFullscreen=" + isFullscreen()
          + "}";
    }
  }

  /**
   * Same structure as ProfileEmailAction; only the action id and the toString label differ.
   */
  public static class ProfileNameAction implements NavDirections {
    private final @NonNull HashMap arguments = new HashMap();

    private ProfileNameAction() {
    }

    public @NonNull ProfileActionFactory.ProfileNameAction setFullscreen(boolean fullscreen) {
      this.arguments.put("isFullscreen", fullscreen);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public @NonNull Bundle getArguments() {
      Bundle __result = new Bundle();
      // As for email, a missing flag becomes false in the Bundle.
      if (arguments.containsKey("isFullscreen")) {
        boolean isFullscreen = (boolean) arguments.get("isFullscreen");
        __result.putBoolean("isFullscreen", isFullscreen);
      } else {
        __result.putBoolean("isFullscreen", false);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_weid_profile_name;
    }

    @SuppressWarnings("unchecked")
    public boolean isFullscreen() {
      return (boolean) arguments.get("isFullscreen");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object != null && getClass() == object.getClass()) {
        ProfileActionFactory.ProfileNameAction that = (ProfileActionFactory.ProfileNameAction) object;
        // Key presence, flag value and action id must all match for two name actions to be equal.
        if (arguments.containsKey("isFullscreen") != that.arguments.containsKey("isFullscreen")) {
          return false;
        }
        if (isFullscreen() != that.isFullscreen()) {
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
      result = 31 * result + (isFullscreen() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public @NonNull String toString() {
      return "ActionWeidProfileName(actionId=" + getActionId() + "){"
          + "isFullscreen=" + isFullscreen()
          + "}";
    }
  }

  /**
   * Same structure again, bound to the phone action id.
   */
  public static class ProfilePhoneAction implements NavDirections {
    private final @NonNull HashMap arguments = new HashMap();

    private ProfilePhoneAction() {
    }

    public @NonNull ProfileActionFactory.ProfilePhoneAction setFullscreen(boolean fullscreen) {
      this.arguments.put("isFullscreen", fullscreen);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public @NonNull Bundle getArguments() {
      Bundle __result = new Bundle();
      // A missing flag defaults to false here too.
      if (arguments.containsKey("isFullscreen")) {
        boolean isFullscreen = (boolean) arguments.get("isFullscreen");
        __result.putBoolean("isFullscreen", isFullscreen);
      } else {
        __result.putBoolean("isFullscreen", false);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_weid_profile_phone;
    }

    @SuppressWarnings("unchecked")
    public boolean isFullscreen() {
      return (boolean) arguments.get("isFullscreen");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object != null && getClass() == object.getClass()) {
        ProfileActionFactory.ProfilePhoneAction that = (ProfileActionFactory.ProfilePhoneAction) object;
        // Compared the same way: presence of the key, then its value, then the action id.
        if (arguments.containsKey("isFullscreen") != that.arguments.containsKey("isFullscreen")) {
          return false;
        }
        if (isFullscreen() != that.isFullscreen()) {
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
      result = 31 * result + (isFullscreen() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public @NonNull String toString() {
      return "ActionWeidProfilePhone(actionId=" + getActionId() + "){"
          + "isFullscreen=" + isFullscreen()
          + "}";
    }
  }
}
