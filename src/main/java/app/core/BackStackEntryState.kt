package app.core

import android.os.Bundle

/**
 * What is kept of a popped back stack entry: its id, destination id and arguments.
 */
internal class BackStackEntryState(entry: BackStackEntry) {
    val id: Int = entry.entryId
    val destinationId: Int? = entry.destination?.id
    val args: Bundle? = entry.arguments
}
