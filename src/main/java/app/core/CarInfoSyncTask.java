package app.core;

import android.text.TextUtils;

import de.daldazo.avacar.persistence.AvaCarDatabase;

public final class CarInfoSyncTask extends Challenge {

    /**
     * Updates the progress from the number of cars set up by the user and
     * returns whether the progress has increased.
     */
    @Override
    public boolean matchesSample(Object o) {
        // Returns false without touching progress if the challenge is inactive or completed, or if
        // the count string is null, empty or not all digits. This check keeps parseInt below from
        // failing on non-digit text.
        if (!isRunning() || isCompleted() || getSourceName() == null || getSourceName().length() == 0 || !TextUtils.isDigitsOnly(getSourceName())) {
            return false;
        }

        String countString = getSourceName();
        int numberOfCar = Integer.parseInt(countString);
        // A stored count of 0 is treated as 1. One saved vehicle then gives a difference of 0, and
        // progress depends on its VIN. A second vehicle gives a difference of 1.
        numberOfCar = numberOfCar == 0 ? 1 : numberOfCar;
        double lastSavedProgress = getAccumulated();

        int differenceBetweenCars = AvaCarDatabase.getInstance().getRegionDao().getAllVehicles().size() - numberOfCar;

        int realCarCount = AvaCarDatabase.getInstance().getRegionDao().getAllVehicles().size();
        // A negative difference, meaning fewer vehicles than the stored count, leaves progress
        // unchanged.
        if (differenceBetweenCars == 0) {
            double progress = 0;
            if (realCarCount > 0) {
                CharSequence vin = AvaCarDatabase.getInstance().getRegionDao().getAllVehicles().get(0).getVin();
                progress = vin != null && vin.length() != 0 ? 1 : 0;
            }
            setAccumulated(progress);
        }
        if (differenceBetweenCars >= 1) {
            // Progress 2 is the value that getCompletionPercent maps to 100%.
            setAccumulated(2);
            setVehicleId(ActiveVehicleManager.ensureCurrentVehicle().getId());
            setCompletedAt(System.currentTimeMillis());
        }

        // True only when progress rose, for example from 1 to 2.
        return lastSavedProgress < getAccumulated();
    }

    /**
     * Checks if the completion text has a default value; in that case calculates the number of
     * completed task related to the challenge; ie. current number of cars set up by the user
     */
    @Override
    public void onStart() {
        // Runs only while no count string is stored. Once set, it is never recomputed here. A
        // single vehicle without a VIN counts as zero cars.
        if (getSourceName() == null) {
            int numberOfCars = AvaCarDatabase.getInstance().getRegionDao().getAllVehicles().size();
            if (numberOfCars == 1) {
                CharSequence vin = AvaCarDatabase.getInstance().getRegionDao().getAllVehicles().get(0).getVin();
                if (vin == null || vin.length() == 0) {
                    numberOfCars = 0;
                }
            }
            setSourceName(String.valueOf(numberOfCars));
            setAccumulated(numberOfCars > 0 ? 1 : 0);
        }
    }

    @Override
    public double getProgressPercent(Object o) {
        // Refreshes progress first, so this call can change state. The int cast truncates, so 1.5
        // becomes 1 and maps to 50%.
        matchesSample(o);
        int progress = (int) getAccumulated();
        switch (progress) {
        case 0:
            return 0.0;
        case 1:
            return 50.0;
        default:
            return progress >= 0 ? 100.0 : 0.0;
        }
    }

    @Override
    public double scaleToTarget(double d) {
        // 0 maps to 0. Any other value up to 50, negatives included, maps to 1. Anything above 50
        // maps to 2.
        return d == 0.0 ? 0.0 : d <= 50 ? 1.0 : 2.0;
    }
}
