/*
 * Returns the destination's parent only when that parent names this destination as its start
 * destination; otherwise, including when there is no parent, it returns null.
 */
package app.core

object ParentDestinationFinder : Function1<NavDestination, NavDestination?> {

    override operator fun invoke(findStartDestination: NavDestination): NavDestination? {
        val parent = findStartDestination.parent
        if (parent != null && parent.startDestinationId == findStartDestination.id)
            return findStartDestination.parent

        return null
    }
}
