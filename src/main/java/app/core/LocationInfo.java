/*
 * Describes a place: coordinates, an address split into street, city and postal code, and two
 * bitmaps. resolveAddress fills the address parts through a reverse lookup by
 * TripRouteRenderer.getAddressAt, and formatAddress joins them back into one display string. The
 * TimestampHolder timestamp maps to syncedAt, which is kept apart from createdAt and lastSeen.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Address;

import de.daldazo.avacar.persistence.TimestampHolder;

import java.io.IOException;

public class LocationInfo implements TimestampHolder, Model {
   private long locationId;
   /**
    * -1 means the place has never been seen; createdAt and syncedAt default to 0 instead.
    */
   private long lastSeen = -1L;
   private String street;
   private String city;
   private String postalCode;
   private double longitude;
   private double latitude;
   private double altitude;
   private long createdAt;
   private long syncedAt;
   private Bitmap mapSnapshot;
   private Bitmap icon;

   public long getCreatedAt() {
      return this.createdAt;
   }

   public void setLongitude(double longitude) {
      this.longitude = longitude;
   }

   public void setCreatedAt(long createdAt) {
      this.createdAt = createdAt;
   }

   public void setMapSnapshot(Bitmap mapSnapshot) {
      this.mapSnapshot = mapSnapshot;
   }

   public void setPostalCode(String postalCode) {
      this.postalCode = postalCode;
   }

   public double getAltitude() {
      return this.altitude;
   }

   public double getLatitude() {
      return this.latitude;
   }

   public void setAltitude(double altitude) {
      this.altitude = altitude;
   }

   @Override
   public void setTimestamp(long syncedAt) {
      this.syncedAt = syncedAt;
   }

   public void setCity(String city) {
      this.city = city;
   }

   public Bitmap getIcon() {
      return this.icon;
   }

   public Bitmap getMapSnapshot() {
      return this.mapSnapshot;
   }

   public long getLocationId() {
      return this.locationId;
   }

   public double getLongitude() {
      return this.longitude;
   }

   public void setLocationId(long locationId) {
      this.locationId = locationId;
   }

   public String getPostalCode() {
      return this.postalCode;
   }

   public long getLastSeen() {
      return this.lastSeen;
   }

   public void setLastSeen(long lastSeen) {
      this.lastSeen = lastSeen;
   }

   @Override
   public long getTimestamp() {
      return this.syncedAt;
   }

   /**
    * Skips null or empty parts. With postal code "12345", city "Town" and street "Road 1": true
    * gives "12345 Town, " then a line break then "Road 1", and false gives "Town, Road 1". With no
    * city, only the street is returned, with no comma.
    */
   public String formatAddress(boolean withPostalCode) {
      String result = "";
      if (withPostalCode && this.postalCode != null && !this.postalCode.isEmpty()) {
         result = result + this.postalCode + " ";
      }

      if (this.city != null && !this.city.isEmpty()) {
         result = result + this.city;
      }

      // The comma is added only when both city and street are present. When the postal code is
      // shown, the street also moves to a new line.
      if (this.city != null && !this.city.isEmpty() && this.street != null && !this.street.isEmpty()) {
         result = result + ", ";
         if (withPostalCode && this.postalCode != null && !this.postalCode.isEmpty()) {
            result = result + "\n";
         }
      }

      if (this.street != null && !this.street.isEmpty()) {
         result = result + this.street;
      }

      return result;
   }

   public void setLatitude(double latitude) {
      this.latitude = latitude;
   }

   public void resolveAddress(Context context) throws IOException {
      // Longitude is passed before latitude, matching getAddressAt's parameter order. An
      // IOException from the lookup propagates to the caller.
      Address address = TripRouteRenderer.getAddressAt(context, this.getLongitude(), this.getLatitude());
      // A null result leaves the street, city and postal code unchanged.
      if (address != null) {
         String subThoroughfare = address.getSubThoroughfare();
         // Null parts become empty strings, so after a successful lookup none of the three fields
         // is null. Parts that are missing overwrite earlier values with "".
         if (subThoroughfare == null) {
            subThoroughfare = "";
         }

         String thoroughfare = address.getThoroughfare();
         if (thoroughfare == null) {
            thoroughfare = "";
         }

         String locality = address.getLocality();
         if (locality == null) {
            locality = "";
         }

         String addressPostalCode = address.getPostalCode();
         if (addressPostalCode == null) {
            addressPostalCode = "";
         }

         // Puts the street name before the house number: "Road" and "1" give "Road 1", a missing
         // name gives "1", and a missing number leaves a trailing space, as in "Road ".
         this.setStreet(thoroughfare + (thoroughfare.isEmpty() ? "" : " ") + subThoroughfare);
         this.setCity(locality);
         this.setPostalCode(addressPostalCode);
      }

   }

   public void setIcon(Bitmap icon) {
      this.icon = icon;
   }

   public void setStreet(String street) {
      this.street = street;
   }

   public String getStreet() {
      return this.street;
   }

   public String getCity() {
      return this.city;
   }
}
