/*
 * Reacts to focus changes on a trip's start or end address field, with isStart choosing the trip
 * field, label strings and view-model setters that apply. The constructor seeds lastAddress from
 * the shared trip view model, so a current trip must already be set there. On focus loss the
 * trimmed text is checked against lastAddress: empty text collapses the field into its hint view,
 * while new text starts an AddressLookup whose callback rewrites the field and stores the chosen
 * coordinates in the shared model. On focus gain the field becomes single-line and its cursor
 * moves to the end.
 */
package de.daldazo.avacar.ui.trips.newdetail

import android.content.Context
import android.location.Address
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout

import de.daldazo.avacar.ui.views.VWTypeFaceEditText
import de.daldazo.avacar.ui.views.VWTypeFaceTextView
import de.daldazo.vwconnect.R

import androidx.lifecycle.ViewModelProviders
import app.core.AddressLookup
import app.core.SharedTripViewModel
import app.core.DrawableLoader
import app.core.AccessibilityHelper
import app.core.ViewTransitions
import app.core.setHeightDpAndLayout
import app.core.setMargins
import app.core.ScaleUtilsKt

class AddressFocusListener(private val isStart: Boolean, private val fragment: NewTripDetailOverlayFragment, private val layout: LinearLayout?, private val hintView: VWTypeFaceTextView?, private val iconView: ImageView?) : View.OnFocusChangeListener {

    /**
     * Trimmed address last looked up or confirmed; on focus loss it is compared with the field's
     * text so that unchanged text starts no lookup.
     */
    private var lastAddress: String? = null

    init {
        lastAddress = if (isStart) {
            // Both branches dereference currentTripLive.value with !!, so constructing the
            // listener before a trip is set throws.
            ViewModelProviders.of(fragment.requireActivity()).get(SharedTripViewModel::class.java).currentTripLive.value!!.startLocation
        } else {
            ViewModelProviders.of(fragment.requireActivity()).get(SharedTripViewModel::class.java).currentTripLive.value!!.endPoint
        }
    }

    override fun onFocusChange(view: View, focused: Boolean) {
        // Because of this cast, the listener may only be attached to VWTypeFaceEditText views; any
        // other view throws ClassCastException.
        val text = view as VWTypeFaceEditText
        // Focus lost on an enabled field: hide the keyboard and look up the address if it changed
        if (!focused && text.isEnabled) {
            val context = text.context
            val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            if (imm.isActive) {
                imm.hideSoftInputFromWindow(text.windowToken, 0)
            }

            // If the address is now empty, hide the edit box and show the hint field in its
            // 'empty' state.
            val address = text.text.toString().trim()
            // The text is trimmed first, so whitespace-only text such as "   " counts as empty.
            if (TextUtils.isEmpty(address)) {
                layout?.visibility = View.GONE
                text.visibility = View.GONE
                hintView?.visibility = View.VISIBLE
                hintView?.text = fragment.getString(if (isStart) R.string.start_address_desc else R.string.end_address_desc)

                hintView?.setTextColor(DrawableLoader.loadColor(fragment, R.color.grey_300))
            }

            // If the address has changed, move the edit icon and look up the new address
            if (address != lastAddress && !TextUtils.isEmpty(address)) {
                val topMarginFramed = ScaleUtilsKt.toPx(fragment.resources.getInteger(R.integer.address_edit_icon_top_margin))
                hintView?.let { it.setMargins(0, topMarginFramed, 0, 0, false, true) }
                iconView?.let { it.setMargins(0, ScaleUtilsKt.toPx(fragment.resources.getInteger(R.integer.address_edit_icon_top_margin)), 0, 0, false, true) }


                // The loader result is set here before the lookup and set again to 4 in the
                // callback, whether or not an address was chosen.
                ViewModelProviders.of(fragment.requireActivity()).get(SharedTripViewModel::class.java).setLoaderResult(0)
                val activity = fragment.activity
                if (activity != null) {
                    val message = activity.getString(if (isStart) R.string.trip_detail_add_start_address else R.string.trip_detail_add_end_address)
                    // Stored before the lookup starts, so leaving the field again with the same
                    // text starts no second lookup, even if no address was selected.
                    lastAddress = address
                    AddressLookup(activity, address, message, object : AddressLookup.AddressCallback {

                        override fun onAddressSelected(selectedAddress: Address?) {
                            // The trip image is cleared on every callback, including when
                            // selectedAddress is null.
                            ViewModelProviders.of(fragment.requireActivity()).get(SharedTripViewModel::class.java).currentTripLive.value!!.image = null

                            if (null != selectedAddress) {
                                text.setRawInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE)
                                text.setHeightDpAndLayout(44f)
                                val theAddress = AccessibilityHelper.formatAddressSingleLine(selectedAddress, false)
                                text.setTextOnMainThread(theAddress)
                                text.invalidate()
                                // Stores the formatted form, so a later focus loss is compared
                                // against what the field now shows rather than what was typed.
                                lastAddress = theAddress.trim()
                                val model = ViewModelProviders.of(fragment.requireActivity()).get(SharedTripViewModel::class.java)
                                if (isStart) {
                                    // Start addresses pass latitude to setTripOdometer and
                                    // longitude to setTripMaxSpeed; end addresses use setTripFuel
                                    // and setTripLongitude.
                                    model.setTripOdometer(selectedAddress.latitude)
                                    ViewModelProviders.of(fragment.requireActivity()).get(SharedTripViewModel::class.java).setTripMaxSpeed(selectedAddress.longitude)
                                } else {
                                    model.setTripFuel(selectedAddress.latitude)
                                    ViewModelProviders.of(fragment.requireActivity()).get(SharedTripViewModel::class.java).setTripLongitude(selectedAddress.longitude)
                                }
                                fragment.getOverlayListener()?.refresh()
                            }
                            ViewModelProviders.of(fragment.requireActivity()).get(SharedTripViewModel::class.java).setLoaderResult(4)
                        }
                    }).startLoading()
                }
            }

            // Runs on every focus loss of an enabled field, restoring the multi-line input type
            // that the other branch removes; it is posted rather than applied at once.
            ViewTransitions.impl.post { text.setRawInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE) }

        } else {
            // Reached when focus is gained or when the field is disabled; input becomes
            // single-line.
            text.setRawInputType(InputType.TYPE_CLASS_TEXT)

            layout?.let {
                if (it.visibility == View.GONE) {
                    it.visibility = View.VISIBLE
                    // The hint is cleared only when the layout was collapsed, which happens after
                    // a focus loss that left the field empty.
                    text.hint = ""
                }
            }
            val currentText = text.text
            if (currentText?.toString()?.isNotEmpty() == true) {
                // Puts the cursor after the last character, so typing continues the existing
                // address.
                text.setSelection(currentText.toString().length)
            }

        }

        // allow sheet drag
        fragment.getMainFragment().setScrollEnabled(true)
    }
}
