/*
 * Every chain ends in one shared empty node, and each node stores its own length, so size() is
 * constant-time. Reads walk node by node through nodeAt or the iterator. A removal copies only the
 * nodes in front of the removed element.
 */
package app.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

// Immutable singly linked list; prepending and removing share the unchanged tail.
final class PersistentList<E> implements Iterable<E> {
    /**
     * A single empty instance serves every element type. empty() casts it, which works because it
     * holds no elements.
     */
    private static final PersistentList<Object> EMPTY = new PersistentList<>();
    /**
     * Counts the nodes from this one to the end of the chain. It is 0 only for the empty node.
     */
    private final int length;
    final E head;
    final PersistentList<E> tail;

    private static class PersistentListIterator<E> implements Iterator<E> {
        private PersistentList<E> node;

        public PersistentListIterator(PersistentList<E> node) {
            this.node = node;
        }

        @Override
        public boolean hasNext() {
            return node.length > 0;
        }

        @Override
        public E next() {
            E head = node.head;
            node = node.tail;
            return head;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    private PersistentList() {
        length = 0;
        head = null;
        tail = null;
    }

    private PersistentList(E head, PersistentList<E> tail) {
        this.head = head;
        this.tail = tail;
        // For example, prepending to a two-element list gives a node with length 3.
        length = tail.length + 1;
    }

    private PersistentList<E> nodeAt(int index) {
        // Index == length is accepted and returns the empty end node. Recursion depth equals the
        // index, so for [a,b,c] nodeAt(2) reaches node c after two steps.
        if ((index < 0) || (index > length)) throw new IndexOutOfBoundsException();

        if (index == 0) {
            return this;
        } else {
            return tail.nodeAt(index - 1);
        }
    }

    private PersistentList<E> remove(Object elem) {
        if (length == 0) {
            return this;
        } else {
            // Only the first element equal to elem is removed. For [a,b,c], removing b returns [c]
            // at b, and then a new node (a,[c]) is built in front of it.
            if (head.equals(elem)) {
                return tail;
            } else {
                PersistentList<E> newTail = tail.remove(elem);
                // An unchanged tail identity means nothing was found further on, so this node is
                // reused instead of being copied.
                if (newTail == tail) {
                    return this;
                } else {
                    return new PersistentList<>(head, newTail);
                }
            }
        }
    }

    private Iterator<E> iteratorFrom(int index) {
        return new PersistentListIterator<>(nodeAt(index));
    }

    @SuppressWarnings("unchecked")
    public static <E> PersistentList<E> empty() {
        return (PersistentList<E>) EMPTY;
    }

    public PersistentList<E> removeAt(int index) {
        // Removes the first element equal to the one at index, which can be an earlier duplicate.
        // For [x,y,x], removeAt(2) drops the x at index 0.
        return remove(get(index));
    }

    public E get(int index) {
        // Unlike nodeAt, index == length is rejected here, because the end node holds no element.
        if ((index < 0) || (index >= length)) {
            throw new IndexOutOfBoundsException();
        }
        try {
            return iteratorFrom(index).next();
        } catch (NoSuchElementException e) {
            throw new IndexOutOfBoundsException("Index: " + index);
        }
    }

    @Override
    public Iterator<E> iterator() {
        return iteratorFrom(0);
    }

    public PersistentList<E> prepend(E elem) {
        return new PersistentList<>(elem, this);
    }

    public int size() {
        return length;
    }
}
