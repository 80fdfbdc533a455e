/*
 * Keeps nodes in an array-backed binary min-heap, smallest at slot 0, where each node records its
 * heap and its slot, so a node can be removed from anywhere and not only from the top. add appends
 * a node and sifts it up. removeAt moves the target to the last slot, shrinks the size, re-sifts
 * the node moved into its place, then detaches the target. Only peekLocked, pollLocked and remove
 * take the heap's lock.
 */
package app.core;

import java.util.Arrays;

public class IndexedHeap<T extends HeapNode & Comparable<? super T>> {
   /**
    * Slots from size() upward are null.
    */
   private T[] items;
   /**
    * Volatile so size() and isEmpty() can be read without holding the lock.
    */
   private volatile int _size;

   public IndexedHeap() {
      this._size = 0;
   }

   /**
    * Children of slot i sit at 2i+1 and 2i+2, so slot 1 looks at slots 3 and 4; the node swaps
    * with the smaller child until no child is smaller.
    */
   private final void siftDown(int index) {
      while (true) {
         int leastElementIndex = index * 2 + 1;
         if (leastElementIndex >= this.size()) {
            return;
         }

         T[] heap = this.items;
         NullChecks.checkNotNull(heap);
         int rightElementIndex = leastElementIndex + 1;
         if (rightElementIndex < this.size()) {
            Comparable right = (Comparable)heap[rightElementIndex];
            NullChecks.checkNotNull(right);
            Object left = heap[leastElementIndex];
            NullChecks.checkNotNull(left);
            // The right child wins only when strictly smaller, so ties go to the left.
            if (right.compareTo((HeapNode)left) < 0) {
               leastElementIndex = rightElementIndex;
            }
         }

         Comparable current = (Comparable)heap[index];
         NullChecks.checkNotNull(current);
         Object least = heap[leastElementIndex];
         NullChecks.checkNotNull(least);
         if (current.compareTo((HeapNode)least) <= 0) {
            return;
         }

         this.swap(index, leastElementIndex);
         index = leastElementIndex;
      }
   }

   private final void siftUp(int index) {
      while (index > 0) {
         T[] heap = this.items;
         NullChecks.checkNotNull(heap);
         int parentIndex = (index - 1) / 2;
         Comparable parent = (Comparable)heap[parentIndex];
         NullChecks.checkNotNull(parent);
         Object child = heap[index];
         NullChecks.checkNotNull(child);
         if (parent.compareTo((HeapNode)child) <= 0) {
            return;
         }

         this.swap(index, parentIndex);
         index = parentIndex;
      }

   }

   /**
    * Rewriting both indices keeps each node's getIndex equal to its slot, which remove relies on.
    */
   private final void swap(int i, int j) {
      T[] heap = this.items;
      NullChecks.checkNotNull(heap);
      T value_j = heap[j];
      NullChecks.checkNotNull(value_j);
      T value_i = heap[i];
      NullChecks.checkNotNull(value_i);
      heap[i] = (T) value_j;
      heap[j] = (T) value_i;
      value_j.setIndex(i);
      value_i.setIndex(j);
   }

   private final void setSize(int size) {
      this._size = size;
   }

   private final T[] ensureCapacity() {
      T[] heap = this.items;
      if (heap == null) {
         HeapNode[] created = new HeapNode[4];
         heap = this.items = (T[]) created;
      } else if (this.size() >= ((Object[]) heap).length) {
         Object[] grown = Arrays.copyOf((T[])heap, this.size() * 2);
         NullChecks.checkNotNullValue(grown, "java.util.Arrays.copyOf(this, newSize)");
         heap = this.items = (T[]) grown;
      }

      return (T[]) heap;
   }

   public final void add(T node) {
      // A node may sit in only one heap at a time; this is checked only when debug assertions are
      // on.
      if (DebugFlags.assertionsEnabled() && node.getHeap() != null) {
         throw new AssertionError();
      } else {
         node.setHeap(this);
         T[] heap = this.ensureCapacity();
         int i = this.size();
         this.setSize(i + 1);
         heap[i] = node;
         node.setIndex(i);
         this.siftUp(i);
      }
   }

   public final boolean isEmpty() {
      return this.size() == 0;
   }

   public final T peek() {
      T[] heap = this.items;
      return heap == null ? null : heap[0];
   }

   public final T peekLocked() {
      synchronized (this) {
         return this.peek();
      }
   }

   public final T pollLocked() {
      synchronized (this) {
         return this.size() > 0 ? this.removeAt(0) : null;
      }
   }

   /**
    * Precondition: size() > 0 and index < size(). After setSize, size() is the last element's
    * slot, so removing that slot itself skips the swap and the sifting.
    */
   public final T removeAt(int index) {
      if (DebugFlags.assertionsEnabled() && this.size() <= 0) {
         throw new AssertionError();
      } else {
         T[] heap = this.items;
         NullChecks.checkNotNull(heap);
         this.setSize(this.size() - 1);
         if (index < this.size()) {
            // For example, with size 5, removeAt(1) drops the size to 4, swaps slots 1 and 4, and
            // compares the moved node with slot 0 to choose up or down.
            this.swap(index, this.size());
            int parentNode = (index - 1) / 2;
            if (index > 0) {
               Comparable moved = (Comparable)heap[index];
               NullChecks.checkNotNull(moved);
               Object parent = heap[parentNode];
               NullChecks.checkNotNull(parent);
               // A node smaller than its parent cannot need to sink, so it rises instead.
               if (moved.compareTo((HeapNode)parent) < 0) {
                  this.swap(index, parentNode);
                  this.siftUp(parentNode);
               } else {
                  this.siftDown(index);
               }
            } else {
               this.siftDown(index);
            }
         }

         Object last = heap[this.size()];
         NullChecks.checkNotNull(last);
         T removed = (T)last;
         if (DebugFlags.assertionsEnabled() && removed.getHeap() != this) {
            throw new AssertionError();
         } else {
            removed.setHeap(null);
            removed.setIndex(-1);
            // Clearing the slot lets peek return null once the heap empties.
            heap[this.size()] = null;
            return (T) removed;
         }
      }
   }

   /**
    * Returns false for a node held by no heap; otherwise removes it at its stored index under the
    * lock.
    */
   public final boolean remove(T node) {
      synchronized (this) {
         if (node.getHeap() == null) {
            return false;
         }

         int index = node.getIndex();
         if (DebugFlags.assertionsEnabled() && index < 0) {
            throw new AssertionError();
         }

         this.removeAt(index);
         return true;
      }
   }

   public final int size() {
      return this._size;
   }
}
