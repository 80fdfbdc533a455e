/*
 * Runs a service partner update from a fixed timestamp, with the empty onStart and onComplete
 * hooks before and after, which subclasses can override.
 */
package de.daldazo.avacar.backend_integration.servicepartner;

public class ServicePartnerUpdateRunnable implements Runnable {

    private long timestamp;

    public ServicePartnerUpdateRunnable(long timestamp) {
        super();
        this.timestamp = timestamp;
    }

    @Override
    public void run() {
        onStart();
        ServicePartnerUpdateService.performUpdate(timestamp);
        onComplete();
    }

    public void onStart() {
    }

    public void onComplete() {
    }
}
