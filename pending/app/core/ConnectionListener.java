package app.core;

import java.util.List;

public interface ConnectionListener {

    boolean isActive();

    List<PendingItem> getQueue();

    void flush();

    void scheduleEvent(long time, ScanEvent event, PendingItem item);

    boolean isConnected();

    public static final class DefaultImpls {
        /**
         * Rejects a null listener with the same check Kotlin places on receivers.
         */
        public static void checkReceiver(ConnectionListener listener) {
            Intrinsics.checkNotNullParameter(listener, "this");
        }
    }
}
