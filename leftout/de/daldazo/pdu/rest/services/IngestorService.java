/*
 * Runs a background job that sends every unsent CarData record from the fingerprint ECU DAO
 * through PduManager2. Each record that is delivered is marked sent and written back with update.
 * The work runs on a new thread, so onStartJob returns true at once, and the job stays active
 * until that thread calls jobFinished.
 */
package de.daldazo.pdu.rest.services;

import android.app.job.JobParameters;
import android.app.job.JobService;

import de.daldazo.pdu.persistence.PduDatabase;

import java.util.Iterator;

import app.core.CarData;
import app.core.DaoBase;
import app.core.EmptyHolder;
import app.core.Log2;
import app.core.PduManager2;

public final class IngestorService
   extends JobService {
   public static final Companion Companion = new Companion(((EmptyHolder)null));
   
   public static final class Companion {
      private Companion() {
      }

      public Companion(EmptyHolder marker) {
         this();
      }
   }
   
   @Override
   public boolean onStartJob(final JobParameters params) {
      (new Thread(new Runnable() {
         @Override
         public final void run() {
            Log2.withTag("pdulib");
            Log2.logFormatted("Started IngestorService", new Object[0]);
            DaoBase dao = PduDatabase.Companion.getInstance().getFingerprintEcuDao();
            Iterable items = (Iterable)dao.getUnsent();
            Iterator iterator = items.iterator();
            // stays true only while every item could be sent
            boolean allSent = true;

            while(iterator.hasNext()) {
               CarData carData = (CarData)iterator.next();
               boolean sent = PduManager2.instance.sendCarData(carData);
               if (sent) {
                  carData.setSent(true);
                  dao.update(carData);
               }

               // The loop keeps going after a failure so later records are still tried; results
               // true, false, true leave allSent false.
               allSent = allSent && sent;
            }

            // The second argument asks for a reschedule, so a job with one failed send runs again.
            // No unsent items leave allSent true, so no reschedule is requested.
            IngestorService.this.jobFinished(params, !allSent);
         }
      })).start();
      return true;
   }
   
   @Override
   public boolean onStopJob(JobParameters params) {
      // Returning true asks the system to reschedule if it stops the job early; the worker thread
      // is not stopped here.
      return true;
   }
}
