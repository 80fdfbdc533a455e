/*
 * Holds one enrollment record that Gson reads or writes, with each of its three fields exposed and
 * mapped to the JSON keys vin, enrollmentStatus and idpUserID. Equality and hashing cover all
 * three fields, and toString prints them under those JSON key names.
 */
package app.core;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class EnrollmentStatus {
    @Expose
    @SerializedName(value = "vin")
    private String vin;
    @Expose
    @SerializedName(value = "enrollmentStatus")
    private String enrollmentStatus;
    @Expose
    @SerializedName(value = "idpUserID")
    private String idpUserId;

    public final String getEnrollmentStatus() {
        return this.enrollmentStatus;
    }

    @Override
    public boolean equals(Object other) {
        // The same reference skips the field checks and falls through to true, while any other
        // type, null included, returns false.
        if (this != other) {
            if (other instanceof EnrollmentStatus) {
                EnrollmentStatus that = (EnrollmentStatus) other;
                if (!Intrinsics.areEqual(this.vin, that.vin)) {
                    return false;
                }

                if (!Intrinsics.areEqual(this.enrollmentStatus, that.enrollmentStatus)) {
                    return false;
                }

                if (!Intrinsics.areEqual(this.idpUserId, that.idpUserId)) {
                    return false;
                }
            } else {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        // A null field counts as 0, so an all-null record hashes to 0, and each later field
        // multiplies the running result by 31 before adding its own hash.
        int result = this.vin != null ? this.vin.hashCode() : 0;
        result = result * 31 + (this.enrollmentStatus != null ? this.enrollmentStatus.hashCode() : 0);
        result = result * 31 + (this.idpUserId != null ? this.idpUserId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "EnrollmentStatus(vin=" + this.vin + ", enrollmentStatus=" + this.enrollmentStatus + ", idpUserID=" + this.idpUserId + ")";
    }

}
