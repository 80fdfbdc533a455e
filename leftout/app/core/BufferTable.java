/*
 * Reads typed fields from a table held in a ByteBuffer. Each getter asks offset for a field slot;
 * a result of 0 means the field is absent, and the getter then returns 0 or false. initialize or
 * wrap must run first so buffer and position are set.
 */
package app.core;

import java.nio.ByteBuffer;

public final class BufferTable extends BaseBuffer {
    public short getShortAt12() {
        int off = offset(12);
        return off != 0 ? this.buffer.getShort(off + this.position) : (short) 0;
    }

    public short getShortAt14() {
        int off = offset(14);
        return off != 0 ? this.buffer.getShort(off + this.position) : (short) 0;
    }

    public int getIntAt4() {
        int off = offset(4);
        return off != 0 ? this.buffer.getInt(off + this.position) : 0;
    }

    public int getVectorLength() {
        int off = offset(16);
        return off != 0 ? vectorLength(off) : 0;
    }

    public int getVectorItem(int index) {
        int vecOff = offset(16);
        if (vecOff != 0) {
            // Items are 4-byte ints, so item i is read at the vector start plus i*4; index is not
            // range-checked here.
            return this.buffer.getInt(vector(vecOff) + index * 4);
        }
        return 0;
    }

    public void initialize(int start, ByteBuffer buffer) {
        this.init(start, buffer);
    }

    public short getShortAt8() {
        int off = offset(8);
        return off != 0 ? this.buffer.getShort(off + this.position) : (short) 0;
    }

    public boolean getBooleanAt6() {
        int o = this.offset(6);
        return o != 0 && this.buffer.get(o + this.position) != 0;
    }

    public BufferTable wrap(int start, ByteBuffer buffer) {
        this.initialize(start, buffer);
        return this;
    }
}
