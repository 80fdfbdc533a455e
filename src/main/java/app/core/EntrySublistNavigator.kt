/*
 * Per-entry callback that sets the navigated flag and hands navigateEntry the slice of entries
 * from the shared start index through this entry.
 */
package app.core

import android.os.Bundle
import kotlin.jvm.internal.Ref

internal class EntrySublistNavigator(
    private val navigatedFlag: Ref.BooleanRef,
    private val entries: List<BackStackEntry>,
    private val startIndex: IntHolder,
    private val navController: NavController2,
    private val args: Bundle?
) : Function1<BackStackEntry, Unit> {

    override operator fun invoke(it: BackStackEntry) {
        navigatedFlag.element = true
        val index = entries.indexOf(it)
        // With entries A, B, C, D, a start index of 1 and entry C at index 2, the slice is B, C
        // and start moves to 3; an unknown entry gives an empty slice and leaves start unchanged.
        val sublistEntries: List<BackStackEntry> = if (index != -1) {
            val sublistStart = startIndex.value
            val sublistEnd = index + 1
            entries.subList(sublistStart, sublistEnd).also {
                startIndex.value = sublistEnd
            }
        } else {
            emptyList()
        }
        NavController2.navigateEntry(navController, it.destination, args, it, sublistEntries)
    }
}
