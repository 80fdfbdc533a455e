/*
 * Per-entry callback that sets both shared flags, then pops the entry through
 * NavController2.popEntryFromBackStack with the saveState choice and the deque that collects
 * popped states.
 */
package app.core

import kotlin.jvm.internal.Ref

internal class EntryRecorder(
    private val navigatedFlag: Ref.BooleanRef,
    private val handledFlag: Ref.BooleanRef,
    private val navController: NavController2,
    private val saveState: Boolean,
    private val popped: ArrayDeque<BackStackEntryState>
) : Function1<BackStackEntry, Unit> {

    override operator fun invoke(entry: BackStackEntry) {
        navigatedFlag.element = true
        handledFlag.element = true
        NavController2.popEntryFromBackStack(navController, entry, saveState, popped)
    }
}
