/*
 * Serializable configuration listing gateway ECU ids and per-ECU configurations, with Gson names
 * for the JSON fields, plus a VIN that is set separately after construction. The main constructor
 * requires both lists to be non-null, and the no-argument constructor defaults both to empty
 * lists. equals, hashCode and toString use only the two lists, so configurations with equal lists
 * but different VINs compare equal.
 */
package app.core;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public final class TingelTourConfiguration implements Serializable {
    public static final Companion companion = new Companion(null);
    @SerializedName("gatewayEcuIds")
    @Expose
    private List<Integer> gatewayEcuIds;
    /**
     * This field has no Gson annotations and stays null until setVehicleVin is called.
     */
    public String vehicleVin;
    @SerializedName("ecus")
    @Expose
    private List<EcuConfiguration> ecus;

    public TingelTourConfiguration() {
        // Mask 3 sets both bits, so both lists become empty and the nulls passed here are never
        // stored.
        this(null, null, 3, null);
    }

    public final List<Integer> getGatewayEcuIds() {
        return this.gatewayEcuIds;
    }

    public final List<EcuConfiguration> getEcus() {
        return this.ecus;
    }

    public final String getVehicleVin() {
        // Reading the VIN before setVehicleVin throws UninitializedPropertyAccessException instead
        // of returning null.
        String vin = this.vehicleVin;
        if (vin == null) {
            Intrinsics.throwUninitializedPropertyAccessException("vehicleVin");
        }
        return vin;
    }

    public final void setVehicleVin(String vehicleVin) {
        Intrinsics.checkParameterIsNotNull(vehicleVin, "<set-?>");
        this.vehicleVin = vehicleVin;
    }

    public TingelTourConfiguration(List<Integer> gatewayEcuIds, List<EcuConfiguration> ecus) {
        Intrinsics.checkParameterIsNotNull(gatewayEcuIds, "gatewayEcuIds");
        Intrinsics.checkParameterIsNotNull(ecus, "ecus");
        this.gatewayEcuIds = gatewayEcuIds;
        this.ecus = ecus;
    }

    // bits of defaultsMask select which arguments fall back to an empty list
    public TingelTourConfiguration(List gatewayEcuIds, List ecus, int defaultsMask, EmptyHolder emptyHolder) {
        // For example, mask 2 keeps the given gateway id list and replaces ecus with an empty
        // list. The resulting values still pass the non-null checks of the two-list constructor.
        this((defaultsMask & 1) != 0 ? CollectionsKt.emptyList() : gatewayEcuIds, (defaultsMask & 2) != 0 ? CollectionsKt.emptyList() : ecus);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(EmptyHolder emptyHolder) {
            this();
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            return (other instanceof TingelTourConfiguration) && Intrinsics.areEqual(this.gatewayEcuIds, ((TingelTourConfiguration) other).gatewayEcuIds) && Intrinsics.areEqual(this.ecus, ((TingelTourConfiguration) other).ecus);
        }
        return true;
    }

    @Override
    public int hashCode() {
        List<Integer> ids = this.gatewayEcuIds;
        int ecusHash = 0;
        // Null lists hash as 0. For example, an ids hash of 5 and an ecus hash of 7 give 5*31+7 =
        // 162.
        int result = (ids != null ? ids.hashCode() : 0) * 31;
        List<EcuConfiguration> ecuList = this.ecus;
        if (ecuList != null) {
            ecusHash = ecuList.hashCode();
        }
        return result + ecusHash;
    }

    @Override
    public String toString() {
        return "TingelTourConfiguration(gatewayEcuIds=" + this.gatewayEcuIds + ", ecus=" + this.ecus + ")";
    }
}
