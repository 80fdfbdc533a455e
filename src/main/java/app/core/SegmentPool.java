package app.core;

import javax.annotation.Nullable;

/**
 * Process-wide free list of BufferSegment objects, guarded by the class lock.
 */
final class SegmentPool
{
    /**
     * The maximum number of bytes to pool.
     */
    static final long MAX_SIZE = 64 * 1024; // 64 KiB.

    /**
     * Singly-linked list of segments.
     */
    @Nullable
    static BufferSegment head;

    /**
     * Total bytes in this pool.
     */
    static long poolSize;

    private SegmentPool()
    {
    }

    /**
     * Takes a pooled segment if one exists, otherwise allocates a new one outside the lock.
     */
    static BufferSegment acquire()
    {
        synchronized (SegmentPool.class)
        {
            if (head != null)
            {
                // Take the head segment out of the pool.
                final BufferSegment result = head;
                head = result.next;
                result.next = null;
                // Every pooled segment is counted as 8192 bytes, so 64 KiB holds at most 8 of
                // them.
                poolSize -= 8192L;
                return result;
            }
        }

        // Pool is empty, create a new Segment.
        return new BufferSegment();
    }

    static void release(BufferSegment segment)
    {
        // Only a segment unlinked from every list may be pooled, or the free list would be
        // corrupted.
        if (segment.next != null || segment.prev != null)
        {
            throw new IllegalArgumentException();
        }
        if (segment.shared)
        {
            return; // This segment cannot be recycled.
        }

        synchronized (SegmentPool.class)
        {
            // When the pool is full the segment is simply not kept: 8 × 8192 = 65536 = MAX_SIZE.
            if (poolSize + 8192L > MAX_SIZE)
            {
                return;
            }
            poolSize += 8192L;
            segment.next = head;
            // Reset so a reacquired segment starts empty.
            segment.pos = segment.limit = 0;
            head = segment;
        }
    }

}
