/*
 * Holds one recorded parking spot of a vehicle: its coordinates, time, odometer reading, an
 * address split into street, zip code and city, and two optional map bitmaps. updateAddress fills
 * the address fields from a reverse lookup of latitude and longitude. formatAddress joins those
 * fields back into display text, so it returns nothing useful until the lookup has run. Objects
 * pass between Android components through Parcel, so the field order in writeToParcel and in the
 * parcel constructor must stay the same.
 */
package de.daldazo.avacar.model.car

import android.content.Context
import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import java.io.IOException
import app.core.AccessibilityHelper
import app.core.AddressLookup
import app.core.Identifiable
import app.core.IntervalHolder
import app.core.TripRouteMapper

class Parking(
    override var id: Long = 0L,
    var vehicleId: Long = 0L,
    var longitude: Double = 0.0,
    var latitude: Double = 0.0,
    var timestamp: Long = 0L,
    var street: String? = null,
    var zipCode: String? = null,
    var city: String? = null,
    var map: Bitmap? = null,
    var homeMap: Bitmap? = null,
    var serverId: Long = -1L,
    var odometer: Double = 0.0
) : Identifiable, IntervalHolder, Parcelable {

    /**
     * Shares storage with serverId, so setting interval overwrites the server id, and a new object
     * reports -1.
     */
    override var interval: Long
        get() = serverId
        set(value) {
            serverId = value
        }

    /**
     * A coordinate of exactly 0.0 on either axis counts as no location, which is also the state of
     * a default-constructed object.
     */
    val hasLocation: Boolean get() = latitude != 0.0 && longitude != 0.0

    /**
     * Measured against the device clock, so a timestamp ahead of the clock gives a negative age,
     * and the default timestamp of 0 gives the whole epoch time.
     */
    val ageMillis: Long
        get() = System.currentTimeMillis() - timestamp

    /**
     * Falls back to city whenever the helper judges street empty, so the result is still null when
     * city is null too.
     */
    val cityOrStreet: String?
        get() = if (AccessibilityHelper.isEmptyText(street)) city else street


    @Throws(IOException::class)
    fun updateAddress(context: Context) {
        // If the lookup returns null or throws, no field is changed.
        val address =
            TripRouteMapper.getAddressFromLocation(context, latitude, longitude) ?: return

        // Japanese addresses are kept as one formatted line instead of street, zip code and city
        val isJapaneseFormat = "JP".equals(address.countryCode, ignoreCase = true)
        if (isJapaneseFormat) {
            this.street = AddressLookup.formatFullAddress(address)
        } else {
            val subThoroughfare = address.subThoroughfare ?: ""
            val thoroughfare = address.thoroughfare ?: ""
            val locality = address.locality ?: ""
            val postalCode = address.postalCode ?: ""

            // The space appears only after a non-empty thoroughfare. For example, "Main" and "5"
            // give "Main 5", an empty thoroughfare gives just "5", and an empty house number gives
            // "Main " with a trailing space.
            this.street = thoroughfare + (if (thoroughfare.isEmpty()) "" else " ") + subThoroughfare
            this.city = locality
            this.zipCode = postalCode

            // When both city and street came back empty, the full formatted address goes into
            // street, the zip code is cleared, and city stays empty.
            if (formatAddress(withZipCode = false).isEmpty()) {
                this.street = AddressLookup.formatFullAddress(address)
                this.zipCode = ""
            }
        }
    }

    /**
     * Example with zip "10115", city "Berlin" and street "Main 5": true gives "10115 Berlin, "
     * followed by a line break and "Main 5", and false gives "Berlin, Main 5". If only one of city
     * or street is set, no comma is added. If neither is set, the result is empty, or just the zip
     * code and a space.
     */
    fun formatAddress(withZipCode: Boolean): String {
        var result = ""
        if (withZipCode && !zipCode.isNullOrEmpty()) {
            result += "$zipCode "
        }
        if (!city.isNullOrEmpty()) {
            result += city
        }
        if (!city.isNullOrEmpty() && !street.isNullOrEmpty()) {
            result += ", "
            if (withZipCode && !zipCode.isNullOrEmpty()) result += "\n"
        }
        if (!street.isNullOrEmpty()) {
            result += street
        }
        return result
    }

    /**
     * The parcel constructor delegates to this constructor and then overwrites every field.
     */
    constructor() : this(
        id = 0L,
        vehicleId = 0L,
        longitude = 0.0,
        latitude = 0.0,
        timestamp = 0L,
        street = null,
        zipCode = null,
        city = null,
        map = null,
        homeMap = null,
        serverId = -1L,
        odometer = 0.0
    ) {
    }

    private constructor(parcel: Parcel) : this() {
        id = parcel.readLong()
        vehicleId = parcel.readLong()
        longitude = parcel.readDouble()
        latitude = parcel.readDouble()
        timestamp = parcel.readLong()
        street = parcel.readString()
        zipCode = parcel.readString()
        city = parcel.readString()
        map = parcel.readParcelable(Bitmap::class.java.classLoader)
        homeMap = parcel.readParcelable(Bitmap::class.java.classLoader)
        serverId = parcel.readLong()
        odometer = parcel.readDouble()
    }

    /**
     * The private constructor reads these values back in this exact order. Changing the order, or
     * adding or removing a field, in only one of the two shifts every later value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeLong(id)
            writeLong(vehicleId)
            writeDouble(longitude)
            writeDouble(latitude)
            writeLong(timestamp)
            writeString(street)
            writeString(zipCode)
            writeString(city)
            writeParcelable(map, flags)
            writeParcelable(homeMap, flags)
            writeLong(serverId)
            writeDouble(odometer)
        }
    }

    override fun describeContents(): Int = 0

    override fun toString(): String {
        return "Parking(id=$id, vehicleId=$vehicleId, longitude=$longitude, latitude=$latitude, timestamp=$timestamp, street=$street, zipCode=$zipCode, city=$city, map=$map, homeMap=$homeMap, serverId=$serverId, odometer=$odometer)"
    }

    /**
     * The bitmaps are compared through their own equals. hashCode uses the same twelve fields, so
     * equal objects get the same hash.
     */
    override fun equals(other: Any?): Boolean {

        if (this === other) return true
        if (other !is de.daldazo.avacar.model.car.Parking) return false
        if (id != other.id) return false
        if (vehicleId != other.vehicleId) return false
        if (longitude != other.longitude) return false
        if (latitude != other.latitude) return false
        if (timestamp != other.timestamp) return false
        if (street != other.street) return false
        if (zipCode != other.zipCode) return false
        if (city != other.city) return false
        if (map != other.map) return false
        if (homeMap != other.homeMap) return false
        if (serverId != other.serverId) return false
        if (odometer != other.odometer) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + vehicleId.hashCode()
        result = 31 * result + longitude.hashCode()
        result = 31 * result + latitude.hashCode()
        result = 31 * result + timestamp.hashCode()
        result = 31 * result + (street?.hashCode() ?: 0)
        result = 31 * result + (zipCode?.hashCode() ?: 0)
        result = 31 * result + (city?.hashCode() ?: 0)
        result = 31 * result + (map?.hashCode() ?: 0)
        result = 31 * result + (homeMap?.hashCode() ?: 0)
        result = 31 * result + serverId.hashCode()
        result = 31 * result + odometer.hashCode()
        return result
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Parking> =
            object : Parcelable.Creator<Parking> {
                override fun createFromParcel(parcel: Parcel): Parking {
                    return Parking(parcel)
                }

                override fun newArray(size: Int): Array<de.daldazo.avacar.model.car.Parking?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
