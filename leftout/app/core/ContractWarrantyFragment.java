/*
 * Edits the warranty terms of one DataRecord. The two begin dates are picked in date pickers, and
 * the duration in months and the mileage limit are typed as numbers. Each setter writes the value
 * into its view and into a DataRecord field, then notifyChanged saves the record and updates the
 * current vehicle profile, but only while ready is true. setContract and the argument read in
 * onViewCreated fill all four fields with ready cleared, so loading a record does not save it. The
 * views are looked up in onCreateView, so the setters and setContract need that to have run first.
 */
package app.core;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.daldazo.avacar.ui.protection.ResultCallback;
import de.daldazo.avacar.ui.views.layout_view.LayoutViewEditText;
import de.daldazo.avacar.ui.views.layout_view.LayoutViewTextInfoImage;
import de.daldazo.vwconnect.R;

import java.util.Calendar;

public class ContractWarrantyFragment extends Fragment implements ResultCallback {

    private static final String TAG = "Vq5rhSEEWX";

    /**
     * Gates notifyChanged. It is false while setContract copies stored values into the views, so
     * those writes are not saved back, and true otherwise.
     */
    boolean ready = false;
    private LayoutViewTextInfoImage contractBeginView;
    private LayoutViewTextInfoImage insuranceBeginView;
    private LayoutViewEditText durationView;
    private LayoutViewEditText mileageView;
    /**
     * The record being edited; all four setters write into it, so it must be set before any of
     * them runs.
     */
    private DataRecord contract;

    /**
     * Set mileage limit of protection package.
     *
     * @param mileage mileage limit
     */
    private void setMileage(int mileage) {
        mileageView.setText(NumberFormatter.formatMileage(mileage));
        contract.setPriority(mileage);
        notifyChanged();
    }

    /**
     * Set begin date of insurance period.
     *
     * @param date date in milliseconds. A value not greater than zero clears the shown date.
     */
    private void setInsuranceBegin(long date) {
        // Example: -1 from a delete button shows an empty field, and -1 is still written to the
        // record as the stored begin.
        insuranceBeginView.setText(date > 0 ? DateUtils.formatDateDottedMillis(date) : "");
        contract.setLastAttempt(date);
        notifyChanged();
    }

    /**
     * Passes the record through the fragment arguments so onViewCreated can read it back;
     * putSerializable requires DataRecord to be Serializable.
     */
    public static ContractWarrantyFragment newInstance(DataRecord contract) {
        ContractWarrantyFragment fragment = new ContractWarrantyFragment();
        Bundle args = new Bundle();
        args.putSerializable("contract", contract);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Saves the record through AbstractDao, then refreshes the current vehicle profile through
     * VehicleDao; nothing is written while ready is false.
     */
    private void notifyChanged() {
        if (ready) {
            AbstractDao.getInstance().save(contract);
            VehicleDao.getInstance().updateVehicle(CarProfileManager.getInstance().getCurrentProfile());
        }
    }

    /**
     * Set duration of protection package.
     *
     * @param duration duration of time in months.
     */
    private void setDuration(int duration) {
        // Example: 24 is shown as 24, a space and the months string; the focus listener strips
        // that string again before editing.
        durationView.getEditText().setText(duration + " " + getString(R.string.months));
        contract.setRetryCount(duration);
        notifyChanged();
    }

    /**
     * Set begin date of protection contract.
     *
     * @param date date in milliseconds. A value not greater than zero clears the shown date.
     */
    private void setContractBegin(long date) {
        contractBeginView.setText(date > 0 ? DateUtils.formatDateDottedMillis(date) : "");
        contract.setDeadline(date);
        notifyChanged();
    }

    /**
     * Set, if delete button is enabled / active.
     *
     * @param deleteButton   delete button {@link ImageView}
     * @param deleteIfChange true if deletion of date shall be possible
     */
    private void setDeleteEnabled(ImageView deleteButton, boolean deleteIfChange) {
        // Keeps the enabled state and the icon in step: trash when enabled, trash_inactive
        // otherwise.
        deleteButton.setEnabled(deleteIfChange);
        deleteButton.setImageResource(deleteIfChange ? R.drawable.trash : R.drawable.trash_inactive);
    }

    public void setContract(DataRecord dataRecord) {
        // Cleared first so the four setters below only show and store values without saving. A
        // null record leaves the fields and the current contract unchanged, and ready is set back
        // to true either way.
        ready = false;
        if (dataRecord != null) {

            this.contract = dataRecord;

            setContractBegin(contract.getDeadline());
            setInsuranceBegin(contract.getLastAttempt());
            setDuration(contract.getRetryCount());
            setMileage(contract.getPriority());
        }
        ready = true;
    }

    @Override
    public void accept(Object dataRecord) {
        // Entry point from ResultCallback; the argument must be a DataRecord or null, otherwise
        // the cast throws ClassCastException.
        setContract((DataRecord) dataRecord);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View view = inflater
            .inflate(R.layout.fragment_protection_contract_package_warranty, container, false);
        contractBeginView = view.findViewById(R.id.contract_begin);
        insuranceBeginView = view.findViewById(R.id.insurance_begin);
        durationView = view.findViewById(R.id.contract_duration);
        mileageView = view.findViewById(R.id.contract_mileage);

        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only a non-null record stored under "contract" is loaded; without one, the fields are
        // not filled here.
        if (getArguments() != null && getArguments().getSerializable("contract") != null) {
            contract = (DataRecord) getArguments().getSerializable("contract");
            setContract(contract);
        }

        // Set again here because setContract is not called when no record was passed.
        ready = true;

        ImageView deleteBegin = view.findViewById(R.id.contract_delete_begin);
        // -1 marks an unset date; any stored value above -1, including 0, enables the delete
        // button.
        setDeleteEnabled(deleteBegin, contract != null && contract.getDeadline() > -1L);
        deleteBegin.setOnClickListener(v -> {
            // Clearing writes -1, which setContractBegin shows as an empty field and notifyChanged
            // saves.
            setContractBegin(-1L);
            setDeleteEnabled(deleteBegin, false);
        });

        ImageView insuranceDeleteBegin = view.findViewById(R.id.insurance_delete_begin);
        setDeleteEnabled(insuranceDeleteBegin, contract != null && contract.getLastAttempt() > -1L);
        insuranceDeleteBegin.setOnClickListener(v -> {
            setInsuranceBegin(-1L);
            setDeleteEnabled(insuranceDeleteBegin, false);
        });

        TextView textViewTitle = contractBeginView.getTextViewTitle();
        TextView insuranceTextViewTitle = insuranceBeginView.getTextViewTitle();

        // The picker gets its Activity from this fragment; picking a date stores its epoch
        // milliseconds and enables the matching delete button.
        contractBeginView.setOnClickListener(new DateTimePickerClickListener(textViewTitle,
            -1L, -1L, false, false) {
            @Override
            public Activity getActivity() {
                return ContractWarrantyFragment.this.getActivity();
            }

            @Override
            public void onDateSet(Calendar date) {
                // Calendar to Date to epoch milliseconds, the unit that setContractBegin and the
                // record use.
                long dateMillis = date.getTime().getTime();
                setContractBegin(dateMillis);
                setDeleteEnabled(deleteBegin, true);
            }
        });

        insuranceBeginView.setOnClickListener(new DateTimePickerClickListener(insuranceTextViewTitle,
            -1L, -1L, false, false) {
            @Override
            public Activity getActivity() {
                return ContractWarrantyFragment.this.getActivity();
            }

            @Override
            public void onDateSet(Calendar date) {
                long dateMillis = date.getTime().getTime();
                setInsuranceBegin(dateMillis);
                setDeleteEnabled(insuranceDeleteBegin, true);
            }
        });


        // Shared by the duration and mileage inputs. On focus the unit text is removed so only the
        // number is edited; on focus loss the number is parsed and stored, and its unit is shown
        // again.
        View.OnFocusChangeListener focusChangeListener = (v, hasFocus) -> {
            final TextView textView = (TextView) v;
            String text;
            if (hasFocus) {
                // The numeric keyboard and the filters apply only while editing; the filters are
                // cleared on focus loss before the formatted value with its unit is written back.
                textView.setInputType(InputType.TYPE_CLASS_NUMBER);
                if (textView == durationView.getEditText()) {
                    textView.setFilters(new InputFilter[]{
                        InputFilters.decimalFilter, new InputFilter.LengthFilter(2)});
                    // Example: 24, a space and the months string becomes 24 after the trim below.
                    text = textView.getText().toString().replace(getString(R.string.months), "");
                } else {
                    String unit = getString(NumberFormatter.getUnitStringId());
                    textView.setFilters(new InputFilter[]{
                        InputFilters.decimalFilter, InputFilters.lengthFilter});
                    text = textView.getText().toString().replace(unit, "");
                }
                textView.setText(text.trim());
            } else {
                textView.setFilters(new InputFilter[]{});
                Double value;
                try {
                    // Example: 24 parses to 24.0 and is stored as 24; a decimal such as 12.7 is
                    // cut to 12 by intValue.
                    value = Double.parseDouble(textView.getText().toString());
                } catch (NumberFormatException e) {
                    // empty or incomplete input keeps the stored value
                    return;
                }
                // Views are compared by identity to find which field lost focus.
                if (textView == durationView.getEditText()) {
                    setDuration(value.intValue());
                } else if (textView == mileageView.getEditText()) {
                    setMileage(value.intValue());
                }
            }
        };
        durationView.getEditText().setOnFocusChangeListener(focusChangeListener);
        mileageView.getEditText().setOnFocusChangeListener(focusChangeListener);
    }

}
