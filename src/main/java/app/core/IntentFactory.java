/*
 * Builds an Android Intent from a list of selected trips and a Context.
 */
package app.core;

import de.daldazo.avacar.model.car.Trip;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public interface IntentFactory {

    Intent createIntent(List<Trip> selectedItems, Context context);
}
