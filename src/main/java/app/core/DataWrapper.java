/*
 * Holds the "data" list of mode states that Gson reads from JSON, and turns it into the list of
 * cars those states carry.
 */
package app.core;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class DataWrapper {
    @Expose
    @SerializedName("data")
    private List<ReducedModesState> data;

    /**
     * Keeps list order, one car per state; data must be set, since it is iterated without a null
     * check.
     */
    public final List<Car> toItems() {
        Iterable<ReducedModesState> iterable = this.data;
        ArrayList<Car> arrayList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        for (ReducedModesState state : iterable) {
            arrayList.add(state.getCar());
        }
        return arrayList;
    }
}
