/*
 * Hosts an inflated map view and an image view in one frame, so a live Google map can be swapped
 * for a static bitmap. showBitmapAndReleaseMap shows the image, then tears the map down once its
 * map object is ready and nulls the field. onDetachedFromWindow recycles the shown bitmap and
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

import com.google.android.gms.maps.MapView;

import de.daldazo.vwconnect.R;

public class ReplaceableMapFrame extends FrameLayout {

	protected MapView mapView;
	protected ImageView imageView;
	protected View parentView;

	public ReplaceableMapFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching the inflated layout to this frame lets the findViewById calls below find its
		// children.
		inflater.inflate(R.layout.view_replaceable_map, this, true);
		
		ensureMapView();
		
		imageView = (ImageView) findViewById(R.id.iv_map);
		parentView = findViewById(R.id.mapParentFrame);
	}
	
	public void ensureMapView() {
		if (mapView == null) {
			mapView = (MapView) findViewById(R.id.mapview);
		}
	}

	/**
	 * Needs the map still held; once the release in showBitmapAndReleaseMap has run, mapView is
	 * null.
	 */
	public void setMapHeight(float newHeight) {
		mapView.getLayoutParams().height = (int) newHeight;
		imageView.getLayoutParams().height = (int) newHeight;
	}
	
	public void showBitmapAndReleaseMap(Bitmap bmp, OnClickListener onShowMap) {
		imageView.setVisibility(View.VISIBLE);
		
		// The image shown is a converted, mutable copy of the caller's bitmap.
		bmp = bmp.copy(Bitmap.Config.ARGB_4444, true);
		bmp.setHasAlpha(false);
		
		imageView.setImageBitmap(bmp);
		imageView.setOnClickListener(onShowMap);
		
		if (mapView != null) {
			mapView.getMapAsync(googleMap -> {
				googleMap.clear();
				// Stops a second teardown if onDetachedFromWindow already destroyed and nulled the
				// map before this callback ran.
				if (mapView == null) {
					return;
				}
				mapView.removeAllViews();
				removeView(mapView);
				// Pause, low-memory and destroy are called in lifecycle order before the field is
				// dropped.
				mapView.onPause();
				mapView.onLowMemory();
				mapView.onDestroy();
				mapView = null;
			});
		}
	}

	public ImageView getImageView() {
		return imageView;
	}

	public MapView getMapView() {
		return mapView;
	}
	
	public View getParentView() {
		return parentView;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		// Recycles whatever bitmap is shown, which is the copy made in showBitmapAndReleaseMap,
		// so the caller's bitmap stays usable.
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable != null && drawable instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
		
		// Reached only if no release was requested or its asynchronous callback has not yet run.
		if (mapView != null) {
			mapView.onPause();
			mapView.onLowMemory();
			mapView.onDestroy();
			mapView = null;
		}
	}
	
}
