/*
 * Yields the parent only if it names this destination as its start destination, else null.
 */
package app.core

object ParentDestinationResolver : Function1<NavDestination, NavDestination?> {

    override operator fun invoke(d: NavDestination): NavDestination? {
        val parent = d.parent
        if (parent != null && parent.startDestinationId == d.id)
            return d.parent

        return null
    }
}
