/*
 * A single services-menu row: it inflates a title, an icon, an optional "new" bubble and a bottom
 * separator, and its look can come from XML attributes or from a NavigationItem. setMenuEntry
 * binds an entry, greys the row out when the entry is a locked freemium item, and installs a click
 * handler. That handler routes to a challenges welcome dialog, a tutorial, or the entry's
 * navigation destination. Once the row is attached, it hides its own separator if it is the last
 * visible child of its parent. Call setMenuEntry again whenever premium access may have changed,
 * because the locked state is captured at bind time.
 */
package de.daldazo.weconnect.ui.services

import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentActivity
import app.core.ChallengeSimpleDialog
import app.core.FreemiumManager
import androidx.navigation.Navigation
import app.core.ServicesOverviewDirections
import app.core.StyleableAttrs
import app.core.TutorialDialogFragment
import app.core.TutorialSection
import de.daldazo.avacar.feature.Feature
import de.daldazo.avacar.feature.FeatureVisibilityHelper
import de.daldazo.avacar.ui.navigation_drawer.NavigationItem
import de.daldazo.avacar.ui.views.VWTypeFaceTextView
import de.daldazo.avacar.ui.views.layouts.VWFrameLayout
import de.daldazo.vwconnect.R

class LayoutViewServicesItem @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0, defStyleRes: Int = 0
) : VWFrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    init {
        // The layout must be inflated before any findViewById call below, or those lookups find
        // nothing.
        inflate(context, R.layout.menu_entry_service, this)

        val typedArray = context.obtainStyledAttributes(
            attrs,
            StyleableAttrs.servicesItemAttrs, defStyleAttr, defStyleRes
        )

        // Attribute index 2 is read as the title and index 0 as the icon, which defaults to -1
        // when unset. Index 1 is the separator visibility, which defaults to 0 (View.VISIBLE).
        val title = typedArray.getString(2)
        val image = typedArray.getResourceId(0, -1)
        val separatorVisibility =
            typedArray.getInt(1, 0)

        typedArray.recycle()

        // A missing attribute leaves whatever text or icon the inflated layout already has.
        if (title != null) {
            findViewById<VWTypeFaceTextView>(R.id.menu_entry_title).text = title
        }
        if (image > 0) {
            findViewById<ImageView>(R.id.menu_entry_icon).setImageResource(image)
        }

        FeatureVisibilityHelper.applyVisibility(this, attrs)

        // The raw attribute int is used directly as a View visibility constant. onAttachedToWindow
        // may overwrite it later.
        setShowSeparator(separatorVisibility)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // The parent is only reliably set once the view is attached, so the last-visible-child
        // check is deferred until now.
        updateSeparatorVisibility()
    }

    fun setImageResource(@DrawableRes resId: Int) {
        val iconView = findViewById<ImageView>(R.id.menu_entry_icon)
        when {
            iconView == null -> {
            }
            // -1 is the "no icon" marker and clears the drawable. Any other value is treated as a
            // drawable resource id.
            resId != -1 -> {
                iconView.setImageResource(resId)
            }
            else -> {
                iconView.setImageDrawable(null)
            }
        }
    }

    private fun setTitleResource(@StringRes resId: Int) {
        val titleView = findViewById<VWTypeFaceTextView>(R.id.menu_entry_title)
        when {
            titleView == null -> {
            }
            titleView is TextView -> {
                // -1 clears the text, matching the -1 convention in setImageResource.
                when (resId) {
                    -1 -> titleView.text = null
                    else -> titleView.setText(resId)
                }
            }
        }
    }

    fun setNewBubbleVisible(visible: Boolean) {
        findViewById<RelativeLayout>(R.id.bubble_container).visibility =
            if (visible) View.VISIBLE else View.GONE
    }

    private fun setShowSeparator(visibility: Int) {
        findViewById<View>(R.id.separator).visibility = visibility
    }

    /**
     * Clickability is only set in the available branch, so a locked row keeps its current
     * clickable state and its click listener.
     */
    private fun setAvailability(isAvailable: Boolean) {
        if (!isAvailable) {
            val notAvailableColor: Int = context.getColor(R.color.grey_100)
            findViewById<TextView>(R.id.menu_entry_title).setTextColor(
                notAvailableColor
            )
            findViewById<ImageView>(R.id.menu_entry_icon).imageTintList =
                ColorStateList.valueOf(notAvailableColor)
        } else {
            val blue200: Int = context.getColor(R.color.blue_200)
            findViewById<TextView>(R.id.menu_entry_title).setTextColor(blue200)
            findViewById<ImageView>(R.id.menu_entry_icon).imageTintList = null
            isClickable = true
        }
    }

    fun setMenuEntry(entry: NavigationItem) {
        setTitleResource(entry.titleRes)
        setImageResource(entry.iconRes)

        val isFreemium = entry.type == NavigationItem.Type.FREEMIUM
        // An entry is locked only when it is FREEMIUM and the user lacks premium access. Every
        // other type is always available.
        val isLocked = isFreemium && !FreemiumManager.getInstance().hasPremiumAccess()
        setAvailability(!isLocked)

        // The listener replaces any earlier one and captures isLocked as it was at this call.
        setOnClickListener { v -> onEntryClicked(entry, this, isLocked, v) }
    }

    private fun updateSeparatorVisibility() {
        val parentView = parent as ViewGroup
        // looking in reverse for the last visible view in the parent
        var i = parentView.childCount - 1
        // Children that are INVISIBLE or GONE are skipped. For children [A, this, C(gone)] the
        // loop stops at index 1, so this row is last and its separator is hidden. If no child is
        // visible, i ends at -1, getChildAt returns null, and the separator is shown.
        while (i >= 0 && parentView.getChildAt(i).visibility != View.VISIBLE) {
            i--
        }
        val lastVisibleView = parentView.getChildAt(i)
        setShowSeparator(if (lastVisibleView == this) View.GONE else View.VISIBLE)
    }

    fun navigateToEntry(entry: NavigationItem) {
        Navigation.findNavController(this).navigate(entry.destinationRes)
    }

    companion object {
        private fun onEntryClicked(
            entry: NavigationItem,
            owner: LayoutViewServicesItem,
            isLocked: Boolean,
            v: View
        ) {
            // onSelected runs for every click, before any dialog or navigation.
            entry.onSelected()
            val isChallenges = entry == NavigationItem.CHALLENGES
            // This is true only when the welcome dialog is actually shown. Navigation then waits
            // for the dialog's button, which navigates to the destination without checking
            // isLocked.
            val needsWelcomeDialog =
                isChallenges && ChallengeSimpleDialog.showWelcomeIfNeeded(
                    owner.context,
                    DialogInterface.OnClickListener { di, i ->
                        onConfirmedEntryAction(
                            v,
                            entry,
                            di,
                            i
                        )
                    })
            if (!needsWelcomeDialog) {
                if (isLocked) {
                    val c = owner.context
                    // A locked entry does nothing unless the context is a FragmentActivity, which
                    // the tutorial dialog needs for its fragment manager.
                    if (c is FragmentActivity) {
                        if (Feature.REDESIGN.checkConditions()) {
                            // If no tutorial section matches the title, the click has no further
                            // effect.
                            TutorialSection.fromTitleId(entry.titleRes)?.let {
                                val action = ServicesOverviewDirections.builder()
                                    .setSection(it.ordinal)
                                    .setDestination(entry.destinationRes)
                                Navigation.findNavController(v).navigate(action)
                            }
                        } else {
                            val dialog = TutorialDialogFragment.newInstance(entry)
                            dialog.show(c.supportFragmentManager, TutorialDialogFragment.TAG)
                        }
                    }
                } else {
                    Navigation.findNavController(v).navigate(entry.destinationRes)
                }
            }
        }

        /**
         * The dialog and button arguments are ignored; confirming always navigates to the entry's
         * destination.
         */
        private fun onConfirmedEntryAction(
            view: View,
            entry: NavigationItem, di: DialogInterface,
            i: Int
        ) {
            Navigation.findNavController(view).navigate(entry.destinationRes)
        }
    }
}
