/*
 * Offers tracking calls through several overloads taking a service id, a URI, a string and a
 * Bundle, but every body is empty, so calls do nothing.
 */
package app.core;

import android.net.Uri;
import android.os.Bundle;

public class AppointmentTracker {
    public void handle(int serviceId, Uri serviceUri, boolean being, Bundle b) {

    }

    public void handle(int serviceId, Bundle b) {

    }

    public void handle(Bundle b) {

    }

    public void handle(String uri, Bundle b) {

    }

    public void track(String pricePane, Bundle b) {

    }
}
