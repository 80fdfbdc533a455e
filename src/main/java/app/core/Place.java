/*
 * Holds one place's identity code, descriptive and postal address fields, coordinates and contact
 * data, and keeps a cached distance to a reference Location. Setting latitude, longitude or the
 * reference recomputes that distance from two transient Location objects, and compareTo orders
 * places by it, while equals and hashCode use only the code. Custom serialization writes the
 * reference coordinates after the default fields and rebuilds both Locations on read.
 */
package app.core;

import android.location.Location;

import de.daldazo.avacar.persistence.TimestampHolder;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Place implements TimestampHolder, Serializable, Comparable {

    private String code;
    private String title;
    private String extra;
    private String region;
    private String district;
    private String detail;

    private String street;
    private String houseNumber;
    private String city;
    private String postalCode;
    private String country;

    private double latitude;
    private double longitude;
    private String phone;
    private long timestamp;
    /**
     * Holds the distance from position to reference as last computed by a setter; it stays 0 until
     * a coordinate or reference setter runs.
     */
    private float distance;
    private long time;
    // the partner number (service_partner.partner_number, NOT NULL)
    private int partnerNumber;

    /**
     * Not serialized; readObject rebuilds both from latitude/longitude and the two doubles that
     * writeObject appends.
     */
    private transient Location position = new Location("");
    private transient Location reference = new Location("");

    public String getHouseNumber() {
        return houseNumber;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
        this.position.setLongitude(this.longitude);
        // Distance is recomputed on every coordinate change, so after setting only the longitude
        // it still reflects the old latitude until setLatitude runs.
        this.distance = this.position.distanceTo(this.reference);
    }

    public void setHouseNumber(final String houseNumber) {
        this.houseNumber = houseNumber;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getRegion() {
        return region;
    }

    @Override
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setRegion(final String region) {
        this.region = region;
    }

    /**
     * Returns the held Location itself; changing it directly does not update distance until a
     * setter runs.
     */
    public Location getReference() {
        return reference;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getExtra() {
        return extra;
    }

    public String getCode() {
        return code;
    }

    public String getPhone() {
        return this.phone;
    }

    public void setCity(final String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setPostalCode(final String postalCode) {
        this.postalCode = postalCode;
    }

    /**
     * Joins region, street and house number with single spaces, adding a comma after the region
     * only when both street and house number are non-empty: region "Mitte", street "Main St",
     * number "5" gives "Mitte, Main St 5"; without a number it gives "Mitte Main St". Non-null
     * empty parts still add a space.
     */
    public String formatFullAddress() {
        StringBuffer sb = new StringBuffer();
        if (this.region != null) {
            sb.append(this.region);
            if (this.street != null && !this.street.isEmpty()
                    && this.houseNumber != null && !this.houseNumber.isEmpty()) {
                sb.append(',');
            }
        }

        if (this.street != null) {
            if (!"".equals(sb.toString())) {
                sb.append(' ');
            }
            sb.append(this.street);
        }
        if (this.houseNumber != null) {
            if (!"".equals(sb.toString())) {
                sb.append(' ');
            }
            sb.append(this.houseNumber);
        }
        return sb.toString();
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(final String street) {
        this.street = street;
    }

    public String getDistrict() {
        return district;
    }

    public void setDetail(final String detail) {
        this.detail = detail;
    }

    @Override
    public int compareTo(Object another) {
        // Ordering is by distance alone, and the argument is cast, so comparing with anything
        // other than a Place throws ClassCastException.
        return compareDistance((Place) another);

    }

    /**
     * Equal distances give 0 even for places with different codes.
     */
    public int compareDistance(Place another) {
        if (this == another) {
            return 0;
        } else if (this.distance < another.distance) {
            return -1;
        } else if (this.distance > another.distance) {
            return 1;
        }
        return 0;
    }

    public String getTitle() {
        return title;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
        this.position.setLatitude(this.latitude);
        this.distance = this.position.distanceTo(this.reference);
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setReference(Location reference) {
        // A null reference keeps the current one, but distance is still recomputed against it.
        if (reference != null) {
            this.reference = reference;
        }
        this.distance = this.position.distanceTo(this.reference);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Place)) {
            return false;
        }

        Place place = (Place) o;
        // Both equality and hashCode dereference code, so it must be set before a Place is
        // compared or put in a hash-based collection.
        return code.equals(place.getCode());
    }

    @Override
    public int hashCode() {
        return code.hashCode();
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setDistrict(final String district) {
        this.district = district;
    }

    public String getCity() {
        return city;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    public void setCountry(final String country) {
        this.country = country;
    }

    /**
     * Unlike formatFullAddress, empty strings are skipped here: street "Main St" with number "5"
     * gives "Main St 5", and the number alone gives "5".
     */
    public String formatStreetLine() {
        StringBuilder addressLine = new StringBuilder();
        if (street != null && !street.isEmpty()) {
            addressLine.append(street);
            if (houseNumber != null && !houseNumber.isEmpty()) {
                addressLine.append(' ');
            }
        }
        if (houseNumber != null && !houseNumber.isEmpty()) {
            addressLine.append(houseNumber);
        }

        return addressLine.toString();
    }

    public Location getPosition() {
        return position;
    }

    public long getTime() {
        return time;
    }

    public float getDistance() {
        return distance;
    }

    public String getDetail() {
        return detail;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getPartnerNumber() {
        return partnerNumber;
    }

    public void setPartnerNumber(int partnerNumber) {
        this.partnerNumber = partnerNumber;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // The order of these two writes must match the two reads in readObject: latitude first,
        // then longitude.
        out.writeDouble(this.reference.getLatitude());
        out.writeDouble(this.reference.getLongitude());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Position is rebuilt from the serialized latitude and longitude; the stored distance
        // field is read back as it was written, not recomputed.
        this.position = new Location("");
        this.position.setLatitude(this.latitude);
        this.position.setLongitude(this.longitude);
        this.reference = new Location("");
        this.reference.setLatitude(in.readDouble());
        this.reference.setLongitude(in.readDouble());
    }
}
