/*
 * Navigation arguments holder with a single boolean, performLogin, read from a Bundle. A missing
 * key defaults to false, and equals, hashCode and toString are built from that one value.
 */
package app.core;

import android.os.Bundle;

import java.util.HashMap;

import androidx.navigation.NavArgs;

public class MoreFragmentArgs implements NavArgs {
  /**
   * The constructor is private, so fromBundle builds every instance and always stores
   * performLogin; the unboxing in getPerformLogin therefore never sees null.
   */
  private final HashMap arguments = new HashMap();
  private MoreFragmentArgs() {
  }
  @SuppressWarnings("unchecked")
  public static MoreFragmentArgs fromBundle(Bundle bundle) {
    MoreFragmentArgs __result = new MoreFragmentArgs();
    // The bundle is given this class's loader before reading, so any values it unparcels are
    // loaded with it.
    bundle.setClassLoader(MoreFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("performLogin")) {
      boolean performLogin;
      performLogin = bundle.getBoolean("performLogin");
      __result.arguments.put("performLogin", performLogin);
    } else {
      __result.arguments.put("performLogin", false);
    }
    return __result;
  }
  public boolean getPerformLogin() {
    return (boolean) arguments.get("performLogin");
  }
  @SuppressWarnings("unchecked")
  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (object == null || getClass() != object.getClass()) {
      return false;
    }
    MoreFragmentArgs that = (MoreFragmentArgs) object;
    // Every instance stores the key, so this check always agrees and the boolean comparison below
    // decides.
    if (arguments.containsKey("performLogin") != that.arguments.containsKey("performLogin")) {
      return false;
    }
    if (getPerformLogin() != that.getPerformLogin()) {
      return false;
    }
    return true;
  }
  @Override
  public int hashCode() {
    int result = 1;
    // Example: true gives 31 * 1 + 1 = 32, and false gives 31.
    result = 31 * result + (getPerformLogin() ? 1 : 0);
    return result;
  }
  @Override
  public String toString() {
    return "MoreFragmentArgs{"
        + "performLogin=" + getPerformLogin()
        + "}";
  }
}
