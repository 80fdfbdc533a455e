/*
 * Shows the current vehicle profile's stored carport data as a read-only list of label/value rows.
 * The constructor looks up the data once and builds the entries list. getCount and getView read
 * that list rather than the ArrayAdapter's own item storage. getView reuses row views through a
 * ViewHolder kept in each row's tag, and every row reports itself disabled so the list only
 * displays them.
 */
package de.daldazo.avacar.ui.carport;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.List;

import app.core.AppLog;
import app.core.CarProfileManager;
import app.core.CarportData;
import app.core.DateUtils;
import de.daldazo.avacar.model.car.Vehicle;
import app.core.VehicleUtils;

public class CarportAdapter extends ArrayAdapter<CarportItem>
{
	private static final String TAG = "EKvKoAmUrn";

	/**
	 * Filled only in the constructor; its insertion order is the on-screen row order.
	 */
	private List<CarportItem> entries = new ArrayList<>();
	private CarportActivity carportActivity;

	public CarportAdapter(CarportActivity context, int textViewResourceId)
	{
		super(context, textViewResourceId);
		this.carportActivity = context;
		final Vehicle currentCar = CarProfileManager.getInstance().getCurrentProfile();
		final CarportData carportData = AvaCarDatabase.requireInstance().getCarportDao().findCarportData(currentCar);
		// When no data is found, the activity is asked to go back and entries stays empty, so
		// getCount returns 0 and no rows are drawn.
		if (carportData == null) //check for edge case, where carportData could be null.
		{
			AppLog.warn(TAG, "carportDataForVehicle must not be null at this line! There is an error in MyVolkswagenFragment carport loading!");
			context.onBackPressed();
			return;
		}
		entries.add(new CarportItem(context.getString(R.string.carport_vehicle_data_model), carportData.getModel()));
		entries.add(new CarportItem(context.getString(R.string.carport_vehicle_data_model_year), carportData.getModelYear()));
		entries.add(new CarportItem(context.getString(R.string.carport_vehicle_data_engine_type), carportData.getEngineType()));
		entries.add(new CarportItem(context.getString(R.string.carport_vehicle_data_fuel_type), carportData.getFuelType()));
		entries.add(new CarportItem(context.getString(R.string.carport_vehicle_data_gear_type), carportData.getTransmissionType()));
		entries.add(new CarportItem(context.getString(R.string.carport_vehicle_data_power_unit), carportData.getVehicleType()));
		final int powerKw = carportData.getPowerKw();
		final String powerHorse_Kw = VehicleUtils.formatPower(carportData.getPowerHp(), powerKw, context);
		entries.add(new CarportItem(context.getString(R.string.carport_vehicle_data_power), powerHorse_Kw));
		final String capacitySm = VehicleUtils.formatVolumeWithCcm(carportData.getCubicCapacityCcs(), carportData.getCubicCapacityLtr(), context);
		entries.add(new CarportItem(context.getString(R.string.carport_vehicle_data_capacity), capacitySm));
		// Numeric fields become text by string concatenation, e.g. a cylinder count of 4 shows as
		// "4".
		entries.add(new CarportItem(context.getString(R.string.carport_vehicle_data_drum_count), "" + carportData.getCylinderCount()));
		entries.add(new CarportItem(context.getString(R.string.carport_vehicle_data_torque), "" + carportData.getTorque()));
		// The label joins the colour string with the outer marker in parentheses, and the inner
		// colour row below follows the same pattern.
		entries.add(new CarportItem(context.getString(R.string.carport_color) +
									" (" + context.getString(R.string.carport_color_outer) + ")", carportData.getColorOutside()));
		// Adds spaces around each slash, e.g. "Black/Grey" becomes "Black / Grey".
		String colorInside = carportData.getColorInside() == null ? null : carportData.getColorInside().replaceAll("/", " / ");
		entries.add(new CarportItem(context.getString(R.string.carport_color) +
									" (" + context.getString(R.string.carport_color_inner) + ")", colorInside));
		String dealershipDateString = DateUtils.formatDateDottedMillis(carportData.getDeliveryDate());
		entries.add(new CarportItem(context.getString(R.string.carport_dealer_delivery_date), dealershipDateString));
	}

	/**
	 * Counts entries instead of the superclass's items, which stay empty because nothing is ever
	 * added to them.
	 */
	@Override
	public int getCount()
	{
		return entries.size();
	}

	/**
	 * Every row is disabled, so taps on it do nothing and it cannot be selected.
	 */
	@Override
	public boolean isEnabled(int position)
	{
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		CarportItem entry = entries.get(position);
		String description = entry.getDescription();
		String value = entry.getValue();
		ViewHolder holder;
		// A row is inflated only when no recycled view is offered; a recycled row carries its
		// ViewHolder in the tag, which avoids repeating the findViewById lookups.
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = createRowView(holder);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.descriptionView.setText(description);
		holder.valueView.setText(value);
		// last entry has no separator under
		if (position == getCount() - 1)
		{
			convertView.findViewById(R.id.subgroup_short_separator).setVisibility(View.GONE);
		}
		else
		{
			convertView.findViewById(R.id.subgroup_short_separator).setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		return false;
	}

	private View createRowView(ViewHolder holder)
	{
		LayoutInflater myInflater = LayoutInflater.from(carportActivity);
		// Inflated without a parent, so the row is not attached here; the list attaches it after
		// getView returns.
		View childView = myInflater.inflate(R.layout.row_carport_child, null);
		holder.descriptionView = (TextView) childView.findViewById(R.id.carport_entry_text_description);
		holder.valueView = (TextView) childView.findViewById(R.id.carport_entry_text_value);
		return childView;
	}

	/**
	 * Caches the two text views of one row.
	 */
	private class ViewHolder
	{
		TextView descriptionView;
		TextView valueView;
	}
}
