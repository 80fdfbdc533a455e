/*
 * Shows the SOS assistance screen: a header, three action buttons handled by one tracking click
 * listener, a clickable support link and a grid of dashboard warning types. The two phone buttons
 * record a tracking event and then place a call through PhoneUtils, while the share button passes
 * the last known location to MapLauncher. Grid taps may first show a notice dialog whose choice is
 * kept in PreferenceStore, then open DashboardIndicatorDetailActivity with a Warning built from
 * the tapped type.
 */
package app.core;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.VehicleStatus.StatusColor;
import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.ensighten_integration.EnsightenTaggingUtil;
import de.daldazo.avacar.ensighten_integration.TrackingClickListener;
import de.daldazo.avacar.model.car.Warning;
import de.daldazo.avacar.settings.PreferenceStore;
import de.daldazo.avacar.ui.MainActivity;
import de.daldazo.avacar.ui.dasboard_indicators.DashboardIndicatorDetailActivity;
import de.daldazo.avacar.ui.language.Country;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SosFragment extends TrackedFragment {

    @SuppressWarnings("unused")
    private static final String TAG = "AqHHYe1S6h";

    public static SosFragment newInstance() {
        final SosFragment fragment = new SosFragment();
        return fragment;
    }

    /**
     * One listener serves all three buttons, dispatched by view id. Each case sets slot 0 of the
     * inherited event before tracking it; the two phone cases assign activity, number and
     * alertTitle and reach the shared call after the switch, while share location and unknown ids
     * return early.
     */
    private TrackingClickListener sosClickListener = new TrackingClickListener(SosFragment.class, "VWConnect_PhoneNumber_Click", null, null) {
        @Override
        public void onClick(View v) {
            FragmentActivity activity;
            String number;
            int alertTitle;
            Country country = AvaCarApp.getChosenCountry();

            switch (v.getId()) {
                case R.id.btn_sos_customer_service:
                    event.setValue(0, "VWConnect_PhoneNumber_Click");
                    // The tracked value and the dialled number are both read from the chosen
                    // country, so they match.
                    event.setValue(15, country.getCurrentCustomerServiceNumber());
                    EnsightenTaggingUtil.track(event);
                    activity = getActivity();
                    number = country.getCurrentCustomerServiceNumber();
                    alertTitle = R.string.sos_customer_service;
                    break;
                case R.id.btn_sos_breakdown_service:
                    event.setValue(0, "VWConnect_PhoneNumber_Click");
                    alertTitle = R.string.sos_breakdown_service;
                    // Inside the user's own country the number comes from getCurrentBreakdownServiceNational(),
                    // otherwise from getBreakdownServiceInternational(). Slot 15 is given the same value that is
                    // dialled.
                    if (PhoneUtils.isCallAvailable(getActivity())) {
                        // This branch is taken when PhoneUtils.isCallAvailable returns true for
                        // the activity; the else branch uses the international number.
                        event.setValue(15, country.getCurrentBreakdownServiceNational());
                        EnsightenTaggingUtil.track(event);
                        activity = getActivity();
                        number = country.getCurrentBreakdownServiceNational();
                    } else {
                        event.setValue(15, country.getBreakdownServiceInternational());
                        EnsightenTaggingUtil.track(event);
                        activity = getActivity();
                        number = country.getBreakdownServiceInternational();
                    }
                    break;
                case R.id.btn_sos_share_location:
                    event.setValue(0, "VWConnect_Basic_Screenload");
                    EnsightenTaggingUtil.track(event);
                    Location loc = LocationHelper.getLastKnownLocation(getActivity());
                    MapLauncher.shareLocation(getActivity(), loc.getLatitude(), loc.getLongitude());
                    // Returning here skips the call, since activity, number and alertTitle are
                    // unset on this path.
                    return;
                default:
                    return;
            }
            PhoneUtils.call(activity, number, getString(alertTitle));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_assistance_sos, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //setup header
        View headerView = view.findViewById(R.id.sosHeader);
        // Header views are looked up inside sosHeader, so these ids only need to be unique within
        // that header.
        TextView title = (TextView) headerView.findViewById(R.id.titleText);
        title.setText(R.string.sos_title);
        TextView description = (TextView) headerView.findViewById(R.id.description);
        description.setText(R.string.sos_subtitle);
        ImageView headerIcon = (ImageView) headerView.findViewById(R.id.headerIcon);
        headerIcon.setImageResource(R.drawable.sos_breakdown);

        view.findViewById(R.id.btn_sos_breakdown_service).setOnClickListener(sosClickListener);
        view.findViewById(R.id.btn_sos_customer_service).setOnClickListener(sosClickListener);
        view.findViewById(R.id.btn_sos_share_location).setOnClickListener(sosClickListener);
        addSupportLink(view);
        setupIndicatorGrid(view);
    }

    private void addSupportLink(View rootView) {
        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Only MainActivity can switch sections; in any other host activity the link tap
                // does nothing.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity)getActivity()).showSection(R.string.support_title);
                }
            }
        };

        String shareDataMessage = getString(R.string.sos_support_link);
        String supportWebsiteName = getString(R.string.support_title);

        // Builds message + space + name + period. Example: "Need help" (9 chars) and "Support" (7)
        // give a span from 10 to 17, covering only "Support".
        SpannableStringBuilder ssb = new SpannableStringBuilder(shareDataMessage + " " + supportWebsiteName + ".");

        ssb.setSpan(clickSpan, shareDataMessage.length() + 1, shareDataMessage.length() + 1 + supportWebsiteName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        final TextView supportlink = (TextView) rootView.findViewById(R.id.supportlink);

        supportlink.setText(ssb);
        // LinkMovementMethod is what routes taps on the TextView to the ClickableSpan.
        supportlink.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setupIndicatorGrid(View rootView) {

        List<StatusColor> warnings_order = Arrays.asList(StatusColor.YELLOW, StatusColor.RED, StatusColor.GREEN, StatusColor.WHITE, StatusColor.BLUE);

        //Sort warnings based on colour order
        final List<WarningType> warningTypes = new ArrayList<>();
        // For each colour in warnings_order, appends every WarningType of that colour in enum
        // order, so all yellow types come first, then red, green, white and blue; a type whose
        // colour is not in the list would be left out.
        for(StatusColor warning_color : warnings_order) {
            for(WarningType typ : WarningType.values()) {
                if(typ.getColor() == warning_color) {
                    warningTypes.add(typ);
                }
            }
        }

        GridView gridView = (GridView) rootView.findViewById(R.id.assistance_alerts_listView_dbi);
        gridView.setAdapter(new IndicatorAdapter(getActivity(), warningTypes));
        // The position indexes the same list given to the adapter, so grid order and tapped type
        // stay aligned.
        gridView.setOnItemClickListener((parent, view, position, id) -> onIndicatorClicked(warningTypes.get(position)));
    }

    private void onIndicatorClicked(WarningType warning) {
        // The notice is shown while the stored value is below 2, including the default 0 on first
        // use. Both dialog listeners open the detail; the second one first stores 2 so later taps
        // skip the dialog.
        if (2 > PreferenceStore.INSTANCE.getInt("version_dashboard_indicator_text", 0)) {
            DialogHelper.showResourceDialogWithNegative(getActivity(),
                    R.string.dbi_important_note,
                    R.string.important_note,
                    -1,
                    R.string.location_services_info_do_not_show_anymore,
                    (dialogInterface, i) -> openIndicatorDetail(warning),
                    (dialogInterface, i) -> {
                        PreferenceStore.INSTANCE.setInt("version_dashboard_indicator_text", 2);
                        openIndicatorDetail(warning);
                    });
        } else {
            openIndicatorDetail(warning);
        }
    }

    private void openIndicatorDetail(WarningType warning) {
        // This Warning (the detail screen reads DI_WARNING as one) only carries the warning's icon,
        // texts and colour to the detail screen; the remaining arguments are fixed.
        Warning dbW = new Warning("blub", true, 1L, warning.getIconId(), warning.getTitleId(), warning.getDescTitleId(), warning.getDescId(), Warning.Level.valueOf(warning.getColor().name()));
        Intent intent = new Intent(getActivity(), DashboardIndicatorDetailActivity.class);
        // If a detail activity is already in the task, the activities above it are cleared rather
        // than another being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("DI_WARNING", dbW);

        // Only BREAKDOWN_SERVICE marks the warning as critical; NONE also hides the contact
        // button, and any other service value adds neither extra.
        switch (warning.getService()) {
            case BREAKDOWN_SERVICE:
                intent.putExtra("STATE_OF_DI_WARNING_CRITICALITY", true);
                break;
            case SLI:
                intent.putExtra("STATE_OF_DI_WARNING_CRITICALITY", false);
                break;
            case NONE:
                intent.putExtra("STATE_OF_DI_WARNING_CRITICALITY", false);
                intent.putExtra("HIDE_CONTACT_BUTTON", true);
                break;
        }

        getActivity().startActivity(intent);
    }

}
