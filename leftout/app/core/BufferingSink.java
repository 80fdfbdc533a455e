/*
 * Collects writes in an in-memory SegmentBuffer and forwards them to a wrapped OutputSink. Each
 * typed write appends to the buffer and then calls emitCompleteSegments, which passes only the
 * byte count the buffer reports as emittable, so some bytes can stay buffered. flush sends every
 * buffered byte and then flushes the sink, and close does the same before closing the sink. After
 * close, flush and the write methods that check the flag throw IllegalStateException.
 */
package app.core;

import java.io.IOException;
import java.util.Objects;

final class BufferingSink implements BufferedOutput {
    /**
     * Set only by close and never cleared, so a closed sink stays closed.
     */
    boolean closed;
    public final SegmentBuffer buffer = new SegmentBuffer();
    public final OutputSink sink;

    @Override
    public void close() throws IOException {
        if (this.closed) {
            return;
        }
        // Keeps the first failure so the sink is still closed when the final write throws. A
        // failure from sink.close is kept only if the write succeeded.
        Throwable error = null;
        try {
            SegmentBuffer buffer = this.buffer;
            long size = buffer.size;
            if (size > 0) {
                this.sink.write(buffer, size);
            }
        } catch (Throwable e) {
            error = e;
        }
        try {
            this.sink.close();
        } catch (Throwable e) {
            if (error == null) {
                error = e;
            }
        }
        // Set before rethrowing, so a second close returns at once and does not retry a failed
        // write.
        this.closed = true;
        if (error != null) {
            ErrorRethrower.rethrow(error);
        }
    }

    @Override
    public void flush() throws IOException {
        if (this.closed) {
            throw new IllegalStateException("closed");
        }
        SegmentBuffer buffer = this.buffer;
        long size = buffer.size;
        if (size > 0) {
            this.sink.write(buffer, size);
        }
        this.sink.flush();
    }

    @Override
    public IoTimeout timeout() {
        return this.sink.timeout();
    }

    @Override
    public String toString() {
        return "buffer(" + this.sink + ")";
    }

    BufferingSink(OutputSink sink) {
        // A null sink fails here with a NullPointerException instead of failing later on the first
        // write.
        Objects.requireNonNull(sink, "sink == null");
        this.sink = sink;
    }

    @Override
    public SegmentBuffer getBuffer() {
        return this.buffer;
    }

    @Override
    public BufferedOutput write(ImmutableBytes bytes) throws IOException {
        if (this.closed) {
            throw new IllegalStateException("closed");
        }
        this.buffer.write(bytes);
        return emitCompleteSegments();
    }

    @Override
    public BufferedOutput writeUtf8(String string) throws IOException {
        if (this.closed) {
            throw new IllegalStateException("closed");
        }
        this.buffer.writeUtf8(string);
        return emitCompleteSegments();
    }

    @Override
    public BufferedOutput write(byte[] source) throws IOException {
        if (this.closed) {
            throw new IllegalStateException("closed");
        }
        this.buffer.write(source);
        return emitCompleteSegments();
    }

    @Override
    public BufferedOutput write(byte[] source, int offset, int byteCount) throws IOException {
        if (this.closed) {
            throw new IllegalStateException("closed");
        }
        this.buffer.write(source, offset, byteCount);
        return emitCompleteSegments();
    }

    @Override
    public void write(SegmentBuffer source, long byteCount) throws IOException {
        if (this.closed) {
            throw new IllegalStateException("closed");
        }
        // Unlike the other writes this returns nothing, though it still pushes complete segments.
        this.buffer.write(source, byteCount);
        emitCompleteSegments();
    }

    @Override
    public long writeAll(InputSource source) throws IOException {
        if (source == null) {
            throw new IllegalArgumentException("source == null");
        }
        long total = 0;
        while (true) {
            // Reads at most 8192 bytes per pass into the buffer, and -1 marks the end of the
            // source. If a 20000-byte source returns full chunks, the reads give 8192, 8192 and
            // 3616, then -1, and the method returns 20000.
            long readCount = source.read(this.buffer, 8192L);
            if (readCount == -1) {
                return total;
            }
            total += readCount;
            // Emitting after every read keeps the buffer from holding the whole source.
            emitCompleteSegments();
        }
    }

    @Override
    public BufferedOutput writeDecimalLong(long value) throws IOException {
        if (this.closed) {
            throw new IllegalStateException("closed");
        }
        this.buffer.writeDecimalLong(value);
        return emitCompleteSegments();
    }

    @Override
    public BufferedOutput writeByte(int i) throws IOException {
        if (this.closed) {
            throw new IllegalStateException("closed");
        }
        this.buffer.writeByte(i);
        return emitCompleteSegments();
    }

    @Override
    public BufferedOutput writeShort(int i) throws IOException {
        if (this.closed) {
            throw new IllegalStateException("closed");
        }
        this.buffer.writeShort(i);
        return emitCompleteSegments();
    }

    @Override
    public BufferedOutput writeInt(int i) throws IOException {
        if (this.closed) {
            throw new IllegalStateException("closed");
        }
        this.buffer.writeInt(i);
        return emitCompleteSegments();
    }

    @Override
    public BufferedOutput writeLong(long value) throws IOException {
        if (this.closed) {
            throw new IllegalStateException("closed");
        }
        this.buffer.writeLong(value);
        return emitCompleteSegments();
    }

    @Override
    public BufferedOutput emitCompleteSegments() throws IOException {
        if (this.closed) {
            throw new IllegalStateException("closed");
        }
        // Bytes past the emittable count stay in the buffer until a later write, flush or close
        // sends them.
        long byteCount = this.buffer.emittableByteCount();
        if (byteCount > 0) {
            this.sink.write(this.buffer, byteCount);
        }
        return this;
    }
}
