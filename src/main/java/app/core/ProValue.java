/*
 * Model of a TripProValue entry tied to a vehicle, with flags, an order and a parent id. Gson
 * reads and writes only the fields marked @Expose, and the parent id uses the JSON key "id". The
 * local id, vehicleId and position have no @Expose, so they are skipped when Expose filtering is
 * on. The timestamp accessors share the local id field, and the interval accessors read and write
 * parentId.
 */
package app.core;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import de.daldazo.avacar.ui.trips.provalues.TripProValue;
import kotlin.jvm.internal.Intrinsics;

public final class ProValue implements Identifiable, IntervalHolder, Model {
    /**
     * Defaults to true, as activated does; the other flags default to false.
     */
    @Expose
    @SerializedName("available")
    private boolean available = true;
    @Expose
    @SerializedName("isManualTrip")
    private boolean isManualTrip;
    @Expose
    @SerializedName("isProValue")
    private boolean isProValue;
    @Expose
    @SerializedName("unlocked")
    private boolean unlocked;
    /**
     * Not exposed, so it must be set locally, for example through setVehicleId, after
     * deserialisation.
     */
    private long vehicleId;
    @Expose
    @SerializedName("type")
    private TripProValue type = TripProValue.ODO_START;
    @Expose
    @SerializedName("activated")
    private boolean activated = true;
    private long id;
    @Expose
    @SerializedName("order")
    private int order = -1;
    /**
     * Serialised under "id" even though it holds the parent id; -1 means none was given.
     */
    @Expose
    @SerializedName("id")
    private long parentId = -1;
    /**
     * UI position, not serialised; -1 until it is set.
     */
    private int position = -1;

    /**
     * Returns the same field as isActivated.
     */
    public final boolean isActive() {
        return this.activated;
    }

    public final boolean isManualTrip() {
        return this.isManualTrip;
    }

    public final boolean isProValue() {
        return this.isProValue;
    }

    public final TripProValue getType() {
        return this.type;
    }

    public final void setType(TripProValue tripProValue) {
        // Throws at once if a null type is passed, so type is never null.
        Intrinsics.checkNotNullParameter(tripProValue, "<set-?>");
        this.type = tripProValue;
    }

    public final boolean isUnlocked() {
        return this.unlocked;
    }

    public final boolean isActivated() {
        return this.activated;
    }

    public final int getOrder() {
        return this.order;
    }

    @Override
    public long getId() {
        return this.id;
    }

    @Override
    public void setId(long j) {
        this.id = j;
    }

    /** Model/TimestampHolder: the local row id, as the DAOs and the backup queue use it. */
    @Override
    public long getTimestamp() {
        return this.id;
    }

    @Override
    public void setTimestamp(long timestamp) {
        this.id = timestamp;
    }

    public final boolean isAvailable() {
        return this.available;
    }

    public final void setAvailable(boolean available) {
        this.available = available;
    }

    public final long getVehicleId() {
        return this.vehicleId;
    }

    public final void setVehicleId(long j) {
        this.vehicleId = j;
    }

    public final void setUnlocked(boolean z) {
        this.unlocked = z;
    }

    public final void setActivated(boolean z) {
        this.activated = z;
    }

    public final void setManualTrip(boolean z) {
        this.isManualTrip = z;
    }

    public final void setProValue(boolean z) {
        this.isProValue = z;
    }

    public final void setOrder(int i) {
        this.order = i;
    }

    public final int getPosition() {
        return this.position;
    }

    public final void setPosition(int i) {
        this.position = i;
    }

    @Override
    public long getInterval() {
        return this.parentId;
    }

    @Override
    public void setInterval(long j) {
        this.parentId = j;
    }

    /**
     * Copies every field except the local id, so the copy keeps the default id of 0.
     */
    public final ProValue copy() {
        ProValue proValue = new ProValue();
        proValue.vehicleId = this.vehicleId;
        proValue.type = this.type;
        proValue.unlocked = this.unlocked;
        proValue.activated = this.activated;
        proValue.isManualTrip = this.isManualTrip;
        proValue.isProValue = this.isProValue;
        proValue.order = this.order;
        proValue.available = this.available;
        proValue.position = this.position;
        proValue.parentId = this.parentId;
        return proValue;
    }

    @Override
    public String toString() {
        // Leaves out available, position and parentId.
        return "ProValue{id=" + this.id + ", vehicle=" + this.vehicleId + ", type=" + this.type + ", unlocked=" + this.unlocked + ", active=" + this.activated + ", isManualTrip=" + this.isManualTrip + ", is_proValue=" + this.isProValue + ", order=" + this.order + '}';
    }
}
