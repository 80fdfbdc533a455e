/*
 * Static helpers that take a Vehicle as their first argument and decide whether reminder cards
 * should appear. They combine vehicle readings with thresholds, treat Integer.MIN_VALUE as an
 * unusable reading, and read or write flags in PreferenceStore. Most flag keys are a card prefix
 * followed by the VIN, so each vehicle is tracked separately. The oil and inspection checks also
 * reset their flag to false whenever the reminder is not due. That reset lets the card appear
 * again the next time the conditions return.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import android.text.TextUtils;

import de.daldazo.avacar.model.car.Tire;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.weconnect.ui.smartcards.cards.GeneralInspectionSmartCard;

import java.util.concurrent.TimeUnit;

public final class CarExtensionsKt {
    /**
     * Uses the vehicle only for the null check; the result is whatever the DAO reports as current,
     * whichever vehicle is passed.
     */
    public static final Tire getCarRecord(Vehicle $this$carRecord) {
        Intrinsics.checkNotNullParameter($this$carRecord, "<this>");
        return AvaCarDatabase.getInstance().getCarDao().getCurrent();
    }

    public static final boolean shouldShowOilServiceReminder(Vehicle $this$shouldShowOilServiceReminder) {
        Intrinsics.checkNotNullParameter($this$shouldShowOilServiceReminder, "<this>");
        boolean b = false;
        boolean due = false;
        // Only a low oil range or low oil distance, with no service partner contacted yet, can
        // make the reminder due.
        if (hasLowLevelWarning($this$shouldShowOilServiceReminder) && !$this$shouldShowOilServiceReminder.isServicePartnerForOilContacted()) {
            boolean z2 = false;
            CharSequence it = $this$shouldShowOilServiceReminder.getVin();
            Intrinsics.checkNotNull(it);
            if (it.length() > 0) {
                z2 = true;
            }
            // It is due only with a non-empty VIN, both oil readings valid, the oil service type
            // enabled and a non-electric vehicle.
            if (z2 && !CarExtensionsKt.hasInvalidRange($this$shouldShowOilServiceReminder) && ServiceType.OIL_SERVICE.isEnabled() && !$this$shouldShowOilServiceReminder.isElectric()) {
                due = true;
                // Due but already shown for this VIN yields false; due and not yet shown yields
                // true.
                b = !PreferenceStore.INSTANCE.getBooleanValue(Intrinsics.stringPlus("oil_service_reminder_smartcard_shown", $this$shouldShowOilServiceReminder.getVin()), false);
            }
        }
        // Clearing the flag whenever the reminder is not due means it shows again the next time it
        // becomes due.
        if (!due) {
            PreferenceStore.INSTANCE.setBoolean(Intrinsics.stringPlus("oil_service_reminder_smartcard_shown", $this$shouldShowOilServiceReminder.getVin()), false);
        }
        return b;
    }

    public static final boolean isOilLifeLow(Vehicle $this$isOilLifeLow) {
        Intrinsics.checkNotNullParameter($this$isOilLifeLow, "<this>");
        // The MIN_VALUE test stops the sentinel from counting as low: 29 is low, while
        // Integer.MIN_VALUE is below 30 but is not low.
        return $this$isOilLifeLow.getRemainingServiceTime() < 30 && $this$isOilLifeLow.getRemainingServiceTime() != Integer.MIN_VALUE;
    }

    public static final boolean shouldShowAdBlueWarning(Vehicle $this$shouldShowAdBlueWarning) {
        Intrinsics.checkNotNullParameter($this$shouldShowAdBlueWarning, "<this>");
        // The shown flags here are global keys, one for the empty (level two) card and one for the
        // low card, not one per VIN as for the other cards.
        String shownKey = $this$shouldShowAdBlueWarning.isAdBlueWarnTwo() ? "adblue_empty_smartcard_shown" : "adblue_low_smartcard_shown";
        // For example, warn level one only selects the low key, and the card shows if that flag is
        // unset and the vehicle is not electric.
        return ($this$shouldShowAdBlueWarning.isAdBlueWarnOne() || $this$shouldShowAdBlueWarning.isAdBlueWarnTwo()) && !$this$shouldShowAdBlueWarning.isElectric() && !PreferenceStore.INSTANCE.getBooleanValue(shownKey, false);
    }

    public static final boolean hasLowLevelWarning(Vehicle $this$hasLowLevelWarning) {
        Intrinsics.checkNotNullParameter($this$hasLowLevelWarning, "<this>");
        // True when either oil reading is below its threshold: under 30 remaining, or under 1500
        // distance left.
        return CarExtensionsKt.isRangeLow($this$hasLowLevelWarning) || CarExtensionsKt.isSecondaryRangeLow($this$hasLowLevelWarning);
    }

    public static final boolean shouldShowTireAppointment(Vehicle $this$shouldShowTireAppointment) {
        Intrinsics.checkNotNullParameter($this$shouldShowTireAppointment, "<this>");
        Tire carRecord = CarExtensionsKt.getCarRecord($this$shouldShowTireAppointment);
        boolean z = false;
        if (carRecord != null) {
            // The key joins the prefix, record id and change time, so a new change time gets an
            // unset flag: id 7 with time 1000 reads "tire_appointment_smartcard_shown71000".
            boolean smartcardShown = PreferenceStore.INSTANCE.getBooleanValue(Intrinsics.stringPlus("tire_appointment_smartcard_shown" + carRecord.getId(), Long.valueOf(carRecord.getTimeUntilChange())), false);
            // A zero change date, a negative push reminder or an already shown card all block the
            // card.
            if (carRecord.getTireChangeDate() == 0 || carRecord.getReminderForPush() < 0 || smartcardShown) {
                return false;
            }
            long timeUntilChange = carRecord.getTimeUntilChange();
            // The card is due only after the current epoch millis have passed the stored change
            // time.
            if (System.currentTimeMillis() > timeUntilChange) {
                z = true;
            }
        }
        return z;
    }

    public static final void markCarManagementShown(Vehicle $this$markCarManagementShown) {
        Intrinsics.checkNotNullParameter($this$markCarManagementShown, "<this>");
        String vin = $this$markCarManagementShown.getVin();
        Intrinsics.checkNotNull(vin);
        // VIN "ABC" gives key "ABCis_car_management_show"; getCarManagementShownTime builds the
        // same key, so both must change together.
        String key = kotlin.text.StringsKt.replace("{vin}is_car_management_show", "{vin}", vin, false);
        PreferenceStore.INSTANCE.setLong(key, System.currentTimeMillis());
    }

    public static final boolean isCarManagementDue(Vehicle $this$isCarManagementDue) {
        Intrinsics.checkNotNullParameter($this$isCarManagementDue, "<this>");
        long carManagementShownTime = CarExtensionsKt.getCarManagementShownTime($this$isCarManagementDue);
        // 14 days equals 1,209,600,000 ms.
        long timeInterval = TimeUnit.DAYS.toMillis(14);
        // An empty VIN never counts as due; otherwise it is due if never shown (-1) or if shown at
        // T and now is at least T plus 1,209,600,000.
        if (TextUtils.isEmpty($this$isCarManagementDue.getVin()) || !(carManagementShownTime == -1 || System.currentTimeMillis() >= carManagementShownTime + timeInterval)) {
            return false;
        }
        return true;
    }

    public static final boolean shouldShowInspectionService(Vehicle $this$shouldShowInspectionService) {
        Intrinsics.checkNotNullParameter($this$shouldShowInspectionService, "<this>");
        boolean b = false;
        boolean due = false;
        // Follows the oil reminder pattern, but uses time and distance service readings and has no
        // electric-vehicle exception.
        if (CarExtensionsKt.isAnyValueLow($this$shouldShowInspectionService) && !$this$shouldShowInspectionService.isServicePartnerForServiceContacted()) {
            CharSequence it = $this$shouldShowInspectionService.getVin();
            Intrinsics.checkNotNull(it);
            boolean z = false;
            if (it.length() > 0) {
                z = true;
            }
            if (z && !CarExtensionsKt.hasInvalidReadings($this$shouldShowInspectionService) && ServiceType.INSPECTION_SERVICE.isEnabled()) {
                due = true;
                b = !PreferenceStore.INSTANCE.getBooleanValue(Intrinsics.stringPlus("inspection_service_smartcard_shown", $this$shouldShowInspectionService.getVin()), false);
            }
        }
        // Resetting when not due lets the inspection card reappear once it becomes due again.
        if (!due) {
            PreferenceStore.INSTANCE.setBoolean(Intrinsics.stringPlus("inspection_service_smartcard_shown", $this$shouldShowInspectionService.getVin()), false);
        }
        return b;
    }

    public static final CarportData getCarStatus(Vehicle $this$carStatus) {
        Intrinsics.checkNotNullParameter($this$carStatus, "<this>");
        return AvaCarDatabase.getInstance().getDeviceDao().findByVehicle($this$carStatus);
    }

    public static final boolean isRangeLow(Vehicle $this$isRangeLow) {
        Intrinsics.checkNotNullParameter($this$isRangeLow, "<this>");
        double d = $this$isRangeLow.getOilChangeRemaining();
        // -2.147483648E9 equals Integer.MIN_VALUE as a double, the same sentinel the other checks
        // exclude.
        return d < 30.0d && $this$isRangeLow.getOilChangeRemaining() != -2.147483648E9d;
    }

    public static final boolean hasVin(Vehicle $this$hasVin) {
        Intrinsics.checkNotNullParameter($this$hasVin, "<this>");
        CharSequence it = $this$hasVin.getVin();
        Intrinsics.checkNotNull(it);
        return it.length() > 0;
    }

    public static final boolean shouldShowRefuelReminder(Vehicle $this$shouldShowRefuelReminder) {
        Intrinsics.checkNotNullParameter($this$shouldShowRefuelReminder, "<this>");
        double d = $this$shouldShowRefuelReminder.getFuelValue();
        // Fuel must be strictly between 0 and 10: 9.5 passes, while 0 and 10 do not.
        return d > 0.0d && $this$shouldShowRefuelReminder.getFuelValue() < 10.0d && !$this$shouldShowRefuelReminder.isPq() && !PreferenceStore.INSTANCE.getBooleanValue(Intrinsics.stringPlus("refuel_reminder_smartcard_shown", $this$shouldShowRefuelReminder.getVin()), false);
    }

    public static final boolean hasInvalidReadings(Vehicle $this$hasInvalidReadings) {
        Intrinsics.checkNotNullParameter($this$hasInvalidReadings, "<this>");
        // Either sentinel reading makes the pair unusable, which blocks the inspection reminder.
        return $this$hasInvalidReadings.getRemainingServiceTime() == Integer.MIN_VALUE || $this$hasInvalidReadings.getRemainingServiceDistance() == Integer.MIN_VALUE;
    }

    public static final boolean isSecondaryValueLow(Vehicle $this$isSecondaryValueLow) {
        Intrinsics.checkNotNullParameter($this$isSecondaryValueLow, "<this>");
        // 1499 is low; the MIN_VALUE sentinel is excluded even though it is below 1500.
        return $this$isSecondaryValueLow.getRemainingServiceDistance() < 1500 && $this$isSecondaryValueLow.getRemainingServiceDistance() != Integer.MIN_VALUE;
    }

    public static final boolean isAnyValueLow(Vehicle $this$isAnyValueLow) {
        Intrinsics.checkNotNullParameter($this$isAnyValueLow, "<this>");
        return CarExtensionsKt.isOilLifeLow($this$isAnyValueLow) || CarExtensionsKt.isSecondaryValueLow($this$isAnyValueLow);
    }

    public static final boolean isSecondaryRangeLow(Vehicle $this$isSecondaryRangeLow) {
        Intrinsics.checkNotNullParameter($this$isSecondaryRangeLow, "<this>");
        double d = $this$isSecondaryRangeLow.getOilChangeDistanceLeft();
        return d < 1500.0d && $this$isSecondaryRangeLow.getOilChangeDistanceLeft() != -2.147483648E9d;
    }

    private static final boolean hasInvalidRange(Vehicle $this$hasInvalidRange) {
        // The int cast saturates, so any reading at or below -2147483648, such as -3e9, counts as
        // invalid here, whereas isRangeLow excludes only the exact value.
        return ((int) $this$hasInvalidRange.getOilChangeRemaining()) == Integer.MIN_VALUE || ((int) $this$hasInvalidRange.getOilChangeDistanceLeft()) == Integer.MIN_VALUE;
    }

    public static final long getCarManagementShownTime(Vehicle $this$carManagementShownTime) {
        Intrinsics.checkNotNullParameter($this$carManagementShownTime, "<this>");
        String vin = $this$carManagementShownTime.getVin();
        Intrinsics.checkNotNull(vin);
        String key = kotlin.text.StringsKt.replace("{vin}is_car_management_show", "{vin}", vin, false);
        // Returns -1 when no time has been stored, which isCarManagementDue treats as never shown.
        return PreferenceStore.INSTANCE.getLongWithDefault(key, -1L);
    }

    public static final boolean isCardDelayElapsed(Vehicle $this$isCardDelayElapsed) {
        Intrinsics.checkNotNullParameter($this$isCardDelayElapsed, "<this>");
        GeneralInspectionSmartCard.Companion companion = GeneralInspectionSmartCard.Companion;
        long appearanceTime = companion.getFirstAppearance($this$isCardDelayElapsed);
        // An unrecorded first appearance (-1) gives false; otherwise true once the reminder
        // interval has passed since that first appearance.
        return appearanceTime != -1 && System.currentTimeMillis() >= appearanceTime + companion.getReminderIntervalMillis();
    }
}
