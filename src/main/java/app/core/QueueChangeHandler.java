/*
 * Singleton callback for queue changes. invoke casts its argument to a list, and onQueueChanged
 * logs and then persists it through QueueChangeRunnable. Each change gets its own new thread, so
 * separate writes may finish in any order.
 */
package app.core;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.List;

final class QueueChangeHandler extends Lambda implements Function1 {

  public static final QueueChangeHandler instance = new QueueChangeHandler();

  QueueChangeHandler() {
    super(1);
  }

  @Override
  public Object invoke(Object arg) {
    onQueueChanged((List) arg);
    return UnitValue.Instance;
  }

  public final void onQueueChanged(List<EcuConfiguration> it) {
    Intrinsics.checkNotNullParameter(it, "it");

    VwcLog.Logger.setTag("pdulib");
    VwcLog.Logger.log("Queue changed");

    (new Thread((Runnable) (new QueueChangeRunnable(it)))).start();
  }
}
