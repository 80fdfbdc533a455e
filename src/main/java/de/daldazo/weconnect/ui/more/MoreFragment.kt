package de.daldazo.weconnect.ui.more

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.navArgs
import app.core.ServiceLeadDialogs
import app.core.HomeFragment
import app.core.LegalNavigation
import app.core.MoreFragmentArgs
import app.core.MoreViewModel
import androidx.navigation.Navigation as NavControllers
import app.core.PreferenceStore
import app.core.ViewGroupHelper
import de.daldazo.avacar.model.lawfull.LegalText
import de.daldazo.avacar.ui.language.LanguageSwitcher
import de.daldazo.avacar.ui.views.VWTypeFaceButton
import de.daldazo.avacar.ui.views.layout_view.LayoutViewSettingsRow
import de.daldazo.vwconnect.R

/**
 * Fragment for the "More" section of the application.
 * Provides settings and legal information as well as entries to navigate
 * to the settings, support and app info sections of the application.
 */
class MoreFragment : HomeFragment() {

    private lateinit var viewModel: MoreViewModel

    // Arguments of this fragment. Can be used to retrieve if this fragment should perform a login action immediately.
    val settings: MoreFragmentArgs by navArgs()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_more, container, false)
    }

    override fun onResume() {
        super.onResume()
        // When the fragment has no activity, both the dispatch popup and the pending language
        // change are skipped for this resume.
        activity?.let { validActivity ->
            ServiceLeadDialogs.showServiceLeadDialogs(validActivity)
            // The language change is applied only when this preference is true. It defaults to
            // false when the preference was never stored.
            if (PreferenceStore.getBooleanWithDefault("settings_change_language", false)) {
                LanguageSwitcher.applyLanguageChange(validActivity, this.isAdded)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // viewModel is lateinit and must be assigned here, before the observer and the row click
        // handlers use it.
        viewModel = ViewModelProviders.of(this).get(MoreViewModel::class.java)
        requireView().findViewById<LayoutViewSettingsRow>(R.id.more_imprint_button)
            .setOnRowClickListener {
                openImprint(it)
            }
        requireView().findViewById<LayoutViewSettingsRow>(R.id.more_terms_of_use_button)
            .setOnRowClickListener { openTermsOfUse(it) }
        requireView().findViewById<LayoutViewSettingsRow>(R.id.more_privacy_button)
            .setOnRowClickListener { openPrivacy(it) }
        requireView().findViewById<LayoutViewSettingsRow>(R.id.more_cookies_button)
            .setOnRowClickListener { openCookies(it) }
        requireView().findViewById<LayoutViewSettingsRow>(R.id.more_licences_button)
            .setOnRowClickListener { openThirdPartyLicences(it) }
        ViewGroupHelper.setup(requireView().findViewById(R.id.more_legal_settings))
        requireView().findViewById<LayoutViewSettingsRow>(R.id.more_settings_button)
            .setOnRowClickListener { navigateToSettings(it) }
        requireView().findViewById<LayoutViewSettingsRow>(R.id.more_support_button)
            .setOnRowClickListener { navigateToSupport(it) }
        requireView().findViewById<LayoutViewSettingsRow>(R.id.more_app_info_button)
            .setOnRowClickListener { navigateToAppInfo(it) }
        // Clips the scroll content to the view's outline, so children do not draw past its shape.
        requireView().findViewById<ScrollView>(R.id.more_scroll_view).clipToOutline = true
        ViewGroupHelper.setup(requireView().findViewById(R.id.settings_and_support_container))

        // Each emitted login state relabels the button. The first emission can already start a
        // login when the arguments ask for one.
        viewModel.loginState.observe(viewLifecycleOwner) {
            updateLoginButton(it)
        }
    }

    /**
     * A helper function for the local navigation to the app info section.
     *
     * @param view the calling view.
     */
    private fun navigateToAppInfo(view: View) {
        NavControllers.findNavController(view).navigate(LegalNavigation.actionMoreFragmentToMoreAppInfo())
    }

    /**
     * A helper function for the local navigation to the support section.
     *
     * @param view the calling view.
     */
    private fun navigateToSupport(view: View) {
        NavControllers.findNavController(view).navigate(LegalNavigation.actionMoreFragmentToMoreSupport())
    }

    /**
     * A helper function for the local navigation to the settings section.
     *
     * @param view the calling view.
     */
    private fun navigateToSettings(view: View) {
        NavControllers.findNavController(view).navigate(LegalNavigation.actionMoreFragmentToMoreSettings())
    }

    /**
     * A helper function for navigation and legal text retrieval to the imprint section.
     *
     * @param view the calling view.
     */
    private fun openImprint(view: View) {
        // Requires the fragment to be attached at click time, because !! throws when activity is
        // null.
        viewModel.openLegalText(LegalText.IMPRINT, activity!!)
    }

    /**
     * A helper function for navigation and legal text retrieval to the terms of use section.
     *
     * @param view the calling view.
     */
    private fun openTermsOfUse(view: View) {
        viewModel.openLegalText(LegalText.TERMS_OF_USE, activity!!)
    }

    /**
     * A helper function for navigation and legal text retrieval to the privacy section.
     *
     * @param view the calling view.
     */
    private fun openPrivacy(view: View) {
        viewModel.openLegalText(LegalText.PRIVACY, activity!!)
    }

    /**
     * A helper function for navigation and legal text retrieval to the cookie section.
     *
     * @param view the calling view.
     */
    private fun openCookies(view: View) {
        viewModel.openLegalText(LegalText.COOKIE, activity!!)
    }

    /**
     * A helper function for navigation and legal text retrieval to the third party licences section.
     *
     * @param view the calling view.
     */
    private fun openThirdPartyLicences(view: View) {
        viewModel.openLegalText(LegalText.THIRD_PARTY_LICENCE, activity!!)
    }

    /**
     * A helper function which handles the click on the login/logout button.
     *
     * @param view the calling view.
     */
    private fun onLoginClick(view: View) {
        // The safe cast passes null when the activity is absent or is not an AppCompatActivity.
        viewModel.handleLoginAction(activity as? AppCompatActivity)
    }

    /**
     * Updates the login/logout button for the given login state and triggers a login
     * if the fragment arguments request it while logged out.
     *
     * @param loginState the current login state.
     */
    private fun updateLoginButton(loginState: MoreViewModel.LoginState) {
        // The listener is set again on each state update. It has to be set before the performClick
        // below, so that a requested login reaches onLoginClick.
        requireView().findViewById<VWTypeFaceButton>(R.id.more_login_button).setOnClickListener { onLoginClick(it) }
        // Any state other than LOGGED_IN is shown as logged out and can start a login.
        if (loginState == MoreViewModel.LoginState.LOGGED_IN) {
            requireView().findViewById<VWTypeFaceButton>(R.id.more_login_button).setText(
                R.string.title_section_logout
            )
        } else {
            requireView().findViewById<VWTypeFaceButton>(R.id.more_login_button).setText(
                R.string.title_section_login
            )
            // The arguments are fixed for this fragment, so this click runs on every emission that
            // is not LOGGED_IN, not only the first one.
            if (settings.performLogin) {
                requireView().findViewById<VWTypeFaceButton>(R.id.more_login_button).performClick()
            }
        }
    }
}
