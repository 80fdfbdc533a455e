/*
 * Static helpers that each take their receiver as the first argument and check that it is non-null
 * before use. Several convert coordinates between LatLng, Location, Parking and ServicePartner.
 * Two build a GuideDestination for the current vehicle, one from a ServicePartner and one from a
 * geocoded Address. One works out from a Place's opening periods whether it is open right now. The
 * state they share is the current vehicle from ActiveVehicleManager: saveVehicleServicePartner
 * writes its favourite partner, isSameAsCar reads it back, and both destination builders copy its
 * VIN.
 */
package app.core;

import android.location.Address;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.OpeningHours;
import com.google.android.libraries.places.api.model.Period;
import com.google.android.libraries.places.api.model.Place;

import de.daldazo.avacar.model.car.Parking;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public final class GeoExtensionsKt {
  public static final String getFirstAddressLine(Address $this$firstAddressLine) {
    Intrinsics.checkNotNullParameter($this$firstAddressLine, "<this>");
    return $this$firstAddressLine.getAddressLine(0);
  }

  public static final Location toLocation(LatLng $this$toLocation) {
    Intrinsics.checkNotNullParameter($this$toLocation, "<this>");
    // The provider name is only a label. Only latitude and longitude are set, so accuracy, time
    // and the other fields keep their defaults.
    Location location = new Location("custom");
    location.setLatitude($this$toLocation.latitude);
    location.setLongitude($this$toLocation.longitude);
    return location;
  }

  public static final LatLng copyLatLng(LatLng $this$copyLatLng) {
    Intrinsics.checkNotNullParameter($this$copyLatLng, "<this>");
    // Returns a new LatLng with the same coordinates instead of the receiver itself.
    return new LatLng($this$copyLatLng.latitude, $this$copyLatLng.longitude);
  }

  public static final void saveVehicleServicePartner(ServicePartner $this$saveVehicleServicePartner) {
    Intrinsics.checkNotNullParameter($this$saveVehicleServicePartner, "<this>");
    // Loads the current vehicle, sets the partner code as its favourite, stores it, and then
    // notifies listeners on the key vehicleservice_partner/<vehicle id>/0. Because the update
    // comes first, the change is written by the time listeners are told.
    Vehicle vehicle = ActiveVehicleManager.ensureCurrentVehicle();
    vehicle.setFavouriteServicePartnerId($this$saveVehicleServicePartner.getCode());
    VehicleDao2.Companion.getInstance().updateVehicle(vehicle);
    AvaCarDatabase.getInstance().getNotificationDao().notifyListeners(
        "vehicleservice_partner/" + vehicle.getId() + "/0");
  }

  /**
   * Returns a pair: whether the place is open now, and the close time of today's period formatted
   * for display when such a period exists; otherwise the text is empty.
   */
  public static final Pair<Boolean, String> getOpeningStatus(Place $this$openingStatus) {
    Intrinsics.checkNotNullParameter($this$openingStatus, "<this>");
    int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    boolean z = true;
    // Calendar counts days from 1, the periods' days start at 0
    int nowDay = today - 1;
    OpeningHours openingHours = $this$openingStatus.getOpeningHours();
    if (openingHours != null) {
      boolean is24h = openingHours.getPeriods().size() == 1;
      // A single period opening on day 0 without a close time means always open
      if (is24h) {
        Period period = openingHours.getPeriods().get(0);
        Intrinsics.checkNotNull(period);

        if (period.getOpen().getDay().ordinal() == 0 &&
            openingHours.getPeriods().get(0).getClose() == null)
          return new Pair<>(Boolean.TRUE, "");
      }
      // Only the first period whose opening day is today decides the result. Any later periods for
      // the same day are not looked at.
      for (Period it : openingHours.getPeriods()) {
        int day = it.getOpen().getDay().ordinal();
        if (day == nowDay) {
          long openTime = DateUtils.INSTANCE.todayAtMillis(it.getOpen().getTime().getHours(),
              it.getOpen().getTime().getMinutes(), 0);
          long closeTime = DateUtils.INSTANCE.todayAtMillis(it.getClose().getTime().getHours(),
              it.getClose().getTime().getMinutes(), 0);
          // A close earlier than the open means the period ends after midnight, so one day is
          // added. For example, open 22:00 and close 02:00 gives a close of 02:00 tomorrow, so at
          // 23:30 the place counts as open.
          if (closeTime < openTime)
            closeTime += TimeUnit.DAYS.toMillis(1);
          long now = System.currentTimeMillis();
          // Both bounds are inclusive, so at exactly the open or close instant the place still
          // counts as open.
          if (openTime > now || now > closeTime)
            z = false;
          // The formatted close time is returned whether the place is open or closed.
          return new Pair<>(
              Boolean.valueOf(z), DateUtils.formatTimeOfDay(closeTime));
        }
      }
    }
    // Reached when there are no opening hours or no period opens today: closed, with empty text.
    return new Pair<>(Boolean.FALSE, "");
  }

  public static final LatLng carToLatLng(Parking $this$carToLatLng) {
    Intrinsics.checkNotNullParameter($this$carToLatLng, "<this>");
    // Builds the LatLng from the parking record's stored latitude and longitude.
    return new LatLng($this$carToLatLng.getLatitude(), $this$carToLatLng.getLongitude());
  }

  public static final LatLng locationToLatLng(Location $this$locationToLatLng) {
    Intrinsics.checkNotNullParameter($this$locationToLatLng, "<this>");
    // Creates a new LatLng from the location's latitude and longitude.
    return new LatLng($this$locationToLatLng.getLatitude(), $this$locationToLatLng.getLongitude());
  }

  /**
   * Gives the same result as locationToLatLng: a new LatLng built from the same two coordinates.
   */
  public static final LatLng locationToLatLngCopy(Location $this$locationToLatLngCopy) {
    Intrinsics.checkNotNullParameter($this$locationToLatLngCopy, "<this>");
    return new LatLng(
        $this$locationToLatLngCopy.getLatitude(), $this$locationToLatLngCopy.getLongitude());
  }

  public static final LatLng toLatLng(ServicePartner $this$toLatLng) {
    Intrinsics.checkNotNullParameter($this$toLatLng, "<this>");
    return new LatLng($this$toLatLng.getLatitude(), $this$toLatLng.getLongitude());
  }

  public static final GuideDestination toPlaceModel(ServicePartner $this$toPlaceModel) {
    Intrinsics.checkNotNullParameter($this$toPlaceModel, "<this>");
    Vehicle vehicle = ActiveVehicleManager.ensureCurrentVehicle();
    GuideDestination destination = new GuideDestination();
    String vin = vehicle.getVin();
    // A current vehicle without a VIN makes this throw before any field is filled.
    Intrinsics.checkNotNull(vin);
    destination.setVin(vin);
    destination.setLatitude($this$toPlaceModel.getLatitude());
    destination.setLongitude($this$toPlaceModel.getLongitude());
    // The destination name comes from the partner's getModel(). Each text field goes through
    // orEmpty, and the result is checked to be non-null.
    String name = AccessibilityHelper.orEmpty($this$toPlaceModel.getModel());
    Intrinsics.checkNotNullExpressionValue(name, "valueOrEmpty(this.name)");
    destination.setName(name);
    GuideDestination.DestinationAddress address = destination.getAddress();
    String postalCode = AccessibilityHelper.orEmpty($this$toPlaceModel.getPostalCode());
    Intrinsics.checkNotNullExpressionValue(postalCode, "valueOrEmpty(this.zipCode)");
    address.setPostalCode(postalCode);
    GuideDestination.DestinationAddress address2 = destination.getAddress();
    String city = AccessibilityHelper.orEmpty($this$toPlaceModel.getCity());
    Intrinsics.checkNotNullExpressionValue(city, "valueOrEmpty(this.city)");
    address2.setCity(city);
    destination.getAddress().setCountry(AccessibilityHelper.orEmpty($this$toPlaceModel.getCountry()));
    GuideDestination.DestinationAddress address3 = destination.getAddress();
    String street = AccessibilityHelper.orEmpty($this$toPlaceModel.getStreet());
    Intrinsics.checkNotNullExpressionValue(street, "valueOrEmpty(this.street)");
    address3.setStreet(street);
    // The house number is always set to empty, because no partner field maps to it.
    destination.getAddress().setHouseNumber("");
    return destination;
  }

  /**
   * Intrinsics.areEqual treats two nulls as equal, so a null favourite id matches a null code.
   */
  public static final boolean isSameAsCar(ServicePartner $this$isSameAsCar) {
    Intrinsics.checkNotNullParameter($this$isSameAsCar, "<this>");
    // The favourite id is read fresh from the current vehicle on every call.
    return Intrinsics.areEqual(
        ActiveVehicleManager.ensureCurrentVehicle().getFavouriteServicePartnerId(),
        $this$isSameAsCar.getCode());
  }

  public static final GuideDestination addressToPlaceModel(Address $this$addressToPlaceModel) {
    Intrinsics.checkNotNullParameter($this$addressToPlaceModel, "<this>");
    Vehicle vehicle = ActiveVehicleManager.ensureCurrentVehicle();
    GuideDestination destination = new GuideDestination();
    String vin = vehicle.getVin();
    // Same VIN rule as toPlaceModel: a vehicle without a VIN makes this throw.
    Intrinsics.checkNotNull(vin);
    destination.setVin(vin);
    destination.setLatitude($this$addressToPlaceModel.getLatitude());
    destination.setLongitude($this$addressToPlaceModel.getLongitude());
    // Field mapping from the geocoder Address: feature name to name, locality to city, country
    // name to country, thoroughfare to street, and subThoroughfare to house number.
    String name = AccessibilityHelper.orEmpty($this$addressToPlaceModel.getFeatureName());
    Intrinsics.checkNotNullExpressionValue(name, "valueOrEmpty(this.featureName)");
    destination.setName(name);
    GuideDestination.DestinationAddress address = destination.getAddress();
    String postalCode = AccessibilityHelper.orEmpty($this$addressToPlaceModel.getPostalCode());
    Intrinsics.checkNotNullExpressionValue(postalCode, "valueOrEmpty(this.postalCode)");
    address.setPostalCode(postalCode);
    GuideDestination.DestinationAddress address2 = destination.getAddress();
    String city = AccessibilityHelper.orEmpty($this$addressToPlaceModel.getLocality());
    Intrinsics.checkNotNullExpressionValue(city, "valueOrEmpty(this.locality)");
    address2.setCity(city);
    GuideDestination.DestinationAddress address3 = destination.getAddress();
    String country = AccessibilityHelper.orEmpty($this$addressToPlaceModel.getCountryName());
    Intrinsics.checkNotNullExpressionValue(country, "valueOrEmpty(this.countryName)");
    address3.setCountry(country);
    GuideDestination.DestinationAddress address4 = destination.getAddress();
    String street = AccessibilityHelper.orEmpty($this$addressToPlaceModel.getThoroughfare());
    Intrinsics.checkNotNullExpressionValue(street, "valueOrEmpty(this.thoroughfare)");
    address4.setStreet(street);
    GuideDestination.DestinationAddress address5 = destination.getAddress();
    String houseNumber = AccessibilityHelper.orEmpty($this$addressToPlaceModel.getSubThoroughfare());
    Intrinsics.checkNotNullExpressionValue(houseNumber, "valueOrEmpty(this.subThoroughfare)");
    address5.setHouseNumber(houseNumber);
    // If getZipCode parses as an integer, the name is replaced by thoroughfare, a space and
    // subThoroughfare; for example, Ring and 5 give "Ring 5". If parsing throws, the feature name
    // stays. The same destination is returned either way.
    try {
      Integer.valueOf(destination.getZipCode());
      destination.setName(Intrinsics.stringPlus(
          Intrinsics.stringPlus($this$addressToPlaceModel.getThoroughfare(), " "),
          $this$addressToPlaceModel.getSubThoroughfare()));
      return destination;
    } catch (Exception e) {
      return destination;
    }
  }
}
