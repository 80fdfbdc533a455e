/*
 * Binds a maintenance contract to four form fields and writes each edit back into it. newInstance
 * stores the contract as a Serializable argument, and onViewCreated reads it back and passes it to
 * accept, which runs every field through its update method. Each update method formats its view,
 * sets the matching contract property and calls saveContractIfReady, which persists only while
 * ready is true. Numeric fields drop their unit when focused and are reparsed and reformatted when
 * focus leaves. The applied-for date is set by a date picker and cleared by the delete button.
 */
package app.core;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.daldazo.avacar.ui.views.layout_view.LayoutViewEditText;
import de.daldazo.avacar.ui.views.layout_view.LayoutViewTextInfoImage;
import de.daldazo.vwconnect.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Edits a maintenance contract: the monthly fee text, the period in months, the yearly distance
 * and the applied-for date.
 */
public class ContractPackageMaintenanceFragment extends Fragment implements ValueConsumer<ContractMaintenance> {
    private LayoutViewTextInfoImage appliedFor;
    private LayoutViewEditText duration;
    /**
     * accept clears this while loading, so filling the views from a contract does not save once
     * per field, and sets it again afterwards.
     */
    boolean ready = false;
    private LayoutViewEditText monthlyContribution;
    private LayoutViewEditText yearlyMileage;
    /**
     * Every update method writes into this contract, so it must be set before any of them runs.
     */
    private ContractMaintenance contract;

    /**
     * Text "9.99" has no currency name or symbol, so it becomes "9.99 " plus the symbol; text that
     * already carries either is kept as is. Null is treated as empty and also gets the symbol
     * appended.
     */
    private void updateMonthlyContribution(String text) {
        String cost = text != null ? text : "";
        if (!cost.contains(CurrencyUtil.getCurrency().getDisplayName())
                && !cost.contains(CurrencyUtil.getCurrencySymbol())) {
            cost += " " + CurrencyUtil.getCurrencySymbol();
        }
        monthlyContribution.getEditText().setText(cost);
        contract.setMonthlyFee(cost);
        saveContractIfReady();
    }

    private void updateYearlyMileage(int distance) {
        // The view shows the formatted distance with its unit, while the contract keeps the plain
        // integer.
        yearlyMileage.setText(UnitFormatter.INSTANCE.distanceText(distance));
        contract.setMileageYear(distance);
        saveContractIfReady();
    }

    /**
     * Gaining focus switches the field to numeric input and strips the unit so only the number is
     * edited, and losing focus reparses and reformats it. For example, "12 months" becomes "12" on
     * focus and "12 months" again on blur.
     */
    private void onEditFocusChanged(View v, boolean hasFocus) {
        String editText;
        TextView edit = (TextView) v;
        String suffix = CurrencyUtil.getCurrencySymbol();
        String kmSymbol = getString(UnitFormatter.distanceUnitRes());
        if (hasFocus) {
            String text = edit.getText().toString();
            if (edit == duration.getEditText()) {
                edit.setInputType(InputType.TYPE_CLASS_NUMBER);
                // The length filter of 2 caps the duration at two characters, at most 99 months.
                edit.setFilters(new InputFilter[]{NumberInputFilters.decimalFilter, new InputFilter.LengthFilter(2)});
                suffix = getString(R.string.months);
                editText = text.replace(suffix, "");
            } else if (edit == monthlyContribution.getEditText()) {
                edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                editText = text.replace(suffix, "");
            } else {
                edit.setInputType(InputType.TYPE_CLASS_NUMBER);
                edit.setFilters(new InputFilter[]{NumberInputFilters.decimalFilter, NumberInputFilters.lengthFilter});
                editText = text.replace(kmSymbol, "");
            }
            edit.setText(editText.trim());
        } else {
            // Filters are cleared before the formatted text is written back, because setText runs
            // the filters and the two-character limit would cut "12 months" down to "12".
            edit.setFilters(new InputFilter[]{});
            if (edit == duration.getEditText()) {
                // Parsing as a double and truncating accepts decimal text, so "12.7" becomes 12.
                // Text that is not a number restores the stored value.
                try {
                    updateDuration((int) Double.parseDouble(edit.getText().toString()));
                } catch (NumberFormatException e) {
                    updateDuration((int) contract.getContractPeriod());
                }
            } else if (edit == monthlyContribution.getEditText()) {
                updateMonthlyContribution(edit.getText().toString());
            } else if (edit == yearlyMileage.getEditText()) {
                // As with the duration, text that is not a number falls back to the distance
                // already stored in the contract.
                try {
                    updateYearlyMileage((int) Double.parseDouble(edit.getText().toString()));
                } catch (NumberFormatException e) {
                    updateYearlyMileage((int) contract.getMileageYear());
                }
            }
        }
    }

    private void updateDuration(int months) {
        duration.getEditText().setText(months + " " + getString(R.string.months));
        contract.setContractPeriod(months);
        saveContractIfReady();
    }

    /**
     * Passes the contract to ServiceAppointmentList.create().removeAndSync, then updates the
     * active vehicle through VehicleDao2.
     */
    private void saveContractIfReady() {
        if (ready) {
            ServiceAppointmentList.create().removeAndSync(contract);
            VehicleDao2.Companion.getInstance().updateVehicle(ActiveVehicleManager.ensureCurrentVehicle());
        }
    }

    private void updateDeleteButton(ImageView delete, boolean visible) {
        delete.setEnabled(visible);
        // Both the enabled state and the icon change, so a disabled button also looks inactive.
        delete.setImageResource(visible ? R.drawable.trash : R.drawable.trash_inactive);
    }

    private void updateAppliedFor(long idAppliedFor) {
        // Only a positive value is shown as a date, and zero or less shows an empty field. The
        // value is stored in the contract in every case.
        appliedFor.setText(idAppliedFor > 0 ? DateUtils.formatCompactLocalized(idAppliedFor) : "");
        contract.setAppliedFor(idAppliedFor);
        saveContractIfReady();
    }

    private void onDeleteClicked(ImageView delete, View view) {
        // -1 marks no date. The delete button treats any value above -1 as set.
        updateAppliedFor(-1L);
        updateDeleteButton(delete, false);
    }

    public static ContractPackageMaintenanceFragment newInstance(ContractMaintenance contract) {
        ContractPackageMaintenanceFragment f = new ContractPackageMaintenanceFragment();
        Bundle args = new Bundle();
        args.putSerializable("contract", contract);
        f.setArguments(args);
        return f;
    }

    @Override
    public void accept(ContractMaintenance item) {
        // The four update calls write to the views, so onCreateView must have bound them first. A
        // null item leaves the earlier contract and views unchanged.
        ready = false;
        if (item != null) {
            contract = item;
            updateAppliedFor(contract.getAppliedFor());
            updateDuration((int) contract.getContractPeriod());
            updateMonthlyContribution(contract.getMonthlyFee());
            updateYearlyMileage((int) contract.getMileageYear());
        }
        ready = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_protection_contract_package_maintenance, container, false);

        appliedFor = view.findViewById(R.id.contract_applied_for);
        duration = view.findViewById(R.id.contract_duration);
        monthlyContribution = view.findViewById(R.id.contract_monthly_contribution);
        yearlyMileage = view.findViewById(R.id.contract_yearly_mileage);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null && getArguments().getSerializable("contract") != null) {
            contract = (ContractMaintenance) getArguments().getSerializable("contract");
            accept(contract);
        }

        // Saving is turned on from here, even when no contract argument was found.
        ready = true;

        ImageView delete = view.findViewById(R.id.contract_delete_applied_for);
        // The button starts enabled only when a contract exists and its applied-for value is above
        // -1.
        updateDeleteButton(delete, contract != null && contract.getAppliedFor() > -1L);
        delete.setOnClickListener(v -> onDeleteClicked(delete, v));

        TextView edit = appliedFor.getTextViewTitle();
        appliedFor.setOnClickListener(new DateTimeFieldPicker(edit, new Date().getTime(), -1, false, false) {
            @Override
            public void onValueChanged(Calendar calendar) {
                // The picked calendar is stored as epoch milliseconds, and the delete button is
                // then enabled.
                long date = calendar.getTime().getTime();
                updateAppliedFor(date);
                updateDeleteButton(delete, true);
            }

            @Override
            public Context getContext() {
                return getActivity();
            }
        });

        // A single listener serves all three edit fields, and onEditFocusChanged tells them apart
        // by comparing view identity.
        View.OnFocusChangeListener onFocusChangeListener = (v, hasFocus) -> onEditFocusChanged(v, hasFocus);
        duration.getEditText().setOnFocusChangeListener(onFocusChangeListener);
        monthlyContribution.getEditText().setOnFocusChangeListener(onFocusChangeListener);
        yearlyMileage.getEditText().setOnFocusChangeListener(onFocusChangeListener);
    }

}
