/*
 * Maps a smooth-drive score and a criteria type to a localized string resource id. The five enum
 * constants hold inclusive upper bounds in ascending order (35, 60, 80, 95, 100), so together they
 * split the range up to 100 into five buckets. getCategoryStringRes checks the bounds from lowest
 * to highest and picks the text for the first bucket whose max the value does not exceed. It
 * returns 0 when no text applies.
 */
package de.daldazo.avacar.ui.challenges.piechart

import app.core.SmoothDriveCriteriaType
import de.daldazo.vwconnect.R

/**
 * Max values for Smooth Drive categories and check helper
 */
enum class SmoothDriveCategory(val max: Int) {
    /**
     * No lower bound is checked, so this bucket also takes zero and negative values.
     */
    SMOOTH_DRIVE_CATEGORIE_1(35),
    SMOOTH_DRIVE_CATEGORIE_2(60),
    SMOOTH_DRIVE_CATEGORIE_3(80),
    SMOOTH_DRIVE_CATEGORIE_4(95),
    /**
     * 100 is the highest bound; any value above it matches no bucket.
     */
    SMOOTH_DRIVE_CATEGORIE_5(100);

    companion object {
        /**
         * Picks the criteria type first, then the bucket. A null type, or a type not listed below,
         * gives 0, so callers must treat 0 as "no resource".
         */
        @JvmStatic
        fun getCategoryStringRes(criteriaType: SmoothDriveCriteriaType?, value: Int): Int {
            return when (criteriaType) {
                SmoothDriveCriteriaType.RPM -> when {
                    // Checks must stay in ascending order for the first match to be the right
                    // bucket. Example: 70 fails 35 and 60, then passes 80, giving
                    // smooth_drive_rpm_3.
                    value <= SmoothDriveCategory.SMOOTH_DRIVE_CATEGORIE_1.max -> R.string.smooth_drive_rpm_1
                    value <= SmoothDriveCategory.SMOOTH_DRIVE_CATEGORIE_2.max -> R.string.smooth_drive_rpm_2
                    value <= SmoothDriveCategory.SMOOTH_DRIVE_CATEGORIE_3.max -> R.string.smooth_drive_rpm_3
                    value <= SmoothDriveCategory.SMOOTH_DRIVE_CATEGORIE_4.max -> R.string.smooth_drive_rpm_4
                    // For example, 101 fails every bound and reaches else -> 0.
                    value <= SmoothDriveCategory.SMOOTH_DRIVE_CATEGORIE_5.max -> R.string.smooth_drive_rpm_5
                    else -> 0
                }

                SmoothDriveCriteriaType.ACCELERATION -> when {
                    value <= SmoothDriveCategory.SMOOTH_DRIVE_CATEGORIE_1.max -> R.string.smooth_drive_acceleration_1
                    value <= SmoothDriveCategory.SMOOTH_DRIVE_CATEGORIE_2.max -> R.string.smooth_drive_acceleration_2
                    value <= SmoothDriveCategory.SMOOTH_DRIVE_CATEGORIE_3.max -> R.string.smooth_drive_acceleration_3
                    value <= SmoothDriveCategory.SMOOTH_DRIVE_CATEGORIE_4.max -> R.string.smooth_drive_acceleration_4
                    value <= SmoothDriveCategory.SMOOTH_DRIVE_CATEGORIE_5.max -> R.string.smooth_drive_acceleration_5
                    else -> 0
                }

                SmoothDriveCriteriaType.BRAKE -> when {
                    value <= SmoothDriveCategory.SMOOTH_DRIVE_CATEGORIE_1.max -> R.string.smooth_drive_brake_1
                    value <= SmoothDriveCategory.SMOOTH_DRIVE_CATEGORIE_2.max -> R.string.smooth_drive_brake_2
                    value <= SmoothDriveCategory.SMOOTH_DRIVE_CATEGORIE_3.max -> R.string.smooth_drive_brake_3
                    value <= SmoothDriveCategory.SMOOTH_DRIVE_CATEGORIE_4.max -> R.string.smooth_drive_brake_4
                    value <= SmoothDriveCategory.SMOOTH_DRIVE_CATEGORIE_5.max -> R.string.smooth_drive_brake_5
                    else -> 0
                }

                SmoothDriveCriteriaType.SPEED -> when {
                    value <= SmoothDriveCategory.SMOOTH_DRIVE_CATEGORIE_1.max -> R.string.smooth_drive_speed_1
                    value <= SmoothDriveCategory.SMOOTH_DRIVE_CATEGORIE_2.max -> R.string.smooth_drive_speed_2
                    value <= SmoothDriveCategory.SMOOTH_DRIVE_CATEGORIE_3.max -> R.string.smooth_drive_speed_3
                    value <= SmoothDriveCategory.SMOOTH_DRIVE_CATEGORIE_4.max -> R.string.smooth_drive_speed_4
                    value <= SmoothDriveCategory.SMOOTH_DRIVE_CATEGORIE_5.max -> R.string.smooth_drive_speed_5
                    else -> 0
                }

                SmoothDriveCriteriaType.COOLANT -> when {
                    value <= SmoothDriveCategory.SMOOTH_DRIVE_CATEGORIE_1.max -> R.string.smooth_drive_coolant_1
                    value <= SmoothDriveCategory.SMOOTH_DRIVE_CATEGORIE_2.max -> R.string.smooth_drive_coolant_2
                    value <= SmoothDriveCategory.SMOOTH_DRIVE_CATEGORIE_3.max -> R.string.smooth_drive_coolant_3
                    value <= SmoothDriveCategory.SMOOTH_DRIVE_CATEGORIE_4.max -> R.string.smooth_drive_coolant_4
                    value <= SmoothDriveCategory.SMOOTH_DRIVE_CATEGORIE_5.max -> R.string.smooth_drive_coolant_5
                    else -> 0
                }

                else -> 0
            }
        }
    }
}
