/*
 * Shows and edits a warranty contract's begin dates, its duration in months and its total mileage,
 * writing each change into the contract and persisting it. The contract comes from the fragment
 * arguments or from accept. Either way it is replayed through the update methods while initialized
 * is false, so filling the fields causes no save. Date fields open pickers, and the trash buttons
 * reset a date to -1. The two numeric fields drop their unit text while focused and parse the
 * typed number when they lose focus.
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

import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.ui.views.layout_view.LayoutViewEditText;
import de.daldazo.avacar.ui.views.layout_view.LayoutViewTextInfoImage;
import de.daldazo.vwconnect.R;

import java.util.Calendar;

public class PackageWarrantyFragment extends Fragment implements ValueConsumer<ContractWarranty> {
    private LayoutViewTextInfoImage contractBeginField;
    private LayoutViewTextInfoImage insuranceBeginField;
    private LayoutViewEditText durationField;
    private LayoutViewEditText mileageField;
    private ContractWarranty contract;

    /**
     * Gate for saveContract: false while stored values are replayed into the fields, true
     * afterwards, so only later edits are written.
     */
    boolean initialized = false;

    private void updateDuration(int newDuration) {
        // The field shows the number followed by the months string, for example 24 plus a space
        // and that string. onFieldFocusChanged removes this suffix again on focus.
        durationField.getEditText().setText(String.valueOf(newDuration) + " " + getString(R.string.months));
        contract.setContractPeriod(newDuration);
        saveContract();
    }

    public static PackageWarrantyFragment newInstance(ContractWarranty contractWarranty) {
        PackageWarrantyFragment fragment = new PackageWarrantyFragment();
        Bundle args = new Bundle();
        // onViewCreated reads the contract back under this same key.
        args.putSerializable("contract",contractWarranty);
        fragment.setArguments(args);
        return fragment;
    }


    private void setDeleteEnabled(final ImageView deleteButton, boolean delete) {
        deleteButton.setEnabled(delete);
        deleteButton.setImageResource(delete ? R.drawable.trash : R.drawable.trash_inactive);
    }

    private void onFieldFocusChanged(View view, boolean hasFocus) {
        TextView editText = (TextView) view;

        // On focus the field becomes numeric input without its unit, so only the number is edited.
        // On focus loss the number is parsed and stored.
        if (hasFocus) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            String currentValue;
            if (editText == durationField.getEditText()) {
                // Duration input is limited to two characters, so a value such as 36 fits.
                editText.setFilters(new InputFilter[]{NumberInputFilters.decimalFilter, new InputFilter.LengthFilter(2)});
                currentValue = editText.getText().toString().replace(getString(R.string.months), "");
            } else {
                String units = getString(UnitFormatter.distanceUnitRes());
                editText.setFilters(new InputFilter[]{NumberInputFilters.decimalFilter, NumberInputFilters.lengthFilter});
                // Mileage loses the distance unit text from UnitFormatter and is limited by the
                // shared length filter.
                currentValue = editText.getText().toString().replace(units, "");
            }
            editText.setText(currentValue.trim());
        } else {
            // setText runs input filters, so the filters are cleared first; otherwise the length
            // limit would cut the formatted text with its unit suffix.
            editText.setFilters(new InputFilter[]{});
            String text = editText.getText().toString();
            // An emptied field keeps the stored value instead of failing to parse
            if (text.isEmpty()) {
                return;
            }
            // Parsed as a double and then truncated, so 12.7 would be stored as 12.
            double val = Double.parseDouble(text);
            if (editText == durationField.getEditText()) {
                updateDuration((int) val);
            } else if (editText == mileageField.getEditText()) {
                updateMileage((int) val);
            }
        }
    }

    private void updateMileage(int newMileage) {
        mileageField.setText(UnitFormatter.INSTANCE.distanceText(newMileage));
        contract.setMileageTotal(newMileage);
        saveContract();
    }

    private void updateContractBegin(long time) {
        // A time of 0 or below, such as the -1 used for clearing, shows an empty field, but the
        // value is still stored on the contract.
        contractBeginField.setText(time > 0 ? DateUtils.formatCompactLocalized(time) : "");
        contract.setContractBegin(time);
        saveContract();
    }

    private void updateInsuranceBegin(long time) {
        insuranceBeginField.setText(time > 0 ? DateUtils.formatCompactLocalized(time) : "");
        contract.setInsuranceBeginn(time);
        saveContract();
    }

    private void saveContract() {
        // Before initialization nothing is written. After it, the contract is stored through
        // ContractDao, which also stores its vehicle again, and then the current vehicle from
        // ActiveVehicleManager is stored as well.
        if (initialized) {
            ContractDao.getInstance().updateContract(contract);
            VehicleDao2 vehicleDao = VehicleDao2.Companion.getInstance();
            Vehicle car = ActiveVehicleManager.ensureCurrentVehicle();

            vehicleDao.updateVehicle(car);
        }
    }

    private void clearInsuranceBegin(final ImageView deleteButton, View v) {
        // -1 marks an unset date. The button is disabled because there is nothing left to clear.
        updateInsuranceBegin(-1);
        setDeleteEnabled(deleteButton, false);
    }

    @Override
    public void accept(ContractWarranty contract) {
        // Without this, the four update calls below would each save the unchanged contract.
        initialized = false;
        if (contract != null) {
            this.contract = contract;
            updateContractBegin(contract.getContractBegin());
            updateInsuranceBegin(contract.getInsuranceBeginn());
            updateDuration(contract.getContractPeriod());
            updateMileage(contract.getMileageTotal());
        }
        initialized = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_protection_contract_package_warranty, container, false);

        this.contractBeginField = root.findViewById(R.id.contract_begin);
        this.insuranceBeginField = root.findViewById(R.id.insurance_begin);
        this.durationField = root.findViewById(R.id.contract_duration);
        this.mileageField = root.findViewById(R.id.contract_mileage);

        return root;
    }

    private void clearContractBegin(final ImageView deleteButton, View v) {
        updateContractBegin(-1);
        setDeleteEnabled(deleteButton, false);
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        // This runs after onCreateView because accept writes into the field views, which must
        // already exist.
        if (getArguments() != null && getArguments().getSerializable("contract") != null) {
            this.contract = (ContractWarranty)getArguments().getSerializable("contract");
            accept(contract);
        }
        initialized = true;

        final ImageView contractDeleteBegin = root.findViewById(R.id.contract_delete_begin);
        // A delete button starts enabled only when its date is above -1. With no contract, both
        // buttons start disabled.
        setDeleteEnabled(contractDeleteBegin, contract != null && contract.getContractBegin() > -1);

        contractDeleteBegin.setOnClickListener(v -> clearContractBegin(contractDeleteBegin, v));

        final ImageView insuranceDeleteBegin = root.findViewById(R.id.insurance_delete_begin);
        setDeleteEnabled(insuranceDeleteBegin, contract != null && contract.getInsuranceBeginn() > -1);

        insuranceDeleteBegin.setOnClickListener(v -> clearInsuranceBegin(insuranceDeleteBegin, v));

        final TextView contractBeginTitle = contractBeginField.getTextViewTitle();
        final TextView insuranceBeginTitle = insuranceBeginField.getTextViewTitle();

        // When a date is picked, its calendar becomes epoch milliseconds, which are stored. Then
        // the delete button is enabled again, since there is now a date to clear.
        contractBeginField.setOnClickListener(new DateTimeFieldPicker(contractBeginTitle, -1, -1, false, false) {
            @Override
            public void onValueChanged(Calendar value) {
                long epochMillis = value.getTime().getTime();
                updateContractBegin(epochMillis);
                setDeleteEnabled(contractDeleteBegin, true);
            }

            @Override
            public Context getContext() {
                // The picker uses the hosting activity as its context.
                return PackageWarrantyFragment.this.getActivity();
            }
        });
        insuranceBeginField.setOnClickListener(new DateTimeFieldPicker(insuranceBeginTitle, -1, -1, false, false) {
            @Override
            public void onValueChanged(Calendar value) {
                long epochMillis = value.getTime().getTime();
                updateInsuranceBegin(epochMillis);
                setDeleteEnabled(insuranceDeleteBegin, true);
            }

            @Override
            public Context getContext() {
                return PackageWarrantyFragment.this.getActivity();
            }
        });


        // One listener serves both numeric fields; onFieldFocusChanged tells them apart by
        // comparing the view with each field's EditText.
        View.OnFocusChangeListener onFocusChangeListener = ((view, hasFocus) -> this.onFieldFocusChanged(view, hasFocus));

        this.durationField.getEditText().setOnFocusChangeListener(onFocusChangeListener);
        this.mileageField.getEditText().setOnFocusChangeListener(onFocusChangeListener);
    }
}
