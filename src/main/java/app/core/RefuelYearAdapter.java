/*
 * Renders a list of RefuellingStop totals with one row per year. Each row shows the year taken
 * from the stop's timestamp, the total distance driven, a figure built from total paid and total
 * litres, and the total paid with a currency symbol. Rows reuse recycled views through a
 * ViewHolder kept in each row's tag. The base adapter is given no list, so the row count and
 * contents come only from the list passed to the constructor. That list is held by reference, and
 * setItem changes it in place.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.ui.language.Language;
import de.daldazo.avacar.ui.views.VWTypeFaceTextView;
import de.daldazo.vwconnect.R;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class RefuelYearAdapter extends ArrayAdapter<RefuellingStop> {


    /**
     * The pattern yyyy prints only the four-digit year, and this one instance is shared by every
     * adapter.
     */
    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy");
    private Context context;
    private List<RefuellingStop> items = new ArrayList<>();
    private final String currencySymbol;

    public RefuelYearAdapter(Context context, List<RefuellingStop> items) {
        // The layout passed here is used only by ArrayAdapter's own getView, which this class
        // overrides; rows are inflated from row_refuel_year instead.
        super(context, R.layout.row_refuel_stop_group);
        this.items = items;
        this.context = context;
        // The symbol is read once, so a change to it shows only in a newly created adapter.
        this.currencySymbol = CurrencyUtil.getCurrencySymbol();
    }

    /**
     * Replaces the stop at pos without calling notifyDataSetChanged, so this call does not redraw
     * the list; a pos outside 0..size-1 throws from List.set.
     */
    public void setItem(RefuellingStop item, int pos){
        items.set(pos, item);
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int i, View view, ViewGroup parent) {
        View rowView = view;
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.row_refuel_year, parent, false);
            holder.monthShort = rowView.findViewById(R.id.refuel_month_short);
            holder.month = rowView.findViewById(R.id.refuel_month);
            // Bold is set only when the row is first built, so recycled rows keep the typeface
            // they were created with.
            if (!AvaCarApp.supportsBackgroundSync()) {
                holder.month.setTypeface(AvaCarApp.textBold);
            }

            holder.averageConsumption = rowView.findViewById(R.id.refuel_month_average_consumption);
            holder.kilometersTotal = rowView.findViewById(R.id.refuel_month_kilometers_total);

            holder.paymentTotal = rowView.findViewById(R.id.refuel_month_payment_total);
            if (!AvaCarApp.supportsBackgroundSync()) {
                holder.paymentTotal.setTypeface(AvaCarApp.textBold);
            }
            holder.currency = rowView.findViewById(R.id.refuel_month_currency);
            holder.averagePrice = rowView.findViewById(R.id.refuel_month_average_price);
            rowView.findViewById(R.id.refuel_group_separator_end);
            holder.arrow = rowView.findViewById(R.id.iv_right_arrow);

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        double dist = items.get(i).totalDrivenKm;
        double cons = items.get(i).totalLitres;
        double price = items.get(i).totalPaid;
        double pricePerl = items.get(i).totalPaid / items.get(i).totalLitres;
        double volume = items.get(i).totalLitres;

        holder.monthShort.setText(dateFormat.format(items.get(i).timestamp));
        holder.month.setText(dateFormat.format(items.get(i).timestamp));
        holder.kilometersTotal.setText(UnitFormatter.INSTANCE.distanceText(dist));

        holder.averageConsumption.setVisibility(View.GONE);
        // Both branches receive total paid and total litres. When the current vehicle is ready,
        // the instance formatter's per-distance text is used; otherwise the static consumptionText
        // is used.
        if (ActiveVehicleManager.INSTANCE.isCurrentVehicleReady()) {
            holder.averagePrice.setText(UnitFormatter.INSTANCE.consumptionPerDistanceText(price, cons));
        } else {
            holder.averagePrice.setText(UnitFormatter.consumptionText(price, cons));
        }

        // For Japanese, the symbol goes before a whole-number amount in one view, and the currency
        // view is hidden but keeps its space. Other languages show two decimals with the symbol in
        // its own view.
        if (AvaCarApp.getChosenLanguage() == Language.Japanese) {
            final String amountStr = MessageFormat.format("{0}{1}", currencySymbol, UnitFormatter.formatWithRegionRounding(price, 0));
            holder.paymentTotal.setText(amountStr);
            holder.currency.setVisibility(View.INVISIBLE);
        } else {
            holder.paymentTotal.setText(UnitFormatter.formatWithRegionRounding(price, 2));
            holder.currency.setText(currencySymbol);
        }
        holder.arrow.setVisibility(View.VISIBLE);
        return rowView;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    private static class ViewHolder {
        VWTypeFaceTextView monthShort;
        VWTypeFaceTextView month;
        VWTypeFaceTextView paymentTotal;
        VWTypeFaceTextView averagePrice;
        VWTypeFaceTextView kilometersTotal;
        VWTypeFaceTextView averageConsumption;
        VWTypeFaceTextView currency;
        ImageView arrow;
    }
}
