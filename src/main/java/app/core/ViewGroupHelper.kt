package app.core

import android.view.View
import android.view.ViewGroup
import de.daldazo.avacar.ui.views.layout_view.LayoutViewSettingsRow

/**
 * Lays out a group of settings rows: every visible row shows its separator except the last.
 */
object ViewGroupHelper {
    @JvmStatic
    fun setup(group: ViewGroup?) {
        group ?: return
        val rows = (0 until group.childCount).map { group.getChildAt(it) }
            .filterIsInstance<LayoutViewSettingsRow>()
            .filter { it.visibility == View.VISIBLE }
        rows.forEachIndexed { index, row ->
            row.setSeparatorVisibility(if (index == rows.size - 1) View.GONE else View.VISIBLE)
        }
    }
}
