/*
 * Cancellation exception that carries the Job it refers to and compares by message, job and cause.
 * Both copying and stack-trace capture depend on DebugFlags.isReadOnly(): when it returns false,
 * copy returns null and fillInStackTrace stores an empty trace.
 */
package app.core;

import java.util.concurrent.CancellationException;

public final class JobCancellationException extends CancellationException implements Copyable<JobCancellationException> {
   public final Job job;

   public JobCancellationException(String message, Throwable cause, Job job) {
      super(message);
      this.job = job;
      if (cause != null) {
         this.initCause(cause);
      }

   }

   @Override
   public JobCancellationException copy() {
      // Returns null unless DebugFlags.isReadOnly() is true. In that case the copy keeps the same
      // message and job and takes this exception as its cause.
      if (!DebugFlags.isReadOnly()) {
         return null;
      } else {
         String message = this.getMessage();
         Intrinsics.checkNotNull(message);
         return new JobCancellationException(message, (Throwable)this, this.job);
      }
   }

   @Override
   public boolean equals(Object other) {
      if (other != this) {
         if (other instanceof JobCancellationException) {
            JobCancellationException otherException = (JobCancellationException)other;
            // Instances are equal when message, job and cause are all equal, and hashCode combines
            // exactly these three values.
            if (Intrinsics.areEqual(otherException.getMessage(), this.getMessage()) && Intrinsics.areEqual(otherException.job, this.job) && Intrinsics.areEqual(otherException.getCause(), this.getCause())) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   public Throwable fillInStackTrace() {
      // Throwable's constructor calls this method, so while the flag is false each new instance
      // gets an empty stack trace instead of capturing one.
      if (DebugFlags.isReadOnly()) {
         Throwable trace = super.fillInStackTrace();
         return trace;
      } else {
         this.setStackTrace(new StackTraceElement[0]);
         return this;
      }
   }

   /**
    * Requires a non-null message and job: message is checked and job is dereferenced directly,
    * while a null cause adds 0. The result is (message*31 + job)*31 + cause.
    */
   public int hashCode() {
      String message = this.getMessage();
      Intrinsics.checkNotNull(message);
      int messageHash = message.hashCode() * 31;
      Job job = this.job;
      int result = messageHash + job.hashCode();
      result *= 31;
      Throwable cause = this.getCause();
      int causeHash;
      if (cause != null) {
         causeHash = cause.hashCode();
      } else {
         causeHash = 0;
      }

      return result + causeHash;
   }

   public String toString() {
      return super.toString() + "; job=" + this.job;
   }
}
