/*
 * A base widget fragment supplies a standard card layout with a header, title, subtitle, value,
 * label, icons and a clickable action area, plus setters that subclasses call to fill it. In
 * onViewCreated the fragment caches the content container and the action area and routes clicks to
 * handleButtonClick. A click runs the subclass hook onActionClicked, clears the "new" state
 * through widgetType, and then notifies the listener. Setters that use view!! throw unless the
 * fragment's view exists, while those using ?. quietly do nothing. The host calls
 * hideBottomNavigation whenever visibility may have changed, such as on scroll.
 */
package app.core

import de.daldazo.vwconnect.R.id as ResourceIds
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import de.daldazo.avacar.AvaCarApp
import de.daldazo.vwconnect.R
import de.daldazo.weconnect.ui.MainActivity
import de.daldazo.weconnect.ui.custom_views.VWBottomNavigation

/**
 * widgetType decides whether the "new" badge is shown and receives markAsOld/markSeen when the
 * user interacts with the widget.
 */
open class WidgetFragment(val widgetType: WidgetType) : Fragment(R.layout.layout_widget_base) {

	var listener: AnalyticsEvent.Listener? = null
	var container: ViewGroup? = null
	/**
	 * Stays null until onViewCreated runs, so setEnabledState called earlier leaves the button
	 * untouched.
	 */
	private var actionButton: View? = null

	companion object {
		val dash: String = "–"
	}

	/**
	 * Runs first in handleButtonClick, before the badge check and the listener call.
	 */
	open fun onActionClicked(view: View) {
	}

	private fun updateVisibility() {
		if (widgetType.isNewWidget()) {
			// Called only from onViewCreated, so the badge reflects widgetType as it was when the
			// view was created.
			this.view!!.findViewById<TextView>(ResourceIds.new_status).visibility = View.VISIBLE
		} else {
			this.view!!.findViewById<TextView>(ResourceIds.new_status).visibility = View.GONE
		}
	}

	private fun handleButtonClick(view: View) {
		this.onActionClicked(view)

		// The badge's current visibility, not widgetType, serves as the "new" flag here, and the
		// badge itself stays visible afterwards.
		if (this.view!!.findViewById<TextView>(ResourceIds.new_status).visibility == View.VISIBLE) {
			this.widgetType.markAsOld()
			this.widgetType.markSeen()
		}

		// The listener is only notified when the app's data store allows it
		if (AnalyticsSettings.isEnabled) {
			this.listener?.onWidgetClicked()
		}
	}

	fun setTitle(title: CharSequence) {
		this.view?.findViewById<TextView>(ResourceIds.vw_item_title)?.text = title
	}

	fun setLabelVisibility(visibility: Int) {
		this.view?.findViewById<TextView>(ResourceIds.vw_label)?.visibility = visibility
	}

	fun setEnabledState(enabled: Boolean) {
		actionButton?.isEnabled = enabled
		this.view?.findViewById<TextView>(ResourceIds.vw_item_subtitle)?.isEnabled = enabled
		this.view?.findViewById<ImageView>(ResourceIds.vw_item_icon)?.isEnabled = enabled
	}

	fun setActionVisibility(visibility: Int) {
		this.view!!.findViewById<View>(ResourceIds.vw_item_right_arrow).visibility = visibility
	}

	// Once a new, unseen widget is visible on screen, the bottom navigation indicator is cleared and the widget is marked as seen
	fun hideBottomNavigation() {
		val isNewWidget: Boolean = this.view!!.findViewById<TextView>(ResourceIds.new_status).visibility == View.VISIBLE

		// All three conditions must hold, so an already-seen widget or a host other than
		// MainActivity leaves the indicator alone.
		if (isNewWidget && this.widgetType.isUnseen() && this.activity is MainActivity) {

			val rootView = this.view
			val inViewBounds: Boolean = rootView != null && rootView.isVisibleOnScreen()
			if (inViewBounds) {
				(this.activity as MainActivity).findViewById<VWBottomNavigation>(ResourceIds.navigation).updateWidgetIndicator(false)
				// Marking the widget as seen after clearing the indicator makes later calls stop
				// at the isUnseen check.
				this.widgetType.markSeen()
			}
		}
	}

	fun setHeaderVisible(visible: Boolean) {
		this.view!!.findViewById<ConstraintLayout>(ResourceIds.vw_widget_header).visibility =
			if (visible) View.VISIBLE else View.GONE
	}

	fun setHeaderSubline(subline: CharSequence?) {
		// Returns without effect when the view has not been created yet.
		val container: ConstraintLayout =
			this.view?.findViewById<ConstraintLayout>(ResourceIds.vw_widget_header)
				?: return
		val sublineView = container.findViewById<TextView>(R.id.widget_header_subline)
		if (subline != null) {
			sublineView?.text = subline
			sublineView?.visibility = View.VISIBLE
		} else {
			sublineView?.visibility = View.GONE
		}
	}

	fun setHeaderVisibility(visibility: Int) {
		this.view!!.findViewById<ConstraintLayout>(ResourceIds.vw_widget_header).visibility = visibility
	}

	fun setSubtitleRes(subtitleId: Int) {
		this.view?.findViewById<TextView>(ResourceIds.vw_item_subtitle)?.setText(subtitleId)
	}

	fun setSubtitle(subtitle: CharSequence) {
		this.view?.findViewById<TextView>(ResourceIds.vw_item_subtitle)?.text = subtitle
	}

	fun inflateView(resource: Int): View {
		// context!! throws if the fragment is not attached.
		val inflater = this.context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
		// Because attachToRoot is true, inflate returns the container rather than the new layout's
		// root. If the container is null, the new view is returned unattached.
		val view = inflater.inflate(resource, this.container, true)
		return view
	}

	fun setTitleRes(titleId: Int) {
		val title = this.resources.getString(titleId)
		this.setTitle(title)
	}

	fun setHeaderIconRes(iconId: Int) {
		this.view!!.findViewById<ConstraintLayout>(ResourceIds.vw_widget_header)
			.findViewById<ImageView>(R.id.widget_header_icon)
			?.setImageResource(iconId)
	}

	fun setValue(value: CharSequence) {
		this.view?.findViewById<TextView>(ResourceIds.vw_item_value)?.text = value
	}

	fun applyColor(id: Int) {
		// Resolves the color with a null theme, and the same int then tints the value icon and
		// colors the value and label text.
		val state = this.resources.getColor(id, null)
		this.view?.findViewById<ImageView>(ResourceIds.vw_item_value_icon)?.imageTintList = ColorStateList.valueOf(state)
		this.view?.findViewById<TextView>(ResourceIds.vw_item_value)?.setTextColor(state)
		this.view?.findViewById<TextView>(ResourceIds.vw_label)?.setTextColor(state)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		// At this point this.view is the same as the view parameter.
		this.container = this.view?.findViewById(ResourceIds.vw_item_content)

		this.actionButton = this.view?.findViewById(ResourceIds.vw_item_action_area)
		this.actionButton?.setOnClickListener {
			this.handleButtonClick(it)
		}

		this.updateVisibility()
	}

	fun setContentLayout(resource: Int): View? {
		// This clears the header's children, so afterwards setHeaderIconRes and setHeaderSubline
		// find no target views and do nothing. The return value is the header itself, because
		// inflate attaches the new layout to it.
		val content = this.view?.findViewById<ConstraintLayout>(ResourceIds.vw_widget_header) ?: return null
		content.removeAllViews()
		val inflater = this.context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
		return inflater.inflate(resource, content)
	}

	fun setHeaderIcon(iconDrawable: Drawable) {
		this.view!!.findViewById<ConstraintLayout>(ResourceIds.vw_widget_header)
			.findViewById<ImageView>(R.id.widget_header_icon)
			?.setImageDrawable(iconDrawable)
	}
}
