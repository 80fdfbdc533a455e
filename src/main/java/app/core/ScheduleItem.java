/*
 * Pairs a PduBatchRequest with a mutable lastScheduled time that defaults to 0. Equality, hashing
 * and toString cover both fields.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public final class ScheduleItem {
    private final PduBatchRequest request;
    private long lastScheduled;

    public ScheduleItem(long j, PduBatchRequest pduBatchRequest) {
        // A null request fails here, with "request" named as the parameter.
        Intrinsics.checkNotNull(pduBatchRequest, "request");
        this.lastScheduled = j;
        this.request = pduBatchRequest;
    }

    public ScheduleItem(PduBatchRequest pduBatchRequest) {
        this(0L, pduBatchRequest);
    }

    public final PduBatchRequest getRequest() {
        return request;
    }

    public final long getLastScheduled() {
        return lastScheduled;
    }

    /**
     * Since equals and hashCode include this value, changing it alters the hash of an item already
     * stored in a hash-based collection.
     */
    public final void setLastScheduled(long j) {
        lastScheduled = j;
    }

    @Override
    public boolean equals(Object obj) {
        // The same instance is equal without comparing fields.
        if (this != obj) {
            if (obj instanceof ScheduleItem) {
                ScheduleItem scheduleItem = (ScheduleItem) obj;
                return (lastScheduled == scheduleItem.lastScheduled) && Intrinsics.areEqual(request, scheduleItem.request);
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit time into an int by XOR-ing its high and low halves, then multiplies by
        // 31 before adding the request hash.
        int iHashCode = ((int)(lastScheduled ^ (lastScheduled >>> 32))) * 31;
        PduBatchRequest pduBatchRequest = request;
        return iHashCode + (pduBatchRequest != null ? pduBatchRequest.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "ScheduleItem(lastScheduled=" + lastScheduled + ", request=" + request + ")";
    }
}
