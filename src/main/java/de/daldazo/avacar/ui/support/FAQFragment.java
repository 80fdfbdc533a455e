/*
 * Builds the FAQ and support screen: onCreateView inflates the layout, styles the email, call and
 * tutorial rows and wires their clicks, and onViewCreated then shows or hides the customer-care
 * cost texts for the chosen country. Taps lead to a support request (in-app navigation or a
 * separate activity), a phone call, or the tutorials. The email row's visibility depends on a
 * feature flag, the login state and the backend in use. It is therefore recomputed on create, on
 * every resume, and whenever the data store calls onComplete while the fragment is registered as
 * its listener.
 */
package de.daldazo.avacar.ui.support;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.feature.Feature;
import de.daldazo.avacar.ui.language.Country;
import de.daldazo.vwconnect.R;

import app.core.AccessibilityHelper;
import app.core.ActionCallback;
import app.core.AlertHelper;
import app.core.DialogBuilder;
import app.core.EmailHelper;
import app.core.FaqExpandableAdapter;
import androidx.core.content.res.ResourcesCompat;
import app.core.HomeFragment;
import androidx.navigation.Navigation;
import app.core.NetworkUtils;
import app.core.PhoneUtils;
import app.core.ProfileNavigation;
import app.core.SupportUtils;
import app.core.TutorialDialogFragment;

public class FAQFragment extends HomeFragment implements ActionCallback {

    /**
     * Kept as a field because updateSupportEmailVisibility changes its visibility again after
     * creation, including from onComplete.
     */
    private View supportEmailLayout;
    private View callSupportLayout;
    private CustomExpandableListView faqExpandableList;
    private View progressBar;

    public FAQFragment() {
        View.OnClickListener emailClickListener = this::sendSupportEmail;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_faq, container, false);
        View scrollViewFaq = view.findViewById(R.id.scrollViewFaq);
        scrollViewFaq.setClipToOutline(true);

        progressBar = view.findViewById(R.id.faq_container_progress_bar);
        faqExpandableList = view.findViewById(R.id.faq_expandable_list);
        // The adapter is attached although the list is hidden further down;
        // CustomExpandableListView measures its full content height so it does not scroll inside
        // scrollViewFaq.
        faqExpandableList.setAdapter(new FaqExpandableAdapter(getActivity()));

        supportEmailLayout = view.findViewById(R.id.support_email_layout);
        // First visibility comes from the feature flag alone; updateSupportEmailVisibility below
        // narrows it to logged-in users on a non-mock backend.
        supportEmailLayout.setVisibility(Feature.SUPPORT_EMAIL.checkConditions() ? View.VISIBLE : View.GONE);
        // Despite the row's mail styling, a tap goes through openSupportRequest, not
        // sendSupportEmail.
        supportEmailLayout.setOnClickListener(this::onSupportEmailClicked);
        TextView emailTitle = supportEmailLayout.findViewById(R.id.layoutAdditionalTextView);
        ImageView emailIcon = supportEmailLayout.findViewById(R.id.layoutAdditionalDataImage);
        emailTitle.setText(R.string.support_request);
        emailIcon.setImageDrawable(getActivity().getDrawable(R.drawable.support_mail));
        if (!AvaCarApp.supportsBackgroundSync()) {
            emailTitle.setTextColor(getActivity().getResources().getColor(R.color.vwTextDarkGrey));
        }

        callSupportLayout = view.findViewById(R.id.call_support_team_layout);
        TextView titleCallSupport = callSupportLayout.findViewById(R.id.layoutAdditionalTextView);
        ImageView imageCallSupport = callSupportLayout.findViewById(R.id.layoutAdditionalDataImage);
        TextView hintCallSupport = callSupportLayout.findViewById(R.id.layoutHint);
        titleCallSupport.setText(R.string.supportteam);

        // Both row titles get the same font, size and black colour, which replaces any colour set
        // a few lines earlier.
        Typeface fontFamily = ResourcesCompat.getFont(getContext(), R.font.vwhead_regular);
        emailTitle.setTypeface(fontFamily);
        emailTitle.setTextSize(16);
        emailTitle.setTextColor(getResources().getColor(R.color.black));
        titleCallSupport.setTypeface(fontFamily);
        titleCallSupport.setTextSize(16);
        titleCallSupport.setTextColor(getResources().getColor(R.color.black));
        imageCallSupport.setImageDrawable(getActivity().getDrawable(R.drawable.support_header));
        hintCallSupport.setText(R.string.call);
        hintCallSupport.setVisibility(View.VISIBLE);
        callSupportLayout.setOnClickListener(this::onCallSupportClicked);

        // The FAQ title and expandable list are hidden, so the screen shows only the support rows
        // and the tutorial entry.
        view.findViewById(R.id.faq_title).setVisibility(View.GONE);
        faqExpandableList.setVisibility(View.GONE);

        progressBar.setVisibility(View.GONE);

        // Overrides the feature-only visibility set above with the full three-condition rule.
        updateSupportEmailVisibility();



        View view_tutorial_content = view.findViewById(R.id.tutorial_content);
        TextView textView_layoutAdditionalTextView = view_tutorial_content.findViewById(R.id.layoutAdditionalTextView);
        textView_layoutAdditionalTextView.setTextColor(getActivity().getResources().getColor(R.color.blue600));
        view_tutorial_content.setOnClickListener(this::openTutorials);

        // In the redesign the tutorials heading and separator are hidden; the tutorial row itself
        // stays tappable.
        if(Feature.REDESIGN.checkConditions()) {
            View view_tutorial_separator = view.findViewById(R.id.separator_tutorials);
            View view_tutorial_title = view.findViewById(R.id.provalues_tutorial_content);
            view_tutorial_separator.setVisibility(View.GONE);
            view_tutorial_title.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Checks run in a fixed order: a logged-out user gets the login dialog first, then a missing
     * network gets an alert, and only then does the request screen open. Inside MainActivity with
     * background sync the nav-graph action is used. Elsewhere SupportRequestActivity is started
     * with FLAG_ACTIVITY_CLEAR_TOP, so if an instance is already in the task, the activities above
     * it are finished.
     */
    private void openSupportRequest(View v) {
        if (!AvaCarApp.getInstance().getDataStore().isLoggedIn()) {
            final AlertDialog.Builder builder = new DialogBuilder(getActivity());
            builder.setMessage(getString(R.string.support_request_login_required_message));
            builder.setTitle(getString(R.string.login_required_title));
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.freemium_continue), this::onLoginDialogConfirmed);
            // A null listener means Cancel only dismisses the dialog.
            builder.setNegativeButton(getString(R.string.cancel), null);
            builder.show();
        } else if (!NetworkUtils.isNetworkAvailable(AvaCarApp.getInstance())) {
            AlertHelper.showMessage(getActivity(), getString(R.string.support_request_connection_required_message), getString(R.string.internet_needed));
        } else if (AvaCarApp.supportsBackgroundSync() && getActivity() instanceof de.daldazo.weconnect.ui.MainActivity) {
            Navigation.findNavController(v).navigate(SupportNavigation.supportRequestAction());
        } else {
            Intent intent = new Intent(AvaCarApp.getInstance(), SupportRequestActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

    }

    /**
     * The row is shown only when all three hold: the feature is enabled, the user is logged in,
     * and the backend is not the mock one; otherwise it is GONE and takes no space.
     */
    private void updateSupportEmailVisibility() {
        if (Feature.SUPPORT_EMAIL.checkConditions() && AvaCarApp.getInstance().getDataStore().isLoggedIn()
            && !AvaCarApp.isMockBackend()) {
            supportEmailLayout.setVisibility(View.VISIBLE);
        } else {
            supportEmailLayout.setVisibility(View.GONE);
        }
    }

    private void sendSupportEmail(View v) {
        // Returns early once the fragment is detached, since getActivity would be null and
        // startActivity cannot run without a host.
        if (getActivity() == null || !isAdded()) {
            return;
        }
        EmailHelper.EmailClientSupport companion = EmailHelper.EmailClientSupport;
        // Without an email client a dialog says so, instead of starting an intent that nothing can
        // handle.
        if (!companion.hasEmailClient()) {
            companion.createNoEmailDialog(getActivity()).show();
        } else {
            Intent supportIntent = SupportUtils.createSupportEmailIntent(getActivity());
            startActivity(supportIntent);
        }
    }

    private void openTutorials(View v) {
        // The tag lookup keeps a second tutorial dialog from opening on repeated taps while one is
        // already shown.
        if (getActivity().getSupportFragmentManager().findFragmentByTag(TutorialDialogFragment.TAG) == null) {
            if (Feature.REDESIGN.checkConditions() && getActivity() instanceof de.daldazo.weconnect.ui.MainActivity) {
                Navigation.findNavController(v).navigate(SupportNavigation.faqToTutorialAction());
            } else {
                TutorialDialogFragment.newInstance().show(getActivity().getSupportFragmentManager(), TutorialDialogFragment.TAG);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and removing the listener in onPause limits onComplete callbacks to the
        // time the fragment is resumed.
        AvaCarApp.getInstance().getDataStore().addStatusListener(this);
        onTitleChanged("FAQScreen");
        // Login state may have changed while the fragment was paused, so the email row is
        // recomputed.
        updateSupportEmailVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
        AvaCarApp.getInstance().getDataStore().removeStatusListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Country chosenCountry = AvaCarApp.getChosenCountry();

        boolean hasTollFreeNumber = chosenCountry.hasCustomerCareTollFreeNumber();
        boolean hasAlternativeNumber = chosenCountry.hasCustomerCareAlternativeNumber();
        // Cases: alternative number only means supportnoCosts is filled, hidden again below, and
        // supportOtherCosts is shown; toll-free only means supportnoCosts is hidden and
        // supportOtherCosts is left as laid out; both shows the alternative number in
        // supportnoCosts; neither hides both.
        if (hasAlternativeNumber) {
            TextView supportnoCosts = view.findViewById(R.id.supportnoCosts);
            // String.format inserts the alternative number into the localized text; Linkify then
            // makes it tappable and the helper calls restyle and refresh those links.
            supportnoCosts.setText(String.format(getString(R.string.support_no_costs),
                    chosenCountry.getCustomerCareAlternativeNumber()));
            Linkify.addLinks(supportnoCosts, Linkify.ALL);
            AccessibilityHelper.applyLinkStyle(supportnoCosts);
            AccessibilityHelper.refreshLinks(supportnoCosts);
        } else {
            view.findViewById(R.id.supportnoCosts).setVisibility(View.GONE);
        }

        if (!hasTollFreeNumber) {
            view.findViewById(R.id.supportnoCosts).setVisibility(View.GONE);
            view.findViewById(R.id.supportOtherCosts).setVisibility(hasAlternativeNumber ? View.VISIBLE : View.GONE);
        }

    }


    private void onSupportEmailClicked(View v) {
        openSupportRequest(v);
    }

    private void onCallSupportClicked(View v) {
        PhoneUtils.callSupport(getActivity(), getString(R.string.forced_update_contact));
    }

    /**
     * Bound to the positive button of the login-required dialog in openSupportRequest; dialog and
     * which are not used.
     */
    private void onLoginDialogConfirmed(DialogInterface dialog, int which) {
        ProfileNavigation.openOnboardingTokenScreen(getActivity());
    }

    @Override
    public void onComplete() {
        // The null check skips updates after detachment; runOnUiThread keeps the view change on
        // the main thread whichever thread the data store reports from.
        if (getActivity() != null) {
            getActivity().runOnUiThread(this::updateSupportEmailVisibility);
        }
    }
}
