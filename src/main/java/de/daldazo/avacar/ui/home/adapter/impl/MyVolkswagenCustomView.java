/*
 * Keeps a three-row vehicle card on the home screen in step with the vehicle returned by
 * ActiveVehicleManager.ensureCurrentVehicle. While the view is attached it listens to five
 * trackers. Each callback redraws one part of the card on the main thread: row 1 with range or
 * refuel amount, the energy row, or the service and odometer rows. Row roles follow isElectric.
 * Electric vehicles get charge state in row 1, service in row 2 and odometer in row 3. Other
 * vehicles get voltage in row 2 and service or odometer in row 3. Registration is paired with
 * attach and detach.
 */
package de.daldazo.avacar.ui.home.adapter.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.ActiveVehicleManager;
import app.core.CruisingRangeMonitor;
import app.core.DialogBuilder;
import app.core.FuelTracker;
import app.core.VwcLogger;
import app.core.OdometerTracker;
import app.core.RefuelDetector;
import app.core.ServiceIntervalUpdater;
import app.core.UnitFormatter;
import app.core.ViewTransitions;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.vwconnect.R;

public class MyVolkswagenCustomView extends LinearLayout
        implements OdometerTracker.StateListener,
        ServiceIntervalUpdater.ServiceIntervalListener,
        RefuelDetector.StateListener,
        FuelTracker.Listener,
        CruisingRangeMonitor.Listener {

    private static final String TAG = MyVolkswagenCustomView.class.getSimpleName();

    public MyVolkswagenCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fills the energy row, which is row 1 for electric vehicles and row 2 otherwise. Electric
     * vehicles show the charge percent from getFuelValue. Other vehicles show the cruisingRange
     * argument formatted as a voltage, and both callers pass a voltage here. The right-hand icon
     * and the short separator are always hidden, while the full-width separator follows the
     * showFullSeparator boolean resource.
     */
    private void updateEnergyRow(final Vehicle vehicle, final double cruisingRange) {
        View row = findViewById(vehicle.isElectric() ? R.id.my_volkswagen_row_1 : R.id.my_volkswagen_row_2);

        TextView data = row.findViewById(R.id.layoutAdditionalTextView);
        ImageView image = row.findViewById(R.id.layoutAdditionalDataImage);
        TextView description = row.findViewById(R.id.layoutAdditionalDataDescription);

        ImageView imageRight = row.findViewById(R.id.layoutAdditionalImageRight);
        imageRight.setVisibility(GONE);

        View separator = row.findViewById(R.id.layoutAdditionalDataSeparator);
        separator.setVisibility(GONE);

        View separatorFull = row.findViewById(R.id.full_separator);
        final boolean showFullSeparatorTop = getResources().getBoolean(R.bool.showFullSeparator);
        separatorFull.setVisibility(showFullSeparatorTop ? VISIBLE : GONE);

        String dataString;
        if (vehicle.isElectric()) {
            image.setImageDrawable(getContext().getDrawable(R.drawable.electro_myvw_fuellevel));
            description.setText(R.string.electric_vehicle_charging_state);
            dataString = UnitFormatter.chargePercentText(vehicle.getFuelValue());
        } else {
            image.setImageDrawable(getContext().getDrawable(R.drawable.myvw_voltage));
            description.setText(R.string.title_section_voltage);
            dataString = UnitFormatter.voltageText(cruisingRange);
        }

        data.setText(dataString);
    }

    /**
     * Package-private wrapper around updateEnergyRow that onEnergyUpdated posts when it is called
     * off the main thread.
     */
    void refreshEnergyRow(final Vehicle vehicle, final double cruisingRange) {
        updateEnergyRow(vehicle, cruisingRange);
    }

    public void setActivity(Activity activity) {
    }

    private void onRefuelInfoClick(View view) {
        showRefuelInfoDialog();
    }

    /**
     * Writes the odometer into whichever row the caller passes, which is row 2 or row 3 depending
     * on vehicle type and service state. The info icon that opens the odometer dialog appears only
     * while the vehicle reports unresolved mileage. An odometer of zero or below shows the
     * "unknown" string instead of a distance.
     */
    private void showOdometerState(View row, Vehicle vehicle) {
        TextView data = row.findViewById(R.id.layoutAdditionalTextView);
        ImageView image = row.findViewById(R.id.layoutAdditionalDataImage);
        TextView description = row.findViewById(R.id.layoutAdditionalDataDescription);

        ImageView imageRight = row.findViewById(R.id.layoutAdditionalImageRight);

        if (vehicle.getHasUnresolvedMileage()) {
            imageRight.setVisibility(VISIBLE);
            imageRight.setImageDrawable(getContext().getDrawable(R.drawable.miniicons_info));
            imageRight.setOnClickListener((view) -> onOdometerInfoClick(view));
        } else {
            imageRight.setVisibility(GONE);
        }

        String dataString = vehicle.getOdometer() > 0 ? UnitFormatter.distanceText(vehicle.getOdometer()) : getContext().getString(R.string.kilometer_state_unknown);
        data.setText(dataString);
        image.setImageResource(R.drawable.myvw_endkm);
        description.setText(R.string.odometer_state);
    }

    private void onOdometerInfoClick(View view) {
        showOdometerInfoDialog();
    }

    /**
     * Only makes the row 1 info icon visible and attaches no click handler, so a tap relies on the
     * handler set earlier by updateRow1.
     */
    private void showRow1InfoIcon() {
        View row = findViewById(R.id.my_volkswagen_row_1);

        ImageView imageRight = row.findViewById(R.id.layoutAdditionalImageRight);
        imageRight.setVisibility(VISIBLE);
        imageRight.setImageDrawable(getContext().getDrawable(R.drawable.miniicons_info));
    }

    /**
     * The next five callbacks do nothing while the view is detached and otherwise hand a redraw to
     * ViewTransitions.runOnMainThread. Their vehicle argument is not used, because the redraw
     * methods reread the current vehicle themselves.
     */
    @Override
    public void onCarUpdated(Vehicle vehicle) {
        if (isAttachedToWindow()) {
            ViewTransitions.runOnMainThread(this::updateServiceRows);
        }
    }

    /**
     * Only reveals the row 1 info icon; lastOdometer is not used.
     */
    @Override
    public void onStateUpdated(Vehicle vehicle, double lastOdometer) {
        if (isAttachedToWindow()) {
            ViewTransitions.runOnMainThread(() -> {
                showRow1InfoIcon();
            });
        }
    }

    @Override public void onCruisingRangeChanged(Vehicle vehicle, double cruisingRange) {
        if (isAttachedToWindow()) {
            ViewTransitions.runOnMainThread(() -> {
                updateRow1();
            });
        }
    }

    @Override
    public void onStateChanged(Vehicle vehicle) {
        if (isAttachedToWindow()) {
            ViewTransitions.runOnMainThread(() -> {
                updateServiceRows();
            });
        }
    }

    @Override
    public void onFuelStateChanged(Vehicle state) {
        if (isAttachedToWindow()) {
            ViewTransitions.runOnMainThread(() -> {
                updateRow1();
            });
        }
    }

    /**
     * Unlike the callbacks above, this one is not guarded by isAttachedToWindow. It draws directly
     * when already on the main looper and otherwise posts to the view's message queue. The voltage
     * lands in updateEnergyRow's cruisingRange parameter, which non-electric vehicles display as a
     * voltage.
     */
    @Override
    public void onEnergyUpdated(Vehicle vehicle, double voltage) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            updateEnergyRow(vehicle, voltage);
        } else {
            post(() -> refreshEnergyRow(vehicle, voltage));
        }
    }

    /**
     * Display windows for the service rows: 30 is compared against remaining days and 1500 against
     * remaining distance, and a value at or below either bound counts as due.
     */
    private static class Constants {
        private static final int MAXIMUM_DISPLAYED_TIME = 30;
        private static final int MAXIMUM_DISPLAYED_MILEAGE = 1500;
    }

    // region Listener registration

    @Override
    protected void onAttachedToWindow() {
        // Registers this card with all five trackers. Each add here has a matching remove in
        // onDetachedFromWindow, so the two lists must change together.
        super.onAttachedToWindow();

        VwcLogger.debug(TAG, "Register listeners for VW Card");
        OdometerTracker.INSTANCE.addStateListener(this);
        ServiceIntervalUpdater.INSTANCE.addListener(this);
        RefuelDetector.getInstance().addStateListener(this);
        CruisingRangeMonitor.INSTANCE.addListener(this);
        FuelTracker.INSTANCE.addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        VwcLogger.debug(TAG, "unregister listeners for VW Card");
        OdometerTracker.INSTANCE.removeStateListener(this);
        ServiceIntervalUpdater.INSTANCE.removeListener(this);
        RefuelDetector.getInstance().removeStateListener(this);
        CruisingRangeMonitor.INSTANCE.removeListener(this);
        FuelTracker.INSTANCE.removeListener(this);
    }

    // endregion

    protected void updateRow1() {
        // Reads the current vehicle instead of a callback argument, so every trigger draws the
        // same vehicle.
        final Vehicle vehicle = ActiveVehicleManager.ensureCurrentVehicle();
        final View row = findViewById(R.id.my_volkswagen_row_1);

        ImageView imageRight = row.findViewById(R.id.layoutAdditionalImageRight);

        int visibility = GONE;

        // The info icon shows only when isDistanceSinceFuelUpdateHigh is true. The click handler
        // is set in every case, and a hidden icon simply gets no taps.
        if (vehicle.isDistanceSinceFuelUpdateHigh())
        {
            visibility = VISIBLE;
            imageRight.setImageDrawable(getContext().getDrawable(R.drawable.miniicons_info));
        }

        imageRight.setVisibility(visibility);
        imageRight.setOnClickListener(this::onRefuelInfoClick);

        TextView data = row.findViewById(R.id.layoutAdditionalTextView);
        // MQB-platform and electric vehicles show cruising range; all others show the refuel
        // amount.
        data.setText( vehicle.isMqbPlatform() || vehicle.isElectric()
                ? UnitFormatter.cruisingRangeText(getContext(), vehicle)
                : UnitFormatter.refuelAmountText(getContext(), vehicle) );

        // For electric vehicles updateEnergyRow also targets row 1. It replaces the range text
        // just written with the charge percentage and leaves row 1's right-hand icon hidden.
        if (vehicle.isElectric()) {
            updateEnergyRow(vehicle, vehicle.getVoltage());
        }
    }

    protected void updateServiceRows() {
        Vehicle vehicle = ActiveVehicleManager.ensureCurrentVehicle();

        View serviceIntervalRow;

        // Electric vehicles use row 2 for service and always show the odometer in row 3. Other
        // vehicles use row 3 for service and fall back to the odometer there.
        if (vehicle.isElectric()) {
            serviceIntervalRow = findViewById(R.id.my_volkswagen_row_2);
            final View odometerStateRow = findViewById(R.id.my_volkswagen_row_3);

            final View separatorView = odometerStateRow.findViewById(R.id.layoutAdditionalDataSeparator);
            separatorView.setVisibility(GONE);

            showOdometerState(odometerStateRow, vehicle);
        } else {
            serviceIntervalRow = findViewById(R.id.my_volkswagen_row_3);
        }

        if (null != serviceIntervalRow) {
            int remainingTimeInDays = vehicle.getRemainingServiceTime();
            int remainingMileage = vehicle.getRemainingServiceDistance();
            // A reading is due when it is at or below its window and is not Integer.MIN_VALUE,
            // which is excluded explicitly. For example, 20 days with 5000 remaining distance is
            // due by time, 100 days with 1200 is due by distance, and 100 days with 5000 is not
            // due.
            boolean isInServiceInterval = (remainingTimeInDays <= Constants.MAXIMUM_DISPLAYED_TIME
                    && remainingTimeInDays != Integer.MIN_VALUE)
                    || (remainingMileage <= Constants.MAXIMUM_DISPLAYED_MILEAGE
                    && remainingMileage != Integer.MIN_VALUE);
            boolean isInOilServiceInterval = (vehicle.getOilChangeRemaining() <= Constants.MAXIMUM_DISPLAYED_TIME
                    && vehicle.getOilChangeRemaining() != Integer.MIN_VALUE)
                    || (vehicle.getOilChangeDistanceLeft() <= Constants.MAXIMUM_DISPLAYED_MILEAGE
                    && vehicle.getOilChangeDistanceLeft() != Integer.MIN_VALUE);

            TextView tvRemainingDistance = serviceIntervalRow.findViewById(R.id.layoutAdditionalTextView);
            ImageView ivIcon = serviceIntervalRow.findViewById(R.id.layoutAdditionalDataImage);
            TextView tvTitle = serviceIntervalRow.findViewById(R.id.layoutAdditionalDataDescription);

            View separator = null;

            separator = serviceIntervalRow.findViewById(R.id.layoutAdditionalDataSeparator);
            separator.setVisibility(GONE);

            final View separatorFull = serviceIntervalRow.findViewById(R.id.full_separator);
            final boolean showFullSeparatorMiddle = getResources().getBoolean(R.bool.showFullSeparator);
            separatorFull.setVisibility(showFullSeparatorMiddle ? VISIBLE : GONE);

            ImageView imageRight = serviceIntervalRow.findViewById(R.id.layoutAdditionalImageRight);


            if (null != tvRemainingDistance && null != ivIcon) {
                // The general service is shown when due, the oil service when only that is due,
                // and the odometer otherwise. Electric vehicles take the first branch whenever oil
                // is not due, so they never reach the odometer branch; their row 3 already holds
                // the odometer.
                if (isInServiceInterval || (vehicle.isElectric() && !isInOilServiceInterval)) {
                    VwcLogger.debug(TAG, "Show the interval state");
                    tvRemainingDistance.setText(UnitFormatter.serviceIntervalText(getContext(), vehicle));
                    ivIcon.setImageResource(R.drawable.myvw_servicedate);
                    tvTitle.setText(R.string.service_intervals);
                    imageRight.setVisibility(GONE);
                } else if (isInOilServiceInterval) {
                    VwcLogger.debug(TAG, "Show the oil interval state");
                    tvRemainingDistance.setText(UnitFormatter.maintenanceText(getContext(), vehicle));
                    ivIcon.setImageResource(R.drawable.myvw_oilservice);
                    tvTitle.setText(R.string.service_oil);
                    imageRight.setVisibility(GONE);
                } else {
                    VwcLogger.debug(TAG, "Show the odometer state, service interval not soon enough");
                    showOdometerState(serviceIntervalRow, vehicle);
                }
            }
        }

        // Runs after the branch above for every vehicle, so row 3 always ends with both separators
        // hidden. This overrides the showFullSeparator value set earlier when row 3 is the service
        // row.
        final View separatorViewOil = findViewById(R.id.my_volkswagen_row_3).findViewById(R.id.layoutAdditionalDataSeparator);
        separatorViewOil.setVisibility(GONE);

        final View fullSeparator = findViewById(R.id.my_volkswagen_row_3).findViewById(R.id.full_separator);
        fullSeparator.setVisibility(GONE);
    }

    /**
     * Message-only dialog. The OK button has no listener, so it only closes the dialog.
     */
    public void showRefuelInfoDialog() {
        AlertDialog.Builder builder = new DialogBuilder(getContext());
        builder.setTitle(R.string.refuel_info_headline);
        builder.setMessage(R.string.refuel_info_text);
        builder.setPositiveButton(R.string.OK, null);
        builder.show();
    }

    /**
     * Same structure as showRefuelInfoDialog with the odometer texts. It is reached from the info
     * icon that showOdometerState attaches.
     */
    public void showOdometerInfoDialog() {
        AlertDialog.Builder builder = new DialogBuilder(getContext());
        builder.setTitle(R.string.odometer_resolution_headline);
        builder.setMessage(R.string.odometer_resolution_text);
        builder.setPositiveButton(R.string.OK, null);
        builder.show();
    }
}
