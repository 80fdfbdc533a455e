/*
 * Holds a vin, an item list and an id. equals and hashCode use all three, while toString emits
 * JSON holding only items, because Gson is told to skip fields that lack @Expose.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public final class VehicleBatch {
    @SerializedName("items")
    @Expose
    private List<BatchItem> items;
    @SerializedName("id")
    private long id;
    private String vin;

    public final List<BatchItem> getItems() {
        return this.items;
    }

    public final void setItems(List<BatchItem> list) {
        Intrinsics.checkParameterIsNotNull(list, "<set-?>");
        this.items = list;
    }

    public final String getVin() {
        return this.vin;
    }

    public VehicleBatch(String vin, List<BatchItem> items, long id) {
        Intrinsics.checkParameterIsNotNull(vin, "vin");
        Intrinsics.checkParameterIsNotNull(items, "items");
        this.vin = vin;
        this.items = items;
        this.id = id;
    }

    // Bits of mask select which arguments fall back to their defaults
    public VehicleBatch(String vin, List items, long id, int mask, EmptyHolder emptyHolder) {
        // An unset bit passes the argument straight on, so a null vin or items there fails the
        // not-null check; mask 2 keeps vin and id but gives a fresh ArrayList.
        this((mask & 1) != 0 ? "" : vin,
                (mask & 2) != 0 ? new ArrayList<BatchItem>() : (List<BatchItem>) items,
                (mask & 4) != 0 ? 0L : id);
    }

    public VehicleBatch() {
        // Mask 7 sets every bit, giving an empty vin, an empty ArrayList and id 0 without the
        // nulls ever being checked.
        this(null, null, 0, 7, null);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VehicleBatch)) {
            return false;
        }
        VehicleBatch vehicleBatch = (VehicleBatch) obj;
        if (!Intrinsics.areEqual((Object) this.vin, (Object) vehicleBatch.vin) || !Intrinsics.areEqual((Object) this.items, (Object) vehicleBatch.items) || this.id != vehicleBatch.id) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String str = this.vin;
        int i = 0;
        int hashCode = (str != null ? str.hashCode() : 0) * 31;
        List<BatchItem> list = this.items;
        if (list != null) {
            i = list.hashCode();
        }
        long j = this.id;
        // The id is folded to an int by XORing its high half into the low half: id 1L << 32 gives
        // 1.
        return ((hashCode + i) * 31) + ((int) (j ^ (j >>> 32)));
    }

    @Override
    public String toString() {
        String json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(this);
        Intrinsics.checkExpressionValueIsNotNull(json, "gson.toJson(this)");
        return json;
    }
}
