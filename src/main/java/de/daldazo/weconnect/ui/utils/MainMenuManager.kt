package de.daldazo.weconnect.ui.utils

import android.app.Activity
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.feature.Feature
import de.daldazo.avacar.ui.challenges.gameprofile.ScoreTrophyActivity
import de.daldazo.avacar.ui.lawfull.LawfulOverviewActivity
import de.daldazo.avacar.ui.views.VWTypeFaceSearchView
import de.daldazo.vwconnect.R
import app.core.MenuPopulator
import app.core.NavActions
import androidx.navigation.Navigation
import app.core.tintIcon

/**
 * Helper used to interact with the main toolbar menu and the action items it holds.
 */
object MainMenuManager {
    /** Callers read the object as INSTANCE and as instance. */
    @JvmField val instance = this
    /**
     * Populators that get the chance to adjust the main menu once it has been built
     */
    private val listeners = ArrayList<MenuPopulator>()

    /**
     * Stores the current instance of the main menu once it has been inflated
     */
    private var currentMenu: Menu? = null

    /**
     * Represents all possible main actions mapped to menu icons, used in order to manage icons
     * tinting and invisibility
     */
    enum class MenuAction(private val actionId: Int) {
        /**
         * Each constant is a single shared instance, so the item, colours and requested visibility
         * it holds outlive any one menu and carry over to the next bind.
         */
        LEGAL(R.id.action_imprint),
        SCORE(R.id.action_score),
        DELETE(R.id.action_delete),
        SEARCH(R.id.action_search),
        EDIT(R.id.action_edit),
        EXPORT(R.id.action_export),
        EXPORT_ALL(R.id.action_export_all_pdf),
        EXPORT_PRIVATE(R.id.action_export_private_pdf),
        EXPORT_BUSINESS(R.id.action_export_forWork_pdf),
        EXPORT_TO_WORK(R.id.action_export_toWork_pdf),
        NOTES(R.id.action_notes),
        SHARE(R.id.action_share),
        REFRESH(R.id.action_refresh),
        INFO(R.id.action_info),
        ROAD(R.id.action_road);

        /**
         * Menu item associated with this action
         */
        var menuItem: MenuItem? = null
            private set

        /**
         * Last requested visibility, re-applied whenever the menu is bound again
         */
        var visibility: Boolean? = null
            private set

        /**
         * Blue color used for enabled tinted menu items
         */
        private var enabledTintColor: Int = 0

        /**
         * Gray color used for disabled tinted menu items
         */
        private var disabledTintColor: Int = 0

        /**
         * Returns the action view of the associated menu item
         */
        fun getActionView(): View? {
            return menuItem?.actionView
        }

        /**
         * Replaces the icon associated with this enum
         *
         * @param iconRes - new icon resource
         */
        fun setIconRes(iconRes: Int) {
            menuItem?.setIcon(iconRes)
            // setIcon swaps the drawable and drops the previous tint, so it is re-applied here,
            // always with the enabled colour.
            menuItem?.icon?.setTint(enabledTintColor)
        }

        /**
         * Sets the visibility of this menu item
         *
         * @param visible - if the menu item will be visible or not
         */
        fun setVisible(visible: Boolean) {
            if (visible) {
                show()
            } else {
                hide()
            }
        }

        /**
         * Adds a new click listener to the current menu action
         */
        fun setClickListener(listener: MenuItem.OnMenuItemClickListener) {
            menuItem?.setOnMenuItemClickListener(listener)
        }

        /**
         * Changes the enable state of this menu icon
         *
         * @param enabled - enable status
         */
        fun setEnabled(enabled: Boolean) {
            menuItem?.setEnabled(enabled)
            // Disabling and tinting are inverse flags: a disabled item gets the gray tint, an
            // enabled one the blue tint.
            setTinted(!enabled)
        }

        /**
         * Displays the menu option
         */
        fun show() {
            setVisibility(true)
        }

        /**
         * Collapses this item if possible
         *
         * @return true if collapsed correctly, false otherwise, null if there is no menu item
         */
        fun collapseActionView(): Boolean? {
            return menuItem?.collapseActionView()
        }

        /**
         * Returns if this action is visible or not
         */
        fun isVisible(): Boolean {
            // Reads the bound item, not the remembered visibility, so it reports false until
            // bindMenu finds an item.
            return menuItem?.isVisible ?: false
        }

        /**
         * findItem returns null when this menu lacks the id, which turns every other method of
         * this action into a no-op. A remembered visibility is re-applied after the default tint,
         * so show or hide calls made before inflation still take effect; if none was ever made,
         * the menu resource decides.
         */
        fun bindMenu(menu: Menu) {
            this.menuItem = menu.findItem(this.actionId)
            val context = AvaCarApp.getInstance().applicationContext
            enabledTintColor = ContextCompat.getColor(context, R.color.blue200)
            disabledTintColor = ContextCompat.getColor(context, R.color.disabled_icon)
            this.menuItem?.let { it.tintIcon(this.enabledTintColor) }
            this.visibility?.let { visible ->
                this.menuItem?.setVisible(visible)
            }
        }

        /**
         * Hides the menu option
         */
        fun hide() {
            setVisibility(false)
        }

        /**
         * Changes menu item visibility
         */
        fun setVisibility(visible: Boolean) {
            this.menuItem?.setVisible(visible)
            // Stored even when no item is bound, so the next bindMenu applies it.
            this.visibility = visible
        }

        /**
         * Quick way to set the menu item tint
         *
         * @param tinted - status
         */
        fun setTinted(tinted: Boolean) {
            val icon = this.menuItem?.icon ?: return
            icon.setTint(if (tinted) disabledTintColor else enabledTintColor)
        }

        /**
         * Allows developers to change the action view
         *
         * @param actionView - new action view instance
         */
        fun setActionView(actionView: View) {
            menuItem?.setActionView(actionView)
        }
    }

    /**
     * Inflates the main menu, binds all actions to it and lets the registered populators adjust it
     */
    fun inflateMenu(contextActivity: Activity, menu: Menu) {
        val menuInflater = contextActivity.menuInflater
        menuInflater.inflate(R.menu.toolbar_main_menu, menu)

        // Bind all the possible menu items in order to be able to check for their visibilities
        for (action in MenuAction.values()) {
            action.bindMenu(menu)
        }

        currentMenu = menu

        // Export items start hidden on every inflation and only appear through
        // setExportGroupVisible.
        menu.setGroupVisible(R.id.export_group, false)

        if (Feature.REDESIGN.checkConditions()) {
            MenuAction.SCORE.setClickListener(object : MenuItem.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem): Boolean {
                    return openTrophyWall(contextActivity, item)
                }
            })
        } else {
            MenuAction.SCORE.setClickListener(object : MenuItem.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem): Boolean {
                    return openScoreTrophy(contextActivity, item)
                }
            })
        }


        if (!Feature.REDESIGN.checkConditions()) {

            MenuAction.LEGAL.show()
            // Initialise the click listener of the legal menu item
            MenuAction.LEGAL.setClickListener(object : MenuItem.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem): Boolean {
                    return openLawfulOverview(contextActivity, item)
                }
            })

        } else {
            MenuAction.LEGAL.hide()

            val searchAction = MenuAction.SEARCH
            if (searchAction != null) {
                val searchView = VWTypeFaceSearchView(contextActivity)
                searchAction.setActionView(searchView)

                val searchManager = contextActivity.getSystemService(Context.SEARCH_SERVICE) as SearchManager
                searchView.setSearchableInfo(searchManager.getSearchableInfo(contextActivity.componentName))
                searchView.setupSearchView(contextActivity)
                // Lifts the width cap so the expanded search view can fill the toolbar.
                searchView.maxWidth = Int.MAX_VALUE
            }
        }

        // Populators run last, so their changes override the defaults set above.
        for (listener in listeners) {
            listener.populateMenu(menu)
        }
    }

    fun setExportGroupVisible(visible: Boolean) {
        // No-op until inflateMenu has stored a menu.
        val menu = currentMenu ?: return
        menu.setGroupVisible(R.id.export_group, visible)
    }

    fun refreshListeners() {
        val iterator = listeners.iterator()

        while (iterator.hasNext()) {
            val listener = iterator.next()
            // Populators receive null if this runs before the first inflateMenu.
            listener.populateMenu(getMenu())
        }

    }

    /**
     * Allows developers to hide all the main menu items
     */
    fun hideAllActions() {
        for (action in MenuAction.values()) {
            action.hide()
        }

        // The export group is toggled separately, since its items are not all covered by
        // MenuAction.
        setExportGroupVisible(false)
    }

    /**
     * With the redesign enabled, hides all the main menu items except the score action
     */
    fun updateMenuState() {
        if (Feature.REDESIGN.checkConditions()) {
            hideAllActions()
            // Must follow hideAllActions, which would otherwise hide the score item again.
            MenuAction.SCORE.show()
        }
    }

    /**
     * Allows developers to change the icon of the main edit action menu item
     */
    fun setEditIconState(succeed: Boolean) {
        MenuAction.EDIT.setIconRes(if (succeed) R.drawable.miniicons_suceed else R.drawable.miniicons_edit)
    }

    fun getMenu(): Menu? {
        return currentMenu
    }

    private fun openLawfulOverview(contextActivity: Activity, menuItem: MenuItem): Boolean {
        val intent = Intent(contextActivity, LawfulOverviewActivity::class.java)
        // If the activity is already in the task, the activities above it are finished instead of
        // stacking a new copy.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        contextActivity.startActivity(intent)
        return true
    }

    private fun openTrophyWall(contextActivity: Activity, menuItem: MenuItem): Boolean {
        val navController = Navigation.findNavController(contextActivity, R.id.main_bottom_nav_host_fragment)
        val action = NavActions.trophyWallViewpager()
        navController.navigate(action)
        return true
    }

    private fun openScoreTrophy(contextActivity: Activity, menuItem: MenuItem): Boolean {
        val intent = Intent(contextActivity, ScoreTrophyActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        // The result comes back to this activity's onActivityResult with request code 796, so the
        // handler must match that number.
        contextActivity.startActivityForResult(intent, 796)
        return true
    }

}
