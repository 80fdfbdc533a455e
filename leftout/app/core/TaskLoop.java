/*
 * Runs queued tasks one at a time on the caller's thread and counts its users in one long that
 * packs two counters. enqueue creates the queue on first use, and processNextEvent polls and runs
 * one task. The use counters trigger onShutdown, which a subclass overrides.
 */
package app.core;

public abstract class TaskLoop extends BaseArray {

   private TaskQueue<Task2<?>> queue;
   /**
    * Unconfined uses add 4294967296 and blocking uses add 1, so two blocking uses and one
    * unconfined use give 4294967298.
    */
   private long useCount;
   private boolean hasBlockingUse;

   // unconfined uses count in the upper 32 bits, blocking uses in the lower ones
   private final long countDelta(boolean unconfined) {
      return unconfined ? 4294967296L : 1L;
   }

   /**
    * Bit 0 of mask means unconfined was omitted, so it defaults to false; a non-null handler
    * throws.
    */
   public static void decrementUseCountDefault(TaskLoop instance, boolean unconfined, int mask, Object handler) {
      if (handler != null) {
         throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: decrementUseCount");
      }

      if ((mask & 1) != 0) {
         unconfined = false;
      }

      instance.decrementUseCount(unconfined);
   }

   public static void incrementUseCountDefault(TaskLoop instance, boolean unconfined, int mask, Object handler) {
      if (handler != null) {
         throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: incrementUseCount");
      }

      if ((mask & 1) != 0) {
         unconfined = false;
      }

      instance.incrementUseCount(unconfined);
   }

   /**
    * Runs one event as a side effect: returns 0 if a task ran and Long.MAX_VALUE if none was
    * queued.
    */
   public long getNextTime() {
      return !this.processNextEvent() ? 9223372036854775807L : 0L;
   }

   public final void decrementUseCount(boolean unconfined) {
      this.useCount -= this.countDelta(unconfined);
      // onShutdown fires once the count is no longer positive, and only if a blocking use was ever
      // counted; this class never clears hasBlockingUse.
      if (this.useCount > 0L) {
      } else {
         if (DebugFlags.assertionsEnabled() && this.useCount != 0L) {
            throw new AssertionError();
         }

         if (this.hasBlockingUse) {
            this.onShutdown();
         }

      }
   }

   public final void enqueue(Task2<?> task) {
      TaskQueue taskQueue = this.queue;
      if (taskQueue == null) {
         taskQueue = this.queue = new TaskQueue();
      }

      taskQueue.add(task);
   }

   /**
    * Returns 0 when a task is waiting and Long.MAX_VALUE otherwise, without running anything.
    */
   protected long getNextQueueTime() {
      TaskQueue taskQueue = this.queue;
      if (taskQueue != null) {
         if (taskQueue.isEmpty()) {
            return Long.MAX_VALUE;
         }

         return 0L;
      }

      return Long.MAX_VALUE;
   }

   public boolean isCompleted() {
      return false;
   }

   public final boolean isUnconfinedActive() {
      // True once at least one unconfined use is counted, since a single such use already reaches
      // 4294967296.
      return this.useCount >= this.countDelta(true);
   }

   protected void onShutdown() {
   }

   public final void incrementUseCount(boolean unconfined) {
      this.useCount += this.countDelta(unconfined);
      if (!unconfined) {
         this.hasBlockingUse = true;
      }

   }

   public final boolean processNextEvent() {
      TaskQueue taskQueue = this.queue;
      if (taskQueue == null) {
         return false;
      } else {
         Task2 task = (Task2)taskQueue.poll();
         if (task == null) {
            return false;
         } else {
            task.run();
            return true;
         }
      }
   }

   public final boolean isQueueEmpty() {
      TaskQueue taskQueue = this.queue;
      return taskQueue == null ? true : taskQueue.isEmpty();
   }
}
