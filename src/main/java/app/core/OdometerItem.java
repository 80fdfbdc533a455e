package app.core;

import android.app.Activity;
import android.text.InputType;

import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.ui.trips.provalues.TripProValue;
import de.daldazo.avacar.ui.views.layout_view.LayoutViewEditText;

/**
 * The start or end odometer tile: an editable number field under the value's description, so the
 * user can correct the odometer reading of the trip.
 */
public class OdometerItem extends Attachment {
    private final LayoutViewEditText editView;

    public OdometerItem(Activity activity, Trip trip, TripProValue tripProValue) {
        super(activity, trip, tripProValue);
        editView = new LayoutViewEditText(activity);
        editView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editView.setDescription(activity.getString(tripProValue.getTitleRes()));
        editView.setImageLogo(tripProValue.getIconRes());
    }

    @Override
    public LayoutViewEditText getInfoView() {
        return editView;
    }

    @Override
    public LayoutViewEditText getView() {
        return editView;
    }

    @Override
    public void setTitle(String value) {
        editView.setText(value);
    }
}
