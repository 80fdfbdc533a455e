/*
 * Android activity subclass whose track method takes a rule string and does nothing.
 */
package app.core;

import android.annotation.SuppressLint;

@SuppressLint("Registered")
public class EnsightenTracker extends de.daldazo.avacar.ensighten_integration.EnsightenActivity {
    public void track(String rule) {
    }
}
