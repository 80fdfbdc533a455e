/*
 * Builds a trip tile with an image. Construction at once creates a LayoutViewTextInfoImage with a
 * fixed image-on-the-right layout, then fills its description from the TripProValue title string
 * and its logo from its icon. The setters later write straight into that view, and showEyecatcher
 * makes a marker view inside the tile visible.
 */
package app.core;

import android.app.Activity;
import android.view.View;

import de.daldazo.avacar.model.car.Trip;
import de.daldazo.avacar.ui.trips.provalues.TripProValue;
import de.daldazo.avacar.ui.views.layout_view.LayoutViewTextInfoImage;
import de.daldazo.vwconnect.R;

public class InfoTileWithImage extends Attachment {
    protected LayoutViewTextInfoImage infoView;

    public InfoTileWithImage(Activity activity, Trip trip, TripProValue tripProValue) {
        super(activity, trip, tripProValue);
        // Because this call sits in the constructor, a subclass override of createInfoView runs
        // before that subclass's own field initializers.
        createInfoView();

    }

    @Override
    public void showEyecatcher() {
        View view = infoView.findViewById(R.id.newEyecatcher);
        ViewTransitions.disableClipChildren(view, 10);
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(String string) {
        infoView.setTitleText(string);
    }

    public void setLogo(int imageResource) {
        infoView.setImageLogo(imageResource);
    }

    public void setDescription(String descriptionId) {
        infoView.setDescriptionText(descriptionId);
    }

    protected void createInfoView() {
        // An anonymous subclass whose only change is the default layout resource.
        infoView = new LayoutViewTextInfoImage(activity) {
            @Override
            protected int getDefaultLayout() {
                return R.layout.tile_layout_additional_info_with_image_right;
            }

        };

        // The description, not the title, receives the TripProValue title text.
        setDescription(activity.getResources().getString(tripProValue.getTitleRes()));
        setLogo(tripProValue.getIconRes());
    }

    @Override
    public LayoutViewTextInfoImage getInfoView() {
        return infoView;
    }
}
