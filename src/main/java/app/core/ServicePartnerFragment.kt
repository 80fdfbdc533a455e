/*
 * Base fragment that handles the user-profile response from the app's service manager before a
 * service partner is contacted. On a response it hides the progress UI and then does one of three
 * things. It asks the user to complete an incomplete profile, reports a missing network
 * connection, or shows a token error. It unregisters from the service manager after each profile
 * response and on pause, and both paths dismiss any progress dialog. The other ConsentListener
 * callbacks are empty.
 */
package app.core

import android.app.Dialog
import android.content.Intent
import android.view.View
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.model.car.Warning
import de.daldazo.avacar.ui.profile.VWProfileActivity
import de.daldazo.vwconnect.R
import okhttp3.ResponseBody

abstract class ServicePartnerFragment : HomeFragment(), ConsentListener {

    /**
     * Dismissed on pause and whenever progress is hidden; the null-safe calls do nothing when
     * there is no dialog.
     */
    private var progressDialog: Dialog? = null

    override fun onRequestStarted(response: ApiResponse<ResponseBody>) {}
    override fun onFailure(response: ApiResponse<ResponseBody>) {}
    override fun onFinish(response: ApiResponse<ResponseBody>) {}

    /**
     * Subclasses must assign this before openProfileActivity runs, or reading it throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var warning: Warning

    /**
     * Posts the work to the UI thread, so response callbacks on other threads can call it. It does
     * nothing without an activity and skips the view lookups once the view is gone.
     */
    fun hideProgressOnUiThread() {
        activity?.runOnUiThread {
            view?.let { parentView ->
                parentView.findViewById<View>(R.id.progressBarLayout)?.visibility = View.GONE
                parentView.findViewById<View>(R.id.progressBar)?.visibility = View.GONE
            }
            progressDialog?.dismiss()
        }
    }

    override fun onPause() {
        super.onPause()
        AvaCarApp.getInstance().serviceManager.removeListener(this)
        progressDialog?.dismiss()
    }

    private fun openProfileActivity() {
        val intent = Intent(AvaCarApp.getInstance(), VWProfileActivity::class.java)
        // If the profile activity is already in the task, the activities above it are finished
        // rather than a second copy being stacked.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.putExtra("FIRST_START", false)
        intent.putExtra("FORCE_PROFILE", false)
        intent.putExtra("FORCE_PROFILE_KEY_FOR_SERVICE_PARTNER", true)
        intent.putExtra("warningSpReminder", warning)
        // Request code 789 identifies this result in onActivityResult.
        startActivityForResult(intent, 789)
    }

    /**
     * If a profile arrives that has no valid phone profile, a dialog is shown. If a valid one
     * arrives, nothing is shown. If no profile arrives, the message depends on whether the network
     * is available.
     */
    override fun onResponse(response: ApiResponse<UserProfile>) {
        hideProgressOnUiThread()
        activity?.runOnUiThread {
            val userProfile = response.data
            if (userProfile != null) {
                if (!ProfileNavigation.hasValidPhoneProfile(userProfile)) {
                    val builder = DialogBuilder(requireActivity())
                    builder.setMessage(R.string.not_all_fields_filled_for_sp_contact)
                    builder.setTitle(R.string.not_all_fields_filled_for_sp_contact_title)
                    builder.setPositiveButton(R.string.OK) { _, _ ->
                        openProfileActivity()
                    }
                    // Because the dialog cannot be cancelled, closing it means pressing OK, which
                    // opens the profile screen.
                    builder.setCancelable(false)
                    builder.show()
                }
            } else if (!NetworkUtils.isNetworkAvailable(AvaCarApp.getInstance())) {
                AlertHelper.showMessage(activity,
                    getString(R.string.sp_data_sent_internet_problem),
                    getString(R.string.no_internet_connection))
            } else {
                AlertHelper.showMessage(activity,
                    getString(ProfileNavigation.getTokenErrorMessageRes(response)),
                    getString(R.string.sp_data_sent_problem_sorry_title))
            }
        }
        // Runs on the calling thread straight away, before the UI-thread block posted above.
        AvaCarApp.getInstance().serviceManager.removeListener(this)
    }
}
