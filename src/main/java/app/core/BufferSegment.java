/*
 * Holds one 8192-byte chunk of a circular doubly linked list of segments, with unread bytes
 * between pos and limit. Segments may share one backing array: owner marks the segment allowed to
 * append, and shared marks an array that other segments also read, so its bytes must not be
 * shifted. split carves a prefix off the front and links it before this segment. compact folds
 * this segment into its predecessor and hands it back to SegmentPool. Both rely on writeTo to copy
 * bytes.
 */
package app.core;

import javax.annotation.Nullable;

final class BufferSegment {
    BufferSegment next;
    BufferSegment prev;

    final byte[] data;
    int pos;
    int limit;
    boolean owner;
    boolean shared;

    BufferSegment() {
        this.data = new byte[8192];
        this.owner = true;
        this.shared = false;
    }

    /**
     * Creates a view over the same array and range, and flags the source shared so later writes
     * never shift bytes the view still reads.
     */
    BufferSegment(BufferSegment shareFrom) {
        this(shareFrom.data, shareFrom.pos, shareFrom.limit);
        shareFrom.shared = true;
    }

    BufferSegment(byte[] data, int pos, int limit) {
        this.data = data;
        this.pos = pos;
        this.limit = limit;
        this.owner = false;
        this.shared = true;
    }

    @Nullable
    public BufferSegment pop() {
        // A lone segment links to itself, so popping it yields null.
        BufferSegment result = this.next != this ? this.next : null;
        this.prev.next = this.next;
        this.next.prev = this.prev;
        this.next = null;
        this.prev = null;
        return result;
    }

    public BufferSegment push(BufferSegment segment) {
        segment.prev = this;
        segment.next = this.next;
        this.next.prev = segment;
        this.next = segment;
        return segment;
    }

    public BufferSegment split(int byteCount) {
        if (byteCount <= 0 || byteCount > this.limit - this.pos) {
            throw new IllegalArgumentException();
        }
        BufferSegment prefix;
        // Large prefixes share the backing array instead of copying it
        if (byteCount >= 1024) {
            prefix = new BufferSegment(this);
        } else {
            prefix = SegmentPool.acquire();
            System.arraycopy(this.data, this.pos, prefix.data, 0, byteCount);
        }
        // Example of the shared case: with pos 100, limit 5000 and byteCount 2000, the prefix
        // covers 100..2100 and this segment resumes at 2100.
        prefix.limit = prefix.pos + byteCount;
        this.pos += byteCount;
        // The prefix is linked just before this segment, so it is read first; this segment must
        // already be in a list, because prev is dereferenced.
        this.prev.push(prefix);
        return prefix;
    }

    public void compact() {
        if (this.prev == this) {
            throw new IllegalStateException();
        } else if (this.prev.owner) {
            int byteCount = this.limit - this.pos;
            // Free space is the tail, plus the already-read head only when prev's bytes may be
            // shifted; for example, prev with pos 1000, limit 6000 and not shared gives 2192 +
            // 1000 = 3192.
            if (byteCount <= (8192 - this.prev.limit) + (this.prev.shared ? 0 : this.prev.pos)) {
                writeTo(this.prev, byteCount);
                pop();
                SegmentPool.release(this);
            }
        }
    }

    public void writeTo(BufferSegment sink, int byteCount) {
        if (!sink.owner) {
            throw new IllegalArgumentException();
        }
        if (sink.limit + byteCount > 8192) {
            if (sink.shared) {
                throw new IllegalArgumentException();
            } else if ((sink.limit + byteCount) - sink.pos > 8192) {
                throw new IllegalArgumentException();
            } else {
                // Shift the sink's unread bytes to the front to make room
                System.arraycopy(sink.data, sink.pos, sink.data, 0, sink.limit - sink.pos);
                sink.limit -= sink.pos;
                sink.pos = 0;
            }
        }
        System.arraycopy(this.data, this.pos, sink.data, sink.limit, byteCount);
        sink.limit += byteCount;
        this.pos += byteCount;
    }
}
