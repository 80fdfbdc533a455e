/*
 * A ReplaceableMapView that inflates the parking layout and can swap its live map for a still
 * parking image. setParkingMapImage shows the image, then tears down the MapView asynchronously
 * through this class's own destroyMap.
 */
package de.daldazo.avacar.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import de.daldazo.vwconnect.R;

public class ParkingMapView
        extends ReplaceableMapView
{
    public ParkingMapView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
    }

    /**
     * Clears the map, detaches the view, runs pause, low-memory and destroy, and drops the
     * reference. The null check matters because the async callback can arrive after mapView has
     * already been nulled.
     */
    private void destroyMap(GoogleMap googleMap)
    {
        googleMap.clear();
        if (this.mapView == null) {
            return;
        }
        this.mapView.removeAllViews();
        removeView(this.mapView);

        this.mapView.onPause();
        this.mapView.onLowMemory();
        this.mapView.onDestroy();
        this.mapView = null;
    }

    /**
     * Called from the ReplaceableMapView constructor, before this class's constructor body runs.
     */
    @Override
    protected void inflateLayout(Context context)
    {
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_replaceable_parking_map, this, true);
    }

    public void setParkingMapImage(Bitmap parkingMapImageBitmap)
    {
        this.imageView.setVisibility(View.VISIBLE);

        // The image shown is a converted, mutable copy of the caller's bitmap.
        parkingMapImageBitmap = parkingMapImageBitmap.copy(Bitmap.Config.ARGB_4444, true);

        // Declares the copy opaque, so it is drawn without alpha blending.
        parkingMapImageBitmap.setHasAlpha(false);

        this.imageView.setImageBitmap(parkingMapImageBitmap);
        // Unlike setMapImage in the parent, no click listener is set on the image.
        this.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if(this.mapView!=null) {
            ParkingMapView mapView = this;
            this.mapView.getMapAsync(map -> mapView.destroyMap(map));
        }
    }
}
