package app.core

import android.os.Bundle
import androidx.navigation.NavDestination

/**
 * entryId is fixed; destination and arguments can be reassigned later.
 */
internal class BackStackEntry(
        /**
         * ID of this entry.
         */
        val entryId: Int,
        /**
         * Destination associated with this entry.
         */
        var destination: NavDestination? = null,
        /**
         * Arguments of this entry.
         */
        var arguments: Bundle? = null) {
}
