/*
 * Builds an Intent for a list of trips, using the given Context.
 */
package app.core;

import android.content.Context;
import android.content.Intent;

import de.daldazo.avacar.model.car.Trip;

import java.util.List;

public interface TripIntentFactory {
    Intent createIntent(List<? extends Trip> list, Context context);
}
