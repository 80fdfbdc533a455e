/*
 * Translates between the statistics tiles on screen and the SmoothDriveFeature each one shows,
 * using a three-tile layout when isPhev is true and a five-tile layout otherwise. tileIdToIndex
 * turns a tile's view id into a position, and indexToStatisticType turns that position into a
 * feature. Chaining the two with the same isPhev maps a tile to its feature. For example,
 * brake_tile gives 0 and then BRAKE when isPhev is true, and 1 and then BRAKE when it is false. An
 * unknown tile yields -1 and then NONE.
 */
package app.core;

import de.daldazo.vwconnect.R;

import de.daldazo.weconnect.ui.statistics.SmoothDriveFeature;

public final class StatisticsTileMapper {
    /**
     * The constructor is private and the class has no fields, so INSTANCE is the only instance and
     * holds no state.
     */
    public static final StatisticsTileMapper INSTANCE = new StatisticsTileMapper();

    private StatisticsTileMapper() {
    }

    /**
     * With isPhev true, only indices 0 to 2 map (BRAKE, ACCELERATION, SPEED). Otherwise 0 to 4
     * map, with RPM added first and COOLANT last. Any other index, including the -1 from
     * tileIdToIndex, returns NONE.
     */
    public final SmoothDriveFeature indexToStatisticType(int index, boolean isPhev) {
        final SmoothDriveFeature type;
        if (isPhev) {
            switch (index) {
                case 0:
                    type = SmoothDriveFeature.BRAKE;
                    break;

                case 1:
                    type = SmoothDriveFeature.ACCELERATION;
                    break;

                case 2:
                    type = SmoothDriveFeature.SPEED;
                    break;

                default:
                    type = SmoothDriveFeature.NONE;
            }
        } else {
            switch (index) {
                case 0:
                    type = SmoothDriveFeature.RPM;
                    break;

                case 1:
                    type = SmoothDriveFeature.BRAKE;
                    break;

                case 2:
                    type = SmoothDriveFeature.ACCELERATION;
                    break;

                case 3:
                    type = SmoothDriveFeature.SPEED;
                    break;

                case 4:
                    type = SmoothDriveFeature.COOLANT;
                    break;

                default:
                    type = SmoothDriveFeature.NONE;
            }
        }
        return type;
    }

    /**
     * Reverses indexToStatisticType for the same isPhev value. With isPhev true, rpm_tile and
     * coolant_tile reach the default and return -1, because that layout has no positions for them.
     */
    public final int tileIdToIndex(int viewId, boolean isPhev) {
        int num;
        if (isPhev) {
            switch (viewId) {
                case R.id.acceleration_tile:
                    num = 1;
                    break;

                case R.id.brake_tile:
                    num = 0;
                    break;

                case R.id.speed_tile:
                    num = 2;
                    break;

                default:
                    num = -1;
            }
        } else {
            switch (viewId) {
                case R.id.acceleration_tile:
                    num = 2;
                    break;

                case R.id.brake_tile:
                    num = 1;
                    break;

                case R.id.coolant_tile:
                    num = 4;
                    break;

                case R.id.rpm_tile:
                    num = 0;
                    break;

                case R.id.speed_tile:
                    num = 3;
                    break;

                default:
                    num = -1;
            }
        }

        return num;
    }
}
