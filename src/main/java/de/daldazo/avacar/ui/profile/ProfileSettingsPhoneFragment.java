/*
 * Edits the profile's mobile number as a dialing-code spinner plus a digits-only field, and hands
 * the result on when the screen pauses. onCreateView loads the profile from the host
 * VWProfileActivity or the activity-scoped ProfileViewModel. It calls initViews, which builds the
 * spinner and preselects the chosen country, and then populateFields, which splits the stored
 * number and may change that selection. onPause joins the dialing code and digits in saveProfile,
 * passes the profile to an attached ResultListener if there is one, and writes it to the
 * ProfileViewModel store.
 */
package de.daldazo.avacar.ui.profile;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import app.core.DialingCodeAdapter;
import app.core.HomeFragment;
import app.core.OptionLists;
import app.core.ProfileNavigation;
import app.core.ProfileSettingsNameFragmentArgs;
import app.core.ProfileViewModel;
import app.core.ResultListener;
import app.core.SelectionItem;
import app.core.UserProfile;
import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.ui.language.Language;
import de.daldazo.avacar.ui.views.VWTypeFaceTextView;
import de.daldazo.avacar.ui.views.layout_view.LayoutViewEditText;
import de.daldazo.avacar.ui.views.layout_view.LayoutViewSpinner;
import de.daldazo.vwconnect.R;
import de.daldazo.weconnect.ui.MainActivity;
import de.daldazo.weconnect.ui.utils.MainMenuManager;

import java.util.List;

public class ProfileSettingsPhoneFragment extends HomeFragment {
    /**
     * Both view references are set in initViews and read by saveProfile and populateFields.
     */
    private EditText phoneNumberField;
    private Spinner dialingSpinner;
    /**
     * Replaced by populateFields even when null; saveProfile then creates a new UserProfile.
     */
    private UserProfile profile;

    /**
     * Non-null only when the host context implements ResultListener.
     */
    private ResultListener listener;
    /**
     * Expects the given view to contain a child with the shared description id.
     */
    private TextView getDescriptionView(View view) {
        return view.findViewById(R.id.layoutAdditionalDataDescription);
    }

    /**
     * Appends one asterisk per call to the description found inside the given view, e.g. "Mobile
     * number" becomes "Mobile number*".
     */
    private void markRequired(TextView descriptionView, TextView valueView) {
        // Add * to the description
        this.getDescriptionView(descriptionView).setText(this.getDescriptionView(descriptionView).getText()+"*");
    }

    /**
     * The country written here always comes from the app's chosen country, not from the dialing
     * spinner.
     */
    private void saveProfile() {
        // Create a new profile object if it does not exist
        if (this.profile == null) {
            this.profile = new UserProfile();
        }

        this.profile.setCountry(AvaCarApp.getChosenCountry().getIsoCode());

        SelectionItem item = (SelectionItem)this.dialingSpinner.getSelectedItem();
        // The stored number is the selected item's dialing code followed directly by the typed
        // digits. For example, a code "+49" and typed "1701234" give "+491701234"; a null code
        // leaves just "1701234".
        String phoneNumber = (item.getDialingCode() != null ? item.getDialingCode() : "") + this.phoneNumberField.getText().toString();

        this.profile.setMobilePhone(phoneNumber);
        Language language = AvaCarApp.getChosenLanguage();
        this.profile.setLanguageCode(language.getShortCode());
        // The locale is set only when the chosen language's short code is empty, and then to the
        // chosen country's ISO code.
        if (this.profile.getLanguageCode().equalsIgnoreCase("")) {
            this.profile.setLocale(AvaCarApp.getChosenCountry().getIsoCode());
        }
    }

    /**
     * Runs after initViews, so its spinner selection overrides the chosen-country default.
     */
    private void populateFields(UserProfile profile) {
        this.profile = profile;
        if (profile == null) return;

        // parse phone number
        String dialNumber = profile.getMobilePhone().isEmpty() ? "" : ProfileNavigation.findCountryPrefix(profile.getMobilePhone());
        // String.replace removes every occurrence of the prefix, not only the leading one. With
        // prefix "+49", "+491701234" becomes "1701234".
        String phoneNumber = profile.getMobilePhone().isEmpty() ? "" : profile.getMobilePhone().replace(dialNumber, "");

        this.phoneNumberField.setText(phoneNumber);

        List<SelectionItem> options = OptionLists.countryOptions();

        // The first option whose dialing code equals the parsed prefix is selected, by its index
        // in this list. Options without a dialing code are skipped. With no match, the selection
        // made in initViews stays.
        for(int i = 0; i < options.size(); i++) {
            SelectionItem item = options.get(i);
            if (item.getDialingCode() != null && item.getDialingCode().equals(dialNumber)) {
                this.dialingSpinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * Must run before populateFields and saveProfile, since it binds the phone field and dialing
     * spinner they use.
     */
    protected void initViews(View v) {
        LinearLayout textLayout = v.findViewById(R.id.setting_vw_id_title_include);
        VWTypeFaceTextView textView = textLayout.findViewById(R.id.layoutAdditionalTextView);
        textView.setText(R.string.vw_id_phone_number);
        ImageView imageView = textLayout.findViewById(R.id.layoutAdditionalDataImage);
        imageView.setImageResource(R.drawable.registration_sos_breakdown);
        ImageView rightImageView = textLayout.findViewById(R.id.layoutAdditionalImageRight);
        rightImageView.setVisibility(View.INVISIBLE);


        LayoutViewEditText phoneNumberField = v.findViewById(R.id.mobile_number);
        phoneNumberField.getTextViewDescription().setText(R.string.profile_settings_mobilenumber);
        markRequired(phoneNumberField.getTextViewDescription(), phoneNumberField.getEditText());

        LayoutViewSpinner dialingSpinner = v.findViewById(R.id.dialing_spinner);
        dialingSpinner.getTextViewDescription().setText(R.string.dialing);

        // Populate the spinner for dialing code
        this.dialingSpinner = dialingSpinner.getSpinnerView();
        // The adapter lists every country option, so spinner positions line up with
        // OptionLists.countryOptions() indices.
        DialingCodeAdapter dialingCodeAdapter = new DialingCodeAdapter(getActivity(), OptionLists.countryOptions());
        this.dialingSpinner.setAdapter(dialingCodeAdapter);

        this.phoneNumberField = phoneNumberField.getEditText();
        // The input type is replaced outright rather than OR-ed, so only the number keyboard
        // applies. The dialing code comes from the spinner instead.
        this.phoneNumberField.setInputType(InputType.TYPE_CLASS_NUMBER);

        // setup the current dialing code
        for (int i = 0; i < this.dialingSpinner.getAdapter().getCount(); i++) {
            SelectionItem item = (SelectionItem)this.dialingSpinner.getAdapter().getItem(i);
            if (item.getValue().equals(AvaCarApp.getChosenCountry().getIsoCode())) {
                this.dialingSpinner.setSelection(i);
                break;
            }
        }


    }

    /**
     * Overrides the HomeFragment hook with false for this screen.
     */
    @Override
    protected boolean isEnergyCheckEnabled() {
        return false;
    }

    @Override
    public void setupUpButton() {
        ProfileSettingsNameFragmentArgs profileSettingsNameFragmentArgs = ProfileSettingsNameFragmentArgs.fromBundle(getArguments());
        if (profileSettingsNameFragmentArgs.isFullscreen()) {
            MainMenuManager.INSTANCE.hideAllActions();
            if (getActivity() instanceof MainActivity) ((MainActivity)getActivity()).resetNavigation();
        } else {
            super.setupUpButton();
        }

        if (getActivity() instanceof MainActivity) ((MainActivity)getActivity()).showNavigation();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not a ResultListener raises ClassCastException here, which is swallowed
        // so that listener stays null.
        try {
            this.listener = (ResultListener)context;
        } catch (ClassCastException e) {
            // do nothing
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A VWProfileActivity host supplies its profile; otherwise the activity-scoped
        // ProfileViewModel store does. initViews then has to run before populateFields.
        View v = inflater.inflate(R.layout.fragment_profile_settings_phone, container, false);

        if (getActivity() instanceof VWProfileActivity) {
            profile = ((VWProfileActivity)getActivity()).getProfile();
        } else {
            ProfileViewModel profileViewModel = ViewModelProviders.of(getActivity()).get(ProfileViewModel.class);
            profile = profileViewModel.getProfileStore().getCurrentProfile();
        }

        this.initViews(v);
        this.populateFields(profile);
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        this.saveProfile();
        if (this.listener != null) {
            this.listener.onResult(this.profile);
        }
        ProfileViewModel viewModel = ViewModelProviders.of(getActivity()).get(ProfileViewModel.class);
        viewModel.getProfileStore().setCurrentProfile(profile);
    }
}
