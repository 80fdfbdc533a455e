/*
 * Shows a single image loaded from the file path in the FILEPATH intent extra, under a toolbar
 * with up navigation.
 */
package de.daldazo.avacar.ui.views;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import de.daldazo.vwconnect.R;

import java.io.File;

import app.core.BitmapUtils;
import de.daldazo.avacar.ui.BaseHomeActivity;

/**
 * Shows the image from the file path given in the intent extras.
 */
public class ExpandedImageActivity extends BaseHomeActivity {
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.expanded_image_fragment);

		LinearLayout toolbarLayout = findViewById(R.id.tool_bar_layout);

		Toolbar toolbar = (Toolbar) toolbarLayout.findViewById(R.id.tool_bar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Bitmap bitmap = null;

		// Expects the activity to be started with extras; without them getExtras() returns null.
		if (getIntent().getExtras().containsKey("FILEPATH")) {
			String filePathString = getIntent().getExtras().getString("FILEPATH");
			File f = new File(filePathString);

			bitmap = BitmapUtils.loadBitmap(f);
		}
		// If the key is missing or loading fails, the image view keeps its layout content.
		if (bitmap != null) {

			ImageView mypic = (ImageView) findViewById(R.id.my_volkswagen_photo_expanded);
			mypic.setImageBitmap(bitmap);
		}
	}

}
