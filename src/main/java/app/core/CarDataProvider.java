/*
 * Declares the operations a vehicle data source must supply: reading a configuration by VIN,
 * dispatching a configuration, sending a message and disconnecting.
 */
package app.core;

public abstract class CarDataProvider {
    public static final Companion Companion = new Companion(null);

    public abstract Configuration readVehicle(String vin);

    public abstract void dispatch(Configuration configuration);

    public abstract void disconnect();

    public abstract void send(String message);

    public static final class Companion {
        private Companion() {
        }

        public Companion(EmptyHolder emptyHolder) {
            this();
        }
    }
}
