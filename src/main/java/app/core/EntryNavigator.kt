/*
 * Per-entry callback that marks the shared flag as navigated, then calls
 * NavController2.navigateEntry with the fixed destination and arguments plus the given entry.
 */
package app.core

import android.os.Bundle
import androidx.navigation.NavDestination
import kotlin.jvm.internal.Ref

internal class EntryNavigator(
    private val navigatedFlag: Ref.BooleanRef,
    private val navController: NavController2,
    private val destination: NavDestination,
    private val args: Bundle?
) : Function1<BackStackEntry, Unit> {

    override operator fun invoke(it: BackStackEntry) {
        navigatedFlag.element = true
        NavController2.navigateEntry(navController, destination, args, it)
    }
}
