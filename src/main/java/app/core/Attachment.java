package app.core;

import android.app.Activity;
import android.view.View;

import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.ui.trips.provalues.TripProValue;
import de.daldazo.avacar.ui.views.layout_view.BaseLayoutView;

/**
 * A tile of the trip detail screen showing one TripProValue of a trip. Subclasses build the view;
 * the title of a tile is the value it shows.
 */
public abstract class Attachment {
    protected final Activity activity;
    protected final Trip trip;
    protected final TripProValue tripProValue;

    public Attachment(Activity activity, Trip trip, TripProValue tripProValue) {
        this.activity = activity;
        this.trip = trip;
        this.tripProValue = tripProValue;
    }

    public Trip getTrip() {
        return trip;
    }

    public TripProValue getValueKind() {
        return tripProValue;
    }

    public TripProValue getProValue() {
        return tripProValue;
    }

    public abstract BaseLayoutView getInfoView();

    public View getView() {
        return getInfoView();
    }

    public abstract void setTitle(String value);

    /** The value text of the tile. */
    public void setText(String text) {
        setTitle(text);
    }

    public void showEyecatcher() {
    }

    /** The tile belongs to the values shown for the vehicle, so its view is shown. */
    public void markVisible() {
        getView().setVisibility(View.VISIBLE);
    }
}
