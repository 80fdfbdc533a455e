/*
 * Maps a drive mode and a chart value to an Android string resource id by comparing the value
 * against five ascending upper bounds held by the enum constants. Each mode has its own set of
 * five texts, and the first bound the value does not exceed picks the text. The lookup is static
 * and reads every bound through getThreshold, so changing one constant's number shifts that band
 * for all modes at once.
 */
package app.core;

import de.daldazo.vwconnect.R;

/**
 * Individual threshold range to calculate smoothdrive category.
 */
public enum SmoothDriveCategory {

    /**
     * SmoothDrive lower Category
     */
    SMOOTH_DRIVE_CATEGORIE_1(35),

    /**
     * SmoothDrive Category 2
     */
    SMOOTH_DRIVE_CATEGORIE_2(60),

    /**
     * SmoothDrive Category 3
     */
    SMOOTH_DRIVE_CATEGORIE_3(80),

    /**
     * SmoothDrive Category 4
     */
    SMOOTH_DRIVE_CATEGORIE_4(95),

    /**
     * SmoothDrive upper Category
     */
    SMOOTH_DRIVE_CATEGORIE_5(100);

    /**
     * Inclusive upper bound of the band, listed in ascending order 35, 60, 80, 95, 100 across the
     * constants; getStringResource depends on that order because it tests from the lowest bound up
     * and stops at the first match.
     */
    private int threshold;

    SmoothDriveCategory(int threshold) {
        this.threshold = threshold;
    }

    /**
     * Get string resource id to ref a proper text for a given category.
     *
     * @param driveMode
     * @param chartValue
     * @return string resource
     */

    public static int getStringResource(DriveMode driveMode, int chartValue) {
        // A mode that has no case here goes to default and yields 0, so a caller must be ready to
        // get 0 instead of a text id.
        switch (driveMode) {
            case RPM:
                // Bands are inclusive at the top: 35 maps to text 1 and 36 to text 2. For example,
                // 70 fails 35 and 60 and passes 80, so RPM gives smooth_drive_rpm_3. Zero and
                // negative values land in text 1.
                if (chartValue <= SMOOTH_DRIVE_CATEGORIE_1.getThreshold()) {
                    return R.string.smooth_drive_rpm_1;
                }
                if (chartValue <= SMOOTH_DRIVE_CATEGORIE_2.getThreshold()) {
                    return R.string.smooth_drive_rpm_2;
                }
                if (chartValue <= SMOOTH_DRIVE_CATEGORIE_3.getThreshold()) {
                    return R.string.smooth_drive_rpm_3;
                }
                if (chartValue <= SMOOTH_DRIVE_CATEGORIE_4.getThreshold()) {
                    return R.string.smooth_drive_rpm_4;
                }
                if (chartValue <= SMOOTH_DRIVE_CATEGORIE_5.getThreshold()) {
                    return R.string.smooth_drive_rpm_5;
                }
            // A value above 100 fails all five RPM checks and, with no return or break, falls into
            // this case. It fails these checks too and keeps falling until the return 0 under
            // COOLANT.
            case ACCELERATION:
                if (chartValue <= SMOOTH_DRIVE_CATEGORIE_1.getThreshold()) {
                    return R.string.smooth_drive_acceleration_1;
                }
                if (chartValue <= SMOOTH_DRIVE_CATEGORIE_2.getThreshold()) {
                    return R.string.smooth_drive_acceleration_2;
                }
                if (chartValue <= SMOOTH_DRIVE_CATEGORIE_3.getThreshold()) {
                    return R.string.smooth_drive_acceleration_3;
                }
                if (chartValue <= SMOOTH_DRIVE_CATEGORIE_4.getThreshold()) {
                    return R.string.smooth_drive_acceleration_4;
                }
                if (chartValue <= SMOOTH_DRIVE_CATEGORIE_5.getThreshold()) {
                    return R.string.smooth_drive_acceleration_5;
                }
            case BRAKE:
                if (chartValue <= SMOOTH_DRIVE_CATEGORIE_1.getThreshold()) {
                    return R.string.smooth_drive_brake_1;
                }
                if (chartValue <= SMOOTH_DRIVE_CATEGORIE_2.getThreshold()) {
                    return R.string.smooth_drive_brake_2;
                }
                if (chartValue <= SMOOTH_DRIVE_CATEGORIE_3.getThreshold()) {
                    return R.string.smooth_drive_brake_3;
                }
                if (chartValue <= SMOOTH_DRIVE_CATEGORIE_4.getThreshold()) {
                    return R.string.smooth_drive_brake_4;
                }
                if (chartValue <= SMOOTH_DRIVE_CATEGORIE_5.getThreshold()) {
                    return R.string.smooth_drive_brake_5;
                }
            case SPEED:
                if (chartValue <= SMOOTH_DRIVE_CATEGORIE_1.getThreshold()) {
                    return R.string.smooth_drive_speed_1;
                }
                if (chartValue <= SMOOTH_DRIVE_CATEGORIE_2.getThreshold()) {
                    return R.string.smooth_drive_speed_2;
                }
                if (chartValue <= SMOOTH_DRIVE_CATEGORIE_3.getThreshold()) {
                    return R.string.smooth_drive_speed_3;
                }
                if (chartValue <= SMOOTH_DRIVE_CATEGORIE_4.getThreshold()) {
                    return R.string.smooth_drive_speed_4;
                }
                if (chartValue <= SMOOTH_DRIVE_CATEGORIE_5.getThreshold()) {
                    return R.string.smooth_drive_speed_5;
                }
            case COOLANT:
                if (chartValue <= SMOOTH_DRIVE_CATEGORIE_1.getThreshold()) {
                    return R.string.smooth_drive_coolant_1;
                }
                if (chartValue <= SMOOTH_DRIVE_CATEGORIE_2.getThreshold()) {
                    return R.string.smooth_drive_coolant_2;
                }
                if (chartValue <= SMOOTH_DRIVE_CATEGORIE_3.getThreshold()) {
                    return R.string.smooth_drive_coolant_3;
                }
                if (chartValue <= SMOOTH_DRIVE_CATEGORIE_4.getThreshold()) {
                    return R.string.smooth_drive_coolant_4;
                }
                if (chartValue <= SMOOTH_DRIVE_CATEGORIE_5.getThreshold()) {
                    return R.string.smooth_drive_coolant_5;
                }
                // Reached by any handled mode whose value is above 100, through the fall-through
                // from the earlier cases.
                return 0;
            default:
                return 0;
        }
    }

    /**
     * Used only by getStringResource in this code, to read each band's upper bound.
     */
    public int getThreshold() {
        return threshold;
    }
}
