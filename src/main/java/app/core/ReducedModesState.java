/*
 * Gson model for the JSON keys Car, User, ModesReduced and TempReduced; car and user start as new
 * objects, the two flags as null, and only car has a getter.
 */
package app.core;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class ReducedModesState {
  @Expose
  @SerializedName("Car")
  private Car car = new Car();
  @Expose
  @SerializedName("User")
  private UserState user = new UserState();
  @Expose
  @SerializedName("ModesReduced")
  private Boolean modesReduced;
  @Expose
  @SerializedName("TempReduced")
  private Boolean tempReduced;
  
  public final Car getCar() {
    return car;
  }
}
