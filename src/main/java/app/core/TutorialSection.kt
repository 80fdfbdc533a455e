/*
 * Describes each tutorial section as a fixed bundle of resources: a feature constant string,
 * header, title, background color and image, plus matching arrays of drawables and bullet-point
 * strings. The drawables, descriptions and titleId fields are var, so the companion initializer
 * can change the SERVICE_PARTNER entry when the redesign feature is active. Every reader of the
 * enum then sees those changed values. fromTitleId maps a title string resource back to its
 * section by scanning the entries in declaration order.
 */
package app.core

import de.daldazo.avacar.feature.Feature
import de.daldazo.vwconnect.R

/** Enum class of tutorial sections; backgroundColor is a color resource id, not a resolved color value. */
enum class TutorialSection(val featureConstant: String,
    val headerId: Int,
    var titleId: Int,
    val backgroundColor: Int,
    val backgroundImageRes: Int,
    var drawables: IntArray,
    var descriptions: IntArray) {

    /**
     * drawables and descriptions are index-parallel: the image at position i belongs to the bullet
     * text at position i, three of each per entry.
     */
    MY_VOLKSWAGEN("MENU_MY_VW", R.drawable.apptutorial_header_myvw, R.string.title_section_MyVolskwagen,
        R.color.apptutorial_myvolkswagen_background, R.drawable.background_meinvw,
        intArrayOf(R.drawable.myvw_vehincleinformation, R.drawable.myvw_tyres, R.drawable.myvw_servicedate),
        intArrayOf(R.string.tutorial_preview_my_vw_bullet_point_1, R.string.tutorial_preview_my_vw_bullet_point_2, R.string.tutorial_preview_my_vw_bullet_point_3)),

    TRIPS("MENU_TRIPS", R.drawable.apptutorial_header_trips, R.string.title_section_Fahrten,
        R.color.apptutorial_trips_background, R.drawable.background_fahrten,
        intArrayOf(R.drawable.faq_dataplug, R.drawable.trips_journey, R.drawable.apptutorial_trip_export),
        intArrayOf(R.string.tutorial_preview_trips_bullet_point_1, R.string.tutorial_preview_trips_bullet_point_2, R.string.tutorial_preview_trips_bullet_point_3)),

    STATISTIC("STATISTICS", R.drawable.apptutorial_header_statistics, R.string.title_section_statistic,
        R.color.apptutorial_statistic_background, R.drawable.background_statistik,
        intArrayOf(R.drawable.statistics_miles_time, R.drawable.statistics_day_night, R.drawable.statistics_business),
        intArrayOf(R.string.tutorial_preview_statistic_bullet_point_1, R.string.tutorial_preview_statistic_bullet_point_2, R.string.tutorial_preview_statistic_bullet_point_3)),

    CHALLENGES("MENU_CHALLENGES", R.drawable.apptutorial_header_challenges, R.string.title_section_MeineChallenges,
        R.color.apptutorial_challenges_background, R.drawable.background_meinechallenges,
        intArrayOf(R.drawable.mychallenges_gameprofile_score, R.drawable.mychallenges_gameprofile_trophy, R.drawable.mychallenges_gameprofile_category),
        intArrayOf(R.string.tutorial_preview_challenges_bullet_point_1, R.string.tutorial_preview_challenges_bullet_point_2, R.string.tutorial_preview_challenges_bullet_point_3)),

    SERVICE_PARTNER("MENU_SERVICE_PARTNER", R.drawable.apptutorial_header_service_partner, R.string.title_section_service_appointments,
        R.color.apptutorial_service_and_appointment_background, R.drawable.background_service,
        intArrayOf(R.drawable.apptutorial_servicepartner_favoritenofcard, R.drawable.date_calendar, R.drawable.apptutorial_servicepartner_serviceleads),
        intArrayOf(R.string.tutorial_preview_service_appointments_bullet_point_1, R.string.tutorial_preview_service_appointments_bullet_point_2, R.string.tutorial_preview_service_appointments_bullet_point_3)),

    PARKING("MENU_PARKING", R.drawable.apptutorial_header_location, R.string.title_section_Parkplatz,
        R.color.apptutorial_parking_background, R.drawable.background_parkplatz,
        intArrayOf(R.drawable.trips_start, R.drawable.apptutorial_parkingplace_duration, R.drawable.apptutorial_parkingplace_share_ios),
        intArrayOf(R.string.tutorial_preview_parking_place_bullet_point_1, R.string.tutorial_preview_parking_place_bullet_point_2, R.string.tutorial_preview_parking_place_bullet_point_3)),

    REFUEL("MENU_REFUEL_STOPS", R.drawable.apptutorial_header_fuel, R.string.title_section_Tankstelle,
        R.color.apptutorial_fuel_background, R.drawable.background_tankmonitor,
        intArrayOf(R.drawable.fuel_km, R.drawable.fuel_name, R.drawable.fuel_costs),
        intArrayOf(R.string.tutorial_preview_fuel_monitor_bullet_point_1, R.string.tutorial_preview_fuel_monitor_bullet_point_2, R.string.tutorial_preview_fuel_monitor_bullet_point_3)),

    /**
     * CHARGE shares its feature constant, background color and background image with REFUEL, so
     * only its title, drawables and descriptions tell the two apart.
     */
    CHARGE("MENU_REFUEL_STOPS", R.drawable.apptutorial_header_charge, R.string.electric_vehicle_charge_monitor,
        R.color.apptutorial_fuel_background, R.drawable.background_tankmonitor,
        intArrayOf(R.drawable.charge_km, R.drawable.charge_name, R.drawable.charge_costs),
        intArrayOf(R.string.tutorial_preview_charge_monitor_bullet_point_1, R.string.tutorial_preview_charge_monitor_bullet_point_2, R.string.tutorial_preview_charge_monitor_bullet_point_3)),

    /**
     * The third drawable is the same share image that PARKING uses.
     */
    EMERGENCY("MENU_EMERGENCY", R.drawable.apptutorial_header_sos, R.string.title_section_help,
        R.color.apptutorial_help_background, R.drawable.background_hilferuf,
        intArrayOf(R.drawable.sos_breakdown,  R.drawable.apptutorial_assistancecall_warning,  R.drawable.apptutorial_parkingplace_share_ios),
        intArrayOf(R.string.tutorial_preview_help_bullet_point_1, R.string.tutorial_preview_help_bullet_point_2, R.string.tutorial_preview_help_bullet_point_3)),

    PROTECTION("PROTECTION", R.drawable.apptutorial_header_insurance, R.string.title_section_protection,
        R.color.apptutorial_insurance_background, R.drawable.background_protection,
        intArrayOf(R.drawable.insurance_warrantly, R.drawable.insurance_capture, R.drawable.insurance_technicalservice),
        intArrayOf(R.string.tutorial_preview_protection_bullet_point_1, R.string.tutorial_preview_protection_bullet_point_2, R.string.tutorial_preview_protection_bullet_point_3));

    /**
     * The companion init block runs once, when the enum class is initialized, after all entries
     * above already exist.
     */
    companion object {
        // Bei aktivem Redesign entfällt im Service-Partner-Abschnitt der zweite Eintrag
        init {
            // The feature is checked only at that single initialization, so a later change in the
            // feature state does not add or remove entries again.
            if (Feature.REDESIGN.checkConditions()) {
                // removeAt(1) drops the middle item, so the three drawables become two: the
                // favorites card and the service leads image. Descriptions must lose the same
                // index in the next line, or images and texts would no longer line up.
                SERVICE_PARTNER.drawables = SERVICE_PARTNER.drawables.toMutableList().apply { removeAt(1) }.toIntArray()
                SERVICE_PARTNER.descriptions = SERVICE_PARTNER.descriptions.toMutableList().apply { removeAt(1) }.toIntArray()
                // This assigns the title id the entry was declared with, so the title and
                // fromTitleId lookups stay unchanged.
                SERVICE_PARTNER.titleId = R.string.title_section_service_appointments
            }
        }

        // Gibt den Enum-Wert mit der passenden Titel-ID zurück, sofern vorhanden
        @JvmStatic
        fun fromTitleId(titleId: Int): TutorialSection? {
            // values() returns a new array on every call, and the loop returns the first entry in
            // declaration order whose title matches. All ten current title ids are distinct, so at
            // most one entry can match.
            for (tutorialSection in values()) {
                if (tutorialSection.titleId == titleId) {
                    return tutorialSection
                }
            }
            // Reached for any id that no section uses as its title, such as an unrelated string
            // resource, so callers must handle null.
            return null
        }
    }
}
