package de.daldazo.weconnect.ui

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.ui.NavigationUI
import app.core.Checkable
import app.core.ToolbarActivity
import de.daldazo.avacar.ui.views.layouts.VWConstraintLayout
import app.core.VehicleStatusPresenter
import de.daldazo.vwconnect.R
import de.daldazo.weconnect.ui.custom_views.VWBottomNavigation

/**
 * Bottom-bar host (Feature.REDESIGN, see ServiceClassProvider): the toolbar, the navigation graph
 * in main_bottom_nav_host_fragment and the bottom bar. Its presenter creates the handlers that tie
 * trips, challenges, sign-in, smartcards and updates to this screen.
 */
class MainActivity : ToolbarActivity() {

    val logTag: String = MainActivity::class.java.simpleName
    lateinit var bottomNavigation: VWBottomNavigation
    lateinit var shutdownWecBanner: VWConstraintLayout
    var intentHandler: VehicleStatusPresenter? = null
        private set
    private var startupDone = false
    private var paused = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_bottom_nav)
        bottomNavigation = findViewById<VWBottomNavigation>(R.id.navigation)
        shutdownWecBanner = findViewById<VWConstraintLayout>(R.id.shutdown_wec_banner)
        val navController = Navigation.findNavController(this, R.id.main_bottom_nav_host_fragment)
        NavigationUI.setupWithNavController(bottomNavigation, navController)
        navController.addOnDestinationChangedListener { controller, destination, arguments ->
            supportActionBar?.let { onDestinationChanged(it, controller, destination, arguments) }
        }
        intentHandler = VehicleStatusPresenter(this, intent).also { it.registerListeners() }
        startupDone = true
    }

    override fun onResume() {
        super.onResume()
        paused = false
    }

    override fun onPause() {
        paused = true
        super.onPause()
    }

    override fun onDestroy() {
        intentHandler?.unregisterListeners()
        super.onDestroy()
    }

    /** An active screen (Checkable) handles back first, as in the drawer host; else the graph goes back. */
    override fun onBackPressed() {
        val fragment = getCurrentNavFragment()
        if (fragment is Checkable && fragment.isActive) {
            return
        }
        super.onBackPressed()
    }

    override fun isOnMainTab(navController: NavController): Boolean =
        bottomNavigation.menu.findItem(navController.currentDestination?.id ?: 0) != null

    fun isStartupDone() = startupDone

    fun isPaused() = paused

    /**
     * The fragment shown in the navigation host, or null before the graph shows one.
     */
    fun getCurrentNavFragment(): Fragment? =
        supportFragmentManager.findFragmentById(R.id.main_bottom_nav_host_fragment)
            ?.childFragmentManager?.primaryNavigationFragment

    fun showBottomNav() {
        bottomNavigation.visibility = View.VISIBLE
    }

    fun hideBottomNav() {
        bottomNavigation.visibility = View.GONE
    }

    /**
     * Back to the plain host state after a full-screen step: bottom bar and back icon shown.
     */
    fun resetNavigation() {
        showBottomNav()
        showNavigation()
    }

    /** Locks or unlocks the bottom bar while a screen must be finished first. */
    fun setBottomNavEnabled(enabled: Boolean) {
        bottomNavigation.setItemsEnabled(enabled)
    }

    fun resetToolbar() {
        setToolbarVisibility(View.VISIBLE)
    }

    companion object {
        /**
         * Set when background location was asked for in the settings; the host asks again once.
         */
        @JvmField
        var backgroundLocationPending = false
    }
}
