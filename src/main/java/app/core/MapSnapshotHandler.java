/*
 * Takes a map snapshot bitmap and passes it, with a click listener given at construction, to the
 * frame that shows it.
 */
package app.core;

import android.graphics.Bitmap;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;

import de.daldazo.avacar.ui.views.ReplaceableMapFrame;

public class MapSnapshotHandler implements GoogleMap.SnapshotReadyCallback {
    protected ReplaceableMapFrame mapView;
    protected View.OnClickListener clickListener;

    public MapSnapshotHandler(ReplaceableMapFrame mapView, View.OnClickListener clickListener) {
        this.mapView = mapView;
        this.clickListener = clickListener;
    }

    @Override
    public void onSnapshotReady(Bitmap bitmap) {
        // The map calls this once its snapshot is taken, and the bitmap and listener are passed on
        // unchanged.
        mapView.showBitmapAndReleaseMap(bitmap, clickListener);
    }
}
