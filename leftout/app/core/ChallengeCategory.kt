/*
 * Enumerates the challenge categories, each carrying an id number plus resource ids for its icons,
 * label text, colors, circle background, statistics background and trophy-wall header. Callers
 * mostly read the public properties and derived getters. The icon getter asks ChallengeRepository
 * for the category's challenges on every read, so its result follows the repository's current
 * state rather than being fixed per constant. EVENT reuses every resource of BONUS but has its own
 * id, and allCategories leaves it out.
 */
package app.core

import de.daldazo.vwconnect.R

enum class ChallengeCategory(private val id: Int, private val normal_icon: Int, private val header_icon: Int, private val easter_icon: Int, private val active_icon: Int, private val text_id: Int, val colorId: Int, val colorDarkId: Int, private val bgDrawable: Int, val statisticBackgroundIcon: Int, val trophyHeaderIcon: Int) {
    DISTANCE(0, R.drawable.mychallenges_distance_normal, R.drawable.mychallenges_distance_header, R.drawable.distance_easteregg, R.drawable.mychallenges_distance_active, R.string.challenge_distance, R.color.vwChallenge_category_distance, R.color.vwChallenge_category_distance_dark, R.drawable.shape_circle_darkblue, R.drawable.statistics_distance_ws, R.drawable.mychallenges_trophywall_header_distance),
    SKILLS(1, R.drawable.mychallenges_skills_normal, R.drawable.mychallenges_skill_header, R.drawable.skills_easteregg, R.drawable.mychallenges_skills_active, R.string.challenge_skills, R.color.vwChallenge_category_skills, R.color.vwChallenge_category_skills_dark, R.drawable.shape_circle_yellow, R.drawable.statistics_skills_ws, R.drawable.mychallenges_trophywall_header_skill),
    EXPLORATION(2, R.drawable.mychallenges_discovery_normal, R.drawable.mychallenges_discovery_header, R.drawable.discovery_easteregg, R.drawable.mychallenges_discovery_active, R.string.challenge_exploration, R.color.vwChallenge_category_exploration, R.color.vwChallenge_category_exploration_dark, R.drawable.shape_circle_grey, R.drawable.statistics_discovery_ws, R.drawable.mychallenges_trophywall_header_discovery),
    ENVIRONMENT(3, R.drawable.mychallenges_environment_normal, R.drawable.mychallenges_enviromment_header, R.drawable.environment_easteregg, R.drawable.mychallenges_environment_active, R.string.challenge_environment, R.color.vwChallenge_category_environment, R.color.vwChallenge_category_environment_dark, R.drawable.shape_circle_green, R.drawable.statistics_enviromment_ws, R.drawable.mychallenges_trophywall_header_enviromment),
    TIME(4, R.drawable.mychallenges_time_normal, R.drawable.mychallenges_time_header, R.drawable.time_easteregg, R.drawable.mychallenges_time_active, R.string.challenge_time, R.color.vwChallenge_category_time, R.color.vwChallenge_category_time_dark, R.drawable.shape_circle_red, R.drawable.statistics_time_ws, R.drawable.mychallenges_trophywall_header_time),
    BONUS(5, R.drawable.mychallenges_bonus_normal, R.drawable.mychallenges_bonus_header, R.drawable.bonus_tour, R.drawable.mychallenges_bonus_active, R.string.challenge_bonus, R.color.vwChallenge_category_bonus, R.color.vwChallenge_category_bonus_dark, R.drawable.shape_circle_blue, R.drawable.statistics_bonus_ws, R.drawable.mychallenges_trophywall_header_bonus),
    /**
     * EVENT's id is 7, not 6, so for this constant id and index differ: index yields 6, its
     * position in values().
     */
    EVENT(7, R.drawable.mychallenges_bonus_normal, R.drawable.mychallenges_bonus_header, R.drawable.bonus_tour, R.drawable.mychallenges_bonus_active, R.string.challenge_bonus, R.color.vwChallenge_category_bonus, R.color.vwChallenge_category_bonus_dark, R.drawable.shape_circle_blue, R.drawable.statistics_bonus_ws, R.drawable.mychallenges_trophywall_header_bonus);

    /**
     * True when any challenge returned for this category has a mode whose ordinal equals this
     * category's id and is not completed. It compares against id, not the enum position, so for
     * EVENT it looks for mode ordinal 7. The mode!! assertion throws if a returned challenge has a
     * null mode.
     */
    private fun hasActiveChallenge(): Boolean {
        return ChallengeRepository.getChallengesForCategory(this).any { it.mode!!.ordinal == id && !it.isCompleted }
    }

    companion object {
        // EVENT is not part of this list
        @JvmStatic
        fun allCategories(): Array<out ChallengeCategory> = arrayOf(DISTANCE, SKILLS, EXPLORATION, ENVIRONMENT, TIME, BONUS)
    }

    val backgroundDrawable: Int
        get() = this.bgDrawable

    val textId: Int
        get() = this.text_id

    /**
     * Position of this constant in declaration order, found by a linear scan over values(). For
     * DISTANCE through BONUS it equals id, and for EVENT it is 6. The -1 fallback is never
     * reached, because every constant appears in values().
     */
    val index: Int
        get() {
            for ((i, category) in values().withIndex()) {
                if (category == this) {
                    return i
                }
            }
            return -1
        }

    /**
     * Queries the repository on each access, so the active icon appears as soon as an uncompleted
     * matching challenge exists and disappears once none is left.
     */
    val icon: Int
        get() = if (hasActiveChallenge()) active_icon else normal_icon

}
