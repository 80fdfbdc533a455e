package app.core

import de.daldazo.vwconnect.R

/**
 * The pages of the pro values tutorial (ProValuesTutorialDialog, ProvalueTutorialFragment), in
 * order: what pro values are, how to unlock one for points, and an example value. The pager shows
 * one more, final page after these.
 */
enum class TutorialPage(val imageRes: Int, val titleRes: Int, val textRes: Int) {
    OVERVIEW(R.drawable.apptutorial_expertvalues_overview_grid, R.string.provalues_tutorial_eyecatcher_title, R.string.provalues_tutorial_eyecatcher_message),
    UNLOCK(R.drawable.expertvalues_dialogue_personal, R.string.provalues_popup_unlock_add_header, R.string.provalues_popup_unlock_add_descr),
    EXAMPLE(R.drawable.expertvalues_turbopressure, R.string.provalues_example, R.string.provalues_turboboost_example)
}
