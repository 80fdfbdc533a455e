/*
 * Holds one ECU's id, node id and PDU batch request, which Gson maps to the JSON keys ecuId,
 * nodeId and pduBatchRequests (plural, unlike the field name). Equality, hashing and toString
 * cover all three fields, and the componentN accessors return them in declaration order. The
 * constructor and setter reject a null batch request.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class EcuConfiguration {
    @Expose
    @SerializedName("ecuId")
    private int ecuId;
    @Expose
    @SerializedName("nodeId")
    private int nodeId;
    @Expose
    @SerializedName("pduBatchRequests")
    private PduBatchRequest pduBatchRequest;

    public EcuConfiguration() {
        // Defaults are both ids zero and a PduBatchRequest built from null and zero arguments plus
        // 127, passed as given.
        this(0, 0, new PduBatchRequest(null, 0, 0L, 0, 0, null, null, 127, null));
    }

    public EcuConfiguration(int ecuId, int nodeId, PduBatchRequest pduBatchRequest) {
        Intrinsics.checkNotNullParameter(pduBatchRequest, "pduBatchRequest");
        this.ecuId = ecuId;
        this.nodeId = nodeId;
        this.pduBatchRequest = pduBatchRequest;
    }

    public final int component2() {
        return this.nodeId;
    }

    public final int getEcuId() {
        return this.ecuId;
    }

    public final int getNodeId() {
        return this.nodeId;
    }

    public final PduBatchRequest getPduBatchRequest() {
        return this.pduBatchRequest;
    }

    public final void setNodeId(int i) {
        this.nodeId = i;
    }

    public final PduBatchRequest component3() {
        return this.pduBatchRequest;
    }

    public final int component1() {
        return this.ecuId;
    }

    public final void setEcuId(int i) {
        this.ecuId = i;
    }

    public final void setPduBatchRequest(PduBatchRequest pduBatchRequest) {
        Intrinsics.checkNotNullParameter(pduBatchRequest, "<set-?>");
        this.pduBatchRequest = pduBatchRequest;
    }

    @Override
    public boolean equals(Object obj) {
        // The same reference counts as equal without comparing fields.
        if (!(this != obj)) {
            return true;
        }

        if (obj instanceof EcuConfiguration) {
            EcuConfiguration ecuConfiguration = (EcuConfiguration) obj;
            // The batch request is compared through its own equals via Intrinsics.areEqual, which
            // also treats two nulls as equal.
            return this.ecuId == ecuConfiguration.ecuId && this.nodeId == ecuConfiguration.nodeId && Intrinsics.areEqual(this.pduBatchRequest, ecuConfiguration.pduBatchRequest);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Uses the usual multiply-by-31 combination: with ecuId 2 and nodeId 5 this gives
        // (2*31+5)*31 = 2077 before the batch request's hash is added.
        int i = ((this.ecuId * 31) + this.nodeId) * 31;
        PduBatchRequest pduBatchRequest = this.pduBatchRequest;

        // A null batch request adds 0 instead of calling hashCode on null.
        return i + (pduBatchRequest != null ? pduBatchRequest.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "EcuConfiguration(ecuId=" + this.ecuId + ", nodeId=" + this.nodeId + ", pduBatchRequest=" + this.pduBatchRequest + ")";
    }
}
