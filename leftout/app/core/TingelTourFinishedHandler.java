/*
 * Completion callback scheduled with each tour. onFinished takes the strategy's scan results and
 * hands them to TingelTourManager listeners, then stores TINGELTOUR_FINISHED for the VIN and logs.
 * It schedules a fingerprint job when asked. invoke is the no-argument entry point that calls
 * onFinished.
 */
package app.core;

final class TingelTourFinishedHandler extends LambdaBase implements Callback0 {

  final DefaultTingelTourStrategy strategy;

  final String vin;

  final boolean scheduleFingerprint;

  TingelTourFinishedHandler(DefaultTingelTourStrategy strategy, String vin, boolean scheduleFingerprint) {
    super(0);
    this.strategy = strategy;
    this.vin = vin;
    this.scheduleFingerprint = scheduleFingerprint;
  }

  public final void onFinished() {
    Log2.withTag("pdulib");
    Log2.logFormatted("Tingeltour finished, notify observer");

    VehicleBatch scanResults = this.strategy.getScanResults();

    // notifyFingerprint only logs when PDU mode is inactive, yet the finished state below is
    // written either way.
    TingelTourManager.instance.notifyFingerprint(scanResults);
    TingelTourManager.instance.setTingelTourState(TingelTourManager.TingelTourState.TINGELTOUR_FINISHED, this.vin);

    PduLogger.INSTANCE.logVin(this.vin);
    PduLogger.INSTANCE.log("TingelTour finished!");

    if (this.scheduleFingerprint) {
      // getContextHolder throws if TingelTourManager.init has not run yet.
      SyncJobs.INSTANCE.scheduleFingerprintJob(TingelTourManager.getContextHolder(TingelTourManager.instance).getBaseContext(), this.vin);
    }

  }

  @Override
  public Object invoke() {
    onFinished();
    return UnitValue.Instance;
  }
}
