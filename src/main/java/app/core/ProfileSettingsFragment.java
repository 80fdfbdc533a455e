/*
 * Shows the user's name, phone number and mail in three info rows and opens a change-data web page
 * in a custom tab when the button is pressed. The profile-loading callbacks are posted to the UI
 * thread, where they toggle a progress overlay and dialog and refill the rows. onCreateView binds
 * views before wiring listeners and clears the rows. onStart creates a custom tabs connector,
 * binds it and warms up the change-data URL on a background executor, and onStop unbinds it. The
 * click handler uses the connector's session, so it relies on the connector that onStart created.
 */
package app.core;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.backend_integration.configuration.ConfigurationHolder;
import de.daldazo.avacar.ui.language.Language;
import de.daldazo.avacar.ui.views.layout_view.LayoutViewTextInfoImage;
import de.daldazo.vwconnect.R;

import java.util.List;

public class ProfileSettingsFragment extends HomeFragment implements ConsentListener, ProfileLoadListener {
    public static final String TAG = ProfileSettingsFragment.class.getSimpleName();
    private boolean dataChangeEnabled = true;
    private CustomTabsConnector profileLoader;
    protected Button changeDataButton;
    private Dialog progressDialog;
    private FrameLayout progressContainer;
    protected LayoutViewTextInfoImage nameInfoView;
    protected LayoutViewTextInfoImage phoneInfoView;
    protected LayoutViewTextInfoImage mailInfoView;

    public ProfileSettingsFragment() {
    }

    /**
     * The flags are stored under FIRST_START and FROM_AGREEMENT. firstStart is a Boolean that
     * putBoolean unboxes, so passing null throws a NullPointerException.
     */
    public static ProfileSettingsFragment newInstance(final Boolean firstStart, final boolean fromAgreement) {
        ProfileSettingsFragment fragment = new ProfileSettingsFragment();
        Bundle args = new Bundle();
        args.putBoolean("FIRST_START", firstStart);
        args.putBoolean("FROM_AGREEMENT", fromAgreement);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Every row has description and value TextViews with the same ids, so each lookup is made
     * inside its own row view rather than in the whole fragment view.
     */
    private void bindContactInfo(View view) {
        nameInfoView = (LayoutViewTextInfoImage) view.findViewById(R.id.vw_id_name);
        TextView nameText = nameInfoView.findViewById(R.id.layoutAdditionalDataDescription);
        nameText.setText(R.string.vw_id_name);

        phoneInfoView = view.findViewById(R.id.vw_id_phone);
        TextView phoneText = phoneInfoView.findViewById(R.id.layoutAdditionalDataDescription);
        phoneText.setText(R.string.vw_id_phone_number);

        mailInfoView = view.findViewById(R.id.vw_id_mail);
        TextView mailText = mailInfoView.findViewById(R.id.layoutAdditionalDataDescription);
        mailText.setText(R.string.support_request_mailaddress);
    }

    private void showProgress() {
        progressContainer.setVisibility(View.VISIBLE);
        // The dialog is built lazily and kept until hideProgress clears it. Because it is not
        // cancelable, a back press does not dismiss it while loading runs.
        if (progressDialog == null) {
            progressDialog = new Dialog(getActivity(), android.R.style.Theme_Panel);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    private void onChangeDataClicked(View view) {

        // The mail shown in the row is appended as text to the configured base URL. If no profile
        // was loaded, the mail is empty and the bare base URL is opened.
        TextView mailView = mailInfoView.findViewById(R.id.layoutAdditionalTextView);
        String changeDataUrl = ConfigurationHolder.getConfiguration().getChangeDataUrl() + mailView.getText().toString();

        new androidx.browser.customtabs.CustomTabsIntent.Builder(profileLoader.getSession()).build().launchUrl(getActivity(), Uri.parse(changeDataUrl));
        // Sets the activity-scoped ProfileViewModel data to null, so any fragment sharing that
        // model sees the profile as cleared once the custom tab opens.
        ViewModelProviders.of(getActivity()).get(ProfileViewModel.class).getData().setValue(null);

        // The pending flag is set only when the host is a ToolbarActivity. Other hosts skip it.
        if (getActivity() instanceof ToolbarActivity) {
            ((ToolbarActivity) getActivity()).setChallengePending(true);
        }

        dataChangeEnabled = true;
    }


    /**
     * Hints are set first, so a row left with empty text shows its placeholder. The name uses the
     * surname for Japanese and the first name otherwise, prefixed by the translated salutation and
     * a space. For example, salutation S and first name F give "S F" before the title replacements
     * run.
     */
    private void updateProfileInfo(UserProfile profile) {
        final TextView nameView = nameInfoView.findViewById(R.id.layoutAdditionalTextView);
        nameView.setHint(R.string.no_name);
        final TextView phoneView = phoneInfoView.findViewById(R.id.layoutAdditionalTextView);
        phoneView.setHint(R.string.no_mobileNumber);
        final TextView mailView = mailInfoView.findViewById(R.id.layoutAdditionalTextView);
        mailView.setHint(R.string.no_mail);

        String name;
        String mail = "";
        if (profile != null) {
            if (AvaCarApp.getChosenLanguage() == Language.Japanese) {
                name = profile.getSurname();
            } else {
                name = profile.getFirstName();
            }
            name = AuthFlowHelper.translateSalutation(profile.getSalutation()) + " " + name;
            final List<SelectionItem> list = OptionLists.academicTitles();
            // The academic title patterns are applied from the last list entry to the first.
            // Because replaceAll treats each pattern as a regular expression, later entries get
            // the first chance to match when patterns overlap.
            for (int x = list.size() - 1; x >= 0; x--) {
                SelectionItem selectionItem = list.get(x);
                name = name.replaceAll(selectionItem.getPattern(), selectionItem.getReplacement());
            }
            nameView.setText(name);
            phoneView.setText(profile.getMobilePhone());
            mail = profile.getEmail();
        } else {
            // With no profile, all three rows get empty text, and mail stays "", so every row
            // falls back to its hint.
            nameView.setText("");
            phoneView.setText("");
        }
        mailView.setText(mail);
    }

    private void hideProgress() {
        // INVISIBLE keeps the overlay's layout space. Clearing the field makes the next
        // showProgress build a fresh dialog.
        progressContainer.setVisibility(View.INVISIBLE);
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public boolean isEditable() {
        return dataChangeEnabled;
    }

    @Override
    public void onLoadingStarted() {

        // The loader may call back from a non-UI thread, so the view work is posted to the
        // activity's UI thread.
        getActivity().runOnUiThread(() -> showProgress());

    }

    @Override
    public void onProfileLoaded(UserProfile profile, String token) {

        getActivity().runOnUiThread(() -> updateProfileInfo(profile));

    }

    /**
     * This must run before setupListeners, which dereferences changeDataButton.
     */
    protected void bindViews(View view) {

        bindContactInfo(view);

        changeDataButton = view.findViewById(R.id.vw_id_change_data_button);

        progressContainer = view.findViewById(R.id.vwProfileProgressBar);
    }

    protected void setupListeners() {
        changeDataButton.setOnClickListener(view -> onChangeDataClicked(view));
    }

    @Override
    public void onLoadingFinished() {

        getActivity().runOnUiThread(() -> hideProgress());

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        VwcLogger.debug(TAG, " onCreateView");
        View view = inflater.inflate(R.layout.fragment_profile_settings_vw, container, false);

        bindViews(view);

        setupListeners();
        // Resets the rows to their hints until real data arrives. Because this runs on the UI
        // thread, runOnUiThread executes the update immediately rather than queuing it.
        onProfileLoaded(null, null);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard using the fragment view's window token, so a field focused in
        // the view does not keep the keyboard open after pausing.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new connector is created on every start and paired with the unbind in onStop.
        profileLoader = new CustomTabsConnector();
        profileLoader.bindCustomTabs(getActivity());

        new BackgroundTask<Void, Void, Void>("ProfileSettingsFragment - onStart") {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(Void aVoid) {
            }

            @Override
            public Void doInBackground(Void... params) {
                boolean result = false;
                int nbTry = 0;
                // Retry warming up the change-data URL up to five times, waiting before each attempt
                while (!result && nbTry < 5) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        VwcLogger.logThrowable(e);
                        Thread.currentThread().interrupt();
                    }
                    result = profileLoader.warmUp(Uri.parse(ConfigurationHolder.getConfiguration().getChangeDataUrl()));
                    nbTry++;
                }
                return null;
            }
        }.executeOnExecutor(AvaCarApp.getInstance().getExecutor());
    }

    @Override
    public void onStop() {
        super.onStop();
        profileLoader.unbindCustomTabs(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Clips the layout's children to its outline, which by default follows the background
        // shape.
        view.findViewById(R.id.profile_settings_layout).setClipToOutline(true);
    }
}
