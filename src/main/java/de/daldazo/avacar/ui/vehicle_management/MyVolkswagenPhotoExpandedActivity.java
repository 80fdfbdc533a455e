/*
 * Shows the active vehicle's photo full screen below a toolbar with the up arrow enabled, taking
 * the vehicle from ActiveVehicleManager when the activity is constructed.
 */
package de.daldazo.avacar.ui.vehicle_management;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.ui.BaseHomeActivity;
import de.daldazo.vwconnect.R;

import app.core.ActiveVehicleManager;

public class MyVolkswagenPhotoExpandedActivity extends BaseHomeActivity {
    private Vehicle vehicle;

    public MyVolkswagenPhotoExpandedActivity() {
        // Read in the constructor, before onCreate, so the photo comes from the vehicle that was
        // current when this object was created, not when its views were built.
        vehicle = ActiveVehicleManager.ensureCurrentVehicle();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expanded_image_fragment);

        LinearLayout linearLayoutForToolBar = findViewById(R.id.tool_bar_layout);
        Toolbar toolBar = linearLayoutForToolBar.findViewById(R.id.tool_bar);
        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((ImageView) findViewById(R.id.my_volkswagen_photo_expanded)).setImageBitmap(vehicle.getCarPhotoBitmap());
    }
}
