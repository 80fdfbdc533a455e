/*
 * Maps each challenge category to a numeric id and the drawable, string and color resource ids
 * used to display it, all fixed per constant at construction. Most getters return those ids
 * directly. getIconRes goes through hasOpenChallenge, which asks ChallengeRepository for this
 * category's active challenges, and returns the active or the normal icon depending on the result.
 * getMainCategories lists six of the seven constants and leaves out EVENT.
 */
package app.core;

import de.daldazo.vwconnect.R;

public enum ChallengeCategory
{

    /**
     * Category ids run 0 to 5 and then jump to 7 for EVENT, so categoryId equals the ordinal for
     * every constant except EVENT, whose ordinal is 6.
     */
    DISTANCE(0, R.drawable.mychallenges_distance_normal, R.drawable.mychallenges_distance_header, R.drawable.distance_easteregg,
            R.drawable.mychallenges_distance_active, R.string.challenge_distance, R.color.vwChallenge_category_distance,
            R.color.vwChallenge_category_distance_dark, R.drawable.shape_circle_darkblue, R.drawable.statistics_distance_ws, R.drawable.mychallenges_trophywall_header_distance),
    SKILLS(1, R.drawable.mychallenges_skills_normal, R.drawable.mychallenges_skill_header, R.drawable.skills_easteregg, R.drawable.mychallenges_skills_active,
            R.string.challenge_skills, R.color.vwChallenge_category_skills, R.color.vwChallenge_category_skills_dark, R.drawable.shape_circle_yellow, R.drawable.statistics_skills_ws, R.drawable.mychallenges_trophywall_header_skill),
    EXPLORATION(2, R.drawable.mychallenges_discovery_normal, R.drawable.mychallenges_discovery_header, R.drawable.discovery_easteregg,
            R.drawable.mychallenges_discovery_active, R.string.challenge_exploration, R.color.vwChallenge_category_exploration,
            R.color.vwChallenge_category_exploration_dark, R.drawable.shape_circle_grey, R.drawable.statistics_discovery_ws, R.drawable.mychallenges_trophywall_header_discovery),
    ENVIRONMENT(3, R.drawable.mychallenges_environment_normal, R.drawable.mychallenges_enviromment_header, R.drawable.environment_easteregg,
            R.drawable.mychallenges_environment_active, R.string.challenge_environment, R.color.vwChallenge_category_environment,
            R.color.vwChallenge_category_environment_dark, R.drawable.shape_circle_green, R.drawable.statistics_enviromment_ws, R.drawable.mychallenges_trophywall_header_enviromment),
    TIME(4, R.drawable.mychallenges_time_normal, R.drawable.mychallenges_time_header, R.drawable.time_easteregg, R.drawable.mychallenges_time_active,
            R.string.challenge_time, R.color.vwChallenge_category_time, R.color.vwChallenge_category_time_dark, R.drawable.shape_circle_red
            , R.drawable.statistics_time_ws, R.drawable.mychallenges_trophywall_header_time),
    BONUS(5, R.drawable.mychallenges_bonus_normal, R.drawable.mychallenges_bonus_header, R.drawable.bonus_tour, R.drawable.mychallenges_bonus_active,
            R.string.challenge_bonus, R.color.vwChallenge_category_bonus, R.color.vwChallenge_category_bonus_dark, R.drawable.shape_circle_blue,
            R.drawable.statistics_bonus_ws, R.drawable.mychallenges_trophywall_header_bonus),
    /**
     * EVENT passes the same ten resources as BONUS, so it looks identical on screen and only its
     * id of 7 tells the two apart.
     */
    EVENT(7, R.drawable.mychallenges_bonus_normal, R.drawable.mychallenges_bonus_header, R.drawable.bonus_tour, R.drawable.mychallenges_bonus_active, R.string.challenge_bonus,
            R.color.vwChallenge_category_bonus, R.color.vwChallenge_category_bonus_dark, R.drawable.shape_circle_blue, R.drawable.statistics_bonus_ws, R.drawable.mychallenges_trophywall_header_bonus);

    /**
     * Every field except categoryId holds an Android resource id; the constructor is the only
     * place in this file that assigns them.
     */
    int categoryId;
    int normalIconRes;
    int headerRes;
    int activeIconRes;
    int titleRes;
    int colorRes;
    int darkColorRes;
    int shapeRes;
    int easterEggRes;
    int statisticsIconRes;
    int trophyWallHeaderRes;

    /**
     * Parameter order differs from field order: the easter egg resource comes fourth, before the
     * active icon, and iconRes fills normalIconRes. Every parameter is an int, so arguments
     * swapped in a constant still compile.
     */
    ChallengeCategory(int categoryId, int iconRes, int headerRes, int easterEggRes, int activeIconRes, int titleRes, int colorRes, int darkColorRes, int shapeRes,
                      int statisticsIconRes, int trophyWallHeaderRes) {
        this.categoryId = categoryId;
        normalIconRes = iconRes;
        this.headerRes = headerRes;
        this.activeIconRes = activeIconRes;
        this.easterEggRes = easterEggRes;
        this.titleRes = titleRes;
        this.colorRes = colorRes;
        this.darkColorRes = darkColorRes;
        this.shapeRes = shapeRes;
        this.statisticsIconRes = statisticsIconRes;
        this.trophyWallHeaderRes = trophyWallHeaderRes;
    }

    /**
     * Gets the main categories of challenges (all except EVENT).
     */
    public static ChallengeCategory[] getMainCategories() {
        // A new array is built on each call, so a caller may change it without affecting later
        // calls.
        return new ChallengeCategory[]{DISTANCE, SKILLS, EXPLORATION, ENVIRONMENT, TIME, BONUS};
    }

    /**
     * Walks values() in declaration order, so the result equals ordinal(). For example, EVENT
     * gives 6 even though its categoryId is 7.
     */
    public int indexOf() {
        int counter = 0;
        for (ChallengeCategory category : values()) {
            if (category.equals(this)) {
                return counter;
            }
            counter++;
        }
        return -1;
    }

    public int getStatisticsIconRes() {
        return statisticsIconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    /**
     * Returns true on the first repository challenge whose type ordinal equals categoryId and
     * whose isActive() is false; an empty list gives false.
     */
    public boolean hasOpenChallenge() {
        for (Challenge openChallenges : ChallengeRepository.INSTANCE.getActiveChallenges(this)) {
            if (openChallenges.getType().ordinal() == categoryId && !openChallenges.isActive()) {
                return true;
            }
        }
        return false;
    }

    public int getShapeRes() {
        return shapeRes;
    }

    public int getColorRes() {
        return colorRes;
    }

    public int getTrophyWallHeaderRes() {
        return trophyWallHeaderRes;
    }

    public int getNormalIconRes() {
        return normalIconRes;
    }

    public int getActiveIconRes() {
        return activeIconRes;
    }

    public int getDarkColorRes() {
        return darkColorRes;
    }

    public int getIconRes() {
        // Queries ChallengeRepository on every call through hasOpenChallenge, so avoid calling this
        // in tight loops.
        return hasOpenChallenge() ? getActiveIconRes() : getNormalIconRes();
    }
}
