/*
 * Shows one service partner's details and lets the user make it the favourite service partner of a
 * vehicle. onCreate resolves the vehicle, and optionally a partner, from intent extras or, under
 * the redesign feature, from fragment arguments. onCreateView binds the views, and onViewCreated
 * or onResume then passes a partner to onResult, which tags a screen load and fills the contact
 * rows and the header. Row clicks start a call, e-mail, browser or map; the favourite button and
 * header logo store the partner through saveFavoritePartner, sometimes after a confirm dialog.
 * Intent flags then decide whether the app restarts, the activity finishes, the login welcome
 * screen opens, the back stack pops, or nothing more happens.
 */
package de.daldazo.avacar.ui.service_partners;

import androidx.navigation.Navigation;
import de.daldazo.avacar.ensighten_integration.TaggingEvent;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import java.util.Collection;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.data_processing.AppNotificationManager;
import de.daldazo.avacar.ensighten_integration.EnsightenTaggingUtil;
import de.daldazo.avacar.feature.Feature;
import de.daldazo.avacar.model.backend.Dealer;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.BaseHomeActivity;
import de.daldazo.avacar.ui.MainActivity;
import de.daldazo.avacar.ui.firststart.VWLoginWelcomeActivity;
import de.daldazo.avacar.ui.navigation_drawer.NavigationItem;
import de.daldazo.avacar.ui.views.VWTypeFaceTextView;
import de.daldazo.vwconnect.R;

import app.core.AccessibilityHelper;
import app.core.Challenge;
import app.core.ChallengeRepository;
import app.core.CarServiceViewModel;
import app.core.DealershipChallenge;
import app.core.DialogBuilder;
import app.core.DistanceFormatter;
import app.core.EmailHelper;
import app.core.VwcLogger;
import app.core.LocationHelper;
import app.core.PhoneUtils;
import app.core.ServicePartner;
import app.core.PreferenceStore;
import app.core.PartnerClickListener;
import app.core.ScreenStateManager;
import app.core.ServicePartnerDao;
import app.core.ActiveVehicleManager;
import app.core.AppState;
import app.core.TripRouteMapper;
/**
 * Acts as the click listener for its own rows, button and logo, and as a PartnerClickListener
 * whose onResult receives a partner. The vehicle and servicePartner fields are shared by nearly
 * every method, and the click and binding code dereferences both, so onResult must have supplied a
 * partner before they run.
 */
public class ServicePartnerDetailFragment extends Fragment implements View.OnClickListener, PartnerClickListener {

    private static final String TAG = ServicePartnerDetailFragment.class.getSimpleName();

    private Button addFavoriteButton;

    private VWTypeFaceTextView headerHeadline;

    private VWTypeFaceTextView headlineBoldText;

    private VWTypeFaceTextView headerSubheadline;

    private ImageView headerLogo;

    private VWTypeFaceTextView partnerPhoneText;

    private VWTypeFaceTextView partnerMailText;

    private VWTypeFaceTextView partnerWebText;

    private View containerPartnerPhone;

    private View containerPartnerMail;

    private View containerPartnerWeb;

    private View containerPartnerNav;

    private ServicePartner servicePartner;

    /**
     * Optional callback, notified only when onClick saves a favourite without the confirm dialog;
     * the dialog path does not call it.
     */
    private ServicePartnersFragment.ServicePartnerSelectionListener listener;

    /**
     * Read from the START_SERVICE_PARTNER_MASK extra; after a save it sends saveFavoritePartner
     * into the restart or login branch.
     */
    private boolean startServicePartnerMask = false;

    /**
     * Read from the fromServiceLead extra or, under the redesign feature, the argument; after a
     * save it makes the screen return to its caller.
     */
    private boolean fromServiceLead = false;

    /**
     * Vehicle whose favourite partner id is compared and written; resolved in onCreate and
     * re-resolved in bindPartnerDetails only if still null.
     */
    private Vehicle vehicle;

    private void bindPartnerDetails() {

        // Each bind keeps a vehicle loaded by vehicleId in onCreate and falls back to the current
        // vehicle only when none is set.
        if (vehicle == null) {
            vehicle = ActiveVehicleManager.instance.ensureCurrentVehicle();
        }

        // The phone row shows getPostalCode, the same getter the phone click in onClick dials, so
        // the row is only visible when there is a value to call.
        if (AccessibilityHelper.hasText(servicePartner.getPostalCode())) {
            partnerPhoneText.setText(servicePartner.getPostalCode());
            containerPartnerPhone.setVisibility(View.VISIBLE);
        } else {
            containerPartnerPhone.setVisibility(View.GONE);
        }

        // Rows without text are set to GONE rather than INVISIBLE, so they take no layout space.
        if (AccessibilityHelper.hasText(servicePartner.getBrand())) {
            partnerMailText.setText(servicePartner.getBrand());
            containerPartnerMail.setVisibility(View.VISIBLE);
        } else {
            containerPartnerMail.setVisibility(View.GONE);
        }

        // The web row shows getPhone, the same getter the web click in onClick opens as a URI.
        if (AccessibilityHelper.hasText(servicePartner.getPhone())) {
            partnerWebText.setText(servicePartner.getPhone());
            containerPartnerWeb.setVisibility(View.VISIBLE);
        } else {
            containerPartnerWeb.setVisibility(View.GONE);
        }

        // Runs last because the header compares against the vehicle resolved above.
        updateHeader();
    }

    private void trackScreenload() {
        // Puts the partner code, model and city into slots 9, 10 and 12, the same slots the
        // favourite-click event fills in onClick. Each onResult call sends one such event.
        TaggingEvent trackingEvent = new TaggingEvent(getClass(), "VWConnect_ServicePartnerDetail_Screenload");
        trackingEvent.setValue(9, servicePartner.getCode());
        trackingEvent.setValue(10, servicePartner.getModel());
        trackingEvent.setValue(12, servicePartner.getCity());
        EnsightenTaggingUtil.configure(trackingEvent);
    }

    private void updateFavoriteState() {
        // A null favourite id simply compares as not equal. When the partner already is the
        // favourite, both the logo and the button are disabled so it cannot be saved twice;
        // otherwise both are enabled.
        boolean isFavourite = servicePartner.getCode().equals(vehicle.getFavouriteServicePartnerId());
        headerLogo.setClickable(!isFavourite);
        addFavoriteButton.setEnabled(!isFavourite);
    }

    private void showInvalidPartnerDialog() {
        final Challenge challenge = ChallengeRepository.instance.getChallengeById(19L);
        DialogBuilder builder = new DialogBuilder(getActivity());
        builder.setTitle(R.string.information);
        // The multi-vehicle message needs both the INVALID_SERVICE_PARTNER extra and a stored
        // count above 1. saveFavoritePartner writes that count just before calling this. For
        // example, a count of 2 selects this message and resets the count to 0, so it only shows
        // once.
        if (getActivity().getIntent()
                          .getBooleanExtra("INVALID_SERVICE_PARTNER", false)
            && PreferenceStore.INSTANCE.getInt("NUMBER_OF_CHANGED_VEHICLES", 0)
               > 1) {
            builder.setMessage(R.string.selected_service_partner_multiple);
            PreferenceStore.INSTANCE.setInt("NUMBER_OF_CHANGED_VEHICLES", 0);
        } else {
            // Otherwise the text depends on whether challenge 19 exists and is active; the extra
            // sentence is appended only in that case.
            if (null != challenge && challenge.isActive()) {
                builder.setMessage(getString(R.string.selected_service_partner) + getString(R.string.visit_new_service_partner));
            } else {
                builder.setMessage(R.string.selected_service_partner);
            }
        }
        // Not cancelable, so OK is the only way out, and OK always restarts the app through
        // onInvalidPartnerConfirmed.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.OK, (dialog, which) -> onInvalidPartnerConfirmed(challenge, dialog, which));
        builder.show();
    }

    private void onInvalidPartnerConfirmed(final Challenge challenge, DialogInterface dialog, int which) {
        ((BaseHomeActivity) getActivity()).restartAfterServicePartner(null != challenge && challenge.isActive());
    }

    // Links starting with "www." have no scheme, so prefix them with http://
    private Uri adjustUri(Uri uri) {
        if (uri != null) {
            String uriStr = uri.toString();
            if (uriStr != null && uriStr.length() > 0 && uriStr.startsWith("www.")) {
                VwcLogger.debug(TAG, "adjusted link");
                uri = Uri.parse(uriStr.replace("www.", "http://www."));
            }
        }
        return uri;
    }

    public static ServicePartnerDetailFragment newInstance() {
        // Sets no arguments, so onCreate then reads vehicleId and fromServiceLead only from the
        // activity intent.
        return new ServicePartnerDetailFragment();
    }

    private void updateHeader() {
        Location myLocation = LocationHelper.getLastKnownLocation(AvaCarApp.getInstance());
        // A distance is shown only when a last known location exists. setEndLocation gives the
        // partner that reference point before getDistance is read. Without a location the
        // subheadline is cleared so no stale distance stays visible.
        if (null != myLocation) {
            servicePartner.setEndLocation(myLocation);
            float distance = servicePartner.getDistance();
            String formattedDistance = DistanceFormatter.formatDistance(getActivity(), distance);
            headerSubheadline.setText(getString(R.string.distance_to_target, formattedDistance));
        } else {
            headerSubheadline.setText("");
        }
        headlineBoldText.setText(servicePartner.getModel());
        headerHeadline.setText(servicePartner.formatAddress());
        headerHeadline.setMaxLines(2);
        // Chooses the filled or empty star with the same comparison that updateFavoriteState then
        // uses to enable or disable the controls.
        headerLogo.setImageResource(servicePartner.getCode()
                                                  .equals(vehicle.getFavouriteServicePartnerId()) ? R.drawable.service_fav_yes : R.drawable.service_fav_no);
        updateFavoriteState();
    }

    /**
     * Positive button of the change-partner dialog. Unlike the direct path in onClick, it does not
     * notify the listener.
     */
    private void onChangePartnerConfirmed(final TaggingEvent trackingEvent, DialogInterface dialog, int which) {
        saveFavoritePartner(trackingEvent);
    }

    /**
     * Saves in one of two modes. In invalid-partner mode, every stored vehicle whose favourite id
     * is not found in the cache is moved to this partner, and that count is stored. For example,
     * three vehicles with two unknown favourites store 2. In any other mode, only this fragment's
     * vehicle is updated via saveVehicle. Shared follow-up steps then run, and the intent flags
     * choose how the screen is left.
     */
    private void saveFavoritePartner(final TaggingEvent trackingEvent) {
        vehicle.getHasFavouriteServicePartnerId();
        if (getActivity().getIntent()
                          .getBooleanExtra("INVALID_SERVICE_PARTNER", false)) {
            int numberOfVehicleChanged = 0;
            Collection<Vehicle> vehicles = AvaCarDatabase.getInstance()
                                                         .getNotificationDao()
                                                         .getAll();
            // The loop variable shadows the field, so inside the loop vehicle means each stored
            // vehicle, not the one shown.
            for (Vehicle vehicle : vehicles) {
                if (AvaCarDatabase.getInstance()
                                  .getCacheDao()
                                  .findServicePartner(vehicle.getFavouriteServicePartnerId()) == null) {
                    numberOfVehicleChanged++;
                    vehicle.setFavouriteServicePartnerId(servicePartner.getCode());
                    AvaCarDatabase.getInstance()
                                  .getNotificationDao()
                                  .update(vehicle);
                    // Runs once per changed vehicle, so it may be called several times in one
                    // save.
                    AppNotificationManager.INSTANCE.cancelServicePartnerNotification();
                }
            }
            // Written even when zero, which overwrites any earlier count that
            // showInvalidPartnerDialog would read.
            PreferenceStore.INSTANCE.setInt("NUMBER_OF_CHANGED_VEHICLES", numberOfVehicleChanged);
        } else {
            vehicle.setFavouriteServicePartnerId(servicePartner.getCode());
            AvaCarDatabase.getInstance()
                          .getNotificationDao()
                          .saveVehicle(vehicle);
        }

        DealershipChallenge.resolveDetail();
        ScreenStateManager.getInstance()
                          .setState(1);
        // Sets the filled star at once; updateFavoriteState below then disables the controls once
        // the vehicle's favourite matches the partner.
        headerLogo.setImageResource(R.drawable.service_fav_yes);
        MainActivity.pendingServiceLeadPrompt = false;

        EnsightenTaggingUtil.configure(trackingEvent);
        ActiveVehicleManager.instance.refreshVehicle();
        PreferenceStore.INSTANCE.setBoolean("service_partner_chosen", true);
        // The key is built from the vehicle id, for example id 42 gives
        // "vehicleservice_partner/42/0".
        AvaCarDatabase.getInstance()
                      .getNotificationDao()
                      .notifyListeners("vehicleservice_partner/" + vehicle.getId() + "/0");
        updateFavoriteState();
        AppState.getInstance()
                .setConfigured(true);

        AvaCarApp.getInstance()
                 .getServiceManager()
                 .refreshServices();

        // With the mask flag, the invalid-partner case shows the dialog and returns, leaving the
        // restart to its OK button. MODE_SELECT_SP without a login opens the welcome screen and
        // then finishes. Every other case restarts and returns.
        if (startServicePartnerMask) {
            VwcLogger.debug(TAG, "Selected the new favourite, set this setting to all known profiles, Configuration wizard ready, restart the App");
            // Repeats the id write and notifications on the field vehicle after the shared steps
            // above.
            vehicle.setFavouriteServicePartnerId(servicePartner.getCode());
            DealershipChallenge.resolveDetail();
            ScreenStateManager.getInstance()
                              .setState(1);
            AvaCarDatabase.getInstance()
                          .getNotificationDao()
                          .notifyListeners("vehicleservice_partner/" + vehicle.getId() + "/0");
            if (getActivity().getIntent()
                             .getBooleanExtra("INVALID_SERVICE_PARTNER", false)) {
                showInvalidPartnerDialog();
                return;
            } else if (getActivity().getIntent()
                                    .getBooleanExtra("MODE_SELECT_SP", false)
                       && !AvaCarApp.getInstance()
                                    .getDataStore()
                                    .isLoggedIn()) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), VWLoginWelcomeActivity.class);
                startActivity(intent);
            } else {
                ((BaseHomeActivity) getActivity()).restartAfterServicePartner(false);
                return;
            }
        } else if (fromServiceLead) {
            // In the redesign's navigation host, the car state is refreshed and the back stack
            // popped instead of finishing the activity.
            if (Feature.REDESIGN.checkConditions() && getActivity() instanceof de.daldazo.weconnect.ui.MainActivity) {
                ViewModelProviders.of(getActivity())
                                  .get(CarServiceViewModel.class)
                                  .updateHasCar();
                Navigation.findNavController(getView())
                  .popBackStack();
                return;
            } else {
                MainActivity.fromServiceLead = true;
                getActivity().setResult(getActivity().RESULT_OK);
            }
        } else {
            // Neither flag is set, so the user stays on this screen with the updated star.
            return;
        }

        // Reached only from the login-welcome branch and the non-redesign service-lead branch,
        // after RESULT_OK has been set for the latter.
        getActivity().finish();
    }

    @Override
    public void onResult(ServicePartner result) {
        servicePartner = result;
        trackScreenload();
        bindPartnerDetails();
    }

    public void setListener(ServicePartnersFragment.ServicePartnerSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.container_partner_phone:
                String partnerPhone = servicePartner.getPostalCode();
                // Dials only a non-empty value; a null or empty one leaves the click with no
                // effect.
                if (partnerPhone != null && partnerPhone.length() > 0) {
                    PhoneUtils.call(getActivity(), partnerPhone, getString(R.string.support_call));
                }
                break;
            case R.id.container_partner_mail:
                EmailHelper.sendEmail(servicePartner, getContext());
                break;
            case R.id.container_partner_web:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String site = servicePartner.getPhone();
                // The value is parsed and passed through adjustUri; the browser intent starts only
                // when a non-empty URI results.
                if (site != null && site.length() > 0) {
                    Uri u = Uri.parse(site);
                    u = adjustUri(u);
                    if (u != null && u.toString() != null && u.toString()
                                                               .length() > 0) {
                        intent.setData(u);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.container_partner_nav:
                TripRouteMapper.openPlaceInMaps(servicePartner, getActivity());
                break;
            // The button and the header logo share one path.
            case R.id.btn_add_as_favorite:
            case R.id.iv_header_logo:

                // Built before the branch so the dialog path can still send it after confirmation.
                final TaggingEvent trackingEvent = new TaggingEvent(getClass(), "VWConnect_ServicePartnerFavorite_Click");
                trackingEvent.setValue(9, servicePartner.getCode());
                trackingEvent.setValue(10, servicePartner.getModel());
                trackingEvent.setValue(12, servicePartner.getCity());
                trackingEvent.setValue(3, "ServicePartnerFavoriteStar");

                // Tapping the current favourite does nothing.
                if (vehicle.getFavouriteServicePartnerId() != null && servicePartner.getCode()
                                                                                    .equals(vehicle.getFavouriteServicePartnerId())) {
                    break;
                }

                // With no favourite yet, or inside the invalid-partner flow, the partner is saved
                // at once; only replacing an existing favourite asks first.
                if (vehicle.getFavouriteServicePartnerId() == null || vehicle.getFavouriteServicePartnerId()
                                                                             .isEmpty() || getActivity().getIntent()
                                                                                                        .getBooleanExtra("INVALID_SERVICE_PARTNER", false)) {

                    saveFavoritePartner(trackingEvent);
                    final ServicePartnersFragment.ServicePartnerSelectionListener listener = this.listener;
                    if (null != listener) {
                        listener.onServicePartnerSelected(servicePartner);
                    }
                } else {
                    AlertDialog.Builder builder = new DialogBuilder(getActivity());
                    builder.setTitle(R.string.change_service_partner_title);
                    builder.setMessage(R.string.change_service_partner_msg);
                    // A null listener makes Cancel just close the dialog.
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.setPositiveButton(R.string.yes, (dialog, which) -> onChangePartnerConfirmed(trackingEvent, dialog, which));
                    builder.show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long vehicleId = getActivity().getIntent()
                                      .getLongExtra("vehicleId", -1L);
        if (vehicleId == -1L && getArguments() != null && Feature.REDESIGN.checkConditions()) {
            vehicleId = getArguments().getLong("vehicleId", -1L);
        }

        // With no id, the current vehicle is used.
        vehicle = vehicleId != -1L ? AvaCarDatabase.getInstance()
                                                   .getNotificationDao()
                                                   .findById(vehicleId) : ActiveVehicleManager.instance.ensureCurrentVehicle();

        String servicePartnerId = getActivity().getIntent()
                                               .getStringExtra("SELECTED_KVPS_ID");
        // A partner given by id is loaded here; if the cache has no match, servicePartner stays
        // null and onResume falls back to the vehicle's favourite.
        if (AccessibilityHelper.hasText(servicePartnerId)) {
            servicePartner = AvaCarDatabase.getInstance()
                                           .getCacheDao()
                                           .findServicePartner(servicePartnerId);
        }
        startServicePartnerMask = getActivity().getIntent()
                                               .getBooleanExtra("START_SERVICE_PARTNER_MASK", false);

        fromServiceLead = getActivity().getIntent()
                                       .getBooleanExtra("fromServiceLead", false);
        // A true intent extra wins; the argument is consulted only when the extra is false.
        if (!fromServiceLead && getArguments() != null && Feature.REDESIGN.checkConditions()) {
            fromServiceLead = getArguments().getBoolean("fromServiceLead");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_partner_detail, container, false);
        partnerPhoneText = (VWTypeFaceTextView) view.findViewById(R.id.tv_service_partner_phone);
        partnerMailText = (VWTypeFaceTextView) view.findViewById(R.id.tv_service_partner_mail);
        partnerWebText = (VWTypeFaceTextView) view.findViewById(R.id.tv_service_partner_web);
        containerPartnerPhone = view.findViewById(R.id.container_partner_phone);
        containerPartnerMail = view.findViewById(R.id.container_partner_mail);
        containerPartnerWeb = view.findViewById(R.id.container_partner_web);
        containerPartnerNav = view.findViewById(R.id.container_partner_nav);

        containerPartnerPhone.setOnClickListener(this);
        containerPartnerMail.setOnClickListener(this);
        containerPartnerWeb.setOnClickListener(this);
        containerPartnerNav.setOnClickListener(this);

        addFavoriteButton = (Button) view.findViewById(R.id.btn_add_as_favorite);
        addFavoriteButton.setOnClickListener(this);

        View header = view.findViewById(R.id.header_service_partner_detail);
        headerHeadline = (VWTypeFaceTextView) header.findViewById(R.id.tv_header_headline);
        headlineBoldText = (VWTypeFaceTextView) header.findViewById(R.id.tv_header_headline_bold);
        headerSubheadline = (VWTypeFaceTextView) header.findViewById(R.id.tv_header_subheadline);
        headerLogo = (ImageView) header.findViewById(R.id.iv_header_logo);
        headlineBoldText.setVisibility(View.VISIBLE);
        headerLogo.setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // When no partner has been supplied yet and the vehicle's favourite exists as a dealer,
        // that favourite is shown. A partner loaded from SELECTED_KVPS_ID in onCreate is kept.
        if (servicePartner == null && Dealer.existsByKvpsid(vehicle.getFavouriteServicePartnerId())) {
            // A null result from the lookup leaves the screen unbound.
            ServicePartner place2 = ServicePartnerDao.getInstance()
                                             .findServicePartner(vehicle.getFavouriteServicePartnerId());
            if (null != place2) {
                onResult(place2);
            }
        }
        FragmentActivity activity = getActivity();
        // The toolbar title is set only when hosted by a BaseHomeActivity; other hosts keep their
        // own title.
        if (activity instanceof BaseHomeActivity) {

            TextView title = ((BaseHomeActivity) activity).getToolbarView()
                                                          .findViewById(com.mivanix.datlib.R.id.title);
            title.setText(NavigationItem.SERVICE_PARTNER.getTitleResId());
            title.invalidate();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (servicePartner != null) {
            onResult(servicePartner);
        }
    }
}
