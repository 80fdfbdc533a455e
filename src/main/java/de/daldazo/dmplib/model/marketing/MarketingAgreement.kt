/*
 * Holds one user's marketing consent record, mapped to JSON by Gson through @Expose and
 * @SerializedName and passed between Android components as a Parcelable. The copy constructor,
 * equals, hashCode, toString and the parcel methods each cover the same eight fields. Only
 * countryCode, language and channelEmail can change after construction. Every constructor
 * parameter has a default, so Kotlin also emits a no-argument constructor.
 */
package de.daldazo.dmplib.model.marketing

import android.os.Parcel
import android.os.Parcelable
import app.core.HttpJsonParser
import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Helper class holding the user's current marketing consent.
 **/
class MarketingAgreement(
    userId: String = "", mdKey: String = "", countryCode: String = "", language: String = "",
    channelEmail: Boolean = false, consentedAt: String = "", expiresAt: String = "",
    revokeLink: String = ""
) : Parcelable {

    @Expose
    @SerializedName("userId")
    private val userId: String = userId

    @Expose
    @SerializedName("mdKey")
    private val mdKey: String = mdKey

    @Expose
    @SerializedName("countryCode")
    var countryCode = countryCode

    @Expose
    @SerializedName("language")
    var language = language

    @Expose
    @SerializedName("channelEmail")
    var channelEmail = channelEmail

    @Expose
    @SerializedName("consentedAt")
    private val consentedAt: String = consentedAt

    @Expose
    @SerializedName("expiresAt")
    private val expiresAt: String = expiresAt

    @Expose
    @SerializedName("revokeLink")
    private val revokeLink: String = revokeLink

    /**
     * Reads the values in exactly the order writeToParcel writes them. The boolean comes back from
     * one byte, where any nonzero value means true. A null string in the parcel makes !! throw.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readByte() != 0.toByte(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    /**
     * Clones a Marketing Agreement.
     *
     * @param agreement the marketing agreement to be cloned.
     */
    constructor(agreement: MarketingAgreement) : this(
        agreement.userId,
        agreement.mdKey,
        agreement.countryCode,
        agreement.language,
        agreement.channelEmail,
        agreement.consentedAt,
        agreement.expiresAt,
        agreement.revokeLink
    )

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true

        if (other !is MarketingAgreement)
            return false

        if (userId != other.userId)
            return false

        if (mdKey != other.mdKey)
            return false

        if (countryCode != other.countryCode)
            return false

        if (language != other.language)
            return false

        if (channelEmail != other.channelEmail)
            return false

        if (consentedAt != other.consentedAt)
            return false

        if (expiresAt != other.expiresAt)
            return false

        if (revokeLink != other.revokeLink)
            return false

        return true
    }

    /**
     * Built from the same fields that equals compares, so equal agreements hash alike.
     * countryCode, language and channelEmail are mutable, so changing them while the object sits
     * in a hash-based collection makes it unfindable there.
     */
    override fun hashCode(): Int {
        var result = userId.hashCode()
        result = 31 * result + mdKey.hashCode()
        result = 31 * result + countryCode.hashCode()
        result = 31 * result + language.hashCode()
        result = 31 * result + (if (channelEmail) 1 else 0)
        result = 31 * result + consentedAt.hashCode()
        result = 31 * result + expiresAt.hashCode()
        result = 31 * result + revokeLink.hashCode()

        return result
    }

    override fun toString(): String {
        // Only @Expose fields are serialized, under their @SerializedName keys. The JSON then
        // passes through HttpJsonParser.stripEmptyFields.
        val gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
        return HttpJsonParser.stripEmptyFields(gson.toJson(this))
    }

    override fun describeContents(): Int = 0

    /**
     * The write order must match the parcel constructor's read order, field by field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userId)
        parcel.writeString(mdKey)
        parcel.writeString(countryCode)
        parcel.writeString(language)
        parcel.writeByte((if (channelEmail) 1 else 0).toByte())
        parcel.writeString(consentedAt)
        parcel.writeString(expiresAt)
        parcel.writeString(revokeLink)
    }

    /**
     * Named CREATOR so the companion is exposed as the static CREATOR field that Android looks up
     * when recreating the object from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<MarketingAgreement> {
        override fun createFromParcel(parcel: Parcel): MarketingAgreement {
            return MarketingAgreement(parcel)
        }

        override fun newArray(size: Int): Array<MarketingAgreement?> {
            return arrayOfNulls(size)
        }
    }
}
