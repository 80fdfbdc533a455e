/*
 * Holds one service location with address, contact fields and coordinates, and caches the
 * straight-line distance from its own coordinates (start location) to a reference end location.
 * That distance is recomputed whenever latitude, longitude or the end location is set, and
 * compareTo orders partners by it, while equals and hashCode go by code alone. Instances travel
 * either as a Parcel, where the constructor and writeToParcel must keep the same field order, or
 * through Java serialization, where custom hooks write and rebuild the transient locations.
 */
package app.core;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ServicePartner implements Comparable<ServicePartner>,Serializable, Identifiable, Parcelable {


    /**
     * Rebuilds instances through the protected Parcel constructor, so reading follows
     * writeToParcel's order.
     */
    public static final Creator<ServicePartner> CREATOR = new Creator<ServicePartner>() {
        @Override
        public ServicePartner createFromParcel(Parcel in) {
            return new ServicePartner(in);
        }

        @Override
        public ServicePartner[] newArray(int size) {
            return new ServicePartner[size];
        }
    };
    private long id;
    private String code;
    private int category;
    private String model;
    private String country;
    private String street;
    private String city;
    private String postalCode;
    private String brand;
    private String phone;
    private String name;
    private double latitude;
    private double longitude;
    private String region;
    private String description;
    private String url;
    private long timestamp;
    /**
     * Transient because default serialization skips them; writeObject and readObject carry their
     * coordinates instead.
     */
    private transient Location startLocation;
    private transient Location endLocation;
    /**
     * Cached startLocation.distanceTo(endLocation) in meters, refreshed by the three setters that
     * change either location.
     */
    private float distance;

    /**
     * Both locations are created up front so the distance setters never dereference null; until
     * setEndLocation is called, the end point holds Location's default coordinates.
     */
    public ServicePartner() {
        startLocation = new Location("");
    endLocation = new Location("");
}

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field
     * means changing both methods together.
     */
    protected ServicePartner(Parcel in) {
        id = in.readLong();
        code = in.readString();
        category = in.readInt();
        model = in.readString();
        country = in.readString();
        street = in.readString();
        city = in.readString();
        postalCode = in.readString();
        brand = in.readString();
        phone = in.readString();
        name = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        region = in.readString();
        description = in.readString();
        url = in.readString();
        startLocation = in.readParcelable(Location.class.getClassLoader());
        endLocation = in.readParcelable(Location.class.getClassLoader());
        distance = in.readFloat();
        timestamp = in.readLong();
    }

    public void setDescription(String poiDescription) {
        description = poiDescription;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public int getCategory() {
        return category;
    }

    public Location getEndLocation() {
        return endLocation;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getBrand() {
        return brand;
    }

    public float getDistance() {
        return distance;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Moves the start point as well and refreshes distance so sorting reflects the new position;
     * setLongitude does the same for the other axis.
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
        startLocation.setLatitude(latitude);
        distance = startLocation.distanceTo(endLocation);
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getUrl() {
        return url;
    }

    public String getStreet() {
        return street;
    }

    public String getCity() {
        return city;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * A null argument keeps the current end location, yet distance is still recomputed from it.
     */
    public void setEndLocation(Location location) {
        if (location != null) {
            endLocation = location;
        }
        distance = startLocation.distanceTo(endLocation);
    }

    public Location getStartLocation() {
        return startLocation;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getCode() {
        return code;
    }

    public String getCountry() {
        return country;
    }

    /**
     * Joins street, city and country with spaces, adding a comma after the street only when both
     * city and country are non-empty. For example street "Main St", city "Berlin", country "DE"
     * gives "Main St, Berlin DE", while city null and country "DE" gives "Main St DE".
     */
    public String formatAddress() {
        StringBuffer address = new StringBuffer();
        if (street != null) {
            address.append(street);
            if (!TextUtils.isEmpty(city) && !TextUtils.isEmpty(country)) {
                address.append(',');
            }
        }
        if (city != null) {
            // A space is added only when something has already been appended, so the result never
            // starts with one.
            if (!"".equals(address.toString())) {
                address.append(' ');
            }
            address.append(city);
        }
        if (country != null) {
            if (!"".equals(address.toString())) {
                address.append(' ');
            }
            address.append(country);
        }
        return address.toString();
    }

    public String getRegion() {
        return region;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
        startLocation.setLongitude(longitude);
        distance = startLocation.distanceTo(endLocation);
    }

    /**
     * Orders by ascending distance; equal distances return 0 even when codes differ, since this
     * ordering does not consult equals.
     */
    @Override
    public int compareTo(ServicePartner another) {
        if (this == another) return 0;
        if (this.distance < another.distance) return -1;
        else if (this.distance > another.distance) return 1;
        return 0;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Skips empty parts: city "Berlin" with country "DE" gives "Berlin DE", and only country "DE"
     * gives "DE".
     */
    public String formatCityCountry() {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(city)) {
            sb.append(city);
            if (!TextUtils.isEmpty(country))
                sb.append(' ');
        }
        if (!TextUtils.isEmpty(country)) {
            sb.append(country);
        }
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Partners are equal when their codes match; code must be non-null on this instance because it
     * is dereferenced directly, and hashCode relies on the same field.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ServicePartner)) return false;
        ServicePartner place2 = (ServicePartner) o;
        return (code.equals(place2.getCode()));
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public int hashCode() {
        return code.hashCode();
    }

    /**
     * This order is the contract for the Parcel constructor; both Location values are written as
     * nested parcelables.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(code);
        dest.writeInt(category);
        dest.writeString(model);
        dest.writeString(country);
        dest.writeString(street);
        dest.writeString(city);
        dest.writeString(postalCode);
        dest.writeString(brand);
        dest.writeString(phone);
        dest.writeString(name);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(region);
        dest.writeString(description);
        dest.writeString(url);
        dest.writeParcelable(startLocation, flags);
        dest.writeParcelable(endLocation, flags);
        dest.writeFloat(distance);
        dest.writeLong(timestamp);
    }

    /**
     * After the non-transient fields, only the end location's latitude and longitude are written;
     * the start location needs nothing extra because the latitude and longitude fields already
     * hold its coordinates.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeDouble(endLocation.getLatitude());
        out.writeDouble(endLocation.getLongitude());
    }

    /**
     * Rebuilds both transient locations: start from the restored latitude and longitude fields,
     * end from the two extra doubles read in the order writeObject wrote them. Distance keeps its
     * stored value rather than being recomputed.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        startLocation = new Location("");
        startLocation.setLatitude(latitude);
        startLocation.setLongitude(longitude);
        endLocation = new Location("");
        endLocation.setLatitude(in.readDouble());
        endLocation.setLongitude(in.readDouble());
    }
}
