package app.core

import android.os.Bundle
import androidx.navigation.NavDirections
import de.daldazo.vwconnect.R

/**
 * Actions leaving the smooth-drive statistics of the bottom-bar UI.
 */
object StatisticsNavDirections {

    @JvmStatic
    fun actionStatisticsSmoothDriveDetail(): ActionStatisticsSmoothDriveDetail = ActionStatisticsSmoothDriveDetail()

    /** Opens the smooth-drive detail pager on the page of the tapped tile ("smoothDriveDetailPosition"). */
    class ActionStatisticsSmoothDriveDetail : NavDirections {
        var tileIndex: Int = 0

        override fun getActionId(): Int = R.id.action_statistics_smooth_drive_detail

        override fun getArguments(): Bundle = Bundle().apply { putInt("smoothDriveDetailPosition", tileIndex) }
    }
}
