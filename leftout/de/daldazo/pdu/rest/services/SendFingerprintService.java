/*
 * Runs a job that sends the stored fingerprint ECU records for the vin in the job extras, once its
 * TingelTour state is TINGELTOUR_FINISHED. The work runs on a background thread. A successful
 * send, or an empty record list, moves the state to FINGERPRINT_SENT. When PduManager2 reports the
 * vehicle standing, it also starts data collection on another thread. A reschedule is asked for
 * only when a send was attempted and failed. Null params or any other state end the job without
 * one.
 */
package de.daldazo.pdu.rest.services;

import android.app.job.JobParameters;
import android.app.job.JobService;

import de.daldazo.pdu.persistence.PduDatabase;

import java.util.List;

import app.core.EmptyHolder;
import app.core.FingerprintEcu;
import app.core.Log2;
import app.core.PduClient;
import app.core.PduLogger;
import app.core.PduManager2;
import app.core.TingelTourManager;
import app.core.VehicleBatch;
import app.core.VehicleRecord;

public final class SendFingerprintService
   extends JobService {
   public static final Companion Companion = new Companion(null);


   @Override
   public boolean onStartJob(JobParameters params) {
      // The work runs on its own thread, so returning true keeps the job active until that thread
      // calls jobFinished.
      this.sendFingerprint(params);
      return true;
   }

   @Override
   public boolean onStopJob(JobParameters params) {
      // Returning true asks for a reschedule if the system stops the job early.
      return true;
   }

   private final void sendFingerprint(final JobParameters params) {
      (new Thread(new Runnable() {
         @Override
         public final void run() {
            Log2.withTag("pdulib");
            String startMessage = "Started " + SendFingerprintService.this.getClass().getSimpleName();
            Log2.logFormatted(startMessage, new Object[0]);
            if(params == null) {
               PduLogger.INSTANCE.log("Fingerprint Service - Could not start, see logs");
               Log2.withTag("pdulib");
               Log2.logUntagged("Fingerprint Service - JobParameters are null");
            } else {
               String vin = params.getExtras().getString("SENDFINGERPRINT_SERVICE_VIN_KEY");
               TingelTourManager.TingelTourState state = TingelTourManager.instance.getTingelTourState(vin);
               if(state == TingelTourManager.TingelTourState.TINGELTOUR_FINISHED) {
                  // findByVin returns the FingerprintEcu rows stored for this vin, which become
                  // the batch below.
                  List<FingerprintEcu> fingerprintEcus = PduDatabase.Companion.getInstance().getWarningLightDao().findByVin(vin);
                  VehicleBatch batch = new VehicleBatch(vin, VehicleRecord.create(fingerprintEcus), 0L, 4, (EmptyHolder)null);
                  boolean sent;
                  // with nothing to send the fingerprint counts as sent
                  if(!fingerprintEcus.isEmpty()) {
                     // This is the only place sent can become false, so only a failed network send
                     // leads to a reschedule.
                     sent = PduClient.instance.sendFingerprint(batch);
                  } else {
                     sent = true;
                  }

                  Log2.withTag("pdulib");
                  Log2.logFormatted("Fingerprint Service - Fingerprint was sent = " + sent, new Object[0]);
                  PduLogger.INSTANCE.log("Fingerprint Service - Fingerprint was sent = " + sent);
                  if(sent) {
                     TingelTourManager.instance.setTingelTourState(TingelTourManager.TingelTourState.FINGERPRINT_SENT, vin);
                     // targetPolling belongs to this Runnable, not the service. It does nothing
                     // unless the vehicle is standing.
                     this.targetPolling(vin);
                  }

                  PduLogger.INSTANCE.logVin(vin);
                  // The return skips the final jobFinished below, so each run calls jobFinished
                  // once.
                  SendFingerprintService.this.jobFinished(params, !sent);
                  return;
               }

               Log2.withTag("pdulib");
               Log2.logFormatted("Fingerprint Service - Fingerprint Manager has wrong state: " + state.name(), new Object[0]);
               PduLogger.INSTANCE.log("Fingerprint Service - Could not start, see logs");
            }

            // Reached for null params or any state other than TINGELTOUR_FINISHED; false asks for
            // no reschedule.
            SendFingerprintService.this.jobFinished(params, false);
         }

         private final void targetPolling(final String vin) {
            if(PduManager2.instance.isStanding()) {
               // Data collection runs on a separate thread, so it does not delay logVin and
               // jobFinished in the caller.
               Thread thread = new Thread(new Runnable() {
                  @Override
                  public final void run() {
                     PduManager2.instance.startDataCollection(vin);
                  }
               });
               thread.start();
            }

         }
      })).start();
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(EmptyHolder marker) {
         this();
      }
   }

}
