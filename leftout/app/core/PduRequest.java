/*
 * Holds the settings of one PDU request (index, P2Max, repeat count, continue-on-failure flag and
 * data field), which Gson reads and writes under the @SerializedName keys. The no-argument
 * constructor goes through the mask constructor so that every field starts at its default. The
 * mask constructor in turn delegates to the plain five-argument one. equals, hashCode and toString
 * all work from these fields, and the data array is handled element by element rather than by
 * identity.
 */
package app.core;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Egyetlen PDU kérés leírását és paramétereit tartalmazó adatosztály.
 */
public final class PduRequest implements Serializable {

    /**
     * Shared Companion instance; the Companion class holds no state and no behaviour.
     */
    public static final PduRequest.Companion companion = new PduRequest.Companion(null);

    /**
     * PDU azonosító (index).
     */
    @SerializedName(value = "index")
    @Expose
    private int index;

    /**
     * A kérés P2Max értéke.
     */
    @SerializedName(value = "cpP2Max")
    @Expose
    private int p2Max;

    /**
     * A PDU-kérés ismétlési száma.
     */
    @SerializedName(value = "cpRepeatReqCount")
    @Expose
    private int repeatCount;

    /**
     * Folytatódjon-e a végrehajtás hiba esetén.
     */
    @SerializedName(value = "continueIfFail")
    @Expose
    private boolean continueIfFail;

    /**
     * A kérés adatmezője.
     */
    @SerializedName(value = "dataField")
    @Expose
    private Integer[] dataField;

    public PduRequest() {
        // Mask 31 is binary 11111, so all five bits are set and the passed arguments are ignored:
        // the result has index 0, p2Max 0, repeatCount 0, continueIfFail false and an empty data
        // array rather than null.
        this(0, 0, 0, false, (Integer[]) null, 31, (DefaultConstructorMarker) null);
    }

    public PduRequest(int index, int p2Max, int repeatCount, boolean continueIfFail, Integer[] dataField) {
        this.index = index;
        this.p2Max = p2Max;
        this.repeatCount = repeatCount;
        this.continueIfFail = continueIfFail;
        this.dataField = dataField;
    }

    /**
     * A mask bitjei jelzik, mely paraméterek kapják az alapértéküket.
     */
    public PduRequest(int index, int p2Max, int repeatCount, boolean continueIfFail, Integer[] dataField,
                      int defaultsMask, DefaultConstructorMarker marker) {
        // Bit 1 selects index, 2 p2Max, 4 repeatCount, 8 continueIfFail and 0x10 dataField. For
        // example, mask 0x12 keeps the given index, repeatCount and flag, but replaces p2Max with
        // 0 and dataField with a new empty array.
        this((defaultsMask & 1) != 0 ? 0 : index,
                (defaultsMask & 2) != 0 ? 0 : p2Max,
                (defaultsMask & 4) != 0 ? 0 : repeatCount,
                (defaultsMask & 8) != 0 ? false : continueIfFail,
                (defaultsMask & 0x10) != 0 ? new Integer[0] : dataField);
    }

    public final int getIndex() {
        return this.index;
    }

    public final int getP2Max() {
        return this.p2Max;
    }

    public final int getRepeatCount() {
        return this.repeatCount;
    }

    public final boolean getContinueIfFail() {
        return this.continueIfFail;
    }

    public final Integer[] getDataField() {
        return this.dataField;
    }

    public String toString() {
        // Arrays.toString prints the data elements, for example [1, 2], instead of the array's
        // identity.
        return "PduRequest(index=" + this.index + ", p2Max=" + this.p2Max + ", repeatCount=" + this.repeatCount + ", continueIfFail=" + this.continueIfFail + ", dataField=" + Arrays.toString(this.dataField) + ")";
    }

    public boolean equals(Object other) {
        // Two requests count as equal exactly when all five fields match, continueIfFail
        // included.
        if (!(other instanceof PduRequest)) {
            return false;
        }
        PduRequest that = (PduRequest) other;
        // Arrays.equals compares length and elements pairwise, so two separate arrays holding the
        // same values count as equal.
        return this.index == that.index && this.p2Max == that.p2Max && this.repeatCount == that.repeatCount
                && this.continueIfFail == that.continueIfFail && Arrays.equals(this.dataField, that.dataField);
    }

    public int hashCode() {
        // A dataField elemeit XOR-ral összevonja.
        int reduced = 0;
        for (int i = 0; i < this.dataField.length; i++) {
            reduced ^= this.dataField[i];
        }
        // continueIfFail is left out, which still keeps equal requests on equal hashes because
        // equals also demands the other four values match. Example: index 1, p2Max 3, repeatCount
        // 0 and data {5, 5} give reduced 0 and a hash of 1^3^0^0 = 2.
        return this.index ^ this.p2Max ^ this.repeatCount ^ reduced;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
