package de.daldazo.avacar.ui.lawfull;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.model.lawfull.LegalText;
import de.daldazo.avacar.ui.BaseHomeActivity;
import de.daldazo.avacar.ui.views.layout_view.LayoutViewSettingsRow;
import de.daldazo.vwconnect.R;

import app.core.HomeFragment;
import app.core.MenuPopulator;
import app.core.NavigationHelper;
import app.core.TermsOfUseIntents;

/**
 * LawfulFragment lists the legal texts (imprint, terms of use, privacy policy, cookie guideline,
 * third party licences) and opens the selected one.
 */
public class LawfulFragment extends HomeFragment implements MenuPopulator {

    /**
     * Action which is executed, when user taps the services button
     * @param view
     */
    private void openServices(final View view) {
        // Only reachable in beta builds, and only when the services string resource exists in the
        // build.
        startActivity(LegalText.SERVICES.createIntent(getActivity()));
    }

    /**
     * Action which is executed, when user taps the imprint button
     * @param view
     */
    private void openImprint(final View view) {
        startActivity(LegalText.IMPRINT.createIntent(getActivity()));
    }

    /**
     * Action which is executed, when user taps the terms of use button
     * @param view
     */
    private void openTermsOfUse(final View view) {
        startActivity(LegalText.TERMS_OF_USE.createIntent(getActivity()));
    }

    /**
     * Action which is executed, when user taps the cookie button
     * @param view
     */
    private void openCookie(final View view) {
        startActivity(LegalText.COOKIE.createIntent(getActivity()));
    }

    /**
     * Action which is executed, when user taps the terms of use changed row
     *
     * @param view
     */
    private void openTermsChanged(final View view) {
        startActivity(TermsOfUseIntents.createIntent(getActivity()));
    }

    /**
     * Action which is executed, when user taps the privacy policy button
     * @param view
     */
    private void openPrivacy(final View view) {
        startActivity(LegalText.PRIVACY.createIntent(getActivity()));
    }

    /**
     * Action which is executed, when user taps the third party licence button
     * @param view
     */
    private void openThirdPartyLicence(final View view) {
        startActivity(LegalText.THIRD_PARTY_LICENCE.createIntent(getActivity()));
    }

    /**
     * These helpers take the view only to fit the click listener shape and never use it; the
     * activity is passed in because they are static.
     */
    private static void showImprintDialog(final AppCompatActivity activity, final View view) {
        NavigationHelper.INSTANCE.openLegalText(LegalText.IMPRINT, activity);

    }
    private static void showTermsOfUseDialog(final AppCompatActivity activity, final View view) {
        NavigationHelper.INSTANCE.openLegalText(LegalText.TERMS_OF_USE, activity);
    }

    private static void showPrivacyDialog(final AppCompatActivity activity, final View view) {
        NavigationHelper.INSTANCE.openLegalText(LegalText.PRIVACY, activity);
    }
    private static void showCookieDialog(final AppCompatActivity activity, final View view) {
        NavigationHelper.INSTANCE.openLegalText(LegalText.COOKIE, activity);
    }
    private static void showThirdPartyLicenceDialog(final AppCompatActivity activity, final View view) {
        NavigationHelper.INSTANCE.openLegalText(LegalText.THIRD_PARTY_LICENCE, activity);
    }

    @Override
    public void populateMenu(final Menu menu) {
        // This screen already lists the imprint, so the toolbar imprint entry is hidden while it
        // is shown; onStop shows it again.
        if (getActivity() instanceof BaseHomeActivity) {
            ((BaseHomeActivity)getActivity()).hideImprintMenuItem();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_legaltext_selection, null);
    }

    @Override
    public void onResume() {
        // This runs on every resume, so the menu provider, the click listeners and the
        // terms-changed row are set again each time the fragment comes back to the foreground.
        super.onResume();

        if (getActivity() instanceof BaseHomeActivity) {
            ((BaseHomeActivity)getActivity()).hideImprintMenuItem();
            ((BaseHomeActivity)getActivity()).setMenuProvider(this);
        }

        // getView() is null when no view was created, and then no row is wired.
        final View setUpView = getView();

        if (setUpView != null) {
            // The same texts open in two ways. With background sync in the bottom-bar host they go
            // through NavigationHelper on the host activity. Otherwise each LegalText builds its own
            // intent, which is started here.
            if (AvaCarApp.supportsBackgroundSync() && getActivity() instanceof de.daldazo.weconnect.ui.MainActivity) {
                // The activity is captured once for all five listeners. If the fragment is
                // detached it is null, and this branch sets no listeners.
                final AppCompatActivity activity = (AppCompatActivity) getActivity();
                if (activity != null) {
                    setUpView.findViewById(R.id.legaltext_imprint)
                            .setOnClickListener(view -> showImprintDialog(activity, view));
                    setUpView.findViewById(R.id.legaltext_terms_of_use)
                            .setOnClickListener(view -> showTermsOfUseDialog(activity, view));
                    setUpView.findViewById(R.id.legaltext_dataprotection)
                            .setOnClickListener(view -> showPrivacyDialog(activity, view));
                    setUpView.findViewById(R.id.legaltext_cookieguideline)
                            .setOnClickListener(view -> showCookieDialog(activity, view));
                    setUpView.findViewById(R.id.legaltext_third_parties)
                            .setOnClickListener(view -> showThirdPartyLicenceDialog(activity, view));
                }
            } else {
                setUpView.findViewById(R.id.legaltext_imprint)
                        .setOnClickListener(view -> openImprint(view));
                setUpView.findViewById(R.id.legaltext_terms_of_use)
                        .setOnClickListener(view -> openTermsOfUse(view));
                setUpView.findViewById(R.id.legaltext_dataprotection)
                        .setOnClickListener(view -> openPrivacy(view));
                setUpView.findViewById(R.id.legaltext_cookieguideline)
                        .setOnClickListener(view -> openCookie(view));
                setUpView.findViewById(R.id.legaltext_third_parties)
                        .setOnClickListener(view -> openThirdPartyLicence(view));
            }

            ((LayoutViewSettingsRow) setUpView.findViewById(R.id.legaltext_third_parties)).setSeparatorVisibility(View.GONE);

            if (AvaCarApp.isBetaBuild()) {
                // the services text is looked up by name, it is not present in every build
                final int servicesTextResource = getResources().getIdentifier("settings_service", "string",
                        getContext().getPackageName());

                // getIdentifier returns 0 when no string of that name exists. The services row
                // then keeps the visibility given in the layout.
                if (servicesTextResource != 0) {
                    LayoutViewSettingsRow servicesRow = setUpView.findViewById(R.id.legaltext_services);
                    servicesRow.setTitleText(getString(servicesTextResource));
                    servicesRow.setOnClickListener(view -> openServices(view));
                    servicesRow.setVisibility(View.VISIBLE);
                }
            }

            final LayoutViewSettingsRow termsOfUseChanged = setUpView.findViewById(R.id.legaltext_terms_of_use_changed);
            // The row is shown only while the terms of use are newer than the new-setting date. It
            // is hidden explicitly otherwise, so it does not stay visible from an earlier resume.
            if (!LegalText.TERMS_OF_USE.isNewerThanNewSettingDate()) {
                termsOfUseChanged.setVisibility(View.GONE);
            } else {
                termsOfUseChanged.setVisibility(View.VISIBLE);
                termsOfUseChanged.setSeparatorVisibility(View.GONE);
                termsOfUseChanged.setOnClickListener(view -> openTermsChanged(view));
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // This undoes onResume: it restores the imprint menu item hidden there and clears the
        // toolbar helper.
        if (getActivity() instanceof BaseHomeActivity) {
            ((BaseHomeActivity)getActivity()).showImprintMenuItem();
            ((BaseHomeActivity)getActivity()).clearToolbarHelper();
        }
    }
}
