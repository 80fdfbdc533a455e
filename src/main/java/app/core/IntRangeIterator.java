/*
 * Iterates an inclusive int range from first to last by step, and stops once the returned value
 * equals last. For first 1, last 7 and step 3 it yields 1, 4, 7. For first 5, last 1 and step 1
 * the range is empty, and nextInt throws NoSuchElementException.
 */
package app.core;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

public final class IntRangeIterator extends IntIterator {
   private final int end;
   private boolean hasNext;
   private int next;
   private final int step;

   public IntRangeIterator(int first, int last, int step) {
      this.step = step;
      this.end = last;
      boolean hasElements;
      if(this.step > 0) {
         hasElements = first <= last;
      } else {
         hasElements = first >= last;
      }

      this.hasNext = hasElements;
      int start;
      // An empty range parks next on end, so the first nextInt hits the end check with hasNext
      // false and throws.
      if(!this.hasNext) {
         start = this.end;
      } else {
         start = first;
      }

      this.next = start;
   }

   @Override
   public int nextInt() {
      int value = this.next;
      if(value == this.end) {
         if(!this.hasNext) {
            throw new NoSuchElementException();
         }

         this.hasNext = false;
      } else {
         this.next += this.step;
      }

      return value;
   }

   @Override
   public boolean hasNext() {
      return this.hasNext;
   }
}
