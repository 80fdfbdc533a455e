/*
 * Shows a preference screen of legal entries and opens the matching legal text activity when one
 * is tapped. onCreate inflates the entries, and onResume wires their click listeners, hides the
 * imprint toolbar item and registers this fragment as the host activity's toolbar menu listener.
 * onStop shows the score item and resets the listener. The terms-of-use change entry stays only
 * while the terms of use are newer than the date held in settings.
 */
package de.daldazo.avacar.ui.lawfull;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.view.Menu;

import de.daldazo.avacar.ui.AvaCarBaseActivity;
import de.daldazo.avacar.ui.settings.BasePreferenceFragment;
import de.daldazo.vwconnect.R;

import de.daldazo.avacar.model.lawfull.LegalText;
import app.core.TermsOfUseIntents;

public class LegalFragment extends BasePreferenceFragment implements AvaCarBaseActivity.ToolbarMenuListener
{
    /**
     * The host activity calls this while the fragment is its menu listener, so the imprint item
     * stays hidden each time the menu is set up.
     */
    @Override
    public void setupToolbarMenu(Menu menu) {
        if (getActivity() instanceof AvaCarBaseActivity) {
            ((AvaCarBaseActivity) getActivity()).hideImprintItem();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        inflatePreferences(R.layout.fragment_lawfull);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The instanceof test is false when the fragment has no activity or sits in another
        // activity, so those hosts skip the toolbar changes.
        if (getActivity() instanceof AvaCarBaseActivity) {
            AvaCarBaseActivity activity = (AvaCarBaseActivity) getActivity();
            activity.hideImprintItem();
            activity.setMenuListener(this);
        }

        PreferenceScreen preferenceScreen = getPreferenceScreen();

        // Each key looked up here must exist in R.layout.fragment_lawfull, because the listener is
        // set on the findPreference result without a null check.
        preferenceScreen.findPreference("lawfulImprint").setOnPreferenceClickListener(
                preference -> {
                    startActivity(LegalText.IMPRINT.createIntent(getActivity()));
                    // Returning true marks the click as handled.
                    return true;
                }
        );

        preferenceScreen.findPreference("lawfulNutzungsbedingungen").setOnPreferenceClickListener(
                preference -> {
                    startActivity(LegalText.TERMS_OF_USE.createIntent(getActivity()));
                    return true;
                }
        );

        preferenceScreen.findPreference("lawfulDatenschutzbedingungen").setOnPreferenceClickListener(
                preference -> {
                    startActivity(LegalText.PRIVACY.createIntent(getActivity()));
                    return true;
                }
        );

        preferenceScreen.findPreference("lawfulCookieGuideline").setOnPreferenceClickListener(
                preference -> {
                    startActivity(LegalText.COOKIE.createIntent(getActivity()));
                    return true;
                }
        );

        // The change entry is removed through this group, so removal needs the group found
        // whenever the entry is.
        PreferenceGroup termsChangePreferenceGroup = (PreferenceGroup) findPreference2("lawfulHeadlineChange");
        Preference termsChangePreference = preferenceScreen.findPreference("lawfulNutzungsbedingungenChange");

        // The entry is removed only when the terms of use are not newer than the settings date.
        if (!LegalText.TERMS_OF_USE.isNewerThanSettingsDate() && termsChangePreference != null)
        {
            termsChangePreferenceGroup.removePreference(termsChangePreference);
        }

        if (termsChangePreference != null)
        {
            termsChangePreference.setOnPreferenceClickListener(
                    preference -> {
                        // Unlike the other entries, this one opens TermsOfUseIntents rather than a
                        // LegalText intent.
                        startActivity(TermsOfUseIntents.createIntent(getActivity()));
                        return true;
                    }
            );
        }

        preferenceScreen.findPreference("licenceAgreements").setOnPreferenceClickListener(
                preference -> {
                    startActivity(LegalText.THIRD_PARTY_LICENCE.createIntent(getActivity()));
                    return true;
                }
        );
    }

    @Override
    public void onStop() {
        // Undoes the listener registration from onResume so the activity no longer calls back into
        // a stopped fragment.
        super.onStop();
        if (getActivity() instanceof AvaCarBaseActivity) {
            AvaCarBaseActivity activity = (AvaCarBaseActivity) getActivity();
            activity.showScoreItem();
            activity.resetMenuListener();
        }
    }
}
