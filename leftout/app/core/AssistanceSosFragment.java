/*
 * Builds the assistance and SOS screen: a header, three action buttons, a support link and a
 * three-column grid of dashboard indicators. onViewCreated wires all of these in order. The shared
 * click listener dials a customer or breakdown number of the chosen country, or shares the last
 * known location, each after configuring a tracking event. Tapping a grid cell goes through
 * onIndicatorSelected, which shows an important-note dialog while a stored preference is below 2.
 * Otherwise it opens the indicator detail, either through the redesign navigation or through a
 * DashboardIndicatorDetailActivity intent.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.data_processing.dashboardindicators.DashboardIndicator;
import de.daldazo.avacar.data_processing.dashboardindicators.IndicatorCategory;
import de.daldazo.avacar.ensighten_integration.EnsightenTaggingUtil;
import de.daldazo.avacar.ensighten_integration.TrackingClickListener;
import de.daldazo.avacar.feature.Feature;
import de.daldazo.avacar.model.car.Warning;
import de.daldazo.avacar.ui.dasboard_indicators.DashboardIndicatorDetailActivity;
import de.daldazo.avacar.ui.language.Country;
import de.daldazo.avacar.ui.navigation_drawer.NavigationItem;
import de.daldazo.vwconnect.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Obtained through newInstance; it keeps no state of its own beyond the click listener, and every
 * view is wired in onViewCreated.
 */
public class AssistanceSosFragment extends HomeFragment {

    /**
     * One listener serves all three buttons and picks the action by view id. Every branch sets its
     * tracking values and runs EnsightenTaggingUtil.configure(event) before the dial or map
     * launch.
     */
    private TrackingClickListener clickListener = new TrackingClickListener(AssistanceSosFragment.class, "VWConnect_PhoneNumber_Click", null, null) {
        @Override
        public void onClick(final View view) {
            // The country is read on each click, so a change of the chosen country takes effect
            // without rebuilding the fragment.
            Country country = AvaCarApp.getChosenCountry();
            switch (view.getId()) {
                case R.id.btn_sos_customer_service:
                    // A country-specific service number wins; without one, the toll-free customer
                    // care number is tracked and dialed instead.
                    final String customerServiceNumber = country.hasCustomerServiceNumber() ? country.getCurrentCustomerServiceNumber() : country.getCustomerCareTollFreeNumber();
                    event.setValue(0, "VWConnect_PhoneNumber_Click");
                    // The value at index 15 is set to the exact number passed to PhoneUtils.call
                    // below, as in every dialing branch.
                    event.setValue(15, customerServiceNumber);
                    EnsightenTaggingUtil.configure(event);
                    PhoneUtils.call(AssistanceSosFragment.this.getActivity(), customerServiceNumber, AssistanceSosFragment.this.getString(R.string.sos_customer_service));
                    break;
                case R.id.btn_sos_breakdown_service:
                    event.setValue(0, "VWConnect_PhoneNumber_Click");
                    // When the device reports calling as available, the national breakdown number
                    // is used; otherwise the international one is tracked and dialed, both under
                    // the same breakdown label.
                    if (PhoneUtils.isCallAvailable(AssistanceSosFragment.this.getActivity())) {
                        event.setValue(15, country.getCurrentBreakdownServiceNational());
                        EnsightenTaggingUtil.configure(event);
                        PhoneUtils.call(AssistanceSosFragment.this.getActivity(), country.getCurrentBreakdownServiceNational(), AssistanceSosFragment.this.getString(R.string.sos_breakdown_service));
                    } else {
                        event.setValue(15, country.getBreakdownServiceInternational());
                        EnsightenTaggingUtil.configure(event);
                        PhoneUtils.call(AssistanceSosFragment.this.getActivity(), country.getBreakdownServiceInternational(), AssistanceSosFragment.this.getString(R.string.sos_breakdown_service));
                    }
                    break;
                case R.id.btn_sos_share_location:
                    // This branch tracks a different event name than the dialing branches and
                    // configures it before the location is looked up.
                    event.setValue(0, "VWConnect_Basic_Screenload");
                    EnsightenTaggingUtil.configure(event);
                    Location location = LocationHelper.getLastKnownLocation(AssistanceSosFragment.this.getActivity());
                    // Only latitude and longitude of the last known fix are handed to MapLauncher.
                    MapLauncher.shareLocation(AssistanceSosFragment.this.getActivity(), location.getLatitude(), location.getLongitude());
                    break;
                default:
                    break;
            }
        }
    };

    private void onIndicatorClicked(List indicators, View view) {
        // The clicked view's tag must hold its RecyclerView.ViewHolder; its adapter position
        // indexes the same sorted list the adapter was built from.
        onIndicatorSelected((DashboardIndicator) indicators.get(((RecyclerView.ViewHolder) view.getTag()).getAdapterPosition()));
    }

    /**
     * No arguments bundle is set; the fragment reads everything it needs at view creation.
     */
    public static AssistanceSosFragment newInstance() {
        return new AssistanceSosFragment();
    }

    private void setupIndicatorGrid(View contentView) {
        Arrays.asList(Warning.Level.YELLOW, Warning.Level.RED, Warning.Level.GREEN, Warning.Level.WHITE, Warning.Level.BLUE);
        // Arrays.asList gives a fixed-size list over a new values() array, which Collections.sort
        // can reorder in place.
        List<DashboardIndicator> indicators = Arrays.asList(DashboardIndicator.values());
        Collections.sort(indicators, (dashboardIndicator, dashboardIndicator1) ->
                compareIndicators(contentView, dashboardIndicator, dashboardIndicator1));
        // The adapter and the click handler share this sorted list, so grid positions map directly
        // to list indices.
        IndicatorAdapter indicatorAdapter = new IndicatorAdapter(getActivity(), indicators);
        // The grid is looked up through the activity rather than contentView, so it must already
        // be reachable from the activity's view hierarchy.
        RecyclerView indicatorList = (RecyclerView) getActivity().findViewById(R.id.infoGrid);
        // Three columns per row.
        indicatorList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        indicatorList.setAdapter(indicatorAdapter);
        indicatorAdapter.setOnItemClickListener(view -> onIndicatorClicked(indicators, view));
    }

    /**
     * Indicators are ordered first by getType(); ties are broken by their localized titles,
     * compared case-sensitively with String.compareTo. For example, two indicators of equal type
     * titled "Brake" and "Airbag" sort as "Airbag" then "Brake", and the order may change with the
     * app language.
     */
    private static int compareIndicators(final View contentView, DashboardIndicator dashboardIndicator, DashboardIndicator dashboardIndicator1) {
        final int type = dashboardIndicator.getType().compareTo(dashboardIndicator1.getType());
        if (type == 0) {
            Context context = contentView.getContext();
            return context.getString(dashboardIndicator.getTitleId()).compareTo(context.getString(dashboardIndicator1.getTitleId()));
        }
        return type;
    }

    private void setupSupportLink(View view) {
        // The span opens the support entry of the navigation; updateDrawState keeps the default
        // link paint but drops the underline.
        ClickableSpan supportLinkClicked = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                NavigationHelper.navigateTo(getActivity(), NavigationItem.SUPPORT);
            }

            @Override
            public void updateDrawState(TextPaint tp) {
                super.updateDrawState(tp);
                tp.setUnderlineText(false);
            }
        };

        String sosSupport = getString(R.string.sos_support_link) + " ";
        String sosSupportLink = getString(R.string.support_title);
        // Only the support title is made clickable, not the lead-in text or the trailing period.
        // With a lead-in "Help:" plus the space (6 chars) and a title "Support" (7 chars), the
        // span covers indices 6 to 13 and the period sits at 13.
        SpannableStringBuilder sb = new SpannableStringBuilder(sosSupport + sosSupportLink + ".");
        sb.setSpan(supportLinkClicked, sosSupport.length(), sosSupport.length() + sosSupportLink.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView supportLink = (TextView) view.findViewById(R.id.supportlink);
        supportLink.setText(sb);
        // LinkMovementMethod is what routes touches on the TextView to the ClickableSpan; without
        // it the link text would not react.
        supportLink.setMovementMethod(LinkMovementMethod.getInstance());
        AccessibilityHelper.applyLinkStyle(supportLink);
    }

    private void showIndicatorDetail(final DashboardIndicator indicator) {
        final Warning indicatorWarning = new Warning("blub", true, 1L, indicator.getImageId(), indicator.getTitleId(), indicator.getDescriptionTitleId(), indicator.getDescriptionId(), indicator.getType());
        // With the redesign feature, the detail is shown through the builder and Navigation;
        // otherwise a separate detail activity is started with the warning as an extra.
        if (Feature.REDESIGN.checkConditions()) {
            IndicatorViewBuilder.Builder builder = IndicatorViewBuilder.create(indicator);
            // Breakdown-service and NONE contacts set their builder flag; any other contact
            // category sets neither.
            if (indicator.getContact() == IndicatorCategory.BREAKDOWN_SERVICE) {
                builder.setBreakdown(true);
            } else if (indicator.getContact() == IndicatorCategory.NONE) {
                builder.setNone(true);
            }
            // Navigation needs the fragment's view; if the view is already gone, nothing is shown.
            if (getView() != null) {
                Navigation.from(getView()).setup(builder);
            }
        } else {
            Intent intent = new Intent(getActivity(), DashboardIndicatorDetailActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP makes an existing DashboardIndicatorDetailActivity in the
            // task come to the front, with the activities above it closed.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("DI_WARNING", indicatorWarning);
            // Only BREAKDOWN_SERVICE marks the warning as critical; NONE also hides the contact
            // button; any other category adds no extras.
            switch (indicator.getContact()) {
                case SLI:
                    intent.putExtra("STATE_OF_DI_WARNING_CRITICALITY", false);
                    break;
                case BREAKDOWN_SERVICE:
                    intent.putExtra("STATE_OF_DI_WARNING_CRITICALITY", true);
                    break;
                case NONE:
                    intent.putExtra("STATE_OF_DI_WARNING_CRITICALITY", false);
                    intent.putExtra("HIDE_CONTACT_BUTTON", true);
                    break;
                default:
            }
            getActivity().startActivity(intent);
        }
    }

    /**
     * Adapts the dialog callback to handleNoteResult and returns null to the caller.
     */
    private Unit onImportantNoteResult(DashboardIndicator indicator, Boolean doNotShowAgain) {

        handleNoteResult(doNotShowAgain, indicator);
        return null;
    }

    private void handleNoteResult(Boolean doNotShowAgain, DashboardIndicator indicator) {
        // When the dialog reports false, the stored value becomes 2, so later selections skip the
        // note and go straight to the detail; on true, nothing is stored and the note appears
        // again next time.
        if (!doNotShowAgain) {
            PreferenceStore.INSTANCE.setInt("version_dashboard_indicator_text", 2);
        }
        // The detail opens after the dialog closes, whichever choice was made.
        showIndicatorDetail(indicator);
    }

    private void onIndicatorSelected(final DashboardIndicator indicator) {
        // An unset preference reads as 0, so the note is shown until the value 2 has been stored.
        if (2 > PreferenceStore.INSTANCE.getInt("version_dashboard_indicator_text", 0)) {
            final AppCompatActivity activity = (AppCompatActivity) getActivity();
            FragmentManager fm = activity.getSupportFragmentManager();

            // two options already shown?
            if (fm.findFragmentByTag(TwoOptionsNotificationFragment.class.getName()) == null) {
                // The dialog's result is passed as a Boolean to onImportantNoteResult together
                // with the indicator that was tapped.
                TwoOptionsNotificationFragment twoOptionsFragment = new TwoOptionsNotificationFragment(activity.getString(R.string.important_note), activity.getString(R.string.dbi_important_note), activity.getString(R.string.OK), activity.getString(R.string.location_services_info_do_not_show_anymore),
                        doNotShowAgain -> onImportantNoteResult(indicator, doNotShowAgain),
                        true, true);
                // Showing under the class name as tag is what lets the lookup above skip a second
                // dialog when the grid is tapped again while one is open.
                twoOptionsFragment.show(fm, TwoOptionsNotificationFragment.class.getName());
            }
        } else {
            showIndicatorDetail(indicator);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_assistance_sos, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Clipping to the outline keeps the scroll content inside the view's outline, such as a
        // rounded background.
        view.findViewById(R.id.assistance_sos_scrollview).setClipToOutline(true);

        View headerView = view.findViewById(R.id.sosHeader);
        ((TextView) headerView.findViewById(R.id.titleText)).setText(R.string.sos_title);
        ((TextView) headerView.findViewById(R.id.description)).setText(R.string.sos_subtitle);
        ((ImageView) headerView.findViewById(R.id.headerIcon)).setImageResource(R.drawable.sos_breakdown);

        // All three buttons share one listener, which branches on the view id.
        view.findViewById(R.id.btn_sos_breakdown_service).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_sos_customer_service).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_sos_share_location).setOnClickListener(clickListener);

        // Beta builds hide the customer service button and set the screen title to the SOS title.
        if (AvaCarApp.isBetaBuild()) {
            view.findViewById(R.id.btn_sos_customer_service).setVisibility(View.GONE);
            TextView assistanceAndSosTitle = view.findViewById(R.id.assistance_sos_title);
            assistanceAndSosTitle.setText(R.string.sos_title);
        }

        // The support link and grid are set up last, after the header and buttons are wired.
        setupSupportLink(view);
        setupIndicatorGrid(view);
    }
}
