/*
 * Shows the hands-free help text with tappable links and a compatibility switch backed by the
 * "settings_hands_free_compatiblity" preference. Turning the switch on without READ_PHONE_STATE
 * requests that permission through an observer. Its onStart stores the preference, registers
 * TripConnectionReceiver and leaves the switch on, and its onStop turns the switch off. When the
 * permission is already held, or the switch is turned off, the preference is written directly, and
 * turning it on also registers the receiver.
 */
package de.daldazo.weconnect.ui.settings

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.PermissionChecker
import app.core.HomeFragment
import app.core.PermissionHelper
import app.core.PreferenceStore
import app.core.RefreshingObserver
import app.core.TripConnectionReceiver
import de.daldazo.avacar.AvaCarApp
import de.daldazo.vwconnect.R

class HandsFreeSettingsFragment : HomeFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_hands_free_settings, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        refreshContent()
    }

    private fun refreshContent() {
        val contentView = view?.findViewById<TextView>(R.id.hands_free_content_text)
        val contentText = getString(R.string.settings_handsfree_content)

        if (contentView != null) {
            // LinkMovementMethod makes the link spans in the text respond to taps; the SPANNABLE
            // buffer type stores the text as a Spannable.
            contentView.movementMethod = LinkMovementMethod.getInstance()

            contentView.setText(contentText, TextView.BufferType.SPANNABLE)
        }

        view?.findViewById<SwitchCompat>(R.id.compatibility_switch)?.let {
            // The stored value is applied before the listener is attached, so setting the initial
            // state does not call onCompatibilityToggled.
            it.isChecked = PreferenceStore.getBoolean("settings_hands_free_compatiblity")
            it.setOnCheckedChangeListener { button, isChecked -> onCompatibilityToggled(this, button, isChecked) }
        }
    }

    private fun onCompatibilityToggled(fragment: HandsFreeSettingsFragment, button: CompoundButton, isChecked: Boolean) {
        // Turning the switch on without READ_PHONE_STATE asks for the permission; the preference
        // is stored once it is granted.
        if (isChecked && !PermissionHelper.isGranted(PermissionHelper.Permission.READ_PHONE_STATE)) {
            val activity = fragment.activity
            // With no activity attached, the toggle returns without requesting the permission or
            // storing anything.
            if (activity != null) {
                PermissionHelper.requestPermission(activity, PermissionHelper.Permission.READ_PHONE_STATE,
                    object: RefreshingObserver() {
                        override fun onStart() {
                            fragment.onPermissionResult(PermissionChecker.PERMISSION_GRANTED)
                            PreferenceStore.setBoolean("settings_hands_free_compatiblity", true)
                            TripConnectionReceiver.register(AvaCarApp.getInstance())
                        }

                        override fun onStop() {
                            // Unchecking the switch fires its change listener with false, which
                            // stores false through the direct path below.
                            fragment.onPermissionResult(PermissionChecker.PERMISSION_DENIED)
                        }
                    }
                )
            }
            // Skips the direct store, so the preference is only set to true once onStart runs.
            return
        }

        // Reached when the switch is turned off or when the permission is already granted.
        PreferenceStore.setBoolean("settings_hands_free_compatiblity", isChecked)

        if (isChecked) {
            TripConnectionReceiver.register(AvaCarApp.getInstance())
        }
    }

    /**
     * Public so the permission observer can set the switch: checked for PERMISSION_GRANTED and
     * unchecked for any other value.
     */
    fun onPermissionResult(value: Int) {
        (view?.findViewById<View>(R.id.compatibility_switch) as SwitchCompat).isChecked =
            value == PermissionChecker.PERMISSION_GRANTED
    }
}
