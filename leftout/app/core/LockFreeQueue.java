/*
 * Concurrent queue built from a chain of QueueSegment objects; _cur holds the segment currently in
 * use, starting with QueueSegment(8, z). Each operation retries in a loop. When the segment
 * reports that it is frozen, a compare-and-set moves _cur to segment.next() and the loop tries
 * again. A failed CAS means another thread has already moved it.
 */
package app.core;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public class LockFreeQueue<E> {
	
	private static final AtomicReferenceFieldUpdater UPDATER;
	private volatile Object _cur;

	public LockFreeQueue(boolean z) {
		this._cur = new QueueSegment(8, z);
	}

	public final int size() {
		return ((QueueSegment) _cur).getSize();
	}

	/**
	 * Loops until the current segment accepts the close, advancing _cur past segments that refuse
	 * it.
	 */
	public final void close() {
		while (true) {
			QueueSegment segment = (QueueSegment) _cur;
			if (segment.close()) {
				return;
			}
			UPDATER.compareAndSet(this, segment, segment.next());
		}
	}

	public final boolean addLast(E e) {
		while (true) {
			QueueSegment segment = (QueueSegment) _cur;
			// 0: added, 1: segment frozen, move on to the next one, 2: queue closed
			int result = segment.addLast(e);
			if (result == 0) {
				return true;
			}
			if (result == 1) {
				UPDATER.compareAndSet(this, segment, segment.next());
			} else if (result == 2) {
				return false;
			}
		}
	}

	public final E removeFirstOrNull() {
		while (true) {
			QueueSegment segment = (QueueSegment) _cur;
			Object first = segment.removeFirstOrNull();
			// REMOVE_FROZEN is a sentinel. Any other result, null included, goes straight back to
			// the caller.
			if (first != QueueSegment.REMOVE_FROZEN) {
				return (E) first;
			}
			UPDATER.compareAndSet(this, segment, segment.next());
		}
	}

	static {
		// Reflective updater for _cur. It needs that field to stay volatile and keep this exact
		// name.
		UPDATER = AtomicReferenceFieldUpdater.newUpdater(LockFreeQueue.class, Object.class,
				"_cur");
	}
}
