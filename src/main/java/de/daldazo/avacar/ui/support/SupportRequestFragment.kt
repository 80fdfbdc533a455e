/*
 * Collects a free-text support issue, shows the user's name and phone from a profile delivered to
 * onResponse, and posts a support ticket in the background. onCreate builds the SupportRequest
 * that onResponse fills from the profile and that SendSupportTask sends. The note draft is saved
 * to PreferenceStore on pause and restored when the view is created. updateSendButtonState is the
 * single gate for the send button and is re-run on every keystroke, on profile arrival and around
 * each send. SendSupportTask raises the sending flag, serializes and posts the request off the UI
 * thread, then clears the flag and shows the outcome in a dialog.
 */
package de.daldazo.avacar.ui.support

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.backend_integration.BackendPayloadBuilder
import de.daldazo.avacar.ui.views.ProgressBar
import de.daldazo.avacar.ui.views.VWExpandableListView
import de.daldazo.avacar.ui.views.VWTypeFaceButton
import de.daldazo.avacar.ui.views.VWTypeFaceEditText
import de.daldazo.avacar.ui.views.VWTypeFaceTextView
import de.daldazo.vwconnect.R
import app.core.AccessibilityHelper
import app.core.AlertHelper
import app.core.ApiResponse
import app.core.BackgroundTask
import app.core.ConsentListener
import app.core.EmailHelper
import app.core.HomeFragment
import app.core.VwcLogger
import app.core.PreferenceStore
import app.core.SupportInfoAdapter
import app.core.ExpandListener
import app.core.SupportRequest
import app.core.SupportUtils
import app.core.UserProfile
import app.core.ViewUtilsKt.setMarginBottom
import app.core.ViewUtilsKt.setMarginTop
import okhttp3.ResponseBody
import org.json.JSONException

class SupportRequestFragment : HomeFragment(R.layout.fragment_support_request_d6), ConsentListener {

    /**
     * Stays null until onResponse receives profile data, and while it is null
     * updateSendButtonState keeps the send button disabled.
     */
    private var profile: UserProfile? = null
    /**
     * Built once in onCreate, before any view exists; onResponse copies profile fields into it and
     * onPreExecute adds the note text just before it is serialized.
     */
    private lateinit var request: SupportRequest
    /**
     * True from onPreExecute until onPostExecute, which keeps the button disabled so another tap
     * cannot start a second task while one is running.
     */
    private var sending: Boolean = false

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a RESULT_OK for REQUEST_CODE, the code handed to the phone-required dialog in
        // onResponse, asks the service manager to refresh its state.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            AvaCarApp.getInstance().serviceManager.refreshState()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before onViewCreated, which passes this request to SupportInfoAdapter.
        request = SupportUtils.createSupportRequest(context)
    }

    override fun onPause() {
        super.onPause()
        AvaCarApp.getInstance().serviceManager.fragmentPaused(this)

        // Saves the draft on every pause so setText in onViewCreated can restore it; requireView
        // throws if the view is already gone at this point.
        PreferenceStore.setString(SUPPORT_REQUEST_TEXT, requireView().findViewById<VWTypeFaceEditText>(R.id.support_issue_note).editableText.toString())
    }

    override fun onResume() {
        super.onResume()
        AvaCarApp.getInstance().serviceManager.fragmentResumed(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val serviceManager = AvaCarApp.getInstance().serviceManager
        // Registers here as well as in onResume, then refreshes, so the service manager knows
        // about the fragment as soon as its view exists.
        serviceManager.fragmentResumed(this)
        serviceManager.refreshState()

        requireView().findViewById<ImageView>(R.id.support_info).setOnClickListener {
            AlertHelper.showMessage(context, getString(R.string.support_request_infoText), getString(R.string.information))
        }

        // With a customer care address, the text becomes a tappable link that opens an email
        // intent, or a no-email-client dialog when none is installed.
        if (AvaCarApp.getChosenCountry().hasCustomerCareEmail()) {
            val supportInfoText = requireView().findViewById<VWTypeFaceTextView>(R.id.support_infoText)
            supportInfoText.text = AvaCarApp.getChosenCountry().customerCareEmail
            supportInfoText.movementMethod = LinkMovementMethod.getInstance()

            AccessibilityHelper.applyLinkStyle(supportInfoText)
            AccessibilityHelper.refreshLinks(supportInfoText)

            supportInfoText.setOnClickListener {
                // The click can arrive while the fragment is detached, and requireActivity would
                // then throw.
                if (activity != null && isAdded) {
                    if (!EmailHelper.hasEmailClient()) {
                        EmailHelper.createNoEmailDialog(requireActivity()).show()
                    } else {
                        startActivity(SupportUtils.createSupportEmailIntent(activity))
                    }
                }
            }
        } else {
            // Without an address, the text is hidden and the next separator's top margin is zeroed
            // so no empty gap remains.
            requireView().findViewById<VWTypeFaceTextView>(R.id.support_infoText).visibility = View.GONE
            val separatorFour = requireView().findViewById<View>(R.id.separatorFour)
            setMarginTop(separatorFour, 0, true, false)
        }

        val supportInfoAdapter = SupportInfoAdapter(context, request)
        supportInfoAdapter.setListener(object : ExpandListener {
            override fun onExpandedChanged(expanded: Boolean) {
                val margin: Int
                // Expanding hides separator_three (INVISIBLE keeps its space) and gives
                // separatorFour a bottom margin of 18; collapsing shows the separator again with a
                // margin of 0.
                if (expanded) {
                    requireView().findViewById<View>(R.id.separator_three).visibility = View.INVISIBLE
                    margin = 18
                } else {
                    requireView().findViewById<View>(R.id.separator_three).visibility = View.VISIBLE
                    margin = 0
                }

                val separatorFour = requireView().findViewById<View>(R.id.separatorFour)
                setMarginBottom(separatorFour, margin, true, true)
            }
        })
        requireView().findViewById<VWExpandableListView>(R.id.support_list).setAdapter(supportInfoAdapter)
        requireView().findViewById<VWTypeFaceEditText>(R.id.support_issue_note).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            // Every edit re-checks the button, shows the placeholder only for empty text, and
            // updates the remaining-character counter.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                updateSendButtonState()

                val inputText = requireView().findViewById<VWTypeFaceEditText>(R.id.support_issue_note).editableText.toString()

                val placeHolderTextVisible = AccessibilityHelper.isEmptyText(inputText)
                requireView().findViewById<VWTypeFaceTextView>(R.id.support_placeholder).visibility = if (placeHolderTextVisible) View.VISIBLE else View.GONE

                // Limit minus current length; with a limit of 500 and 120 characters typed, the
                // counter shows 380.
                val remainingCharacter = resources.getInteger(R.integer.notes_max_characters) - s.length
                view?.findViewById<VWTypeFaceTextView>(R.id.support_availableCharacters)?.text = remainingCharacter.toString()
            }
        })
        // Runs after the watcher is attached, so restoring a draft also updates the placeholder,
        // the counter and the button.
        requireView().findViewById<VWTypeFaceEditText>(R.id.support_issue_note).setText(PreferenceStore.getStringWithDefault(SUPPORT_REQUEST_TEXT, ""))

        requireView().findViewById<VWTypeFaceButton>(R.id.btn_send).setOnClickListener {
            // Each tap starts a new task on the app executor; the sending flag then disables the
            // button until the task finishes.
            SendSupportTask().executeOnExecutor(AvaCarApp.getInstance().executor)
        }

        // Sets the initial state, which is disabled unless a profile has already arrived.
        updateSendButtonState()
    }

    private fun disableSendButton() {
        // Posted through the activity's UI thread; if the activity is null, the button keeps its
        // current state.
        activity?.runOnUiThread {
            requireView().findViewById<VWTypeFaceButton>(R.id.btn_send).isEnabled = false
        }
    }

    private fun enableSendButton() {
        activity?.runOnUiThread {
            requireView().findViewById<VWTypeFaceButton>(R.id.btn_send).isEnabled = true
        }
    }

    /**
     * Synchronized on the fragment instance, so evaluations do not overlap; the resulting enable
     * or disable is still posted to the UI thread.
     */
    @Synchronized
    private fun updateSendButtonState() {
        val s = requireView().findViewById<VWTypeFaceEditText>(R.id.support_issue_note).editableText.toString()

        // All five must hold: no send in flight, a non-empty note, a loaded profile, and a
        // non-empty mobile phone and full name.
        val isValid = !sending && !AccessibilityHelper.isEmptyText(s) && profile != null && !TextUtils.isEmpty(profile?.mobilePhone)
                && !TextUtils.isEmpty(profile?.fullName)

        if (isValid) {
            enableSendButton()
        } else {
            disableSendButton()
        }
    }

    override fun onResponse(userProfileResponse: ApiResponse<UserProfile?>) {
        // Runs on the UI thread; null data shows the profile-loading-failed dialog and leaves the
        // button disabled.
        activity?.runOnUiThread {
            profile = userProfileResponse.data
            if (profile == null) {
                AlertHelper.showProfileLoadingFailedDialog(activity, null)
            } else {
                requireView().findViewById<VWTypeFaceTextView>(R.id.support_name_subtitle).text = profile!!.fullName
                requireView().findViewById<VWTypeFaceTextView>(R.id.support_tel_subtitle).text = profile!!.mobilePhone
                // Fills the request: names, then mobile phone into detail6, email into detail5 and
                // address into detail7.
                request.firstName = profile!!.firstName
                request.surname = profile!!.surname
                request.detail6 = profile!!.mobilePhone
                request.detail5 = profile!!.email
                request.detail7 = profile!!.address

                if (TextUtils.isEmpty(profile?.mobilePhone)) {
                    // A missing phone opens the phone-required dialog with REQUEST_CODE instead of
                    // re-checking the button, which would fail anyway on the empty phone.
                    AlertHelper.showPhoneRequiredDialog(activity, view, REQUEST_CODE)
                } else {
                    updateSendButtonState()
                }
            }
        }
    }

    /**
     * Inner class, so it reads and writes the fragment's request, sending flag and views directly.
     */
    private inner class SendSupportTask : BackgroundTask<Void?, Void?, ApiResponse<ResponseBody>?>("SendSupportAsyncTask") {
        private fun isSuccessResponse(response: ApiResponse<ResponseBody>?): Boolean {
            return response != null && response.isSuccess
        }

        override fun onPreExecute() {
            // The flag is set before the check so the button is disabled at once, and the ticket
            // text is read on the UI thread before doInBackground uses the request.
            sending = true
            updateSendButtonState()
            requireView().findViewById<ProgressBar>(R.id.blocking_progress).visibility = View.VISIBLE
            request.ticketText = (requireView().findViewById<VWTypeFaceEditText>(R.id.support_issue_note).text.toString())
        }

        override fun onPostExecute(response: ApiResponse<ResponseBody>?) {
            sending = false
            // The flag is cleared even when the fragment has left, and the views are touched only
            // if the fragment is still added.
            if (!isAdded || view == null) return
            requireView().findViewById<ProgressBar>(R.id.blocking_progress).visibility = View.GONE
            updateSendButtonState()

            // A null response and an unsuccessful one both lead to the failure title and the
            // try-again message.
            val message = getString(if (isSuccessResponse(response)) R.string.support_request_success_message else R.string.try_again_later)
            val title = getString(if (isSuccessResponse(response)) R.string.support_request_success_title else R.string.support_request_failed_title)

            // On success, clearing the note fires the watcher, which disables the button, and the
            // empty draft is saved on the next pause.
            if (isSuccessResponse(response)) requireView().findViewById<VWTypeFaceEditText>(R.id.support_issue_note).setText("")

            AlertHelper.showMessage(context, message, title)
        }

        override fun doInBackground(vararg params: Void?): ApiResponse<ResponseBody>? {
            var json: String? = ""

            try {
                // A JSONException is logged and turns into an empty payload, so the request is not
                // posted and null goes to onPostExecute as a failure.
                json = BackendPayloadBuilder.getInstance().buildSupportTicketJson(request)
            } catch (e: JSONException) {
                VwcLogger.warn(TAG, "error creating json for SupportReqeust", e)
                json = ""
            }

            // just a small "sanity check" that we actually managed to create the payload
            return if (json != null && json.isNotEmpty()) {
                AvaCarApp.getInstance().serviceManager.postSupportRequest(json)
            } else {
                null
            }
        }
    }

    companion object {
        /**
         * Log tag used in doInBackground.
         */
        val TAG: String = SupportRequestFragment::class.java.simpleName

        /**
         * PreferenceStore key for the unsent note draft.
         */
        private val SUPPORT_REQUEST_TEXT = "SUPPORT_REQUEST_TEXT"
        /**
         * Passed to the phone-required dialog and matched in onActivityResult.
         */
        private val REQUEST_CODE = 12345
    }
}
