/*
 * Lets a user view and edit a contract's applied date, duration in months, monthly contribution
 * and yearly mileage. The contract comes from the fragment arguments or later through accept, and
 * setContract pushes each value through a setter that both formats the view and writes the
 * contract. Every setter ends in notifyContractChanged, which persists the contract and the
 * current profile only once the ready flag is set, so loading values does not trigger saves. Focus
 * listeners strip unit labels while a field is edited, then parse and store the value when focus
 * leaves.
 */
package app.core;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.ui.protection.ResultCallback;
import de.daldazo.avacar.ui.views.layout_view.LayoutViewEditText;
import de.daldazo.avacar.ui.views.layout_view.LayoutViewTextInfoImage;
import de.daldazo.vwconnect.R;

import java.util.Calendar;
import java.util.Date;

public class ContractMaintenanceFragment extends Fragment  implements ResultCallback {
    private static final String TAG = "rMBPysY9Ot";
    private LayoutViewTextInfoImage appliedForView;
    private   LayoutViewEditText durationView;
    private LayoutViewEditText monthlyContributionView;
    private LayoutViewEditText yearlyMileageView;
    private StoredEntry contract;
    /**
     * Gates persistence: it stays false while setContract copies values into the views, so those
     * writes are not saved.
     */
    boolean ready = false;

    private void setYearlyMileage(int p) {
        // Shows the mileage formatted by UnitUtils, while the contract keeps the raw integer.
        yearlyMileageView.setText(UnitUtils.formatMileage(p));
        contract.setYearlyMileage(p);
        notifyContractChanged();
    }

    public static ContractMaintenanceFragment newInstance(StoredEntry k) {
        ContractMaintenanceFragment f = new ContractMaintenanceFragment();
        Bundle b = new Bundle();
        // The contract travels as a Serializable under the key "contract", which onViewCreated
        // reads back.
        b.putSerializable("contract", k);
        f.setArguments(b);
        return f;
    }

    private void notifyContractChanged() {
        // Does nothing until ready is true; otherwise it saves the contract and updates the
        // current car profile.
        if (ready) {
            TireDao2.getInstance().save(contract);
            VehicleDao.getInstance().update(CarProfileManager.getInstance().getCurrentProfile());
        }
    }

    private void setDuration(int months) {
        // The text is the number, a space and the months string, which the focus listener later
        // removes before editing.
        durationView.getEditText().setText(months + " " +getString(R.string.months));
        contract.setDuration(months);
        notifyContractChanged();
    }

    private void setAppliedDate(long d) {
        // Only positive timestamps are shown; zero or the -1 written by the delete button leave
        // the field empty.
        appliedForView.setText(d > 0 ? DateUtils.formatDate(d) : "");
        contract.setAppliedDate(d);
        notifyContractChanged();
    }

    private void setDeleteButtonState(ImageView delete, boolean enabled) {
        delete.setEnabled(enabled);
        delete.setImageResource(enabled ? R.drawable.trash : R.drawable.trash_inactive);
    }

    private void setMonthlyContribution(String text) {
        // Appends the currency symbol unless the text already has the currency's symbol or display
        // name, so repeated blurs don't stack it: with a symbol of $, "12" becomes "12 $" and "12
        // $" stays as is. The contract stores this decorated string, not a number.
        if (!text.contains(AvaCarApp.getInstance().getCurrency().getDisplayName()) &&
                !text.contains(AvaCarApp.getInstance().getCurrency().getSymbol())) {
            text = text + " " + AvaCarApp.getInstance().getCurrency().getSymbol();
        }
        monthlyContributionView.getEditText().setText(text);
        contract.setMonthlyContribution(text);
        notifyContractChanged();
    }

    public void setContract(StoredEntry contract) {
        // Needs the views from onCreateView, since every setter writes to them; a null contract
        // leaves the current one and the views unchanged but still sets ready.
        ready = false;
        if (contract != null) {
            this.contract = contract;
            setAppliedDate(contract.getAppliedDate());
            setMonthlyContribution(contract.getMonthlyContribution());
            setDuration(contract.getDuration());
            setYearlyMileage(contract.getYearlyMileage());
        }
        ready = true;
    }

    @Override
    public void accept(Object contract) {
        // A null argument passes the cast, but any other object that is not a StoredEntry throws
        // ClassCastException.
        setContract((StoredEntry) contract);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_protection_contract_package_maintenance, container, false);
        appliedForView = v.findViewById(R.id.contract_applied_for);
        durationView = v.findViewById(R.id.contract_duration);
        monthlyContributionView = v.findViewById(R.id.contract_monthly_contribution);
        yearlyMileageView = v.findViewById(R.id.contract_yearly_mileage);
        return v;
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        if (getArguments() != null && getArguments().getSerializable("contract")!= null) {
            contract = (StoredEntry) getArguments().getSerializable("contract");
            setContract((StoredEntry) contract);
        }

        // From here on, every setter call saves the contract.
        ready = true;
        ImageView deleteButton = v.findViewById(R.id.contract_delete_applied_for);
        // Enabled when a contract exists and its applied date is above -1, the value the delete
        // click writes.
        setDeleteButtonState(deleteButton, contract != null && contract.getAppliedDate() > -1);
        deleteButton.setOnClickListener(x-> {
            // Writing -1 clears the shown date, and the change is saved because ready is already
            // true.
            setAppliedDate(-1L);
            setDeleteButtonState(deleteButton, false);
        });

        TextView textViewTitle = appliedForView.getTextViewTitle();
        appliedForView.setOnClickListener(new  DateTimePickerClickListener(textViewTitle, new Date().getTime(), -1L, false, false) {

            @Override
            public Activity getActivity() {
                return ContractMaintenanceFragment.this.getActivity();
            }

            @Override
            public void onDateSet(Calendar calendar) {
                // Stores the picked date as epoch milliseconds and enables deleting it.
                long time = calendar.getTime().getTime();
                setAppliedDate(time);
                setDeleteButtonState(deleteButton, true);
            }
        });

        // Strips the unit while a field is edited and stores the value when it loses focus
        View.OnFocusChangeListener focus = (view, focused) -> {
            // One listener serves all three edit texts, so the branches tell them apart by
            // identity against each view's EditText.
            TextView tv = (TextView) view;
            String currencyName = AvaCarApp.getInstance().getCurrency().getSymbol();
            String unitSymbol = getString(UnitUtils.getDistanceUnitRes());
            if (focused) {
                String cur = tv.getText().toString();
                if (tv == durationView.getEditText()) {
                    tv.setInputType( InputType.TYPE_CLASS_NUMBER);
                    // Duration accepts at most two characters, so up to 99 months.
                    tv.setFilters(new InputFilter[]{InputFilters.decimalFilter, new InputFilter.LengthFilter(2)});

                    String months = getString(R.string.months);
                    cur = cur.replace(months,"");
                }
                else if (tv == monthlyContributionView.getEditText()) {
                    tv.setInputType( InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    // Only the symbol is removed here, while setMonthlyContribution also accepts
                    // text containing the display name.
                    cur = cur.replace(currencyName,"");
                }
                else {
                    tv.setInputType(InputType.TYPE_CLASS_NUMBER);
                    tv.setFilters(new InputFilter[]{InputFilters.decimalFilter, InputFilters.lengthFilter});
                    cur = cur.replace(unitSymbol,"");
                }
                // Trimming removes the space left between number and unit, so "24 " becomes "24".
                tv.setText(cur.trim());
            }
            else {
                // Clears the editing filters so the setters can write the unit text back without
                // it being cut or rejected.
                tv.setFilters(new InputFilter[]{});
                if (tv == durationView.getEditText()) {
                    int intval;
                    try {
                        // The cast drops fractions, so "2.9" becomes 2; empty or non-numeric text
                        // throws, and the contract's current duration is kept.
                        intval = (int)Double.parseDouble(tv.getText().toString());
                    } catch (NumberFormatException e) {
                        intval = contract.getDuration();
                    }
                    setDuration(intval);
                }
                else if (tv == monthlyContributionView.getEditText()) {
                    setMonthlyContribution(tv.getText().toString());
                }
                else if (tv == yearlyMileageView.getEditText()) {
                    int intval;
                    try {
                        // Same parsing as duration: "15000.7" stores 15000, and unparsable text
                        // keeps the old mileage.
                        intval = (int)Double.parseDouble(tv.getText().toString());
                    } catch (NumberFormatException e) {
                        intval = contract.getYearlyMileage();
                    }
                    setYearlyMileage(intval);
                }
            }
        };
        durationView.getEditText().setOnFocusChangeListener(focus);
        monthlyContributionView.getEditText().setOnFocusChangeListener(focus);
        yearlyMileageView.getEditText().setOnFocusChangeListener(focus);

    }
}
