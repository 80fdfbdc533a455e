/*
 * Coordinator layout for one trip card that holds up to four address-loading background tasks,
 * handed in through the setters, so they can all be cancelled in one call. It also carries a
 * modified flag and an empty-card flag that callers set and read. Only the empty-card flag changes
 * behaviour here, by turning cancellation into a no-op.
 */
package de.daldazo.avacar.ui.trips;

import android.content.Context;
import android.util.AttributeSet;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.core.BackgroundTask;
import app.core.TripAddressLoader;

public class TripView extends CoordinatorLayout {
   boolean isEmptyCard = false;
   private TripAddressLoader startAddressLoaderTask;
   private TripAddressLoader startAddressLoaderTaskViewModel;
   private TripAddressLoader endAddressLoaderTask ;
   private TripAddressLoader endAddressLoaderTaskViewModel;
   boolean wasModified =false;
   public boolean getWasModified() {
      return wasModified;
   }

   public void setWasModified(boolean wasModified) {
      this.wasModified = wasModified;
   }

   public void setIsEmptyCard(boolean isEmptyCard)
   {
      this.isEmptyCard=isEmptyCard;
   }
   public void setStartAddressLoaderTask(TripAddressLoader loadertask)
   {
      this.startAddressLoaderTask=loadertask;
   }
   public void setStartAddressLoaderTaskViewModel(TripAddressLoader loadertask)
   {
      this.startAddressLoaderTaskViewModel=loadertask;
   }
   public void setEndAddressLoaderTask(TripAddressLoader loadertask)
   {
      this.endAddressLoaderTask=loadertask;
   }
   public void setEndAddressLoaderTaskViewModel(TripAddressLoader loadertask)
   {
      this.endAddressLoaderTaskViewModel=loadertask;
   }


   /**
    * Requests cancel(false) on each stored loader whose status is not FINISHED, and skips loaders
    * that are null. An empty card returns at once without touching any loader, even loaders that
    * were set.
    */
   public void cancelAddressLoaders()
   {
      if(isEmptyCard)
         return;

      if(startAddressLoaderTask!=null && startAddressLoaderTask.getStatus()!= BackgroundTask.Status.FINISHED) {
         startAddressLoaderTask.cancel(false);
      }
      if(startAddressLoaderTaskViewModel!=null && startAddressLoaderTaskViewModel.getStatus()!= BackgroundTask.Status.FINISHED) {
         startAddressLoaderTaskViewModel.cancel(false);
      }
      if(endAddressLoaderTaskViewModel!=null && endAddressLoaderTaskViewModel.getStatus()!= BackgroundTask.Status.FINISHED) {
         endAddressLoaderTaskViewModel.cancel(false);
      }
      if(endAddressLoaderTask!=null && endAddressLoaderTask.getStatus()!= BackgroundTask.Status.FINISHED) {
         endAddressLoaderTask.cancel(false);
      }
   }
   public TripView(Context context, AttributeSet attrs) {
      super(context,attrs);
   }
}
