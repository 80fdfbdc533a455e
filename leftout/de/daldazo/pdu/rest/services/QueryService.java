/*
 * Runs a job that polls the backend twice for the warning lights of the vin in the job extras, one
 * and three minutes after start. Each poll fetches on its own thread and stores the lights. It may
 * move the TingelTour state from FIRST_MEASURING_FINISHED to ONBOARDING_FINISHED, and it forwards
 * name/state pairs to PduManager2. A worker thread waits up to five minutes for both polls, then
 * ends the job. It asks for a reschedule when the last poll to finish failed.
 */
package de.daldazo.pdu.rest.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import de.daldazo.pdu.persistence.PduDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.core.EmptyDealershipChallenge;
import app.core.EmptyHolder;
import core.Holders;
import app.core.Log2;
import kotlin.Pair;
import app.core.PduClient;
import app.core.PduLogger;
import app.core.PduManager2;
import app.core.TingelTourManager;
import app.core.WarningLight;
import app.core.WarningLightList;

public final class QueryService
   extends JobService {
   public static final Companion Companion = new Companion(((EmptyHolder)null));

   /**
    * pollWarningLights sets the vin on the list before this insert, so the stored rows carry it.
    */
   private final void saveWarningLights(WarningLightList warningLights) {
      PduDatabase.Companion.getInstance().getReceivedWarningLightDao().insertAll(warningLights.getWarningLights());
   }

   /**
    * Keeps input order, and an empty array gives an empty list. Only name and isActive are kept,
    * not the value that pollWarningLights logs.
    */
   public final List<Pair<String, Boolean>> toNameStatePairs(WarningLight[] warningLights) {
      ArrayList<Pair<String, Boolean>> list = new ArrayList<>();
      for (WarningLight warningLight : warningLights) {
         String name = warningLight.getName();
         boolean active = warningLight.isActive();
         list.add(new Pair<String, Boolean>(name, Boolean.valueOf(active)));
      }
      return list;
   }

   /**
    * Fetches the warning lights for the given vin and waits for the result.
    * Returns true when they could not be fetched.
    */
   public final boolean pollWarningLights(final String vin) {
      // The caller blocks on the latch until the fetch thread counts it down. The latch also
      // orders the write to failed before the read after await, so the thread's result is seen.
      try {
         final CountDownLatch latch = new CountDownLatch(1);
         final Holders.BooleanHolder failed = new Holders.BooleanHolder();
         failed.value = false;
         (new Thread(new Runnable() {
            @Override
            public final void run() {
               WarningLightList warningLights = PduClient.instance.fetchWarningLights(vin);
               Log2.withTag("pdulib");
               // A null list is the only failure signal; nothing is stored or forwarded in that
               // case.
               if (warningLights == null) {
                  Log2.logFormatted("WarningLights could not be fetched...", new Object[0]);
                  failed.value = true;
               } else {
                  Log2.withTag("pdulib");
                  Log2.logFormatted("Receiverd warningLights: ", new Object[0]);
                  for (WarningLight warningLight : warningLights.getWarningLights()) {
                     Log2.withTag("pdulib");
                     Log2.logFormatted("Name: " + warningLight.getName() + ", Value: " + warningLight.getValue(), new Object[0]);
                  }
                  warningLights.setVin(vin);
                  QueryService.this.saveWarningLights(warningLights);
                  // Only a poll that finds FIRST_MEASURING_FINISHED advances the state and seeds
                  // PduManager2 with initial lights.
                  if (TingelTourManager.instance.getTingelTourState(vin) == TingelTourManager.TingelTourState.FIRST_MEASURING_FINISHED) {
                     TingelTourManager.instance.setTingelTourState(TingelTourManager.TingelTourState.ONBOARDING_FINISHED, vin);
                     // getAll takes no vin and runs after the insert above, so the list passed on
                     // includes the lights just saved.
                     List<WarningLight> storedWarningLights = PduDatabase.Companion.getInstance().getReceivedWarningLightDao().getAll();
                     PduManager2.instance.setInitialWarningLights(vin, storedWarningLights);
                  }
                  PduLogger.INSTANCE.logVin(vin);
                  QueryService.this.forwardWarningLights(warningLights.getWarningLights());
               }
               // Reached on both branches, so the waiting caller is released whether the fetch
               // failed or not.
               latch.countDown();
            }
         })).start();
         latch.await();
         return failed.value;
      } catch (Throwable throwable) {
         // Checked throwables such as InterruptedException from await leave unwrapped through
         // sneakyThrow.
         throw sneakyThrow(throwable);
      }
   }

   public final void forwardWarningLights(WarningLight[] data) {
      PduManager2.instance.updateWarningLights(toNameStatePairs(data));
   }

   /**
    * Returns true on failure, as pollWarningLights does.
    */
   public final boolean queryWarningLights(String vin) {
      return pollWarningLights(vin);
   }

   @Override
   public boolean onStartJob(final JobParameters params) {
      if(params == null) {
         Log2.withTag("pdulib");
         Log2.logFormatted("JobService params were null, returning...", new Object[0]);
         this.jobFinished(params, false);
         return true;
      }

      final String vin = params.getExtras().getString("QUERY_SERVICE_VIN_KEY");

      // A missing or blank vin ends the job at once, and false asks for no reschedule.
      if(vin == null || EmptyDealershipChallenge.isBlank((CharSequence)vin)) {
         Log2.withTag("pdulib");
         Log2.logFormatted("Vin not found in params, returning...", new Object[0]);
         this.jobFinished(params, false);
         return true;
      }

      (new Thread(new Runnable() {
         @Override
         public final void run() {
            try {
               final Holders.BooleanHolder result = new Holders.BooleanHolder();
               result.value = false;
               // One count per delayed poll. The await below returns when both polls are done or
               // after five minutes, whichever comes first.
               final CountDownLatch latch = new CountDownLatch(2);
               Log2.withTag("pdulib");
               Log2.logFormatted("Started query service - wait 1 Minute for first polling and 3 Minutes for scnd polling", new Object[0]);
               final HandlerThread pollThread = new HandlerThread("QueryServicePoll");
               pollThread.start();
               // Both polls run on this single looper thread, so the second cannot start before
               // the first has returned, even though each waits on its own fetch thread.
               final Handler pollHandler = new Handler(pollThread.getLooper());
               pollHandler.postDelayed((Runnable)(new Runnable() {
                  @Override
                  public final void run() {
                     PduLogger.INSTANCE.log("Started polling results from backend first time.");
                     // Written on the poll thread and read after latch.await, which makes the
                     // write visible to this thread.
                     result.value = QueryService.this.queryWarningLights(vin);
                     latch.countDown();
                  }
               }), 60000L);
               // Delays count from posting, so this runs about three minutes after start, two
               // minutes after the first poll.
               pollHandler.postDelayed((Runnable)(new Runnable() {
                  @Override
                  public final void run() {
                     PduLogger.INSTANCE.log("Started polling results from backend second time.");
                     result.value = QueryService.this.queryWarningLights(vin);
                     latch.countDown();
                  }
               }), 180000L);
               // After a timeout the code goes on anyway, and quit then drops any poll still
               // queued on the looper.
               latch.await(5L, TimeUnit.MINUTES);
               pollThread.quit();
               // The second poll overwrites the first. For example, if the first fails and the
               // second succeeds, false is passed and no reschedule is asked for.
               QueryService.this.jobFinished(params, result.value);
            } catch (Throwable throwable) {
               throw sneakyThrow(throwable);
            }
         }
      })).start();
      return true;
   }

   @Override
   public boolean onStopJob(JobParameters params) {
      // Returning true asks for a reschedule; the worker and poll threads are left running.
      return true;
   }

   // rethrows any throwable, checked ones included, without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased at runtime, so the throwable is thrown as is and no
      // RuntimeException is ever returned. Callers write throw sneakyThrow(...) only to satisfy
      // the compiler's flow analysis.
      throw (T) thrown;
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(EmptyHolder marker) {
         this();
      }
   }
   
}
