/*
 * Switches a map container between a placeholder image and the live map, both inherited views. It
 * reports changes in map visibility as a SMOOTH_DRIVING_MAP_EVENT_visibleMap property event. Each
 * show or hide path also hides the map_progress view.
 */
package de.daldazo.avacar.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import de.daldazo.vwconnect.R;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import app.core.TripRouteMapper;

public class SmoothDrivingMapView extends ReplaceableMapView {
    /**
     * Created by the first addMapVisibilityListener call; until then no events are sent.
     */
    private PropertyChangeSupport propertyChangeSupport;

    public SmoothDrivingMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showWaitingForRoads(Context context) {
        if (imageView != null) {
            Bitmap bitmap = TripRouteMapper.createErrorBitmap(context, context.getResources().getString(R.string.wating_for_roads_to_snap));

            imageView.setVisibility(VISIBLE);
            imageView.setImageBitmap(bitmap);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        if (mapView != null) {
            mapView.setVisibility(INVISIBLE);
        }

        // Always reported as true to false, whatever the map showed before; PropertyChangeSupport
        // still sends it because the values differ.
        if (propertyChangeSupport != null)
            propertyChangeSupport.firePropertyChange("SMOOTH_DRIVING_MAP_EVENT_visibleMap", true, false);

        setProgressVisible(false);
    }

    public void showMap() {
        if (imageView != null) {
            imageView.setVisibility(INVISIBLE);
        }
        boolean oldVisibility = false;
        if (mapView != null) {
            oldVisibility = mapView.getVisibility() == VISIBLE;

            mapView.setVisibility(VISIBLE);
        }

        // The old value is the map's real previous visibility, so no event fires if the map was
        // already visible, nor when hideMap removed it and there is no map to show.
        if (propertyChangeSupport != null)
            propertyChangeSupport.firePropertyChange("SMOOTH_DRIVING_MAP_EVENT_visibleMap", oldVisibility, mapView != null);

        setProgressVisible(false);

    }

    /**
     * False when the map has been removed as well as when it is not VISIBLE.
     */
    public boolean isMapVisible() {
        boolean visible = false;
        if (mapView != null) {
            visible = mapView.getVisibility() == VISIBLE;
        }
        return visible;
    }

    public void addMapVisibilityListener(PropertyChangeListener listener) {
        if (propertyChangeSupport == null)
            propertyChangeSupport = new PropertyChangeSupport(this);
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Hides the map behind the given bitmap. With removemapview the map is detached, taken through
     * onPause, onLowMemory and onDestroy and dropped, so later showMap calls have no map and
     * isMapVisible returns false.
     */
    public void hideMap(Bitmap bitmap, boolean removemapview) {

        if (imageView != null) {
            imageView.setVisibility(VISIBLE);
            imageView.setImageBitmap(bitmap);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        if (mapView != null) {
            mapView.setVisibility(GONE);
            if (removemapview) {
                removeView(mapView);
                mapView.onPause();
                mapView.onLowMemory();
                mapView.onDestroy();
                mapView = null;
            }
        }

        if (propertyChangeSupport != null)
            propertyChangeSupport.firePropertyChange("SMOOTH_DRIVING_MAP_EVENT_visibleMap", true, false);

        setProgressVisible(false);
    }

    public void setProgressVisible(boolean bVisible) {
        // Looks the progress view up by id in this view's own hierarchy on each call.
        findViewById(R.id.map_progress).setVisibility(bVisible ? VISIBLE : GONE);
    }
}
