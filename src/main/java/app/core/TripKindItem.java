package app.core;

import android.app.Activity;

import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.ui.trips.provalues.TripProValue;

/**
 * The trip type tile: an image tile whose value is the label of the trip's type.
 */
public class TripKindItem extends InfoTileWithImage {

    public TripKindItem(Activity activity, Trip trip, TripProValue tripProValue) {
        super(activity, trip, tripProValue);
    }
}
