/*
 * Singleton error callback passed to the scheduler with each tour. invoke casts its argument to an
 * Exception, and handleError logs it. It forwards the exception to TingelTourManager listeners and
 * writes its localized message to the PDU log.
 */
package app.core;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class TingelTourErrorHandler extends Lambda implements Function1 {

  public static final TingelTourErrorHandler instance = new TingelTourErrorHandler();

  TingelTourErrorHandler() {
    super(1);
  }

  @Override
  public Object invoke(Object arg) {
    handleError((java.lang.Exception) arg);
    return UnitValue.Instance;
  }

  public final void handleError(java.lang.Exception it) {
    Intrinsics.checkNotNullParameter(it, "it");

    VwcLog.Logger.setTag("pdulib");
    VwcLog.Logger.log("Tingeltour exception, notify observer");

    // Nothing here changes the stored state, which stays TINGELTOUR_STARTED, so the next
    // startTingelTour takes its resume branch.
    TingelTourManager.instance.notifyError(it);

    PduLogger.logWithRandomId("TingelTour canceled due exception: \n" + it.getLocalizedMessage() + "!");
  }
}
