/*
 * Shows a vehicle details screen: a toolbar with an up button, and a list filled from the stored
 * carport record of the vehicle that ActiveVehicleManager reports as current. An inflated card
 * header with a logo, a headline, a subheadline and an inset separator is added as the list's
 * first row. The list gets its adapter only when a record is found, while the header is added in
 * every case.
 */
package de.daldazo.avacar.ui.carport;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.core.Achievement;
import app.core.ActiveVehicleManager;
import app.core.CarportData;
import app.core.CarportDaoBase;
import app.core.VehicleInfoAdapter;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.BaseHomeActivity;
import de.daldazo.vwconnect.R;

public class CarportActivity extends BaseHomeActivity {

    @Override
    public void onScoreChanged(Achievement achievement) {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carport);

        Toolbar toolbar = (Toolbar) ((LinearLayout) findViewById(R.id.tool_bar_layout)).findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ListView listView = (ListView) findViewById(R.id.carport_list);
        CarportDaoBase deviceDao = AvaCarDatabase.getInstance().getDeviceDao();
        // ensureCurrentVehicle supplies the key for the lookup. A null result leaves the list
        // without an adapter, so only the header row can appear.
        CarportData currentCar = deviceDao.findByVehicle(ActiveVehicleManager.instance.ensureCurrentVehicle());
        if (currentCar!=null) {
            listView.setAdapter(new VehicleInfoAdapter(this, currentCar, R.layout.row_carport_child));
        }

        // The header is inflated without a parent because the list itself places it when it is
        // added as a header view.
        View header = LayoutInflater.from(this).inflate(R.layout.view_card_header, null);
        ImageView identifier = (ImageView) header.findViewById(R.id.iv_header_logo);
        identifier.setImageDrawable(getDrawable(R.drawable.myvw_vehincleinformation));

        TextView tv = (TextView) header.findViewById(R.id.tv_header_headline);
        tv.setText(getString(R.string.carport_vehicle_details));

        tv = (TextView) header.findViewById(R.id.tv_header_subheadline);
        tv.setText(getString(R.string.carport_vehicle_info));

        View separator = header.findViewById(R.id.separator_header);
        separator.setVisibility(View.VISIBLE);

        // Converts a 16 dp margin to pixels by truncating the product, for example density 2.625
        // gives 42 px, and applies it to the separator's left and right sides.
        float dscale = getResources().getDisplayMetrics().density;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)separator.getLayoutParams();
        int px_separator_margin = (int)(16 * dscale);
        params.setMargins(px_separator_margin,0,px_separator_margin,0);
        separator.setLayoutParams(params);

        // The header becomes the first row, above any rows from the vehicle adapter.
        listView.addHeaderView(header);
    }

}
