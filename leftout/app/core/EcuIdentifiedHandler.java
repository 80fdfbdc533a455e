/*
 * Stores each identified item reported by a scan and reports progress. invoke casts its argument
 * and calls identifyEcu. That method does the insert, a count for the VIN and the progress notice
 * on a new thread per item, so the calling strategy does not wait on database work.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import de.daldazo.pdu.persistence.PduDatabase;

final class EcuIdentifiedHandler extends LambdaBase implements Callback1 {
  final String vin;

  EcuIdentifiedHandler(String vin) {
    super(1);
    this.vin = vin;
  }

  @Override
  public Object invoke(Object arg) {
    identifyEcu((BatchItem) arg);
    return UnitValue.Instance;
  }

  public final void identifyEcu(BatchItem ecu) {
    Intrinsics.checkNotNullParameter(ecu, "it");
    (new Thread((Runnable) (new Runnable() {
      public final void run() {
        PduDatabase.Companion.getInstance().getWarningLightDao().insert(ecu);
        // The count is taken after the insert, so it includes the item just stored; the same
        // number goes to the log, the PDU logger and notifyProgress.
        int warmingLightCount = PduDatabase.Companion.getInstance().getWarningLightDao().countByVin(vin);
        Log2.withTag("pdulib");
        Log2.logFormatted("New ECU identified (DB: " + warmingLightCount + ")");
        PduLogger.INSTANCE.write(1000, "ECUs Identified: " + warmingLightCount);
        PduManager2.instance.notifyProgress(warmingLightCount);
      }
    }))).start();
  }
}
