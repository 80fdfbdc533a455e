/*
 * Mutable record of one car request's lifecycle: an id, separate submitted, pending, failed,
 * cancelled, synced, completed and archived flags, a free-form status string, creation and
 * completion times, and a request type. Nothing ties the flags together, so any combination can be
 * set, and callers derive summary states through isStopped and isInProcess.
 */
package de.daldazo.avacar.model.car;

import java.io.Serializable;
import java.util.Objects;

import app.core.Identifiable;

public final class CarRequest implements Serializable, Identifiable {
   private long id;
   private boolean submitted;
   private boolean pending;
   private boolean failed;
   private boolean cancelled;
   private boolean synced;
   private long createdAt;
   private String status;
   private long completedAt;
   private boolean completed;
   private boolean archived;
   /**
    * Stays null until setType is called; NONE is not applied by default.
    */
   private CarRequest.RequestType type;

   /**
    * Creation and completion times start at -1 and status starts empty rather than null, so a
    * fresh request reads as not yet timed and not in process.
    */
   public CarRequest() {
      super();
      this.createdAt = -1L;
      this.status = "";
      this.completedAt = -1L;
   }

   public final boolean isSubmitted() {
      return this.submitted;
   }

   public final void setSubmitted(boolean submitted) {
      this.submitted = submitted;
   }

   public final boolean isPending() {
      return this.pending;
   }

   public final void setPending(boolean pending) {
      this.pending = pending;
   }

   public final boolean isFailed() {
      return this.failed;
   }

   public final void setFailed(boolean failed) {
      this.failed = failed;
   }

   public final boolean isCancelled() {
      return this.cancelled;
   }

   public final void setCancelled(boolean cancelled) {
      this.cancelled = cancelled;
   }

   public final boolean isCompleted() {
      return this.synced;
   }

   public final void setSynced(boolean synced) {
      this.synced = synced;
   }

   public final long getCreatedAt() {
      return this.createdAt;
   }

   public final void setCreatedAt(long createdAt) {
      this.createdAt = createdAt;
   }

   public final String getStatus() {
      return this.status;
   }

   /**
    * Matches only the exact string "INPROCESS"; Objects.equals makes a null status return false
    * instead of throwing, and a case difference such as "InProcess" also gives false.
    */
   public final boolean isInProcess() {
      return Objects.equals(this.status, "INPROCESS");
   }

   public final void setStatus(String status) {
      this.status = status;
   }

   public final long getCompletedAt() {
      return this.completedAt;
   }

   public final void setCompletedAt(long completedAt) {
      this.completedAt = completedAt;
   }

   public final boolean isCompleted2() {
      return this.completed;
   }

   public final void setCompleted(boolean completed) {
      this.completed = completed;
   }

   public final boolean isArchived() {
      return this.archived;
   }

   public final void setArchived(boolean archived) {
      this.archived = archived;
   }

   @Override
   public long getId() {
      return this.id;
   }

   @Override
   public void setId(long id) {
      this.id = id;
   }

   public final CarRequest.RequestType getType() {
      return this.type;
   }

   public final void setType(CarRequest.RequestType type) {
      this.type = type;
   }

   /**
    * True when either cancelled or failed is set, regardless of the other flags; for example a
    * request that is both pending and failed still counts as stopped.
    */
   public final boolean isStopped() {
      return this.cancelled || this.failed;
   }

   public enum RequestType {
      MAIN,
      CO,
      NONE;

      private RequestType() {
      }

   }
}
