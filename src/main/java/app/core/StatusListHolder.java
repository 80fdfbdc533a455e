/*
 * Wraps a list of heater statuses for Gson, which writes the field because of @Expose. The given
 * list is stored as is, not copied; the cast only narrows the wildcard type.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.Expose;

import java.util.List;

public final class StatusListHolder {
    @Expose
    private final List<HeaterStatus> statuses;

    public StatusListHolder(List<? extends HeaterStatus> statusList) {
        Intrinsics.checkNotNullParameter(statusList, "statusList");
        statuses = (List<HeaterStatus>)statusList;
    }

    public final List<HeaterStatus> getStatuses() {
        return statuses;
    }
}
