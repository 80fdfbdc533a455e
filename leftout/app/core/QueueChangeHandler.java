package app.core;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

final class QueueChangeHandler extends LambdaBase implements Callback1 {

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

    Log2.withTag("pdulib");
    Log2.logFormatted("Queue changed");

    (new Thread((Runnable) (new QueueChangeRunnable(it)))).start();
  }
}
