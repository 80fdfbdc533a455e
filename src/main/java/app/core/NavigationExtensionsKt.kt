package app.core

import android.view.MenuItem
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import androidx.navigation.NavOptions
import androidx.navigation.fragment.FragmentNavigator
import de.daldazo.weconnect.ui.home.NewHomeScreenFragment
import de.daldazo.weconnect.ui.more.MoreFragment
import de.daldazo.weconnect.ui.services.ServicesOverviewFragment
import kotlin.reflect.KClass

/**
 * Gets the class name of the current destination if it is a fragment destination.
 *
 * @return The class name of the current destination fragment, or null if not available
 */
fun NavController.getDestinationRoute(): String? {
    // Copied into a local because the smart cast cannot apply to the property's custom getter.
    val currentDestination = currentDestination
    return if (currentDestination is FragmentNavigator.Destination) {
        currentDestination.className
    } else {
        null
    }
}

/**
 * Navigate up in the navigation hierarchy.
 */
fun NavController.navigateUp() {
    // A member function takes precedence over an extension, so this calls NavController's own
    // navigateUp and discards its Boolean result. It does not recurse.
    this.navigateUp()
}

/**
 * Checks if the current destination is of the specified fragment class.
 *
 * @param clazz The fragment class to check against
 * @return True if the current destination matches the specified fragment class
 */
fun NavController.isCurrentDestination(clazz: KClass<out Fragment>): Boolean {
    val destination = currentDestination
    return if (destination is FragmentNavigator.Destination) {
        destination.className == clazz.qualifiedName
    } else {
        // For a null or non-fragment destination, this is true only when clazz has no qualified
        // name (local or anonymous classes), so an ordinary fragment class gives false.
        clazz.qualifiedName == null
    }
}

/**
 * Navigates with the given directions only if the current destination has their action.
 *
 * @param direction The NavDirections to navigate to
 */
fun NavController.navigateSafely(direction: NavDirections) {
    val destination = currentDestination
    // navigate throws IllegalArgumentException for an action the destination cannot reach, for
    // example after a repeated tap. A null destination also skips navigation.
    if (destination?.getAction(direction.actionId) != null) {
        navigate(direction)
    }
}

/**
 * Checks if the current destination is one of the main tab fragments.
 *
 * @return True if the current destination is one of the main tab screens
 */
fun NavController.isOnMainTab(): Boolean {
    return isCurrentDestination(NewHomeScreenFragment::class) ||
            isCurrentDestination(MoreFragment::class) ||
            isCurrentDestination(ServicesOverviewFragment::class)
}

/**
 * Navigates to the menu item's destination as single top, popping the current destination.
 *
 * @param item The menu item that was clicked
 * @return true if navigation was performed, false if already on the requested destination
 */
fun NavController.onNavigationItemSelected(item: MenuItem): Boolean {
    val itemId = item.itemId
    return if (currentDestination?.id == itemId) {
        // Reselect the same item, don't navigate
        false
    } else {
        // Requires a current destination. Popping it inclusively and launching single top means
        // switching tabs replaces the current screen instead of stacking it. For example, going
        // from Home to More leaves More on top with Home removed.
        val options = NavOptions.Builder()
            .setLaunchSingleTop(true)
            .setPopUpTo(currentDestination!!.id, true)
            .build()
        navigate(itemId, null, options)
        true
    }
}
