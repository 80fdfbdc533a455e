/*
 * Reuses ParkingMapView's behaviour, including setParkingMapImage, but inflates the generic
 * replaceable-map layout instead of the parking one.
 */
package de.daldazo.avacar.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import de.daldazo.vwconnect.R;

public class ServicePartnerMapView extends ParkingMapView {


    /**
     * Map View to show map on every view easily.
     */
    public ServicePartnerMapView(Context context, AttributeSet attributeSet)
    {

        super(context, attributeSet);
    }

    /**
     * Runs from the ReplaceableMapView constructor and replaces ParkingMapView's choice of layout.
     */
    @Override
    protected void inflateLayout(Context context)
    {
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_replaceable_map, this, true);
    }

}
