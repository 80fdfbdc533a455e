/*
 * Base activity that builds a custom toolbar once creation finishes. Its navigation button
 * triggers back, and its action menu items are passed to the normal options-item handling. As
 * navigation destinations change, it sets the title and shows the back icon only away from the top
 * level. While resumed, it listens for service-lead conditions, finishes any pending challenge
 * after a session refresh, and offers the rating dialog.
 */
package app.core

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.settings.AutomaticServiceLeadManager
import de.daldazo.vwconnect.R
import de.daldazo.weconnect.ui.utils.MainMenuManager
import androidx.navigation.NavController
import androidx.navigation.NavDestination

abstract class ToolbarActivity : BaseActivity() {
    /**
     * Set in setupToolbar during onPostCreate; while it is still null, onCreateOptionsMenu
     * inflates nothing.
     */
    private var actionMenuView: ActionMenuView? = null
    /**
     * Checked in onResume; it is cleared only after the session refresh completes.
     */
    private var challengePending = false

    /**
     * Shows the service lead dialogs and returns true. It is registered in onResume and removed in
     * onPause, so it reacts only while the activity is resumed.
     */
    private val settingsListener = AutomaticServiceLeadManager.AutoServiceLeadCondition {
        ServiceLeadDialogs.showServiceLeadDialogs(this)
        true
    }

    private fun onNavigationClick(view: View?) {
        onBackPressed()
    }

    private fun dismissSplash() {
        MainMenuManager.refreshListeners()
    }

    /**
     * These launch-flag readers return false when the intent lacks the extra.
     */
    fun isSettingsStart() = intent.getBooleanExtra("START_SETTINGS_MASK", false)

    fun shouldShowProfile() = intent.getBooleanExtra("START_VW_PROFILE_MASK", false)

    fun shouldOpenChallengeDialog() =
        intent.getBooleanExtra("START_OPEN_CHALLENGE_DIALOG", false)

    fun shouldStartChallenges() =
        intent.getBooleanExtra("START_CHALLENGES_MASK", false)

    /**
     * Meant as a navigation destination listener: the label becomes the title, and the back icon
     * and button state follow isOnMainTab.
     */
    protected fun onDestinationChanged(
            bar: ActionBar,
            navController: NavController,
        destination: NavDestination,
        arguments: Bundle?
    ) {
        setTitle(destination.label)
        // This is null until setSupportActionBar has run, hence the safe calls below.
        val supportActionBar = super.getSupportActionBar()
        val s = isOnMainTab(navController)
        val not = !s
        if (not) {
            findViewById<ImageView?>(R.id.navigationIcon)?.setVisibility(View.VISIBLE)
            showNavigation()
        } else {
            findViewById<ImageView?>(R.id.navigationIcon)?.setVisibility(View.GONE)
            hideNavigation()
        }
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        // Handler() binds to the calling thread's looper, so dismissSplash runs there about 100 ms
        // later.
        Handler().postDelayed({
            dismissSplash()
        }, 100)
    }

    /**
     * Whether the destination is a top level of the graph (no back icon there); hosts with
     * several top levels say which.
     */
    protected open fun isOnMainTab(navController: NavController): Boolean =
        navController.previousBackStackEntry == null

    fun setToolbarVisibility(visibility: Int) {
        // GONE becomes INVISIBLE for the button so it keeps its space in the layout
        findViewById<FrameLayout>(R.id.navigation_button).setVisibility(if (View.GONE == visibility) View.INVISIBLE else visibility)
        // The icon takes the value as given, so GONE collapses the icon while its button keeps its
        // space.
        findViewById<ImageView>(R.id.navigationIcon).setVisibility(visibility)
    }

    /**
     * Requires the layout to hold tool_bar_layout, tool_bar, navigationIcon and an ActionMenuView
     * with the id amvMenu; otherwise the lookups or the cast throw.
     */
    private fun setupToolbar() {
        val toolbar =
            findViewById<LinearLayout>(R.id.tool_bar_layout).findViewById<Toolbar>(R.id.tool_bar)
        val navigation = findViewById<FrameLayout?>(R.id.navigation_button)
        navigation?.setOnClickListener(View.OnClickListener { view: View? -> onNavigationClick(view) })
        // A button whose icon starts hidden does not react to taps until showNavigation runs.
        if (findViewById<ImageView>(R.id.navigationIcon).getVisibility() == View.GONE) {
            findViewById<FrameLayout>(R.id.navigation_button).setClickable(false)
        }
        val actionMenuView =
            (toolbar.findViewById<View>(R.id.amvMenu) as ActionMenuView).also { this.actionMenuView = it }
        actionMenuView.setOnMenuItemClickListener(ActionMenuView.OnMenuItemClickListener { item: MenuItem ->
            this.onMenuItemClick(item)
        })
        // The toolbar becomes the support action bar only after its menu listener is wired.
        setSupportActionBar(toolbar)
    }

    /**
     * Prefers the custom title view and falls back to the framework title when the layout has
     * none.
     */
    override fun setTitle(title: CharSequence?) {
        val view = findViewById<TextView?>(com.mivanix.datlib.R.id.title)
        if (view != null) {
            view.setText(title)
        } else {
            super.setTitle(title)
        }
    }

    fun showNavigation() {
        findViewById<ImageView>(R.id.navigationIcon).setVisibility(View.VISIBLE)
        findViewById<FrameLayout>(R.id.navigation_button).setClickable(true)
    }

    fun hideNavigation() {
        findViewById<ImageView>(R.id.navigationIcon).setVisibility(View.GONE)
        findViewById<FrameLayout>(R.id.navigation_button).setClickable(false)
    }

    /**
     * Both return null when no support action bar has been set.
     */
    fun expandActionBar() = supportActionBar?.show()

    fun collapseActionBar() = supportActionBar?.collapseActionView()

    fun setChallengePending(value: Boolean) {
        challengePending = value
    }

    /**
     * Hook called after the session refresh for a pending challenge; it does nothing by default.
     */
    open fun onChallengeReady() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with request code 7656 go to RateAppManager together with this activity.
        if (7656 == requestCode) {
            RateAppManager.getInstance().onRateResult(resultCode, this)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val result = super.onCreateOptionsMenu(menu)
        // Items go into the toolbar's own ActionMenuView menu, not the one passed in, and super's
        // result is returned unchanged.
        actionMenuView?.let {
            MainMenuManager.inflateMenu(this, it.getMenu())
        }
        return result
    }

    override fun onPause() {
        super.onPause()
        AutomaticServiceLeadManager.getInstance().removeListener(settingsListener)
    }

    /**
     * Runs after onCreate has set the content view, so the toolbar views can be found.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        setupToolbar()
    }

    override fun onResume() {
        super.onResume()
        AutomaticServiceLeadManager.getInstance().addListener(settingsListener)
        AvaCarApp.getInstance().getServiceManager().isInitialized()
        if (challengePending) {

            // The flag stays set until this callback runs, so resuming again before then starts
            // another refresh.
            AvaCarApp.getInstance().dataStore.refreshSession {
                onChallengeReady()
                setChallengePending(false)
            }
        }
        // Called on every resume, after the listener and challenge handling above.
        RateAppManager.getInstance().tryShowRateDialog(this)
    }

    /**
     * Routes toolbar menu clicks through onOptionsItemSelected, so subclasses handle them like
     * ordinary options items.
     */
    private fun onMenuItemClick(item: MenuItem): Boolean {
        return onOptionsItemSelected(item)
    }
}
