/*
 * Holds ten optional int slots, where bit i of mask marks slot i as set. Only withValue and clear
 * write values, so an unset slot reads 0 through getValue.
 */
package app.core;

import java.util.Arrays;

public final class SparseIntSlots {
    private int mask;
    private final int[] values = new int[10];

    int getValueAt1OrMinusOne() {
        if ((this.mask & 2) != 0) {
            return this.values[1];
        }
        return -1;
    }

    int getValueAt4OrDefault(int defaultValue) {
        if ((this.mask & 16) != 0) {
            return this.values[4];
        }
        return defaultValue;
    }

    int getValueAt5OrDefault(int defaultValue) {
        if ((this.mask & 32) != 0) {
            return this.values[5];
        }
        return defaultValue;
    }

    int getValueAt7OrMax() {
        if ((this.mask & 128) != 0) {
            return this.values[7];
        }
        return 65535;
    }

    boolean hasValue(int i) {
        return ((1 << i) & this.mask) != 0;
    }

    int getValue(int i) {
        return this.values[i];
    }

    /**
     * Counts the set bits: with slots 1 and 4 set the mask is 18 and the size is 2.
     */
    int size() {
        return Integer.bitCount(this.mask);
    }

    void clear() {
        this.mask = 0;
        Arrays.fill(this.values, 0);
    }

    /**
     * Ignores any index outside 0 to 9 without error and returns this, so calls can be chained.
     */
    SparseIntSlots withValue(int i, int value) {
        if (i >= 0) {
            int[] slots = this.values;
            if (i < slots.length) {
                this.mask |= 1 << i;
                slots[i] = value;
            }
        }
        return this;
    }

    /**
     * Copies only the slots that are set in the other instance and overwrites ours; our remaining
     * slots are left as they are.
     */
    void mergeFrom(SparseIntSlots sparseIntSlots) {
        for (int i = 0; i < 10; i++) {
            if (sparseIntSlots.hasValue(i)) {
                withValue(i, sparseIntSlots.getValue(i));
            }
        }
    }
}
