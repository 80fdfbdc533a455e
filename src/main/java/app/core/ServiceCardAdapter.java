/*
 * Builds the home screen's news card pager, one page per card for service leads, fuel level, tire
 * change, inspection and oil service, dashboard warnings, AdBlue, general inspection, detected
 * refuel stops, appointment reminders, vehicle service opt-in and the guide prompt. onDeactivate
 * lays the cards out one after another and stores each card's absolute pager position, or a start
 * plus a count for a group of cards. instantiateItem then hands each position to createCard, which
 * matches it against those stored slots and calls the builder for that card type. The
 * WarningDashboard singleton holds the shared state: the active warnings, their key order and the
 * countdown timer for the current tab. Most button handlers persist a change through the database
 * DAOs and then call resetNewsAdapter on the home fragment.
 */
package app.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.viewpager.widget.ViewPager;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.connectivity.ServiceReminders;
import de.daldazo.avacar.data_processing.dashboardindicators.DashboardIndicator;
import de.daldazo.avacar.data_processing.dashboardindicators.IndicatorCategory;
import de.daldazo.avacar.ensighten_integration.EnsightenTaggingUtil;
import de.daldazo.avacar.ensighten_integration.TaggingEvent;
import de.daldazo.avacar.ensighten_integration.TrackingClickListener;
import de.daldazo.avacar.feature.Feature;
import de.daldazo.avacar.model.car.ServiceAppointment;
import de.daldazo.avacar.model.car.Tire;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.model.car.Warning;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.dasboard_indicators.DashboardIndicatorDetailActivity;
import de.daldazo.avacar.ui.home.adapter.impl.ExpiryCountDownTimer;
import de.daldazo.avacar.ui.language.Country;
import de.daldazo.avacar.ui.refuelling_stops.RefuelDetailActivity;
import de.daldazo.avacar.ui.service_appointment.DateInquiryActivity;
import de.daldazo.avacar.ui.vehicle_management.VehicleProfileDetailActivity;
import de.daldazo.avacar.ui.views.VWRoundedImageView;
import de.daldazo.avacar.ui.views.VWTypeFaceButton;
import de.daldazo.avacar.ui.views.VWTypeFaceTextView;
import de.daldazo.vwconnect.R;
import de.daldazo.weconnect.ui.refuel.RefuelDetailFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every position field holds an absolute pager index, or -1 when that card is not shown. Each
 * group of cards is described by a start field together with the size of the matching list or
 * count, and a range is empty when that size is zero or negative.
 */
public class ServiceCardAdapter extends CardPagerAdapter {
    private static final String TAG = "cx";
    /**
     * The constructor replaces a null argument with an empty list, so every later call to size()
     * or get() can rely on a list being present.
     */
    private List<RefuellingStop> refuelStops = new ArrayList<>();
    /**
     * Filled in onDeactivate from the stored reminder id set, in the set's iteration order.
     * createCard indexes this list by position minus appointmentsStart, so that order decides the
     * order of the reminder cards.
     */
    private ArrayList<Long> appointmentIds;
    /**
     * Starts at 0, but reminderCount starts at -1, so the reminder range [0, -1) is empty until
     * onDeactivate finds stored reminders.
     */
    private int appointmentsStart = 0;
    /**
     * Runs parallel to serviceLeads: refuelStopIndexes[i] is the pager position of
     * serviceLeads.get(i), and both are sized together in onDeactivate.
     */
    private int[] refuelStopIndexes;
    private List<AutomaticServiceLead> serviceLeads;
    private List<Vehicle> vehicles;
    /**
     * Read once, as the object is created and before the constructor body runs. onDeactivate
     * reloads vehicleConfig and the vehicle list but not this field, so every card works from the
     * vehicle that was current at construction.
     */
    private Vehicle vehicle = ActiveVehicleManager.ensureCurrentVehicle();
    /**
     * Used as the running next free position while onDeactivate lays out cards, and as the page
     * count afterwards.
     */
    private int itemCount = 0;
    private int moreFuelPosition = -1;
    private int tiresPosition = -1;
    private int inspectionPosition = -1;
    private int oilPosition = -1;
    private int refuelStopsStart = -1;
    private int warningsStart = -1;
    private int adBluePosition = -1;
    private int generalInspectionPosition = -1;
    /**
     * Number of reminder cards. The -1 default keeps the reminder range empty whatever value
     * appointmentsStart holds.
     */
    private int reminderCount = -1;
    private int guidePosition = -1;
    /**
     * Placed at 0 or after the reminders, depending on how many vehicles the database holds when
     * onDeactivate runs.
     */
    private int vehiclesStart = 0;
    private HomeFragment2 homeFragment;
    /**
     * Reloaded on every layout pass. When it is null hasTireChangeWarning returns false, which
     * keeps createTiresCard and setTireSeason from using it.
     */
    private Tire vehicleConfig;
    /**
     * This field and circleLayout refer to the views of the service lead card built most recently.
     * createServiceLeadCard must assign them before it calls showVehicleImage, because that method
     * and showVehicleInitial write to these fields.
     */
    private ImageView circlePhotoView;
    /**
     * Kept so onPageSelected can flash the inspection subheadline again each time the user returns
     * to that page. The oil field below does the same for the oil card.
     */
    private View inspectionSubheadlineView;
    private View oilSubheadlineView;
    private RelativeLayout circleLayout;

    /**
     * The warnings are indexed into the dashboard singleton before onDeactivate runs, because the
     * layout pass sizes the warning range from getWarningTypes(). resetGuideFlags also runs first,
     * so shouldShowServiceLead already sees the cleared oil contact flag.
     */
    public ServiceCardAdapter(List<RefuellingStop> refuelStops, List<Warning> warnings, NavigationCallback cb, HomeFragment2 homeFragment) {
        this.refuelStops = refuelStops;
        this.homeFragment = homeFragment;
        List<ServiceType> types = new ArrayList<>();
        if (this.refuelStops == null) {
            this.refuelStops = new ArrayList<>();
        }
        if (warnings == null) {
            warnings = new ArrayList<>();
        }
        this.vehicleConfig = AvaCarDatabase.getInstance().getCarDao().getCurrent();
        // The key set of byType() becomes the ordered key list. createWarningCard and getWarningAt
        // later index that list by card offset to look up each warning.
        WarningIndex warningIndex = new WarningIndex(warnings);
        WarningDashboard.INSTANCE.setActiveWarnings(warningIndex.byType());
        types.addAll(warningIndex.byType().keySet());
        WarningDashboard.INSTANCE.setKeysForWarnings(types);
        resetGuideFlags();
        // Runs the first layout pass, so itemCount and every position field are valid before the
        // listener and the offscreen limit use them.
        onDeactivate();
        homeFragment.getNewsCard().getPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Each page change cancels the countdown of the previous tab first, so a timer started
            // for a card the user has left cannot keep running. Only the inspection and oil
            // positions start a new timer.
            @Override
            public void onPageSelected(int position) {
                ServiceCardAdapter.this.trackCardView(position);
                CountDownTimer timer = WarningDashboard.INSTANCE.getActionHandler();
                if (timer != null) {
                    timer.cancel();
                }
                if (position == ServiceCardAdapter.this.inspectionPosition) {
                    // The subheadline flashes only when the time or the distance is below zero.
                    // Reaching zero does not count as overdue.
                    if (ServiceCardAdapter.this.hasNegativeValue(ServiceCardAdapter.this.vehicle.getRemainingServiceTime(), ServiceCardAdapter.this.vehicle.getRemainingServiceDistance())) {
                        ServiceCardAdapter.this.flashIcon(ServiceCardAdapter.this.inspectionSubheadlineView);
                    }
                    ServiceCardAdapter.this.requestTab(ServiceType.INSPECTION_SERVICE);
                } else if (ServiceCardAdapter.this.oilPosition == position) {
                    if (ServiceCardAdapter.this.hasNegativeValue(ServiceCardAdapter.this.vehicle.getOilChangeRemaining(), ServiceCardAdapter.this.vehicle.getOilChangeDistanceLeft())) {
                        ServiceCardAdapter.this.flashIcon(ServiceCardAdapter.this.oilSubheadlineView);
                    }
                    ServiceCardAdapter.this.requestTab(ServiceType.OIL_SERVICE);
                }
            }
        });
        // Setting the limit to the full item count keeps every card page instantiated. The
        // container is then kept as well, which getActivityContext relies on.
        homeFragment.getNewsCard().getPager().setOffscreenPageLimit(this.itemCount);
    }

    /**
     * Writes Long.MIN_VALUE under the per-vehicle key. createVehicleServicesCard treats that value
     * as never shown, so the first-shown timestamp is recorded again the next time that card is
     * built. The vehicle is marked as shown with services off, saved, and the profile detail
     * screen for this vehicle is opened.
     */
    private void dismissServicesCard(final Vehicle vehicle, View view) {
        String suffix = "_SERVICES_CARD_SHOWN_FIRST_TIMSTAMP";
        // Example: a vehicle with id 42 gives the key "42_SERVICES_CARD_SHOWN_FIRST_TIMSTAMP".
        // createVehicleServicesCard builds the same key, so both must keep this exact suffix.
        String timestampKey = vehicle.getId() + suffix;
        PreferenceStore.INSTANCE.setLong(timestampKey, Long.MIN_VALUE);
        vehicle.setHasShownServicesNewsCard(true);
        vehicle.setServicesActivated(false);
        AvaCarDatabase.getInstance().getNotificationDao().updateVehicle(vehicle);
        ActiveVehicleManager.INSTANCE.notifyVehicleChanged();
        this.homeFragment.resetNewsAdapter();
        Intent intent = new Intent(AvaCarApp.getInstance(), VehicleProfileDetailActivity.class);
        intent.setFlags(67108864);
        intent.putExtra("DETAIL_VEHICLE_ID", vehicle.getId());
        view.getContext().startActivity(intent);
    }

    /**
     * Rounds to the nearest whole value and drops the sign, so the due text shows a magnitude. For
     * example, -12.6 rounds to -13 and returns 13, -12.5 rounds to -12 and returns 12, and 7.4
     * returns 7.
     */
    private long roundDistance(double distance) {
        long round = Math.round(distance);
        if (distance < 0.0d) {
            return Math.abs(round);
        }
        return round;
    }

    /**
     * Builds a warning with only a name set. With the redesign feature active and a main activity
     * context it navigates inside the container's graph; otherwise it starts the date inquiry
     * screen directly.
     */
    private static void showInspectionDetails(ViewGroup container, Context ctx, Vehicle vehicle, View view) {
        Warning warning = new Warning();
        warning.setName("GENERAL_INSPECTION_WARNING_NAME");
        if (Feature.REDESIGN.checkConditions() && ctx instanceof de.daldazo.weconnect.ui.MainActivity) {
            NavigationHelper.navigateView(container, MainNavHomeDirections.serviceAppointmentInfo(null, warning));
            return;
        }
        DateInquiryActivity.start(ctx, vehicle, warning);
    }

    /**
     * Shows the stored car photo and hides the initial circle. When there is no photo it falls
     * back to the initial letter. It depends on circleLayout and circlePhotoView already pointing
     * at the current card.
     */
    private void showVehicleImage(View view) {
        if (this.vehicle.getCarPhotoBitmap() != null) {
            this.circleLayout.setVisibility(8);
            this.circlePhotoView.setImageBitmap(this.vehicle.getCarPhotoBitmap());
            return;
        }
        showVehicleInitial(view, this.vehicle);
    }

    /**
     * The stop is marked as shown and saved before the editor opens, so the flag is stored even if
     * the user leaves the editor without saving. The extras open the stop in edit mode as a newly
     * created, detected stop.
     */
    private static void openRefuelStop(RefuellingStop stop, Context ctx, View view) {
        stop.setHasStopBeenShown(true);
        AvaCarDatabase.getInstance().getPreferenceDao().update(stop);
        Intent intent = new Intent(AvaCarApp.getInstance(), RefuelDetailActivity.class);
        intent.setFlags(67108864);
        intent.putExtra("REFUEL_STATION_ID", stop.getId());
        intent.putExtra("REFUEL_STATION_IS_EDIT_MODE", true);
        intent.putExtra("REFUEL_STOP_NEWLY_CREATED", true);
        intent.putExtra("IS_REFUELINGSTOP_DETECTED", true);
        ctx.startActivity(intent);
    }

    /**
     * Builds either the inspection card or the oil card. Both show due text from buildDueText,
     * take a warning made from a fixed data element for the contact button, and flash the
     * subheadline when overdue. Any other service type returns the inflated layout without filling
     * it in.
     */
    private View createServiceLeadCard(ViewGroup container, LayoutInflater inflater, ServiceType st) {
        View cardView = inflater.inflate(R.layout.view_card_automatic_servicelead, container, false);
        View headerView = cardView.findViewById(R.id.my_volkswagen_header_view);
        ImageView headerLogo = (ImageView) headerView.findViewById(R.id.iv_header_logo);
        // These two fields must be set before showVehicleImage runs further down, because that
        // method writes through them.
        this.circleLayout = (RelativeLayout) cardView.findViewById(R.id.myVolkswagenCircleLayout);
        this.circlePhotoView = (ImageView) cardView.findViewById(R.id.my_volkswagen_reminder_service_photo);
        TextView reminderTextView = (TextView) cardView.findViewById(R.id.my_volkswagen_reminder_text);
        // An empty display name leaves the text from the inflated layout in place.
        if (!this.vehicle.getDisplayName().isEmpty()) {
            reminderTextView.setText(this.vehicle.getDisplayName());
        }
        Button cardButton = (Button) cardView.findViewById(R.id.automatic_servicelead_ok_button);
        cardButton.setText(R.string.contact_service_partner);
        switch (st) {
            case INSPECTION_SERVICE:
                double remainingService = this.vehicle.getRemainingServiceTime();
                double decimalRemaining = this.vehicle.getRemainingServiceDistance();
                String headline = container.getContext().getString(R.string.Inspection);
                // Example: 30 days and 1500.4 km left give day text plus the separator string plus
                // "1500 km" (or the miles value for the UK setting).
                String subtext = buildDueText(remainingService, decimalRemaining);
                UrlDataElement ude = new UrlDataElement(-1, UrlTranslationCache.getInstance().getUrlId("Service"), 1.0, 1, 0, "Service");
                Warning warning = WarningFactory.toWarning(ude);
                showVehicleImage(cardView);
                // The leading space is part of the HTML source, so the subheadline begins with a
                // space when shown.
                Spanned spannedSubtext = HtmlTextHelper.fromHtml(" " + subtext, 0);
                ((TextView) headerView.findViewById(R.id.tv_header_headline)).setText(headline);
                ((TextView) headerView.findViewById(R.id.tv_header_subheadline)).setText(spannedSubtext);
                headerLogo.setImageResource(R.drawable.myvw_servicedate);
                boolean isExpired = hasNegativeValue(this.vehicle.getRemainingServiceTime(), this.vehicle.getRemainingServiceDistance());
                // Stored even when not overdue, so onPageSelected can look it up later. flashIcon
                // ignores null.
                this.inspectionSubheadlineView = headerView.findViewById(R.id.ll_header_subheadline);
                if (isExpired) {
                    View inspectionSubheadlineIcon = headerView.findViewById(R.id.iv_header_subheadline_icon);
                    inspectionSubheadlineIcon.setVisibility(0);
                    flashIcon(this.inspectionSubheadlineView);
                }
                // The page listener only reacts to page changes, so a card that sits at position 0
                // starts its tab timer here when it is built.
                if (this.inspectionPosition == 0) {
                    requestTab(ServiceType.INSPECTION_SERVICE);
                }
                // The tagging value carries the localized headline, so the tracked value depends
                // on the device language.
                TaggingEvent event = new TaggingEvent(HomeFragment2.class, "VWConnect_CTA_Click");
                event.setValue(4, headline);
                cardButton.setOnClickListener(new ClickHandler(container.getContext(), warning, event));
                break;
            case OIL_SERVICE:
                double oilService = this.vehicle.getOilChangeRemaining();
                double decimalOilService = this.vehicle.getOilChangeDistanceLeft();
                String headline2 = container.getContext().getString(R.string.Oil_service);
                String subtext2 = buildDueText(oilService, decimalOilService);
                // The name "OilService" matches the name createAutomaticServiceLeadCard checks for
                // in order to show its oil headline.
                UrlDataElement ude2 = new UrlDataElement("", "OilService", 1.0, 1, 0, "OilService");
                Warning warning2 = WarningFactory.toWarning(ude2);
                showVehicleImage(cardView);
                ((TextView) headerView.findViewById(R.id.tv_header_headline)).setText(headline2);
                Spanned spannedSubtext2 = HtmlTextHelper.fromHtml(" " + subtext2, 0);
                ((TextView) headerView.findViewById(R.id.tv_header_subheadline)).setText(spannedSubtext2);
                headerLogo.setImageResource(R.drawable.myvw_oilservice);
                boolean isOilExpired = hasNegativeValue(this.vehicle.getOilChangeRemaining(), this.vehicle.getOilChangeDistanceLeft());
                this.oilSubheadlineView = headerView.findViewById(R.id.ll_header_subheadline);
                if (isOilExpired) {
                    View oilSubheadlineIcon = headerView.findViewById(R.id.iv_header_subheadline_icon);
                    oilSubheadlineIcon.setVisibility(0);
                    flashIcon(this.oilSubheadlineView);
                }
                if (this.oilPosition == 0) {
                    requestTab(ServiceType.OIL_SERVICE);
                }
                TaggingEvent event2 = new TaggingEvent(HomeFragment2.class, "VWConnect_CTA_Click");
                event2.setValue(4, headline2);
                cardButton.setOnClickListener(new ClickHandler(container.getContext(), warning2, event2));
                break;
            default:
                break;
        }
        return cardView;
    }

    /**
     * Either of the two AdBlue warning levels adds the AdBlue card. createCard picks the more
     * severe layout when level two is set.
     */
    private boolean hasAdBlueWarning() {
        return this.vehicle.isAdBlueWarnOne() || this.vehicle.isAdBlueWarnTwo();
    }

    /**
     * Same navigation as openGuideAction, with the activation eyecatcher flag also set on the
     * action. The VIN comes from the current vehicle at click time, not from the vehicle field.
     */
    private static void activateVehicle(VWTypeFaceButton nextBtn, View view) {
        MainNavHomeDirections.ActionMainNavHomeToMainNavGi action = MainNavHomeDirections.homeGiAction();
        action.setVin(ActiveVehicleManager.INSTANCE.ensureCurrentVehicle().getVin());
        action.setShowActivationEyecatcher(true);
        Navigation.findNavController(nextBtn).navigate(action);
    }

    /**
     * createTireRimsWarning is called twice, so the warning and the indicator lookup each use
     * their own element built with the same values. The info icon hides this card for good through
     * hideTiresCard, the contact area opens the service partner flow, and a tap on the card opens
     * the tire detail view.
     */
    private View createTiresCard(ViewGroup container, LayoutInflater inflater) {
        View cardView = inflater.inflate(R.layout.view_card_tires_warning_new, container, false);
        Context ctx = container.getContext();
        Warning warning = WarningFactory.toWarning(createTireRimsWarning());
        DashboardIndicator indicator = WarningFactory.indicatorFor(createTireRimsWarning().getElementUrl());
        LinearLayout cardHeader = (LinearLayout) cardView.findViewById(R.id.tiresViewCardHeader);
        ImageView logoImageView = (ImageView) cardHeader.findViewById(R.id.iv_header_logo);
        ImageView infoImageView = (ImageView) cardHeader.findViewById(R.id.iv_header_additional_icon);
        TextView headline = (TextView) cardHeader.findViewById(R.id.tv_header_headline);
        TextView subheadline = (TextView) cardHeader.findViewById(R.id.tv_header_subheadline);
        headline.setText(R.string.title_section_tires);
        logoImageView.setImageResource(R.drawable.myvw_tyres);
        // The mileage is converted and then cast to int, which truncates the fraction. For
        // example, 12345.9 km is shown as "12345 km", and the unit label follows the UK setting.
        subheadline.setText(((int) UnitFormatter.kilometersToDisplayUnit(this.vehicleConfig.getMileage())) + " " + ctx.getString(UnitFormatter.INSTANCE.isUnitedKingdom() ? R.string.miles : R.string.km));
        setTireSeason(cardView);
        View linkLayout = cardView.findViewById(R.id.contact_service_partner_button);
        infoImageView.setOnClickListener(v -> hideTiresCard(v));
        TaggingEvent event = new TaggingEvent(HomeFragment2.class, "VWConnect_CTA_Click");
        event.setValue(4, headline.getText().toString());
        linkLayout.setOnClickListener(new ClickHandler(ctx, warning, event));
        cardView.setOnClickListener(v -> openTiresDetail(ctx, warning, indicator, v));
        return cardView;
    }

    /**
     * Shows the refuel amount for the vehicle. When the current vehicle reports ready, the logo,
     * headline (a charge percentage) and body text are replaced by their alternate versions. The
     * logo gets the slow flash animation in both cases.
     */
    private View createMoreFuelCard(ViewGroup container, LayoutInflater inflater) {
        View cardView = inflater.inflate(R.layout.view_card_more_fuel_stop, container, false);
        Context ctx = container.getContext();
        View cardHeader = cardView.findViewById(R.id.moreFuelViewCardHeader);
        TextView cardText = (TextView) cardView.findViewById(R.id.moreFuelViewCardText);
        ImageView headerLogo = (ImageView) cardHeader.findViewById(R.id.iv_header_logo);
        TextView headline = (TextView) cardHeader.findViewById(R.id.tv_header_headline);
        TextView subheadline = (TextView) cardHeader.findViewById(R.id.tv_header_subheadline);
        View headerSeparator = cardHeader.findViewById(R.id.separator_header);
        headerLogo.setImageResource(R.drawable.fuel_fuellevel);
        headline.setText(UnitFormatter.refuelAmountText(ctx, this.vehicle));
        subheadline.setText(R.string.refuel_state);
        headerSeparator.setVisibility(0);
        if (ActiveVehicleManager.INSTANCE.isCurrentVehicleReady()) {
            headerLogo.setImageResource(R.drawable.electro_fuel_fuellevel);
            headline.setText(UnitFormatter.chargePercentText(this.vehicle.getFuelValue()));
            cardText.setText(R.string.egolf_notification_refuel_level_text);
        }
        flashIconSlow(headerLogo);
        return cardView;
    }

    /** True if start <= position < end. */
    private boolean isInRange(int position, int start, int end) {
        // Example: start 4 and end 7 match positions 4, 5 and 6. When start is -1 and the size is
        // 0, no position matches.
        return position >= start && position < end;
    }

    /**
     * Same as openGuideAction, without the activation eyecatcher flag that activateVehicle sets.
     */
    private static void openPinGuide(VWTypeFaceButton nextBtn, View view) {
        MainNavHomeDirections.ActionMainNavHomeToMainNavGi action = MainNavHomeDirections.homeGiAction();
        action.setVin(ActiveVehicleManager.INSTANCE.ensureCurrentVehicle().getVin());
        Navigation.findNavController(nextBtn).navigate(action);
    }

    /**
     * Builds the due text from a day count and a distance. The day part is chosen by the sign and
     * size of remainingDays, and the distance part is always positive. When either value is
     * negative, the text shows only the overdue part. getActivityContext needs instantiateItem to
     * have stored the container before this runs.
     */
    private String buildDueText(double remainingDays, double remainingDistance) {
        Context ctx = getActivityContext();
        // The cast drops the fraction after taking the absolute value. For example, -5.7 becomes
        // 5, and the string for negative days is then chosen from the sign of the original value.
        int days = (int) Math.abs(remainingDays);
        String dueDays = "";
        if (days > 1) {
            if (remainingDays < 0.0d) {
                dueDays = ctx.getString(R.string.notification_inspection_oil_negative_days, String.valueOf(days));
            } else {
                dueDays = ctx.getString(R.string.notification_inspection_oil_days, String.valueOf(days));
            }
        }
        // Exactly one day in either direction overrides the plural string with an "in 1 day" or
        // "since 1 day" style text built from separate strings.
        if (remainingDays == 1.0d) {
            dueDays = ctx.getString(R.string.in) + " 1 " + ctx.getString(R.string.day);
        } else if (remainingDays == -1.0d) {
            dueDays = ctx.getString(R.string.since) + " 1 " + ctx.getString(R.string.day);
        }
        if (remainingDays == 0.0d) {
            dueDays = ctx.getString(R.string.notification_inspection_oil_days_today);
        }
        // roundDistance already removed the sign, so an overdue distance of -300.2 is shown as
        // "300 km".
        String dueKm = ((int) UnitFormatter.kilometersToDisplayUnit(roundDistance(remainingDistance))) + " " + (UnitFormatter.INSTANCE.isUnitedKingdom() ? ctx.getString(R.string.miles) : ctx.getString(R.string.km));
        // When the days are negative (for example -5 days and 200 km), only the day text is kept.
        // When only the distance is negative (for example 10 days and -300 km), the text is
        // replaced by the distance alone. Otherwise, days and distance are joined with the
        // separator string.
        if (hasNegativeValue(remainingDays, remainingDistance)) {
            if (!(remainingDays < 0.0d)) {
                dueDays = dueKm;
            }
        } else {
            dueDays = dueDays + " " + ctx.getString(R.string.divide) + " " + dueKm;
        }
        return dueDays;
    }

    /**
     * position is an index into refuelStops, not a pager position, because createCard subtracts
     * refuelStopsStart first. The headline and subtitle switch to their alternate texts when the
     * current vehicle reports ready.
     */
    @SuppressLint("StringFormatInvalid, StringFormatMatches")
    private View createRefuelStopCard(int position, ViewGroup container, LayoutInflater inflater) {
        View cardView = inflater.inflate(R.layout.view_card_refuel_stop, container, false);
        Context ctx = container.getContext();
        RefuellingStop stop = this.refuelStops.get(position);
        TextView headline = (TextView) cardView.findViewById(R.id.tv_header_headline);
        headline.setText(R.string.refuel_stop_cardview_headline);
        if (ActiveVehicleManager.INSTANCE.isCurrentVehicleReady()) {
            headline.setText(R.string.egolf_charging_stop_cardview_headline);
        }
        TextView subheadline = (TextView) cardView.findViewById(R.id.tv_header_subheadline);
        subheadline.setText(R.string.refuel_stop_cardview_subtitle);
        if (ActiveVehicleManager.INSTANCE.isCurrentVehicleReady()) {
            subheadline.setText(R.string.egolf_charging_stop_cardview_subtitle);
        }
        ((ImageView) cardView.findViewById(R.id.iv_header_logo)).setImageResource(R.drawable.menu_fuel);
        // The fuel state is truncated to a whole number. For example, 42.9 is shown as "42"
        // followed by the liter label.
        String fuelState = String.valueOf((int) stop.getCurrentFuelState());
        ((TextView) cardView.findViewById(R.id.fuel_state_text)).setText(fuelState + " " + ctx.getResources().getString(R.string.liter));
        ((TextView) cardView.findViewById(R.id.fuel_date)).setText(DateUtils.formatDateCompactMillis(stop.getTimestamp()));
        TextView fuelTime = (TextView) cardView.findViewById(R.id.fuel_time);
        DateUtils dateUtils = DateUtils.INSTANCE;
        fuelTime.setText(DateUtils.formatTimeOfDay(stop.getTimestamp()));
        Button removeRefuelStopButton = (Button) cardView.findViewById(R.id.btn_fuelstop_remove);
        Button saveRefuelStopButton = (Button) cardView.findViewById(R.id.btn_fuelstop_save);
        removeRefuelStopButton.setOnClickListener(v -> confirmRemoveRefuelStop(ctx, stop, v));
        // With background sync support, saving opens the refuel detail fragment. Without it,
        // saving goes through openRefuelStop, which also marks the stop as shown.
        if (AvaCarApp.supportsBackgroundSync()) {
            saveRefuelStopButton.setOnClickListener(v -> openRefuelDetail(stop, v));
        } else {
            saveRefuelStopButton.setOnClickListener(v -> openRefuelStop(stop, ctx, v));
        }
        return cardView;
    }

    /**
     * position is an offset into the warning key list. The key picks the warning from the shared
     * map, so that map and list must come from the same constructor call. The critical flag of the
     * service type selects between two layouts, and in both a tap on the card opens the warning
     * detail.
     */
    private View createWarningCard(int position, ViewGroup container, LayoutInflater inflater) {
        View cardView;
        Context ctx = container.getContext();
        ServiceType serviceType = getWarningTypes().get(position);
        Warning warning = getWarningMap().get(serviceType);
        DashboardIndicator indicator = WarningFactory.indicatorFor(warning.getName());
        if (!serviceType.isCritical()) {
            cardView = inflater.inflate(R.layout.view_card_warning, container, false);
            String message = ctx.getString(warning.getShortText());
            ((TextView) cardView.findViewById(R.id.warning_text)).setText(message);
            ((ImageView) cardView.findViewById(R.id.iv_waringicon)).setImageResource(warning.getIconRes());
            View contactServicePartnerLayout = cardView.findViewById(R.id.contact_service_partner_button);
            TaggingEvent event = new TaggingEvent(HomeFragment2.class, "VWConnect_CTA_Click");
            event.setValue(3, warning.getName());
            contactServicePartnerLayout.setOnClickListener(new ClickHandler(container.getContext(), warning, event));
            // An indicator whose contact category is NONE hides the contact button. A missing
            // indicator leaves it shown.
            if (indicator != null && indicator.getContact() == IndicatorCategory.NONE) {
                contactServicePartnerLayout.setVisibility(8);
            }
        } else {
            cardView = inflater.inflate(R.layout.view_card_warning_critical, container, false);
            String messageCritical = ctx.getString(warning.getShortText());
            ((TextView) cardView.findViewById(R.id.warning_text_critical)).setText(messageCritical);
            ((ImageView) cardView.findViewById(R.id.iv_warningicon_critical)).setImageResource(warning.getIconRes());
            Button contactVwButton = (Button) cardView.findViewById(R.id.contact_volkswagen_button);
            String serviceNumber;
            Country country;
            // Without phone hardware, country stays null and the click handler below skips the
            // call. When a call is possible the national breakdown number is used, otherwise the
            // international one, both from the chosen country rather than the network country.
            if (PhoneUtils.hasPhoneHardware(container.getContext())) {
                country = Country.fromIsoCode(PhoneUtils.getNetworkCountryCode(container.getContext()));
                Country selectedCountry = AvaCarApp.getChosenCountry();
                serviceNumber = PhoneUtils.isCallAvailable(container.getContext()) ? selectedCountry.getCurrentBreakdownServiceNational() : selectedCountry.getBreakdownServiceInternational();
            } else {
                country = null;
                serviceNumber = "";
            }
            contactVwButton.setOnClickListener(new TrackingClickListener(HomeFragment2.class, "VWConnect_PhoneNumber_Click", "", warning.getName()) {
                @Override
                public void onClick(View v) {
                    if (country != null) {
                        // event is the tagging event inherited from TrackingClickListener. The
                        // number is added to it only when a call is actually made.
                        event.setValue(15, serviceNumber);
                        EnsightenTaggingUtil.configure(event);
                        PhoneUtils.call(ctx, serviceNumber, AvaCarApp.getInstance().getString(R.string.support_call));
                    }
                }
            });
        }
        cardView.setOnClickListener(v -> openWarningDetail(ctx, warning, serviceType, indicator, v));
        return cardView;
    }

    /**
     * Clears the guide inform flag and resets the news adapter. The button view is not used.
     */
    private void dismissPinGuide(View nextBtn) {
        GuideInformController.instanceViaCompanion().setGuideInformFlag(false);
        this.homeFragment.resetNewsAdapter();
    }

    private static void openRefuelDetail(RefuellingStop stop, View view) {
        RefuelDetailFragment.openDetailWithArgs(view, false, true, true, false, stop.getId());
    }

    /**
     * The oil card appears only when there is a low level warning, the service partner has not
     * been contacted for oil, the vehicle has a VIN, the oil change is not already overdue by time
     * or distance, and the oil service type is enabled.
     */
    private boolean shouldShowServiceLead() {
        return CarExtensionsKt.hasLowLevelWarning(this.vehicle) && !this.vehicle.isServicePartnerForOilContacted() && CarExtensionsKt.hasVin(this.vehicle) && !hasNegativeServiceDue() && ServiceType.OIL_SERVICE.isEnabled();
    }

    private void flashIconSlow(View flashItem) {
        if (flashItem != null) {
            flashItem.startAnimation(AnimationUtils.loadAnimation(flashItem.getContext(), R.anim.flash10sec));
        }
    }

    /**
     * Does nothing unless the context is an Activity. Outside the redesign main activity it starts
     * the detail activity for a result with the change tire extra; otherwise it navigates through
     * the bottom nav host with the change tire flag set on the action.
     */
    private static void openTiresDetail(Context ctx, Warning warning, DashboardIndicator indicator, View view) {
        if (ctx instanceof Activity) {
            Activity activity = (Activity) ctx;
            if (!(Feature.REDESIGN.checkConditions() && activity instanceof de.daldazo.weconnect.ui.MainActivity)) {
                Intent intent = new Intent(activity, DashboardIndicatorDetailActivity.class);
                intent.setFlags(67108864);
                intent.putExtra("DI_WARNING", warning);
                intent.putExtra("CHANGE_TIRE", true);
                activity.startActivityForResult(intent, 789);
                return;
            }
            NavController navController = Navigation.findNavController(activity, R.id.main_bottom_nav_host_fragment);
            NavActions.ActionGlobalDashboardDetail action = NavActions.dashboardDetail(indicator);
            action.setChangeTire(true);
            navController.navigate(action);
        }
    }

    /**
     * A new element is built on every call. createTiresCard calls it twice, once for the warning
     * and once for the indicator lookup.
     */
    private UrlDataElement createTireRimsWarning() {
        return new UrlDataElement("", "tire_rims", 1.0, 1, 0, "tire_rims");
    }

    /**
     * True when either value is below zero. Zero time or zero distance left still counts as not
     * overdue.
     */
    private boolean hasNegativeValue(double remainingDays, double remainingDistance) {
        if (remainingDays < 0.0d || remainingDistance < 0.0d) {
            return true;
        }
        return false;
    }

    /**
     * Guide states are tested in a fixed order and the first match sets the text and handlers. The
     * left button is bound to nextBtn and the right button to prevBtn. When no state matches, the
     * layout keeps its inflated text and no handlers are set.
     */
    private View createGuideCard(ViewGroup container, LayoutInflater inflater) {
        View guideCard = inflater.inflate(R.layout.view_card_guide_inform, container, false);
        Button nextBtn = (VWTypeFaceButton) guideCard.findViewById(R.id.btn_left);
        VWTypeFaceButton prevBtn = (VWTypeFaceButton) guideCard.findViewById(R.id.btn_right);
        TextView tv = (VWTypeFaceTextView) guideCard.findViewById(R.id.card_text_content);
        if (GuideInformController.instanceViaCompanion().isEligibleForGuide()) {
            prevBtn.setOnClickListener(v -> openGuideAction(prevBtn, v));
            nextBtn.setOnClickListener(v -> acknowledgeGuide(v));
        } else if (GuideInformController.instanceViaCompanion().isGuideDisplayPending()) {
            tv.setText(R.string.gi_availability_news_extend_license);
            nextBtn.setVisibility(8);
            prevBtn.setOnClickListener(v -> confirmLicenseExtension(v));
        } else if (GuideInformController.instanceViaCompanion().hasActiveGuide()) {
            tv.setText(R.string.gi_availability_news_become_secondary);
            nextBtn.setText(R.string.gi_information_headline_2);
            prevBtn.setText(R.string.gi_action_help);
            nextBtn.setOnClickListener(v -> registerSecondaryUser(v));
            prevBtn.setOnClickListener(v -> openLicenseHelp(v));
        } else if (GuideInformController.instanceViaCompanion().isGuideDismissed()) {
            tv.setText(R.string.gi_activate_vehicle_news_message);
            nextBtn.setText(R.string.remove_trips_button);
            nextBtn.setOnClickListener(v -> dismissTripsGuide(v));
            prevBtn.setText(R.string.gi_activate_vehicle_action);
            prevBtn.setOnClickListener(v -> activateVehicle(prevBtn, v));
        } else if (GuideInformController.instanceViaCompanion().hasPendingGuide()) {
            tv.setText(R.string.gi_enter_pin_news_message);
            nextBtn.setText(R.string.gi_information_headline_2);
            prevBtn.setText(R.string.gi_action_enter_pin);
            nextBtn.setVisibility(8);
            // The cast requires the stored container context to be a FragmentActivity.
            VinCheckViewModel vinCheckViewModel = ViewModelProviders.of((FragmentActivity) getActivityContext()).get(VinCheckViewModel.class);
            nextBtn.setText(R.string.remove_trips_button);
            nextBtn.setOnClickListener(v -> dismissPinGuide(v));
            prevBtn.setText(R.string.gi_activate_vehicle_action);
            prevBtn.setOnClickListener(v -> openPinGuide(prevBtn, v));
        } else if (GuideInformController.instanceViaCompanion().isGuideReady()) {
            tv.setText(R.string.gi_availability_news_now_registered);
            nextBtn.setVisibility(8);
            prevBtn.setOnClickListener(v -> registerVehicle(v));
        }
        // The header logo height is set to 40 dp only when the layout contains that view.
        if (guideCard.findViewById(R.id.iv_header_logo) != null) {
            ViewUtilsKt.setHeightDp(guideCard.findViewById(R.id.iv_header_logo), 40.0f);
        }
        return guideCard;
    }

    /**
     * Removes the stored reminder and sets appointmentsStart to -1, so the reminder range starts
     * at -1 until the next layout pass recomputes it. It then starts the appointment tab timer.
     */
    private void confirmAppointment(long appointmentId, View view) {
        ServiceReminders.removeServiceReminder(appointmentId);
        this.appointmentsStart = -1;
        requestTab(ServiceType.SERVICE_APPOINTMENT);
    }

    private void registerVehicle(View nextBtn) {
        GuideInformController.instanceViaCompanion().disableGuideInform();
        this.homeFragment.resetNewsAdapter();
    }

    private static void openAdBlueInquiry(Context ctx, View view) {
        Warning warning = new Warning();
        warning.setName("Harnstoff");
        Intent intent = new Intent(ctx, DateInquiryActivity.class);
        intent.putExtra("warningSpReminder", warning);
        ctx.startActivity(intent);
    }

    /**
     * Picks the logo for the stored tire type. Any other type returns before setImageResource,
     * which leaves the logo from the inflated layout.
     */
    private void setTireSeason(View cardView) {
        TextView text = (TextView) cardView.findViewById(R.id.tireOnCardText);
        text.setText(R.string.tires_change_appointment_text);
        ImageView logo = (ImageView) cardView.findViewById(R.id.tireOnCardLogo);
        int resId;
        switch (this.vehicleConfig.getTireType()) {
            case SUMMER:
                resId = R.drawable.tyres_summer_selected;
                break;
            case WINTER:
                resId = R.drawable.tyres_winter_selected;
                break;
            case All_SEASON:
                resId = R.drawable.tyres_year_selected;
                break;
            case NORDICS:
                resId = R.drawable.tyres_nordics_selected;
                break;
            default:
                return;
        }
        logo.setImageResource(resId);
    }

    /**
     * The message is built with String.format from the localized template and the stop's compact
     * date. Only the positive button deletes the stop; the negative button just closes the dialog.
     */
    private static void confirmRemoveRefuelStop(Context pContext, RefuellingStop stop, View view) {
        AlertDialog.Builder dialog = new DialogBuilder(pContext);
        dialog.setTitle(pContext.getString(R.string.refuel_remove_title));
        dialog.setMessage(String.format(pContext.getString(R.string.refuel_remove_message), DateUtils.formatDateCompactMillis(stop.getTimestamp())));
        dialog.setPositiveButton(pContext.getResources().getString(R.string.yes), (dialogInterface, which) -> removeRefuelStop(stop, dialogInterface, which));
        dialog.setNegativeButton(pContext.getResources().getString(R.string.no), null);
        dialog.show();
    }

    /**
     * Replaces the shared handler with a new timer for this type and starts it. onPageSelected
     * cancels the handler before a new one is requested.
     */
    private void requestTab(ServiceType type) {
        WarningDashboard.INSTANCE.setActionHandler(new ExpiryCountDownTimer(type, this.homeFragment));
        WarningDashboard.INSTANCE.getActionHandler().start();
    }

    private void acknowledgeGuide(View nextBtn) {
        GuideInformController.instanceViaCompanion().postponeGuideInform();
        this.homeFragment.resetNewsAdapter();
    }

    /**
     * Checks only the oil values. shouldShowServiceLead uses it, so an overdue oil change keeps
     * the oil card out of the layout.
     */
    private boolean hasNegativeServiceDue() {
        if (this.vehicle.getOilChangeRemaining() < 0.0d || this.vehicle.getOilChangeDistanceLeft() < 0.0d) {
            return true;
        }
        return false;
    }

    private void registerSecondaryUser(View nextBtn) {
        GuideInformController.instanceViaCompanion().resetCurrentGuide();
        this.homeFragment.resetNewsAdapter();
    }

    /** Picks the card for a pager position from the positions laid out in onDeactivate. */
    private View createCard(int position, ViewGroup container) {
        // Slots are tested in a fixed order and the first match wins. The vehicle range vehiclesStart
        // to vehiclesStart + vehicles.size() is tested before every other slot. A position that matches no slot
        // returns null.
        AppLog.debug(TAG, "Given position: " + position);
        // A position can match several flags at once, but the order of the if-blocks below decides
        // which card is built. The loop does not stop at the first match; the positions written by
        // onDeactivate are distinct, so at most one lead matches.
        LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService("layout_inflater");
        boolean isRefuelPosition = false;
        AutomaticServiceLead serviceLead = null;
        for (int i = 0; i < this.refuelStopIndexes.length; i++) {
            if (this.refuelStopIndexes[i] == position) {
                serviceLead = this.serviceLeads.get(i);
                isRefuelPosition = true;
            }
        }
        boolean isVehicleCard = isInRange(position, this.vehiclesStart, this.vehiclesStart + this.vehicles.size());
        boolean isMoreFuelCard = position == this.moreFuelPosition;
        boolean isTirePosition = position == this.tiresPosition;
        boolean isInspectionPosition = position == this.inspectionPosition;
        boolean isOilPosition = position == this.oilPosition;
        // The warning and refuel ranges are also guarded by a size check below, because a start of
        // -1 with a size of 0 gives an empty range.
        boolean isWarningPosition2 = isInRange(position, this.warningsStart, getWarningTypes().size() + this.warningsStart);
        boolean isAdBluePosition = position == this.adBluePosition;
        boolean isGeneralInspectionPosition = position == this.generalInspectionPosition;
        boolean isRefuelPosition2 = isInRange(position, this.refuelStopsStart, this.refuelStops.size() + this.refuelStopsStart);
        // Example: appointmentsStart 7 and reminderCount 2 match positions 7 and 8. Position 8
        // reads appointmentIds.get(1).
        boolean isReminderPosition = isInRange(position, this.appointmentsStart, this.reminderCount + this.appointmentsStart);
        boolean isGuidePosition = position == this.guidePosition;
        if (isVehicleCard) {
            // The vehicle index passed on is the offset inside the vehicle range. For example,
            // vehiclesStart 9 and position 10 select vehicles.get(1).
            return createVehicleServicesCard(container, inflater, position - this.vehiclesStart);
        }
        if (isRefuelPosition) {
            return createAutomaticServiceLeadCard(container, inflater, serviceLead);
        }
        if (isMoreFuelCard) {
            return createMoreFuelCard(container, inflater);
        }
        if (isTirePosition) {
            return createTiresCard(container, inflater);
        }
        if (isInspectionPosition) {
            return createServiceLeadCard(container, inflater, ServiceType.INSPECTION_SERVICE);
        }
        if (isOilPosition) {
            return createServiceLeadCard(container, inflater, ServiceType.OIL_SERVICE);
        }
        if (isAdBluePosition) {
            // Level two wins when both AdBlue flags are set, so the card shows the more urgent
            // texts.
            if (this.vehicle.isAdBlueWarnTwo()) {
                return createAdBlueCard(2, container, inflater);
            }
            return createAdBlueCard(1, container, inflater);
        } else if (isGeneralInspectionPosition) {
            return createGeneralInspectionCard(position, this.vehicle, container, inflater);
        } else {
            if (getWarningTypes().size() > 0 && isWarningPosition2) {
                AppLog.debug(TAG, "position: " + position + " showing warning");
                return createWarningCard(position - this.warningsStart, container, inflater);
            } else if (this.refuelStops.size() > 0 && isRefuelPosition2) {
                AppLog.debug(TAG, "position: " + position + " showing refuel stop");
                return createRefuelStopCard(position - this.refuelStopsStart, container, inflater);
            } else if (isReminderPosition) {
                return createReminderCard(container, inflater, this.appointmentIds.get(position - this.appointmentsStart).longValue(), position);
            } else {
                if (isGuidePosition) {
                    return createGuideCard(container, inflater);
                }
                return null;
            }
        }
    }

    /**
     * Opens the guide flow for the current vehicle's VIN through the nav controller found from the
     * button.
     */
    private static void openGuideAction(VWTypeFaceButton nextBtn, View view) {
        MainNavHomeDirections.ActionMainNavHomeToMainNavGi action = MainNavHomeDirections.homeGiAction();
        action.setVin(ActiveVehicleManager.INSTANCE.ensureCurrentVehicle().getVin());
        Navigation.findNavController(nextBtn).navigate(action);
    }

    /**
     * Enables guide inform and then resets the news adapter.
     */
    private void confirmLicenseExtension(View nextBtn) {
        GuideInformController.instanceViaCompanion().enableGuideInform();
        this.homeFragment.resetNewsAdapter();
    }

    private boolean hasMoreFuelCard() {
        return CarExtensionsKt.shouldShowRefuelReminder(this.vehicle);
    }

    /**
     * Marks the services card as shown for this vehicle, saves the vehicle, notifies listeners of
     * the active vehicle, and then resets the news adapter. Unlike dismissServicesCard, it leaves
     * servicesActivated and the first-shown timestamp unchanged.
     */
    private void activateServices(Vehicle cardVehicle, View view) {
        cardVehicle.setHasShownServicesNewsCard(true);
        AvaCarDatabase.getInstance().getNotificationDao().updateVehicle(cardVehicle);
        ActiveVehicleManager.INSTANCE.notifyVehicleChanged();
        this.homeFragment.resetNewsAdapter();
    }

    /**
     * The notification id is the stop id plus 1000, cast to int. For example, stop id 5 cancels
     * notification 1005, and a large id can wrap in the cast. The detector is notified after the
     * database delete.
     */
    private static void removeRefuelStop(RefuellingStop stop, DialogInterface d, int which) {
        AppLog.debug(TAG, "User decided to remove refuel stop");
        long id = stop.getId();
        AvaCarDatabase.getInstance().getPreferenceDao().delete(stop);
        ((NotificationManager) AvaCarApp.getInstance().getSystemService("notification")).cancel((int) (id + 1000L));
        RefuelDetector.getInstance().notifyRefuelDeleted(stop);
    }

    /**
     * Clears each contacted flag once the values it covered are no longer low. The vehicle is
     * written to the database only when at least one flag changed, so it is saved at most once.
     */
    private void resetGuideFlags() {
        boolean resetActiveVehicle = false;
        if (this.vehicle.isServicePartnerForServiceContacted() && !CarExtensionsKt.isAnyValueLow(this.vehicle)) {
            this.vehicle.setServicePartnerForServiceContacted(false);
            resetActiveVehicle = true;
        }
        if (this.vehicle.isServicePartnerForOilContacted() && !CarExtensionsKt.hasLowLevelWarning(this.vehicle)) {
            this.vehicle.setServicePartnerForOilContacted(false);
            resetActiveVehicle = true;
        }
        if (resetActiveVehicle) {
            AvaCarDatabase.getInstance().getNotificationDao().updateVehicle(this.vehicle);
        }
    }

    /**
     * Requires a loaded configuration, a due tire appointment, the enabled tire change type, and
     * the vehicle's hide-card and contacted flags both unset.
     */
    private boolean hasTireChangeWarning() {
        return this.vehicleConfig != null && CarExtensionsKt.shouldShowTireAppointment(this.vehicle) && ServiceType.TIRE_CHANGE.isEnabled() && !this.vehicle.isHideTireCard() && !this.vehicle.isTireContacted();
    }

    private List<ServiceType> getWarningTypes() {
        return WarningDashboard.INSTANCE.getKeysForWarnings();
    }

    /**
     * Returns the context of the container stored in instantiateItem. It only gives a usable
     * context after a page has been instantiated.
     */
    private Context getActivityContext() {
        return this.container.getContext();
    }

    /**
     * Clears the guide inform flag and resets the news adapter, the same as dismissPinGuide.
     */
    private void dismissTripsGuide(View nextBtn) {
        GuideInformController.instanceViaCompanion().setGuideInformFlag(false);
        this.homeFragment.resetNewsAdapter();
    }

    /**
     * Returns null when the appointment no longer exists in the database, and removes the stale id
     * from the stored reminders. The card text combines the compact date, the time of day and the
     * partner's model value, which falls back to the localized "unknown" string when no partner
     * matches the stored id.
     */
    @SuppressLint("StringFormatInvalid, StringFormatMatches")
    private View createReminderCard(ViewGroup container, LayoutInflater inflater, long appointmentId, int position) {
        View cardReminder = inflater.inflate(R.layout.view_card_reminder, container, false);
        ServiceAppointment appointment = AvaCarDatabase.getInstance().getProfileDao().getAppointmentById(appointmentId);
        if (appointment == null) {
            AppLog.debug(TAG, "kein Appointment gefunden! f\u00fcr " + appointmentId + ". Remove aus Set!");
            ServiceReminders.removeServiceReminder(appointmentId);
            return null;
        }
        ServiceAppointment.AppointmentType reminderType = appointment.getAppointmentType();
        String reminderDate = DateUtils.formatDateCompactMillis(appointment.getAppointmentTimestamp());
        DateUtils dateUtils = DateUtils.INSTANCE;
        String reminderTime = DateUtils.formatTimeOfDay(appointment.getAppointmentTimestamp());
        ServicePartner place = ServicePartnerDao.getInstance().findServicePartner(appointment.getKvpsid());
        String reminderService = cardReminder.getContext().getString(R.string.unknown);
        if (place != null) {
            reminderService = place.getModel();
        }
        String reminderMessage = String.format(AvaCarApp.getInstance().getResources().getString(R.string.appointment_reminder_message), reminderDate, reminderTime, reminderService);
        View headerReminder = cardReminder.findViewById(R.id.reminder_card_header);
        ImageView headerImageView = (ImageView) headerReminder.findViewById(R.id.iv_header_logo);
        TextView headlineTypeFaceTextView = (VWTypeFaceTextView) headerReminder.findViewById(R.id.tv_header_headline);
        TextView subheadlineTypeFaceTextView = (VWTypeFaceTextView) headerReminder.findViewById(R.id.tv_header_subheadline);
        TextView contentTextView = (TextView) cardReminder.findViewById(R.id.reminder_card_text_content);
        headerImageView.setImageResource(reminderType.getIconRes());
        headlineTypeFaceTextView.setText(AvaCarApp.getInstance().getApplicationContext().getResources().getString(reminderType.getTitleRes()));
        subheadlineTypeFaceTextView.setText(AvaCarApp.getInstance().getApplicationContext().getResources().getString(R.string.appointment_reminder));
        contentTextView.setText(reminderMessage);
        cardReminder.findViewById(R.id.reminder_card_ok_button).setOnClickListener(v -> confirmAppointment(appointmentId, v));
        return cardReminder;
    }

    /**
     * Shows the initial circle in place of the photo. Only the first character of the display name
     * is written, and a null or empty name leaves the circle text from the inflated layout.
     */
    private void showVehicleInitial(View view, Vehicle cardVehicle) {
        this.circleLayout.setVisibility(0);
        this.circlePhotoView.setVisibility(8);
        String displayName = cardVehicle.getDisplayName();
        if (displayName != null && !displayName.isEmpty()) {
            ((VWTypeFaceTextView) view.findViewById(R.id.myVolkswagenCircleText)).setText(displayName.substring(0, 1));
        }
    }

    /**
     * Sets the persistent hide flag that hasTireChangeWarning checks, so the tires card stays away
     * in later layout passes.
     */
    private void hideTiresCard(View imageView) {
        this.vehicle.setHideTireCard(true);
        AvaCarDatabase.getInstance().getNotificationDao().updateVehicle(this.vehicle);
        this.homeFragment.resetNewsAdapter();
    }

    /**
     * Uses the standard flash animation; flashIconSlow uses a ten second variant. A null view is
     * ignored.
     */
    private void flashIcon(View flashItem) {
        if (flashItem != null) {
            flashItem.startAnimation(AnimationUtils.loadAnimation(flashItem.getContext(), R.anim.flash));
        }
    }

    /**
     * Marks the lead as hidden and saves it before the adapter reset, so the lead is stored with
     * the hide flag set before the pager is rebuilt.
     */
    private void acceptServiceLead(AutomaticServiceLead serviceLead, View view) {
        serviceLead.setHideCard(true);
        AvaCarDatabase.getInstance().getLanguageDao().update(serviceLead);
        this.homeFragment.resetNewsAdapter();
    }

    /**
     * cardType 1 shows the low level texts and logo. Any other value, including the 2 that
     * createCard passes, keeps the empty level defaults.
     */
    private View createAdBlueCard(int cardType, ViewGroup container, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.view_card_ad_blue_warning, container, false);
        Context ctx = container.getContext();
        String headerText = ctx.getString(R.string.ad_blue_empty_warning);
        String subHeaderText = ctx.getString(R.string.ad_blue_refill_immediately);
        int logo = R.drawable.myvw_adblue_now;
        if (cardType == 1) {
            headerText = ctx.getString(R.string.ad_blue_level_low);
            subHeaderText = ctx.getString(R.string.ad_blue_refill_shortly);
            logo = R.drawable.myvw_adblue_future;
        }
        View cardHeader = view.findViewById(R.id.adBlueWarningViewCardHeader);
        ((TextView) cardHeader.findViewById(R.id.tv_header_headline)).setText(headerText);
        ((TextView) cardHeader.findViewById(R.id.tv_header_subheadline)).setText(subHeaderText);
        ((ImageView) cardHeader.findViewById(R.id.iv_header_logo)).setImageResource(logo);
        view.findViewById(R.id.contact_service_partner_button).setOnClickListener(v -> openAdBlueInquiry(ctx, v));
        return view;
    }

    /**
     * Reuses the reminder layout. The subheadline shows the check date as a localized month and
     * year, and the description is formatted with the vehicle's display name.
     */
    @SuppressLint("StringFormatInvalid, StringFormatMatches")
    private View createGeneralInspectionCard(int position, Vehicle cardVehicle, ViewGroup container, LayoutInflater inflater) {
        long dueDate = cardVehicle.getCheckDate();
        String licencePlate = cardVehicle.getDisplayName();
        Context ctx = container.getContext();
        View cardGeneralInspection = inflater.inflate(R.layout.view_card_reminder, container, false);
        ImageView generalInspectionLogoImageView = (ImageView) cardGeneralInspection.findViewById(R.id.iv_header_logo);
        TextView generalInspectionHeadlineTypeFaceTextView = (VWTypeFaceTextView) cardGeneralInspection.findViewById(R.id.tv_header_headline);
        TextView generalInspectionSubheadlineTypeFaceTextView = (VWTypeFaceTextView) cardGeneralInspection.findViewById(R.id.tv_header_subheadline);
        TextView generalInspectionContentTypeFaceTextView = (VWTypeFaceTextView) cardGeneralInspection.findViewById(R.id.reminder_card_text_content);
        Button generalInspectionButton = (VWTypeFaceButton) cardGeneralInspection.findViewById(R.id.reminder_card_ok_button);
        generalInspectionLogoImageView.setImageResource(R.drawable.myvw_generalinspection);
        generalInspectionHeadlineTypeFaceTextView.setText(ctx.getString(R.string.check_time));
        generalInspectionSubheadlineTypeFaceTextView.setText(DateUtils.formatMonthYearLocalized(dueDate));
        generalInspectionContentTypeFaceTextView.setText(String.format(ctx.getString(R.string.general_mandatory_inspection_description), licencePlate));
        generalInspectionButton.setText(ctx.getString(R.string.contact_service_partner));
        generalInspectionButton.setOnClickListener(v -> showInspectionDetails(container, ctx, cardVehicle, v));
        return cardGeneralInspection;
    }

    /**
     * Does nothing unless the context is an Activity. It follows the same two paths as
     * openTiresDetail, but passes the warning's critical flag.
     */
    private static void openWarningDetail(Context ctx, Warning warning, ServiceType serviceType, DashboardIndicator indicator, View view) {
        if (ctx instanceof Activity) {
            Activity activity = (Activity) ctx;
            if (!(Feature.REDESIGN.checkConditions() && activity instanceof de.daldazo.weconnect.ui.MainActivity)) {
                Intent intent = new Intent(ctx, DashboardIndicatorDetailActivity.class);
                intent.setFlags(67108864);
                intent.putExtra("DI_WARNING", warning);
                intent.putExtra("STATE_OF_DI_WARNING_CRITICALITY", serviceType.isCritical());
                activity.startActivityForResult(intent, 789);
                return;
            }
            NavController navController = Navigation.findNavController(activity, R.id.main_bottom_nav_host_fragment);
            NavActions.ActionGlobalDashboardDetail action = NavActions.dashboardDetail(indicator);
            action.setStateOfDiWarningCriticality(serviceType.isCritical());
            navController.navigate(action);
        }
    }

    /**
     * The photo is shown when one exists; otherwise the initial circle is made visible, without
     * any letter text. Only the names "Service" and "OilService" set a logo and headline, and
     * other names keep the layout's defaults.
     */
    private View createAutomaticServiceLeadCard(ViewGroup container, LayoutInflater inflater, AutomaticServiceLead serviceLead) {
        View view = inflater.inflate(R.layout.view_card_automatic_servicelead, container, false);
        View headerView = view.findViewById(R.id.my_volkswagen_header_view);
        ImageView headerLogo = (ImageView) headerView.findViewById(R.id.iv_header_logo);
        TextView headerHeadline = (TextView) headerView.findViewById(R.id.tv_header_headline);
        TextView headerSubheadline = (TextView) headerView.findViewById(R.id.tv_header_subheadline);
        TextView reminderTextView = (TextView) view.findViewById(R.id.my_volkswagen_reminder_text);
        Button cardButton = (Button) view.findViewById(R.id.automatic_servicelead_ok_button);
        headerSubheadline.setLines(2);
        headerSubheadline.setText(R.string.automatic_service_lead_card_header_subtitle);
        reminderTextView.setText(this.vehicle.getDisplayName());
        VWRoundedImageView photoImageView = (VWRoundedImageView) view.findViewById(R.id.my_volkswagen_reminder_service_photo);
        if (this.vehicle.getCarPhotoBitmap() != null) {
            photoImageView.setImageBitmap(this.vehicle.getCarPhotoBitmap());
        } else {
            view.findViewById(R.id.myVolkswagenCircleLayout).setVisibility(0);
            photoImageView.setVisibility(8);
        }
        String type = serviceLead.getName();
        if (type.equals("Service")) {
            headerLogo.setImageResource(R.drawable.faq_servicepartner);
            headerHeadline.setText(R.string.service_inspection);
        } else if (type.equals("OilService")) {
            headerLogo.setImageResource(R.drawable.faq_servicepartner);
            headerHeadline.setText(R.string.service_oil);
        }
        cardButton.setOnClickListener(v -> acceptServiceLead(serviceLead, v));
        return view;
    }

    /**
     * Resets the current guide and then opens the co-user dialog, which needs the stored container
     * context to be a FragmentActivity.
     */
    private void openLicenseHelp(View nextBtn) {
        GuideInformController.instanceViaCompanion().resetCurrentGuide();
        GuideDialogs.showBecomeCoUserDialog((FragmentActivity) getActivityContext());
    }

    /**
     * position is an index into vehicles. The first time this card is built for a vehicle, the
     * current time is stored and service notifications are scheduled. Later builds find a stored
     * time and skip both steps.
     */
    private View createVehicleServicesCard(ViewGroup container, LayoutInflater inflater, int position) {
        View view = inflater.inflate(R.layout.view_card_vehicle_services, container, false);
        Vehicle cardVehicle = this.vehicles.get(position);
        String timestampKey = cardVehicle.getId() + "_SERVICES_CARD_SHOWN_FIRST_TIMSTAMP";
        if (PreferenceStore.INSTANCE.getLongWithDefault(timestampKey, Long.MIN_VALUE) == Long.MIN_VALUE) {
            PreferenceStore.INSTANCE.setLong(timestampKey, System.currentTimeMillis());
            ServiceReminders.scheduleServiceNotifications(AvaCarApp.getInstance(), cardVehicle.getId());
        }
        ((TextView) view.findViewById(R.id.rowProfileServicesActive)).setText(cardVehicle.getDisplayName() + " - " + cardVehicle.getLicencePlate());
        TextView tv = (TextView) view.findViewById(R.id.vehicle_card_disclaimer_text);
        // The disclaimer text from the layout is used as the format string, with the display name
        // as its argument.
        tv.setText(String.format(tv.getText().toString(), cardVehicle.getDisplayName()));
        ((Button) view.findViewById(R.id.vehicle_card_positive_btn)).setOnClickListener(v -> activateServices(cardVehicle, v));
        ((Button) view.findViewById(R.id.vehicle_card_negative_btn)).setOnClickListener(v -> dismissServicesCard(cardVehicle, v));
        return view;
    }

    private Map<ServiceType, Warning> getWarningMap() {
        return WarningDashboard.INSTANCE.getActiveWarnings();
    }

    /**
     * Only warning pages are tracked. The level is reported as "yellow" or "red", and any other
     * level is reported as "green".
     */
    public void trackCardView(int position) {
        if (isWarningPosition(position)) {
            Warning newsCard = getWarningAt(toCardIndex(position));
            TaggingEvent event = new TaggingEvent(HomeFragment2.class, "VWConnect_ServiceLayer_Load");
            String warningState = "green";
            if (newsCard.getLevel() == Warning.Level.YELLOW) {
                warningState = "yellow";
            }
            if (newsCard.getLevel() == Warning.Level.RED) {
                warningState = "red";
            }
            event.setValue(18, warningState);
            EnsightenTaggingUtil.configure(event);
        }
    }

    /**
     * position is an offset in the shared key list, not a pager position. trackCardView converts
     * with toCardIndex before calling this method.
     */
    public Warning getWarningAt(int position) {
        ServiceType keyForWarning = getWarningTypes().get(position);
        return WarningDashboard.INSTANCE.getActiveWarnings().get(keyForWarning);
    }

    @Override
    public boolean isViewFromObject(View pView, Object pObject) {
        return pView == pObject;
    }

    /**
     * Example: warningsStart 4 and pager index 6 give card index 2.
     */
    public int toCardIndex(int pagerIndex) {
        return pagerIndex - this.warningsStart;
    }

    @Override
    public void destroyItem(ViewGroup pContainer, int pPosition, Object pObject) {
        // Removes the page view from the container. The view is not removed from pageViews.
        pContainer.removeView((View) pObject);
    }

    @Override
    public boolean hasItems() {
        return this.itemCount > 0;
    }

    /** Recomputes which card sits at which pager position. */
    @Override
    public void onDeactivate() {
        // Resets every slot and then hands out positions in a fixed order: vehicles (when the
        // database holds at most one vehicle), service leads, more fuel, tires, inspection, oil,
        // warnings, AdBlue, general inspection, refuel stops, reminders, vehicles (when it holds
        // more than one), and guide. Example: one vehicle, two leads, a tire warning, three
        // warnings and one refuel stop give vehicle 0, leads 1 and 2, tires 3, warnings 4 to 6,
        // refuel stop 7, and itemCount 8.
        this.itemCount = 0;
        this.moreFuelPosition = -1;
        this.tiresPosition = -1;
        this.inspectionPosition = -1;
        this.oilPosition = -1;
        this.refuelStopsStart = -1;
        this.warningsStart = -1;
        this.adBluePosition = -1;
        this.generalInspectionPosition = -1;
        this.reminderCount = -1;
        this.guidePosition = -1;
        this.vehicleConfig = AvaCarDatabase.getInstance().getCarDao().getCurrent();
        // The vehicle count decides where the vehicle range goes: before every other card for one
        // vehicle or none, or after the reminders when there are more.
        boolean isMoreThanOneVehicleAvailable = AvaCarDatabase.getInstance().getNotificationDao().count() > 1;
        if (!isMoreThanOneVehicleAvailable) {
            this.vehiclesStart = this.itemCount;
            this.vehicles = AvaCarDatabase.getInstance().getNotificationDao().getAllVehicles();
            this.itemCount += this.vehicles.size();
        }
        this.serviceLeads = AvaCarDatabase.getInstance().getLanguageDao().loadLeads(this.vehicle);
        this.refuelStopIndexes = new int[this.serviceLeads.size()];
        for (int i = 0; i < this.refuelStopIndexes.length; i++) {
            this.refuelStopIndexes[i] = this.itemCount;
            this.itemCount++;
        }
        if (hasMoreFuelCard()) {
            int position = this.itemCount;
            this.moreFuelPosition = position;
            this.itemCount = position + 1;
        }
        if (hasTireChangeWarning()) {
            int position = this.itemCount;
            this.tiresPosition = position;
            this.itemCount = position + 1;
        }
        if (CarExtensionsKt.shouldShowInspectionService(this.vehicle)) {
            int position = this.itemCount;
            this.inspectionPosition = position;
            this.itemCount = position + 1;
        }
        if (shouldShowServiceLead()) {
            int position = this.itemCount;
            this.oilPosition = position;
            this.itemCount = position + 1;
        }
        if (getWarningTypes().size() > 0) {
            this.warningsStart = this.itemCount;
            this.itemCount += getWarningTypes().size();
        }
        if (hasAdBlueWarning()) {
            int position = this.itemCount;
            this.adBluePosition = position;
            this.itemCount = position + 1;
        }
        if (InspectionGate.isDue(this.vehicle)) {
            int position = this.itemCount;
            this.generalInspectionPosition = position;
            this.itemCount = position + 1;
        }
        if (this.refuelStops.size() > 0) {
            this.refuelStopsStart = this.itemCount;
            this.itemCount += this.refuelStops.size();
        }
        if (ServiceReminders.hasServiceReminders()) {
            // Ids are parsed with Long.parseLong, so an entry that is not a number throws here.
            // The count comes from the set's size, so it matches the number of ids added.
            Set<String> reminderIds = PreferenceStore.INSTANCE.getStringSet("SERVICE_REMINDER_APPOINTMENT_ID_SET");
            Iterator<String> reminderIterator = reminderIds.iterator();
            this.appointmentIds = new ArrayList<>();
            this.appointmentsStart = this.itemCount;
            while (reminderIterator.hasNext()) {
                this.appointmentIds.add(Long.valueOf(Long.parseLong(reminderIterator.next())));
            }
            this.reminderCount = reminderIds.size();
            this.itemCount += this.reminderCount;
        }
        if (isMoreThanOneVehicleAvailable) {
            this.vehiclesStart = this.itemCount;
            this.vehicles = AvaCarDatabase.getInstance().getNotificationDao().getAllVehicles();
            this.itemCount += this.vehicles.size();
        }
        // The guide card needs the feature enabled and one of five guide states. createGuideCard
        // tests these states, plus a pending state, in its own order.
        if (Feature.GUIDE_INFORM.checkConditions() && (GuideInformController.instanceViaCompanion().isEligibleForGuide() || GuideInformController.instanceViaCompanion().isGuideDisplayPending() || GuideInformController.instanceViaCompanion().hasActiveGuide() || GuideInformController.instanceViaCompanion().isGuideDismissed() || GuideInformController.instanceViaCompanion().isGuideReady())) {
            int position = this.itemCount;
            this.guidePosition = position;
            this.itemCount = position + 1;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The container is stored before createCard runs, because buildDueText and the guide
        // handlers reach the context through getActivityContext.
        this.container = container;
        View view = createCard(position, container);
        // The view is recorded even when createCard returned null, but only a non-null view is
        // added to the container, at index 0.
        this.pageViews.add(view);
        if (view != null) {
            container.addView(view, 0);
        }
        return view;
    }

    @Override
    public int getCount() {
        return this.itemCount;
    }

    public boolean isWarningPosition(int pPosition) {
        // With no warnings, warningsStart stays -1 and the range [-1, -1) matches nothing, so
        // tracking skips every page.
        int warningStart = this.warningsStart;
        return isInRange(pPosition, warningStart, getWarningTypes().size() + warningStart);
    }
}
