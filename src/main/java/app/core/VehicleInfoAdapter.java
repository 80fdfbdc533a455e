/*
 * Lists one vehicle's data as label and value rows that cannot be clicked. The constructor builds
 * every row from CarportData: labels come from string resources, CarportHelper formats power and
 * capacity, and DateUtils formats the delivery date. getView inflates each row once and caches its
 * text views in a ViewHolder. It hides the separator on the last row.
 */
package app.core;

import de.daldazo.avacar.ui.carport.CarportItem;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.List;

public class VehicleInfoAdapter extends ArrayAdapter<CarportItem>
{

    /**
     * Caches a row's two text views on its view tag, so recycled rows skip the lookups.
     */
    private class ViewHolder
    {
        TextView descriptionView;
        TextView valueView;
    }

    /**
     * Row source for getCount and getView, filled only in the constructor and kept apart from
     * ArrayAdapter's own list.
     */
    private List<CarportItem> items = new ArrayList<>();

    public VehicleInfoAdapter(Context context, CarportData vehicle, int textViewResourceId)
    {
        super(context, textViewResourceId);

        ActiveVehicleManager.currentVehicle();

        items.add(new CarportItem(context.getString(R.string.carport_vehicle_data_model), vehicle.getModel()));
        items.add(new CarportItem(context.getString(R.string.carport_vehicle_data_model_year), vehicle.getModelYear()));
        items.add(new CarportItem(context.getString(R.string.carport_vehicle_data_engine_type), vehicle.getEngineType()));
        items.add(new CarportItem(context.getString(R.string.carport_vehicle_data_fuel_type), vehicle.getFuelType()));
        items.add(new CarportItem(context.getString(R.string.carport_vehicle_data_gear_type), vehicle.getTransmissionType()));
        items.add(new CarportItem(context.getString(R.string.carport_vehicle_data_power_unit), vehicle.getExtraInfo()));
        int powerKw = vehicle.getPowerKw();
        String powerText = CarportHelper.formatPower(vehicle.getPowerHp(), powerKw, context);
        items.add(new CarportItem(context.getString(R.string.carport_vehicle_data_power), powerText));
        String capacityText = CarportHelper.formatCapacity(
            vehicle.getCubicCapacityCcs(), vehicle.getCubicCapacityLtr(), context);
        items.add(new CarportItem(context.getString(R.string.carport_vehicle_data_capacity), capacityText));
        // Concatenating with "" turns the value into text for the row.
        items.add(new CarportItem(context.getString(R.string.carport_vehicle_data_drum_count), "" + vehicle.getCylinderCount()));
        items.add(new CarportItem(context.getString(R.string.carport_vehicle_data_torque), "" + vehicle.getTorque()));
        items.add(new CarportItem(context.getString(R.string.carport_color) + " (" + context.getString(R.string.carport_color_outer) + ")", vehicle.getColorOutside()));
        // Pads slashes, e.g. "Black/Grey" becomes "Black / Grey"; null stays null and is later
        // shown as " - ".
        String carportColorInside = vehicle.getColorInside() == null ? null : vehicle.getColorInside().replaceAll("/", " / ");
        items.add(new CarportItem(context.getString(R.string.carport_color) + " (" + context.getString(R.string.carport_color_inner) + ")", carportColorInside));
        String deliveryDate = DateUtils.formatCompactLocalized(vehicle.getDeliveryDate());
        items.add(new CarportItem(context.getString(R.string.carport_dealer_delivery_date), deliveryDate));
    }


    /**
     * With this and isEnabled both false, the list treats no row as clickable or selectable.
     */
    @Override
    public boolean areAllItemsEnabled()
    {
        return false;
    }

    @Override
    public boolean isEnabled(int position)
    {
        return false;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        CarportItem vehicle = items.get(position);
        String description = vehicle.getDescription();
        String value = vehicle.getValue();

        // Any "UNKNOWN" inside the value is shown as " - ", as is a value the carport answer lacks.
        value = value == null ? " - " : value.replace("UNKNOWN", " - ");

        View v = convertView;

        ViewHolder vh;
        // A fresh row is inflated only when there is no recycled view; otherwise its holder is
        // read back from the tag.
        if (convertView == null)
        {
            vh = new ViewHolder();
            v = createRowView(vh, parent.getContext());
            v.setTag(vh);
        }
        else
        {
            vh = (ViewHolder) v.getTag();
        }

        vh.descriptionView.setText(description);
        vh.valueView.setText(value);
        // The separator is not in the holder, so it is looked up on every bind.
        View separator = v.findViewById(R.id.subgroup_short_separator);
        // Visibility is set in both branches because a recycled view may have been the last row
        // before.
        if (position == getCount() - 1)
        {
            separator.setVisibility(View.GONE);
        }
        else
        {
            separator.setVisibility(View.VISIBLE);
        }

        return v;
    }

    private View createRowView(ViewHolder vh, Context context)
    {
        // Inflated without a parent, so the XML root's layout parameters are not applied.
        View rowView = LayoutInflater.from(context).inflate(R.layout.row_additional_info_child_d6, null);

        vh.descriptionView = (TextView) rowView.findViewById(R.id.carport_entry_text_description);
        vh.valueView = (TextView) rowView.findViewById(R.id.carport_entry_text_value);

        return rowView;
    }
}
