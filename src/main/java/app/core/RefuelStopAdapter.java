/*
 * Feeds an expandable list with refuelling stops grouped by calendar month. Each group row shows
 * that month's totals, and the first group row also shows year totals read from a summary stop.
 * The constructor splits the input into groups once, and recalculateTotals keeps each group's sums
 * in step with its entries; updateChild swaps one entry in place and recomputes its group. Child
 * rows carry a checkbox, shown only in selection mode, whose changes feed selectedItems. Rows
 * reuse inflated views through holder objects stored in each view's tag.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.language.Language;
import de.daldazo.avacar.ui.views.VWTypeFaceTextView;
import de.daldazo.vwconnect.R;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint({"SetTextI18n", "InflateParams", "SimpleDateFormat"})
public class RefuelStopAdapter extends BaseExpandableListAdapter
{
    // Only stored and returned by getDisplayMode. It stays -1 until the constructor sets it.
    private int displayMode = -1;
    // Read once when the adapter is built, so a later change of currency symbol does not reach
    // this adapter.
    private final String currency = CurrencyUtil.getCurrencySymbol();
    // Month groups in the order of the input list. They are built only in the constructor.
    private List<RefuelGroup> groups = new ArrayList<>();
    private Context context;
    private boolean selectionMode = false;
    // Stops ticked in selection mode. This list is replaced by a new empty one each time
    // setSelectionMode runs.
    private List<RefuellingStop> selectedItems = new ArrayList<>();
    // Source of the year block on group 0, which reads its timestamp, totalDrivenKm, totalPaid and
    // totalLitres.
    private RefuellingStop summary;

    // One month of stops plus sums over its entries. The sums are valid only after
    // recalculateTotals has run on the current entries.
    private class RefuelGroup
    {
        private List<RefuellingStop> entries = new ArrayList<>();

        private Date date;
        private double totalLiters;
        private double totalKilometers;
        /**
         * The unsaved sums count only entries whose isActive() returns true.
         */
        private double unsavedKilometers;
        private double unsavedLiters;
        private double totalPayment;
    }

    // Grouping expects stops of one month to be adjacent in the input. A group opens at each entry
    // whose month differs from the previous entry's, then takes the following entries until the
    // first one in another month. For example, months Jan, Jan, Feb give groups [Jan, Jan] and
    // [Feb], while Jan, Feb, Jan give three groups. For the first entry, null is passed as the
    // previous date.
    public RefuelStopAdapter(Context context, List<RefuellingStop> data, RefuellingStop summary, int displayMode)
    {
        this.context = context;
        this.displayMode = displayMode;
        this.summary = summary;
        for (int i = 0; i < data.size(); i++)
        {
            RefuellingStop entry = data.get(i);
            Date current = new Date(entry.getTimestamp());
            Date last = i > 0 ? new Date(data.get(i - 1).getTimestamp()) : null;
            if (DateUtils.isDifferentMonth(last, current))
            {
                RefuelGroup currentGroup = new RefuelGroup();
                currentGroup.entries.add(entry);
                currentGroup.date = current;
                for (int j = i + 1; j < data.size(); j++)
                {
                    RefuellingStop entry1 = data.get(j);
                    Date current1 = new Date(entry1.getTimestamp());
                    // Each entry is compared with the group's opening entry, and collecting stops
                    // at the first change of month.
                    if (!DateUtils.isDifferentMonth(current, current1))
                    {
                        currentGroup.entries.add(entry1);
                    }
                    else
                    {
                        break;
                    }
                }
                recalculateTotals(currentGroup);
                this.groups.add(currentGroup);
            }
        }
    }

    // The sums are zeroed first so this can run again after entries change, as updateChild does.
    // For example, entries of 40 and 30 litres where only the second is active give totalLiters 70
    // and unsavedLiters 30.
    private void recalculateTotals(RefuelGroup group)
    {
        group.totalLiters = 0.0;
        group.totalKilometers = 0.0;
        group.totalPayment = 0.0;
        group.unsavedLiters = 0.0;
        group.unsavedKilometers = 0.0;
        for (RefuellingStop refuellingStop : group.entries)
        {
            group.totalLiters += refuellingStop.getAddedLiter();
            group.totalKilometers += refuellingStop.getDrivenKilometer();
            group.totalPayment += refuellingStop.getPayment();

            if (refuellingStop.isActive())
            {
                group.unsavedLiters += refuellingStop.getAddedLiter();
                group.unsavedKilometers += refuellingStop.getDrivenKilometer();
            }
        }
    }

    // Keeps selectedItems free of duplicates: ticking adds a stop only if it is absent, and
    // unticking removes it only if it is present.
    private void onChildCheckedChanged(int groupPosition, int childPosition, CompoundButton buttonView, boolean isChecked)
    {
        RefuellingStop child = (RefuellingStop) this.getChild(groupPosition, childPosition);
        if (isChecked)
        {
            if (child != null && selectedItems.contains(child) == false)
                selectedItems.add(child);
        }
        else
        {
            if (selectedItems.contains(child))
                selectedItems.remove(child);
        }
    }

    @Override
    public RefuelGroup getGroup(int groupPosition)
    {
        // Returns null when there are no groups. Otherwise groupPosition must be in range, or
        // List.get throws.
        return (this.groups == null || this.groups.size() == 0 ? null : this.groups.get(groupPosition));
    }

    // Replaces the first stored stop whose id equals the entity's id and recomputes that group's
    // totals. If no id matches, nothing changes. This method does not call notifyDataSetChanged
    // itself.
    public void updateChild(RefuellingStop entity)
    {
        int groupPosition = 0;
        int groupCount = this.getGroupCount();
        while (groupPosition < groupCount)
        {
            RefuelGroup group = this.getGroup(groupPosition);
            int childPosition = 0;
            while (childPosition < group.entries.size())
            {
                if (group.entries.get(childPosition).getId() == entity.getId())
                {
                    group.entries.set(childPosition, entity);
                    recalculateTotals(group);
                    return;
                }
                else
                    childPosition++;
            }
            groupPosition++;
        }
    }

    // The previous selection is dropped by replacing the list, so a list obtained earlier from
    // getSelectedItems stops tracking ticks.
    public void setSelectionMode(boolean active)
    {
        this.selectionMode = active;
        this.selectedItems = new ArrayList<>();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        return (this.groups == null || this.groups.size() == 0 ? 0 : this.groups.get(groupPosition).entries.get(childPosition));
    }

    // Every child id and group id is 0, which matches hasStableIds returning false.
    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        View view = null;
        ChildViewHolder holder = null;
        // The entry is read from the current groups, so binding uses up-to-date data whether or
        // not the view is recycled.
        final RefuellingStop entry = this.getGroup(groupPosition).entries.get(childPosition);
        // A new row is inflated and its subviews are cached in a ChildViewHolder stored as the
        // view's tag. A recycled convertView reuses that tag instead.
        if (convertView == null)
        {
            holder = new ChildViewHolder();
            view = LayoutInflater.from(this.context).inflate(R.layout.row_refuel_stop, null);

            holder.dateText = (VWTypeFaceTextView) view.findViewById(R.id.refuel_row_date);
            holder.pricePerLiterText = (VWTypeFaceTextView) view.findViewById(R.id.refuel_price_per_liter);
            holder.consumptionText = (VWTypeFaceTextView) view.findViewById(R.id.refuel_liter_per100km);
            VWTypeFaceTextView liters = (VWTypeFaceTextView) view.findViewById(R.id.refuel_amount);
            holder.paymentText = (VWTypeFaceTextView) view.findViewById(R.id.refuel_payment);
            if (AvaCarApp.isBetaBuild())
                holder.paymentText.setTypeface(AvaCarApp.textBold);
            holder.currencyText = (VWTypeFaceTextView) view.findViewById(R.id.refuel_currency);
            if (!AvaCarApp.supportsBackgroundSync())
                holder.currencyText.setTypeface(AvaCarApp.textRegular);
            holder.separatorEnd = view.findViewById(R.id.refuel_separator_end);
            holder.deleteCheckBox = (CheckBox) view.findViewById(R.id.rowRefuelDeleteCheckbox);
            holder.iconImage = (ImageView) view.findViewById(R.id.refuel_row_image);
            view.setTag(holder);
        }
        else
        {
            holder = (ChildViewHolder) convertView.getTag();
            view = convertView;
        }

        // The listener is replaced on every bind because a recycled checkbox would otherwise
        // report the positions of the row it showed before.
        holder.deleteCheckBox.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            this.onChildCheckedChanged(groupPosition, childPosition, buttonView, isChecked);
        }));

        holder.dateText.setText(DateUtils.formatDateCompactMillis(entry.getTimestamp()));
        holder.consumptionText.setVisibility(View.GONE);
        // The formatter to use depends on whether the current vehicle is ready. The icon is set
        // only in the ready case.
        if (ActiveVehicleManager.instance.isCurrentVehicleReady())
        {
            holder.pricePerLiterText.setText(UnitFormatter.INSTANCE.consumptionPerDistanceText(entry.getPayment(),entry.getAddedLiter()));
            holder.iconImage.setImageResource(R.drawable.electro_menu_fuel);
        }
        else
        {
            holder.pricePerLiterText.setText(UnitFormatter.consumptionText(entry.getPayment(),entry.getAddedLiter()));
        }

        // For Japanese, the symbol is placed before an amount rounded to 0 decimals and the
        // separate currency view is hidden. Other languages show 2 decimals, with the symbol in
        // its own view.
        if (AvaCarApp.getChosenLanguage() == Language.Japanese)
        {
            String formatted = MessageFormat.format("{0}{1}", currency, UnitFormatter.formatWithRegionRounding(entry.getPayment(), 0));
            holder.paymentText.setText(formatted);

            View crncy = view.findViewById(R.id.refuel_currency);
            crncy.setVisibility(View.INVISIBLE);
        }
        else
        {
            String formatted = UnitFormatter.formatWithRegionRounding(entry.getPayment(), 2);
            holder.paymentText.setText(formatted);
            holder.currencyText.setText(currency);
        }

        // This runs after the new listener is attached, so the listener fires. It only adds a stop
        // that is absent and removes one that is present, so selectedItems ends up unchanged.
        holder.deleteCheckBox.setChecked(selectedItems.contains(this.getChild(groupPosition, childPosition)));

        boolean isLastGroup = groupPosition == groups.size() - 1;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.row_separator_height));
        // The last child of every group except the final one gets a separator inset by the group
        // padding. All other rows use the image start inset plus the child end padding.
        if (isLastChild && !isLastGroup)
            params.setMargins(((int) context.getResources().getDimension(R.dimen.row_separator_padding_group)), 0, 0, 0);
        else
            params.setMargins(((int) context.getResources().getDimension(R.dimen.separator_image_start)), 0, (int) context.getResources().getDimension(R.dimen.row_separator_padding_child), 0);

        holder.separatorEnd.setLayoutParams(params);
        holder.separatorEnd.setVisibility(View.VISIBLE);

        // The checkbox is visible only while selection mode is on.
        if (this.isSelectionMode())
            holder.deleteCheckBox.setVisibility(View.VISIBLE);
        else
            holder.deleteCheckBox.setVisibility(View.GONE);

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        // Returns 0 when there are no groups, matching getGroup returning null in that case.
        return this.groups == null || this.groups.size() == 0 ? 0 : this.groups.get(groupPosition).entries.size();
    }

    @Override
    public int getGroupCount()
    {
        return this.groups.size();
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        View view = null;
        GroupViewHolder holder = null;
        RefuelGroup group = this.getGroup(groupPosition);
        if (convertView == null)
        {
            holder = new GroupViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.row_refuel_stop_group, null);
            holder.yearContainer = (LinearLayout) view.findViewById(R.id.refuel_container_header_year);
            holder.yearHeader = (VWTypeFaceTextView) view.findViewById(R.id.refuel_header_year);
            if (!AvaCarApp.supportsBackgroundSync())
                holder.yearHeader.setTypeface(AvaCarApp.textBold);
            holder.yearAverageConsumption = (VWTypeFaceTextView) view.findViewById(R.id.refuel_header_year_average_consumption);
            holder.yearKilometers = (VWTypeFaceTextView) view.findViewById(R.id.refuel_header_year_kilometers_total);
            holder.yearPaymentTotal = (VWTypeFaceTextView) view.findViewById(R.id.refuel_header_year_payment_total);
            if (!AvaCarApp.supportsBackgroundSync())
                holder.yearPaymentTotal.setTypeface(AvaCarApp.textBold);
            holder.yearCurrency = (VWTypeFaceTextView) view.findViewById(R.id.refuel_header_year_currency);
            holder.yearShort = (VWTypeFaceTextView) view.findViewById(R.id.refuel_header_year_short);
            holder.yearAveragePrice = (VWTypeFaceTextView) view.findViewById(R.id.refuel_header_year_average_price);
            VWTypeFaceTextView monthShort = (VWTypeFaceTextView) view.findViewById(R.id.refuel_month_short);
            holder.monthText = (VWTypeFaceTextView) view.findViewById(R.id.refuel_month);
            if (!AvaCarApp.supportsBackgroundSync())
                holder.monthText.setTypeface(AvaCarApp.textBold);
            holder.monthAverageConsumption = (VWTypeFaceTextView) view.findViewById((R.id.refuel_month_average_consumption));
            holder.monthKilometers = (VWTypeFaceTextView) view.findViewById(R.id.refuel_month_kilometers_total);
            holder.monthPayment = (VWTypeFaceTextView) view.findViewById(R.id.refuel_month_payment_total);
            if (!AvaCarApp.supportsBackgroundSync())
                holder.monthPayment.setTypeface(AvaCarApp.textBold);
            holder.monthCurrency = (VWTypeFaceTextView) view.findViewById(R.id.refuel_month_currency);
            holder.groupIndicator = (ImageView) view.findViewById(R.id.refuel_group_indicator);
            holder.monthAveragePrice = (VWTypeFaceTextView) view.findViewById(R.id.refuel_month_average_price);
            final View separatorView = view.findViewById(R.id.refuel_group_separator_end);
            view.setTag(holder);
        }
        else
        {
            holder = (GroupViewHolder) convertView.getTag();
            view = convertView;
        }
        // Only the first group row shows the year block, and it is filled from summary rather than
        // from the groups.
        if (groupPosition == 0)
        {
            holder.yearContainer.setVisibility(View.VISIBLE);
            holder.yearShort.setText(DateUtils.formatYear(summary.timestamp));
            holder.yearKilometers.setText(UnitFormatter.INSTANCE.distanceText(summary.totalDrivenKm));
            holder.yearAverageConsumption.setVisibility(View.GONE);
            if (ActiveVehicleManager.instance.isCurrentVehicleReady() )
                holder.yearAveragePrice.setText(UnitFormatter.INSTANCE.consumptionPerDistanceText(summary.totalPaid,summary.totalLitres));
            else
                holder.yearAveragePrice.setText(UnitFormatter.consumptionText(summary.totalPaid,summary.totalLitres));


            if (AvaCarApp.getChosenLanguage() == Language.Japanese)
            {
                String formatted = MessageFormat.format("{0}{1}", currency, UnitFormatter.formatWithRegionRounding(summary.totalPaid, 0));
                holder.yearPaymentTotal.setText(formatted);
                View crncy = view.findViewById(R.id.refuel_header_year_currency);
                crncy.setVisibility(View.INVISIBLE);
            }
            else
            {
                holder.yearPaymentTotal.setText(UnitFormatter.formatWithRegionRounding(summary.totalPaid, 2));
                holder.yearCurrency.setText(currency);
            }

        }
        else
            holder.yearContainer.setVisibility(View.GONE);

        // The month line uses this group's sums. For example, totalPayment and totalLiters
        // together give the average price text.
        holder.monthText.setText(DateUtils.formatMonthName(group.date));
        holder.monthKilometers.setText(UnitFormatter.INSTANCE.distanceText(group.totalKilometers));
        holder.monthAverageConsumption.setVisibility(View.GONE);
        if (ActiveVehicleManager.instance.isCurrentVehicleReady())
        {
            holder.monthAveragePrice.setText(UnitFormatter.INSTANCE.consumptionPerDistanceText(group.totalPayment, group.totalLiters));
        }
        else
        {
            holder.monthAveragePrice.setText(UnitFormatter.consumptionText(group.totalPayment, group.totalLiters));
        }

        if (AvaCarApp.getChosenLanguage() == Language.Japanese)
        {
            String formattedString = MessageFormat.format("{0}{1}", currency, UnitFormatter.formatWithRegionRounding(group.totalPayment, 0));
            holder.monthPayment.setText(formattedString);
            View crncy = view.findViewById(R.id.refuel_month_currency);
            crncy.setVisibility(View.INVISIBLE);
        }
        else
        {
            String formattedString = UnitFormatter.formatWithRegionRounding(group.totalPayment, 2);
            holder.monthPayment.setText(formattedString);
            holder.monthCurrency.setText(currency);
        }

        // The indicator icon switches between the less-info and more-info icons as the group is
        // expanded or collapsed.
        int resId = isExpanded ? R.drawable.miniicons_lessinfos : R.drawable.miniicons_moreinfos;
        holder.groupIndicator.setImageResource(resId);

        return view;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }

    // Caches a child row's subviews so a recycled view can be bound without repeated findViewById
    // calls.
    private class ChildViewHolder
    {
        VWTypeFaceTextView dateText;
        VWTypeFaceTextView pricePerLiterText;
        VWTypeFaceTextView consumptionText;
        VWTypeFaceTextView paymentText;
        VWTypeFaceTextView currencyText;
        CheckBox deleteCheckBox;
        ImageView iconImage;
        View separatorEnd;
    }

    // Caches a group row's subviews, including the year block that is used only on group 0.
    private class GroupViewHolder
    {
        LinearLayout yearContainer;
        VWTypeFaceTextView yearHeader;
        VWTypeFaceTextView yearAverageConsumption;
        VWTypeFaceTextView yearKilometers;
        VWTypeFaceTextView yearPaymentTotal;
        VWTypeFaceTextView yearCurrency;
        VWTypeFaceTextView yearShort;
        VWTypeFaceTextView monthText;
        VWTypeFaceTextView monthAverageConsumption;
        VWTypeFaceTextView monthKilometers;
        VWTypeFaceTextView monthPayment;
        VWTypeFaceTextView monthCurrency;
        ImageView groupIndicator;
        VWTypeFaceTextView monthAveragePrice;
        VWTypeFaceTextView yearAveragePrice;

    }

    // Only replaces the reference. The year block picks up the new summary the next time group 0
    // is bound.
    public void setSummary(RefuellingStop summary)
    {
        this.summary = summary;
    }

    public boolean isSelectionMode()
    {
        return selectionMode;
    }

    public int getDisplayMode()
    {
        return displayMode;
    }

    // Returns the live list rather than a copy, so it reflects later ticks until setSelectionMode
    // replaces it.
    public List<RefuellingStop> getSelectedItems()
    {
        return selectedItems;
    }
}
