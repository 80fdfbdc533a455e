/*
 * Carries one batch of requests as a Serializable value: an ID string, a start timeout, an
 * interval, a pin, a protocol and two lists, each exposed to Gson under its serialized name.
 * Equality compares all seven fields, while hashCode XORs only asam, pin, protocol and the list
 * elements, so startingTimeOut and interval never change the hash.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public final class PduBatchRequest implements Serializable {
    public static final Companion Companion = new Companion(null);
    @SerializedName("ID")
    @Expose
    private String asam;
    @SerializedName("startingTimeOut")
    @Expose
    private int startingTimeOut;
    @SerializedName("interval")
    @Expose
    private long interval;
    @SerializedName("pin")
    @Expose
    private int pin;
    @SerializedName("protocol")
    @Expose
    private int protocol;
    @SerializedName("pduComParams")
    @Expose
    private List<PduComParam> pduComParams;
    @SerializedName("pduRequests")
    @Expose
    private List<PduRequest> pduRequests;

    /**
     * Companion has no members; its EmptyHolder constructor only delegates to the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(EmptyHolder emptyHolder) {
            this();
        }
    }

    public final int getStartingTimeOut() {
        return this.startingTimeOut;
    }

    public final long getInterval() {
        return this.interval;
    }

    public final List<PduComParam> getPduComParams() {
        return this.pduComParams;
    }

    public final int getPin() {
        return this.pin;
    }

    public final String getAsam() {
        return this.asam;
    }

    /**
     * Only asam and the two lists are checked for null; the numeric fields take any value,
     * including zero or negatives.
     */
    public PduBatchRequest(String asam, int startingTimeOut, long interval, int pin, int protocol, List<PduComParam> pduComParams, List<PduRequest> pduRequests) {
        Intrinsics.checkParameterIsNotNull(asam, "asam");
        Intrinsics.checkParameterIsNotNull(pduComParams, "pduComParams");
        Intrinsics.checkParameterIsNotNull(pduRequests, "pduRequests");
        this.asam = asam;
        this.startingTimeOut = startingTimeOut;
        this.interval = interval;
        this.pin = pin;
        this.protocol = protocol;
        this.pduComParams = pduComParams;
        this.pduRequests = pduRequests;
    }

    // Bits of mask select which arguments fall back to their defaults
    public PduBatchRequest(String asam, int startingTimeOut, long interval, int pin, int protocol, List pduComParams, List pduRequests, int mask, EmptyHolder emptyHolder) {
        // Bits 1, 2, 4, 8, 16, 32, 64 map to asam, startingTimeOut, interval, pin, protocol,
        // pduComParams, pduRequests in order; mask 96 replaces only both lists with
        // java.util.Collections.emptyList().
        this((mask & 1) != 0 ? "" : asam,
                (mask & 2) != 0 ? 0 : startingTimeOut,
                (mask & 4) != 0 ? 0L : interval,
                (mask & 8) != 0 ? 0 : pin,
                (mask & 16) != 0 ? 0 : protocol,
                (mask & 32) != 0 ? java.util.Collections.emptyList() : pduComParams,
                (mask & 64) != 0 ? java.util.Collections.emptyList() : pduRequests);
    }

    public PduBatchRequest() {
        // Mask 127 sets all seven bits, so the null arguments become an empty string, zeros and
        // two empty lists before the not-null checks run.
        this(null, 0, 0, 0, 0, null, null, 127, null);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PduBatchRequest)) {
            return false;
        }
        PduBatchRequest pduBatchRequest = (PduBatchRequest) obj;
        // The lists compare element by element in order, unlike the hash, which ignores order.
        if (!Intrinsics.areEqual(this.asam, pduBatchRequest.asam) || this.startingTimeOut != pduBatchRequest.startingTimeOut || this.interval != pduBatchRequest.interval || this.pin != pduBatchRequest.pin || this.protocol != pduBatchRequest.protocol || !Intrinsics.areEqual(this.pduComParams, pduBatchRequest.pduComParams) || !Intrinsics.areEqual(this.pduRequests, pduBatchRequest.pduRequests)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Integer.valueOf(n).hashCode() is n itself, so with pin 3 and protocol 5 the start is
        // asam's hash XOR 3 XOR 5, that is asam's hash XOR 6.
        int hashCode = this.asam.hashCode();
        int hashCode2 = Integer.valueOf(this.pin).hashCode();
        int hashCode3 = Integer.valueOf(this.protocol).hashCode();
        int i = hashCode ^ hashCode2 ^ hashCode3;
        // XOR ignores element order, and an element that appears twice cancels itself out, so the
        // lists [a, a] and [] add the same nothing to the hash.
        for (PduComParam param : this.pduComParams) {
            i ^= param.hashCode();
        }
        for (PduRequest request : this.pduRequests) {
            i ^= request.hashCode();
        }
        return i;
    }

    public final List<PduRequest> getPduRequests() {
        return this.pduRequests;
    }

    public final int getProtocol() {
        return this.protocol;
    }

    @Override
    public String toString() {
        // The interval field is printed under the label requestInterval, and the lists render
        // through their own toString.
        return "PduBatchRequest(asam=" + this.asam + ", startingTimeOut=" + this.startingTimeOut + ", requestInterval=" + this.interval + ", pin=" + this.pin + ", protocol=" + this.protocol + ", pduComParams=" + this.pduComParams + ", pduRequests=" + this.pduRequests + ")";
    }
}
