/*
 * Five ascending upper bounds, 35 through 100, split a percentage into score bands; each constant
 * holds only its inclusive maximum.
 */
package de.daldazo.weconnect.ui.statistics;

public enum SmoothDriveCategory {
    SMOOTH_DRIVE_CATEGORY_BEGINNER(35),
    SMOOTH_DRIVE_CATEGORY_EASY(60),
    SMOOTH_DRIVE_CATEGORY_MEDIUM(80),
    SMOOTH_DRIVE_CATEGORY_HARD(95),
    SMOOTH_DRIVE_CATEGORY_VERY_HARD(100);

    private final int max;

    SmoothDriveCategory(int max) {
        this.max = max;
    }

    public final int getMax() {
        return max;
    }
}
