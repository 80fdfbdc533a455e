/*
 * Singleton one-argument callback that ignores the boolean it receives and marks the connection
 * event as sent through RegistrationSync's default-argument setter.
 */
package app.core;

import kotlin.jvm.functions.Function1;

final class ConnectionEventCallback extends kotlin.jvm.internal.Lambda implements Function1 {

    public static final ConnectionEventCallback instance = new ConnectionEventCallback();

    ConnectionEventCallback() {
        super(1);
    }

    public final void onConnectionEvent(boolean success) {
        // Flag bit 1 replaces the passed false with true, so the stored flag always becomes true.
        RegistrationSync.setConnectionEventSentDefault(false, 1, null);
    }

    @Override
    public Object invoke(Object success) {
        onConnectionEvent((Boolean) success);
        return kotlin.Unit.INSTANCE;
    }
}
