package app.core

class PopUpToBackStackAction(
    private val destination: NavDestination,
    private val navController: NavController2
) : Function1<NavOptionsBuilder, Unit> {

    override operator fun invoke(navOptions: NavOptionsBuilder) {
        // Navigation through this action always runs without enter or exit animation.
        navOptions.anim(NoAnimationBuilder)

        // Only a graph that the current destination's hierarchy does not contain
        // leads to popping up to the start destination of the controller's graph.
        val currentGraph = when (destination) {
            is NavGraph -> navController.currentDestination
            else -> null
        }
        // A destination that is not a graph gives null here, so shouldPopUpTo stays false.
        val popUpHierarchy = currentGraph?.let { NavDestination.hierarchy(it) }
        val shouldPopUpTo = popUpHierarchy?.none { it == destination } ?: false
        if (shouldPopUpTo) {
            // Even when popping is needed, it also depends on this global switch.
            if (NavController2.isPopUpToStartEnabled()) {
                navOptions.popUpTo(NavGraph.findStartDestination(navController.graph).id, PopUpToInclusive)
            }
        }
    }
}
