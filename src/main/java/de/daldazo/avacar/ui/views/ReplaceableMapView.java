/*
 * A FrameLayout that hosts a Google MapView and an ImageView from one inflated layout and can
 * replace the live map with a static bitmap. The constructor calls the overridable inflateLayout
 * first, then looks up the map, image and parent frame by ID, so every layout a subclass inflates
 * must contain those IDs. setMapImage shows the bitmap and destroys the map asynchronously, and
 * resumeMap starts the map's lifecycle. onDetachedFromWindow recycles the displayed bitmap and
 * destroys any map still held.
 */
package de.daldazo.avacar.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import de.daldazo.vwconnect.R;

public class ReplaceableMapView extends FrameLayout {
    protected ImageView imageView;
    protected MapView mapView;
    protected View parentView;

    public ReplaceableMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must come before the lookups below; subclasses override it to choose the layout, and it
        // runs before their own constructors finish.
        inflateLayout(context);
        initMapView();
        this.imageView = (ImageView) findViewById(R.id.iv_map);
        this.parentView = findViewById(R.id.mapParentFrame);
    }

    /**
     * The null check matters because this runs in a getMapAsync callback, which can arrive after
     * detach has already nulled mapView.
     */
    private void destroyMap(GoogleMap googleMap) {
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

    protected void inflateLayout(Context context) {
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_replaceable_map, this, true);
    }

    public ImageView getImageView() {
        return this.imageView;
    }

    public MapView getMapView() {
        return this.mapView;
    }

    public View getParentView() {
        return this.parentView;
    }

    /**
     * longClickListener is installed with setOnClickListener, so it fires on an ordinary tap on
     * the image.
     */
    public void setMapImage(Bitmap bitmap, View.OnClickListener longClickListener) {
        this.imageView.setVisibility(View.VISIBLE);
        // The image shown is a converted, mutable copy of the caller's bitmap.
        bitmap = bitmap.copy(Bitmap.Config.ARGB_4444, true);
        bitmap.setHasAlpha(false);
        this.imageView.setImageBitmap(bitmap);
        this.imageView.setOnClickListener(longClickListener);
        if (this.mapView != null) {
            ReplaceableMapView replaceableMapView = this;
            // The teardown waits for the getMapAsync callback, so mapView stays non-null until the
            // map is ready.
            this.mapView.getMapAsync(googleMap -> replaceableMapView.destroyMap(googleMap));
        }
    }

    public void initMapView() {
        // Looks up the view only when no MapView is held.
        if (this.mapView == null) {
            this.mapView = findViewById(R.id.mapview);
        }
    }

    /**
     * Requires a non-null mapView and passes no saved state to onCreate.
     */
    public void resumeMap() {
        this.mapView.onCreate(null);
        this.mapView.onResume();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Recycles the bitmap on display, which is the copy made in setMapImage, so it
        // must not be drawn again afterwards. The isRecycled check makes a repeated detach
        // harmless.
        if (this.imageView != null) {
            Drawable drawable = this.imageView.getDrawable();
            if (drawable != null && (drawable instanceof BitmapDrawable)) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
        // Runs the same lifecycle teardown as destroyMap, but without clearing the map or removing
        // the view; nulling mapView makes a second detach skip this block.
        synchronized (this) {
            if (this.mapView != null) {
                this.mapView.onPause();
                this.mapView.onLowMemory();
                this.mapView.onDestroy();
                this.mapView = null;
            }
        }
    }
}
