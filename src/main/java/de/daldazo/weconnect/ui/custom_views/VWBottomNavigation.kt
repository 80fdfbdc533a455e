/*
 * A bottom navigation bar that sets each tab's icon from its own selected and unselected drawables
 * instead of tinting them, with a separate home icon when a smartcard or widget indicator is set.
 * setSelectedIndex and selectItem update selectedIndex and then call refreshIcons, which rewrites
 * every icon from that index and the two indicator flags. While the bar is attached, a global
 * layout listener on the content root hides it when the visible window shrinks by more than a
 * quarter of the screen, except on the listed destinations. Reselecting home while the smartcard
 * indicator is set notifies the home and smartcard view models.
 */
package de.daldazo.weconnect.ui.custom_views

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.findNavController
import app.core.SmartCardViewModel
import app.core.findParentById
import com.google.android.material.bottomnavigation.BottomNavigationView
import de.daldazo.avacar.AvaCarApp
import de.daldazo.vwconnect.R
import de.daldazo.weconnect.ui.MainActivity
import de.daldazo.weconnect.ui.home.HomeViewModel

class VWBottomNavigation constructor(context: Context, val attrs: AttributeSet?, defStyle: Int) :
    BottomNavigationView(context, attrs, defStyle) {
    /**
     * refreshIcons indexes these arrays by menu position, so the menu must hold no more items than
     * each array has.
     */
    private val selectedIcons: IntArray = intArrayOf(
        R.drawable.tabbar_homescreen,
        R.drawable.tabbar_services,
        R.drawable.tabbar_map,
        R.drawable.tabbar_settings
    )
    private val unselectedIcons: IntArray = intArrayOf(
        R.drawable.tabbar_homescreen_unselected,
        R.drawable.tabbar_services_unselected,
        R.drawable.tabbar_map_unselected,
        R.drawable.tabbar_settings_unselected
    )

    // Destinations on which the keyboard does not hide the navigation bar.
    private val excludedDestinationIds: List<Int> = listOf(
        R.id.more_legal,
        R.id.more_settings_weid_profile,
        R.id.weid_profile_email,
        R.id.weid_profile_name,
        R.id.weid_profile_phone
    )

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private var selectedIndex: Int = 0
    /**
     * The listener and the view it was registered on are kept together, so detaching can
     * unregister it from that same observer.
     */
    private var keyboardLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private var keyboardRootView: View? = null
    private lateinit var homescreenViewModel: HomeViewModel
    private lateinit var smartcardContaienrViewModel: SmartCardViewModel
    var hasSmartcardIndicator = false
    var widgetIndicator = false

    /**
     * refreshIcons, called at the end, overwrites item 0 again according to the current selection.
     */
    private fun updateHomeIcon(hasHomeScreenMessage: Boolean) {
        var drawable = if (hasHomeScreenMessage)
            resources.getDrawable(R.drawable.tabbar_homescreen_smart_selected, null)
        else
            resources.getDrawable(R.drawable.tabbar_homescreen, null)
        menu.getItem(0).setIcon(drawable)
        refreshIcons()
    }

    // Moves all children into a vertical layout aligned to the bottom.
    private fun wrapChildrenInLayout() {
        val layout = LinearLayout(context, attrs)
        layout.orientation = LinearLayout.VERTICAL
        layout.gravity = Gravity.BOTTOM

        val count = childCount
        if (count > 0) {
            do {
                // The child is always taken from index 0, because each removal shifts the
                // remaining children down. The loop ends once the layout holds the original count.
                val child = getChildAt(0)
                removeView(child)
                layout.addView(child)
            } while (layout.childCount < count)
        }

        // Added after the loop, so the new layout ends up as the only direct child.
        addView(layout)
    }

    fun setSelectedIndex(index: Int) {
        // An out-of-range index leaves the selection unchanged, but the icons are still refreshed.
        if (index in 0 until menu.size()) {
            selectedIndex = index
        }

        refreshIcons()
    }

    fun updateHasSmartcardIndicator(hasSmartcard: Boolean) {
        hasSmartcardIndicator = hasSmartcard
        updateHomeIcon(hasSmartcardIndicator || widgetIndicator)
    }

    fun setItemsEnabled(enabled: Boolean) {
        val size = menu.size()
        if (size > 0) {
            var i = 0
            do {
                val item = menu.getItem(i++)
                item.isEnabled = enabled
            } while (i < size)
        }
    }

    fun selectItem(menuItem: MenuItem) {
        val size = menu.size()
        if (size > 0) {
            var i = 0
            do {
                if (menu.getItem(i++) == menuItem) {
                    // i was already incremented, so i - 1 is the matching position. If no item
                    // matches, the index stays as it was.
                    this.selectedIndex = i - 1
                }
            } while (i < size)
        }

        refreshIcons()
    }

    fun updateWidgetIndicator(hasWidget: Boolean) {
        widgetIndicator = hasWidget
        updateHomeIcon(hasSmartcardIndicator || widgetIndicator)
    }

    fun refreshIcons() {

        var i = 0

        // Example: with an indicator set and selectedIndex 2, item 0 gets the smart unselected
        // icon and the loop starts at 1. Items 1 and 3 get unselected icons and item 2 gets the
        // selected one.
        if (hasSmartcardIndicator || widgetIndicator) {
            if (selectedIndex == 0) {
                menu.getItem(i).setIcon(R.drawable.tabbar_homescreen_smart_selected)
            } else {
                menu.getItem(i).setIcon(R.drawable.tabbar_homescreen_smart_unselected)
            }
            i++
        }

        val size = menu.size()
        if (i < size) {
            do {
                if (i == selectedIndex) {
                    menu.getItem(i).setIcon(selectedIcons[i])
                } else {
                    menu.getItem(i).setIcon(unselectedIcons[i])
                }
            } while (++i < size)
        }
    }

    fun observeLayoutForKeyboard() {
        val contentView =
            findParentById<View>(id = android.R.id.content)
        val rootView = (contentView as? ViewGroup)?.getChildAt(0)
        rootView?.viewTreeObserver?.addOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener {
            val activity = AvaCarApp.getInstance().runningActivity
            if (activity is MainActivity) {
                val currentDestinationId =
                    activity.findNavController(R.id.main_bottom_nav_host_fragment).currentDestination?.id ?: -1
                if (!excludedDestinationIds.contains(currentDestinationId)) {
                    val r = Rect()

                    rootView.getWindowVisibleDisplayFrame(r)
                    val screenHeight = rootView.rootView.height

                    // r.bottom is the position above soft keypad or device button.
                    // if keypad is shown, the r.bottom is smaller than that before.
                    val keypadHeight = screenHeight - (r.bottom - r.top)

                    visibility = if (keypadHeight > screenHeight * 0.25) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                }
            }
        }.also { keyboardLayoutListener = it; keyboardRootView = rootView })
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Registration happens on every attach. onDetachedFromWindow removes it, so repeated
        // attach and detach cycles do not pile up listeners.
        observeLayoutForKeyboard()
    }

    override fun onDetachedFromWindow() {
        keyboardLayoutListener?.let { keyboardRootView?.viewTreeObserver?.removeOnGlobalLayoutListener(it) }
        keyboardLayoutListener = null
        keyboardRootView = null
        super.onDetachedFromWindow()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Both view models are taken from whichever activity is running when inflation finishes,
        // so they are the instances that activity shares.
        homescreenViewModel =
            ViewModelProviders.of(
                AvaCarApp.getInstance().runningActivity as FragmentActivity
            ).get(
                HomeViewModel::class.java
            )
        smartcardContaienrViewModel =
            ViewModelProviders.of(AvaCarApp.getInstance().runningActivity as FragmentActivity).get(
                SmartCardViewModel::class.java
            )
        // A null tint list lets the selected and unselected drawables show their own colors.
        this.setItemIconTintList(null)
        refreshIcons()
        // This runs after refreshIcons, which works on menu items and does not depend on the child
        // views being moved.
        wrapChildrenInLayout()

        setOnNavigationItemReselectedListener {
            // The widget indicator alone does not trigger this. Only reselecting home while the
            // smartcard indicator is set does.
            if (it.itemId == R.id.main_homescreen && hasSmartcardIndicator) {
                homescreenViewModel.onScrolled()
                smartcardContaienrViewModel.resetIndicators()
            }
        }
    }
}
