/*
 * Defines five score tiers. Each tier carries a level number, an inclusive score range, and
 * Android string, color and drawable resource ids for displaying it. The companion maps a stored
 * level number or a raw score to a tier, and tells whether a tier is the top one. Tier colors
 * start from the constructor argument, but the companion's init block overwrites them with one
 * shared color when AvaCarApp.supportsBackgroundSync() returns true.
 */
package app.core

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import de.daldazo.avacar.AvaCarApp
import de.daldazo.vwconnect.R

/**
 * Level numbers run from 0 to 4 without gaps, and fromLevel and isHighestLevel rely on that.
 * colorRes is not a property; it only seeds color. PLATINUM's maxScore of -1 is never compared,
 * because fromScore stops climbing at PLATINUM.
 */
enum class ChallengeLevel(val level: Int, val minScore: Int, val maxScore: Int, val stringResource: Int,
                          @ColorRes colorRes: Int, @DrawableRes val badgeResource: Int, @DrawableRes val levelUpResource: Int,
                          @DrawableRes val coronalResource: Int, @DrawableRes val newPeriodLost: Int,
                          @DrawableRes private val newPeriodConfirmed: Int, @DrawableRes val newPeriodAchieved: Int) {
    /**
     * Current score below the min for bronze
     */
    NONE(
        0,
        0,
        4999,
        R.string.level_beginner,
        R.color.vwLevelBeginner,
        R.drawable.mychallenges_nostatus,
        R.drawable.mychallenges_nostatus,
        R.drawable.mychallenges_coronal_nostatus,
        R.drawable.mychallenges_congratulation_nostatus,
        R.drawable.mychallenges_congratulation_nostatus,
        0
    ),
    /**
     * Current score reached the min for bronze
     */
    BRONZE(
        1,
        5000,
        19999,
        R.string.level_bronze,
        R.color.vwLevelBronzeLight,
        R.drawable.mychallenges_bronze,
        R.drawable.mychallenges_congratulation_bronze,
        R.drawable.mychallenges_coronal_bronze,
        R.drawable.mychallenges_congratulation_bronze,
        R.drawable.newperiod_confirmed_bronze,
        R.drawable.mychallenges_congratulation_bronze
    ),
    /**
     * Current score reached the min for silver
     */
    SILVER(
        2,
        20000,
        49999,
        R.string.level_silver,
        R.color.vwLevelSilverLight,
        R.drawable.mychallenges_silver,
        R.drawable.mychallenges_congratulation_silver,
        R.drawable.mychallenges_coronal_silver,
        R.drawable.mychallenges_congratulation_silver,
        R.drawable.newperiod_confirmed_silver,
        R.drawable.mychallenges_congratulation_silver
    ),
    /**
     * Current score reached the min for gold
     */
    GOLD(
        3,
        50000,
        99999,
        R.string.level_gold,
        R.color.vwLevelGoldLight,
        R.drawable.mychallenges_gold,
        R.drawable.mychallenges_congratulation_gold,
        R.drawable.mychallenges_coronal_gold,
        R.drawable.mychallenges_congratulation_gold,
        R.drawable.newperiod_confirmed_gold,
        R.drawable.mychallenges_congratulation_gold
    ),
    /**
     * Current score reached the min for platin
     */
    PLATINUM(
        4,
        100000,
        -1,
        R.string.level_platinum,
        R.color.vwLevelPlatinumLight,
        R.drawable.mychallenges_platin,
        R.drawable.mychallenges_congratulation_platin,
        R.drawable.mychallenges_coronal_platin,
        0,
        R.drawable.newperiod_confirmed_platinum,
        R.drawable.mychallenges_congratulation_platin
    );

    /**
     * This is mutable only inside this enum, and the companion's init block is the one shown place
     * that reassigns it.
     */
    var color = colorRes
        private set

    companion object {
        @JvmStatic
        fun fromLevel(level: Int): ChallengeLevel {
            // Any number outside 1..4 falls to NONE, so fromLevel(0), fromLevel(-1) and
            // fromLevel(5) all return NONE.
            return when {
                (level == BRONZE.level) -> {
                    BRONZE
                }
                (level == SILVER.level) -> {
                    SILVER
                }
                (level == GOLD.level) -> {
                    GOLD
                }
                (level == PLATINUM.level) -> {
                    PLATINUM
                }
                else -> {
                    NONE
                }
            }

        }

        /**
         * This runs once, when the companion is initialized and all constants already exist. When
         * the check is true, every tier's color becomes blue_600 for the rest of the process;
         * otherwise each tier keeps its constructor color.
         */
        init {
            // all levels get the same color: blue
            if (AvaCarApp.supportsBackgroundSync()) {
                NONE.color = R.color.blue_600
                BRONZE.color = R.color.blue_600
                SILVER.color = R.color.blue_600
                GOLD.color = R.color.blue_600
                PLATINUM.color = R.color.blue_600
            }
        }

        @JvmStatic
        fun isValidLevel(level: ChallengeLevel): Boolean {
            val lastLevel = fromLevel(level.level - 1)
            return lastLevel.level == level.level
        }

        @JvmStatic
        fun fromScore(score: Int): ChallengeLevel {
            var level: ChallengeLevel = NONE
            if (score > level.maxScore) {
                level = BRONZE
                if (score > level.maxScore) {
                    level = SILVER
                    if (score > level.maxScore) {
                        level = GOLD
                        if (score > level.maxScore) {
                            level = PLATINUM
                        }
                    }
                }
            }
            return level
        }

        @JvmStatic
        fun isHighestLevel(level: ChallengeLevel): Boolean {
            // Depends on fromLevel returning NONE for 5. Only PLATINUM returns true, because 4 >
            // 0. GOLD compares 3 > 4 and NONE compares 0 > 1, so both return false.
            val nextLevel = fromLevel(level.level + 1)
            return level.level > nextLevel.level
        }
    }
}
