/*
 * A list of Entry elements that routes the Object-typed contains, indexOf, lastIndexOf and remove
 * through Entry-typed methods, which call ArrayList through super. An argument of another type
 * yields false or -1 without searching.
 */
package app.core;

import java.util.ArrayList;

/** An ArrayList of Entry elements whose Object-typed lookups and removal
 * treat elements of any other type as absent.
 */
public final class EntryList extends ArrayList<Entry> implements EntryCollection {
    /** Constructor.
     * @param length Initial capacity of the list
     */
    public EntryList(int length) {
        super(length);
    }

    final public int count() {
        return super.size();
    }

    final public boolean containsEntry(Entry element) {
        return super.contains(element);
    }

    final public boolean removeEntry(Entry element) {
        return super.remove(element);
    }

    final public int indexOfEntry(Entry element) {
        return super.indexOf(element);
    }

    final public int lastIndexOfEntry(Entry element) {
        return super.lastIndexOf(element);
    }

    /**
     * A null argument fails instanceof too, so searching for null returns false even when the list
     * holds null elements.
     */
    final public boolean contains(Object element) {
        return (element instanceof Entry ? containsEntry((Entry)element) : false);
    }

    final public int indexOf(Object element) {
        return (element instanceof Entry ? indexOfEntry((Entry)element) : -1);
    }

    final public int lastIndexOf(Object element) {
        return (element instanceof Entry ? lastIndexOfEntry((Entry)element) : -1);
    }

    final public boolean remove(Object element) {
        return (element instanceof Entry ? removeEntry((Entry)element) : false);
    }

    /**
     * Gives the same value as count, which reads the ArrayList size through super.
     */
    final public int size() { return count(); }
}
