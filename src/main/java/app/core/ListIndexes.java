package app.core;

import java.util.List;

/**
 * Maps an index of a reversed view to the index in the list it reverses.
 */
final class ListIndexes {
    private ListIndexes() {
    }

    static int reverseIndex(List<?> view, int index) {
        int lastIndex = view.size() - 1;
        if (index < 0 || index > lastIndex) {
            throw new IndexOutOfBoundsException("Element index " + index + " must be in range [0.." + lastIndex + "].");
        }
        return lastIndex - index;
    }

    static int indexForInsert(List<?> view, int index) {
        int size = view.size();
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException("Position index " + index + " must be in range [0.." + size + "].");
        }
        return size - index;
    }
}
