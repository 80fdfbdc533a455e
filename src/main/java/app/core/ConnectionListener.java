/*
 * Contract for a connection listener that reports active and connected state, exposes and flushes
 * a queue of schedule items, and schedules timed events with their item.
 */
package app.core;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public interface ConnectionListener {

    boolean isActive();

    List<ScheduleItem> getQueue();

    void flush();

    void scheduleEvent(long time, PduResponse event, ScheduleItem item);

    boolean isConnected();

    public static final class DefaultImpls {
        public static void checkReceiver(ConnectionListener listener) {
            Intrinsics.checkNotNullParameter(listener, "this");
        }
    }
}
