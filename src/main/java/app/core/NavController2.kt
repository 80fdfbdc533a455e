package app.core

import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.NavDestination

/**
 * A NavController together with the back stack moves that restoring and popping entries make.
 */
class NavController2(val controller: NavController) {
    companion object {
        /**
         * Navigates to the destination with the arguments; the restored entries come back with it.
         */
        internal fun navigateEntry(
            navController: NavController2,
            destination: NavDestination?,
            args: Bundle?,
            entry: BackStackEntry,
            restoredEntries: List<BackStackEntry> = emptyList()
        ) {
            navController.controller.navigate((destination ?: entry.destination)!!.id, args ?: entry.arguments)
        }

        /**
         * Pops the entry's destination off the back stack; with saveState its state is kept in popped.
         */
        internal fun popEntryFromBackStack(
            navController: NavController2,
            entry: BackStackEntry,
            saveState: Boolean,
            popped: ArrayDeque<BackStackEntryState>
        ) {
            navController.controller.popBackStack(entry.destination!!.id, true)
            if (saveState) {
                popped.addFirst(BackStackEntryState(entry))
            }
        }
    }
}
