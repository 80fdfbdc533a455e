/*
 * Holds one configuration snapshot: a VehicleConfiguration, a CollectorConfiguration, a creation
 * timestamp and a VIN, with Gson field names "tingelTour", "dataCollector" and "createdAt". The
 * vin field carries no @Expose annotation, so a Gson instance limited to exposed fields neither
 * writes nor reads it. Instances behave as values: equals and hashCode both use all four fields.
 * The setters change these fields in place, so an instance held as a map key or set element must
 * not be changed while stored.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class Configuration implements Serializable {
    /**
     * Shared holder with no members here, created once through the marker constructor with null.
     */
    public static final Companion Companion = new Companion(null);
    @SerializedName(value = "tingelTour")
    @Expose
    private VehicleConfiguration tingelTourConfiguration;
    @SerializedName(value = "dataCollector")
    @Expose
    private CollectorConfiguration dataCollectorConfiguration;
    @SerializedName(value = "createdAt")
    @Expose
    private long createdAt;
    private String vin;

    public static final class Companion {
        private Companion() {
        }

        /**
         * Only forwards to the private constructor; the marker argument is not read.
         */
        public Companion(EmptyHolder marker) {
            this();
        }
    }

    @Override
    public String toString() {
        return "Configuration(tingelTourConfiguration=" + this.tingelTourConfiguration + ", dataCollectorConfiguration=" + this.dataCollectorConfiguration + ", createdAt=" + this.createdAt + ", vin=" + this.vin + ")";
    }

    public Configuration(VehicleConfiguration tingelTourConfiguration, CollectorConfiguration dataCollectorConfiguration, long createdAt, String vin) {
        // vin must not be null: the Kotlin intrinsic throws before any field is assigned, and
        // setVin applies the same rule.
        Intrinsics.checkNotNullParameter(vin, "vin");
        this.tingelTourConfiguration = tingelTourConfiguration;
        this.dataCollectorConfiguration = dataCollectorConfiguration;
        this.createdAt = createdAt;
        this.vin = vin;
    }

    public final CollectorConfiguration getDataCollectorConfiguration() {
        return this.dataCollectorConfiguration;
    }

    public final long getCreatedAt() {
        return this.createdAt;
    }

    public final String getVin() {
        return this.vin;
    }

    public final void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public final void setVin(String vin) {
        Intrinsics.checkNotNullParameter(vin, "<set-?>");
        this.vin = vin;
    }

    public final void setDataCollectorConfiguration(CollectorConfiguration collectorConfig) {
        this.dataCollectorConfiguration = collectorConfig;
    }

    public final VehicleConfiguration getTingelTourConfiguration() {
        return this.tingelTourConfiguration;
    }

    public final void setTingelTourConfiguration(VehicleConfiguration tingelTourConfiguration) {
        this.tingelTourConfiguration = tingelTourConfiguration;
    }

    /**
     * Default instance with no sub-configurations, a createdAt of 0 and an empty vin, which passes
     * the non-null check.
     */
    public Configuration() {
        this(null, null, 0L, "");
    }

    @Override
    public int hashCode() {
        int vinHash = 0;
        VehicleConfiguration tingelTourConfiguration = this.tingelTourConfiguration;
        int result = (tingelTourConfiguration != null ? tingelTourConfiguration.hashCode() : 0) * 31;
        CollectorConfiguration collectorConfig = this.dataCollectorConfiguration;
        int collectorHash = collectorConfig != null ? collectorConfig.hashCode() : 0;
        long createdAt = this.createdAt;
        // Combines the fields as ((tingel * 31 + collector) * 31 + createdAt hash) * 31 + vin
        // hash, with the long folded by XOR of its high and low 32 bits. Example: both
        // configurations null and createdAt 1 give 31 before the vin hash is added.
        result = (((int) (createdAt ^ (createdAt >>> 32))) + ((result + collectorHash) * 31)) * 31;
        String vin = this.vin;
        if (vin != null) {
            vinHash = vin.hashCode();
        }
        return result + vinHash;
    }

    @Override
    public boolean equals(Object o) {
        // The same reference returns true at once; otherwise the other object must be a
        // Configuration whose four fields all match, with Intrinsics.areEqual treating two nulls
        // as equal.
        if (this != o) {
            if (o instanceof Configuration) {
                Configuration configuration = (Configuration) o;
                if (Intrinsics.areEqual(this.tingelTourConfiguration, configuration.tingelTourConfiguration) && Intrinsics.areEqual(this.dataCollectorConfiguration, configuration.dataCollectorConfiguration) && this.createdAt == configuration.createdAt && Intrinsics.areEqual((Object) this.vin, (Object) configuration.vin)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }
}
