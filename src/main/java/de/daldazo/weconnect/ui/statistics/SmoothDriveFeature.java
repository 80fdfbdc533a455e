/*
 * Ties each scored driving aspect to string resource ids: a heading plus a title and description
 * for each of the five SmoothDriveCategory bands. Both lookups turn a percentage into a band by
 * testing the category maxima in order, so changing those bounds moves every feature's text at
 * once. NONE carries -1 in every slot, so its lookups return -1 for any input.
 */
package de.daldazo.weconnect.ui.statistics;

import de.daldazo.vwconnect.R;

public enum SmoothDriveFeature {
    /**
     * Arguments go heading first, then title and description pairs for beginner, easy, medium,
     * hard and very hard, matching the constructor order.
     */
    RPM(R.string.engine_speed,
            R.string.smooth_drive_rpm_1_title,
            R.string.smooth_drive_rpm_1_description,
            R.string.smooth_drive_rpm_2_title,
            R.string.smooth_drive_rpm_2_description,
            R.string.smooth_drive_rpm_2_title,
            R.string.smooth_drive_rpm_3_description,
            R.string.smooth_drive_rpm_2_title,
            R.string.smooth_drive_rpm_4_description,
            R.string.smooth_drive_rpm_2_title,
            R.string.smooth_drive_rpm_5_description),
    ACCELERATION(R.string.gentle_driving_description_acceleration,
            R.string.smooth_drive_acceleration_1_title,
            R.string.smooth_drive_acceleration_1_description,
            R.string.smooth_drive_acceleration_2_title,
            R.string.smooth_drive_acceleration_2_description,
            R.string.smooth_drive_acceleration_3_title,
            R.string.smooth_drive_acceleration_3_description,
            R.string.smooth_drive_acceleration_4_title,
            R.string.smooth_drive_acceleration_4_description,
            R.string.smooth_drive_acceleration_5_title,
            R.string.smooth_drive_acceleration_5_description),
    COOLANT(R.string.coolant,
            R.string.smooth_drive_coolant_1_title,
            R.string.smooth_drive_coolant_1_description,
            R.string.smooth_drive_coolant_2_title,
            R.string.smooth_drive_coolant_2_description,
            R.string.smooth_drive_coolant_3_title,
            R.string.smooth_drive_coolant_3_description,
            R.string.smooth_drive_coolant_4_title,
            R.string.smooth_drive_coolant_4_description,
            R.string.smooth_drive_coolant_5_title,
            R.string.smooth_drive_coolant_5_description),
    BRAKE(R.string.gentle_driving_description_brake,
            R.string.smooth_drive_brake_1_title,
            R.string.smooth_drive_brake_1_description,
            R.string.smooth_drive_brake_2_title,
            R.string.smooth_drive_brake_2_description,
            R.string.smooth_drive_brake_3_title,
            R.string.smooth_drive_brake_3_description,
            R.string.smooth_drive_brake_4_title,
            R.string.smooth_drive_brake_4_description,
            R.string.smooth_drive_brake_5_title,
            R.string.smooth_drive_brake_5_description),
    SPEED(R.string.speed,
            R.string.smooth_drive_speed_1_title,
            R.string.smooth_drive_speed_1_description,
            R.string.smooth_drive_speed_2_title,
            R.string.smooth_drive_speed_2_description,
            R.string.smooth_drive_speed_3_title,
            R.string.smooth_drive_speed_3_description,
            R.string.smooth_drive_speed_4_title,
            R.string.smooth_drive_speed_4_description,
            R.string.smooth_drive_speed_5_title,
            R.string.smooth_drive_speed_5_description),
    /**
     * Every slot is -1, so getTitleId and both category lookups return -1 on NONE whatever the
     * percentage.
     */
    NONE(-1,
            -1,
            -1,
            -1,
            -1,
            -1,
            -1,
            -1,
            -1,
            -1,
            -1);

    /**
     * All fields are R.string ids fixed per constant; nothing changes them after construction.
     */
    private final int titleId;
    private final int beginnerTitleId;
    private final int beginnerDescriptionId;
    private final int easyTitleId;
    private final int easyDescriptionId;
    private final int mediumTitleId;
    private final int mediumDescriptionId;
    private final int hardTitleId;
    private final int hardDescriptionId;
    private final int veryHardTitleId;
    private final int veryHardDescriptionId;

    /**
     * Assigns by position, so swapping two arguments in a constant shows the wrong text without
     * any error.
     */
    SmoothDriveFeature(int titleId, int beginnerTitleId, int beginnerDescriptionId, int easyTitleId, int easyDescriptionId, int mediumTitleId, int mediumDescriptionId, int hardTitleId, int hardDescriptionId, int veryHardTitleId, int veryHardDescriptionId) {
        this.titleId = titleId;
        this.beginnerTitleId = beginnerTitleId;
        this.beginnerDescriptionId = beginnerDescriptionId;
        this.easyTitleId = easyTitleId;
        this.easyDescriptionId = easyDescriptionId;
        this.mediumTitleId = mediumTitleId;
        this.mediumDescriptionId = mediumDescriptionId;
        this.hardTitleId = hardTitleId;
        this.hardDescriptionId = hardDescriptionId;
        this.veryHardTitleId = veryHardTitleId;
        this.veryHardDescriptionId = veryHardDescriptionId;
    }

    /**
     * The heading does not depend on any percentage.
     */
    public final int getTitleId() {
        return this.titleId;
    }

    /**
     * Bands traced through the nested conditions: up to 35 is beginner, 36–60 easy, 61–80 medium,
     * 81–95 hard and 96–100 very hard. Example: 72 passes >35, fails ≤60 and meets ≤80, so it gets
     * mediumDescriptionId. Anything above 100 falls past the last test and, like zero or a
     * negative value, gets the beginner text.
     */
    public final int getDescriptionIdForCategory(int percentage) {
        // The outer else takes 35 and below; the remaining bounds are checked in ascending order,
        // and the first one met wins.
        return percentage > SmoothDriveCategory.SMOOTH_DRIVE_CATEGORY_BEGINNER.getMax() ?
                percentage <= SmoothDriveCategory.SMOOTH_DRIVE_CATEGORY_EASY.getMax() ?
                        easyDescriptionId :
                        percentage <= SmoothDriveCategory.SMOOTH_DRIVE_CATEGORY_MEDIUM.getMax() ?
                                mediumDescriptionId :
                                percentage <= SmoothDriveCategory.SMOOTH_DRIVE_CATEGORY_HARD.getMax() ?
                                        hardDescriptionId :
                                        percentage <= SmoothDriveCategory.SMOOTH_DRIVE_CATEGORY_VERY_HARD.getMax() ?
                                                veryHardDescriptionId :
                                                beginnerDescriptionId :
                beginnerDescriptionId;
    }

    /**
     * Uses the same thresholds as getDescriptionIdForCategory, so a percentage always gets a title
     * and description from the same band; 101 gives beginnerTitleId and 96 gives veryHardTitleId.
     */
    public final int getTitleIdForCategory(int percentage) {
        return percentage > SmoothDriveCategory.SMOOTH_DRIVE_CATEGORY_BEGINNER.getMax() ?
                percentage <= SmoothDriveCategory.SMOOTH_DRIVE_CATEGORY_EASY.getMax() ?
                        easyTitleId :
                        percentage <= SmoothDriveCategory.SMOOTH_DRIVE_CATEGORY_MEDIUM.getMax() ?
                                mediumTitleId :
                                percentage <= SmoothDriveCategory.SMOOTH_DRIVE_CATEGORY_HARD.getMax() ?
                                        hardTitleId :
                                        percentage <= SmoothDriveCategory.SMOOTH_DRIVE_CATEGORY_VERY_HARD.getMax() ?
                                                veryHardTitleId :
                                                beginnerTitleId :
                beginnerTitleId;
    }
}
