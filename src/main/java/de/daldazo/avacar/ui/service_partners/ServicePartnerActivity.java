/*
 * Hosts the service partner fragment and sets up toolbar, eyecatcher dialog and back handling from
 * boolean intent extras read once in onCreate. In partner-mask mode, a logged-in and online user
 * with a last known location gets a background thread that fetches nearby partners, inserts those
 * not yet cached and asks the fragment to refresh. The fragment reports search state through
 * SearchStateListener: opening a search dismisses the eyecatcher, and closing it shows the
 * eyecatcher again if the user never acknowledged it. Back presses and activity results check
 * these flags, and the static MainActivity.awaitingSpReminder flag, before finishing.
 */
package de.daldazo.avacar.ui.service_partners;

import app.core.NetworkUtils;
import app.core.ServicePartnerDao;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.model.car.Warning;
import de.daldazo.avacar.persistence.AvaCarDatabase;
import de.daldazo.avacar.ui.BaseHomeActivity;
import de.daldazo.avacar.ui.MainActivity;
import de.daldazo.avacar.ui.views.EyecatcherDialogFragment;
import de.daldazo.avacar.ui.views.OnboardingToolbar;
import de.daldazo.vwconnect.R;

import app.core.ActiveVehicleManager;
import app.core.LocationHelper;
import app.core.PartnerLimits;
import app.core.ServicePartner;
import app.core.ServicePartnerLoader;

/**
 * Container activity for service partner fragment.
 * Handles interactions between search view in fragment and hide/show toolbar.
 *
 * @see ServicePartnersFragment
 */
public class ServicePartnerActivity extends BaseHomeActivity implements ServicePartnersFragment.SearchStateListener {

    /**
     * Set from START_SERVICE_PARTNER_MASK in onCreate; it selects the toolbar setup, background
     * caching, menu trimming and the back-press checks.
     */
    private boolean partnerMaskMode = false;
    /**
     * When true, onBackPressed ignores the back key entirely.
     */
    private boolean invalidServicePartner = false;
    /**
     * Outside mask mode, a true value makes back show the reminder built from the
     * warningSpReminder extra before leaving.
     */
    private boolean contactActive = false;
    LinearLayout toolBarLayout;
    /**
     * True from showing the eyecatcher until its listener reports a button or close;
     * onSearchClosed uses it to tell an unacknowledged dialog from one the user finished.
     */
    private boolean eyecatcherShown = false;
    /**
     * Set to null when a search opens and dismisses the dialog, which lets onSearchClosed see that
     * it must show the dialog again.
     */
    private EyecatcherDialogFragment eyecatcherDialog;

    /**
     * Creates intent that can be used to open activity
     *
     * @param context context to create intent
     * @return intent to open activity
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ServicePartnerActivity.class);
        // If an instance already runs in the task, the activities above it are cleared.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("START_SERVICE_PARTNER_MASK", true);
        intent.putExtra("spHideServiceAppointment", true);
        intent.putExtra("REDUCED_INITIAL_BOTTOM_SHEET_HEIGHT", true);

        // With SHOW_LITE_TOOLBAR and MODE_SELECT_SP both true, showEyecatcher switches to the
        // onboarding toolbar without a back button and shows the select-partner eyecatcher.
        intent.putExtra("SHOW_LITE_TOOLBAR", true);
        intent.putExtra("MODE_SELECT_SP", true);
        return intent;
    }

    private void showEyecatcher() {
        boolean buyDataPlug = getIntent().getBooleanExtra("MODE_BUY_DATA_PLUG", false);
        boolean selectSP = getIntent().getBooleanExtra("MODE_SELECT_SP", false);
        // selectSP short-circuits, so the vehicle is only checked when select mode is off; for
        // example, select mode off and a vehicle without a VIN gives true.
        boolean noCurrentVehicle = selectSP || !ActiveVehicleManager.ensureCurrentVehicle().getHasVin();

        // The lite toolbar replaces the regular toolbar layout with the onboarding toolbar
        // container.
        if (getIntent().getBooleanExtra("SHOW_LITE_TOOLBAR", false)) {
            toolBarLayout.setVisibility(View.GONE);
            View layout = findViewById(R.id.onboarding_toolbar_container);
            OnboardingToolbar toolbar = findViewById(R.id.onboarding_toolbar);
            layout.setVisibility(View.VISIBLE);

            // Show back button when there is an overlay eyecatcher
            if (buyDataPlug) {
                toolbar.setBackButtonListener(this::onBackButtonClicked);
                toolbar.setBackButtonVisibility(View.VISIBLE);
            } else {
                toolbar.setBackButtonVisibility(View.GONE);
            }
        }

        EyecatcherDialogFragment eyecatcher = null;
        // The buy-data-plug case wins over the no-vehicle case when both apply.
        if (buyDataPlug) {
            eyecatcher = EyecatcherDialogFragment.newInstanceWithOkButton(
                    EyecatcherDialogFragment.EyecatcherType.ServicePartner,
                    R.drawable.eyecatcher_servicepartner_nodataplug,
                    R.string.dataplug_buy_title, R.string.dataplug_buy_message, -1);
        } else if (noCurrentVehicle) {
            eyecatcher = EyecatcherDialogFragment.newInstanceWithOkButton(
                    EyecatcherDialogFragment.EyecatcherType.ServicePartner,
                    R.drawable.eyecatcher_servicepartner_noservicepartner,
                    R.string.eyecatcher_select_servicepartner_title,
                    R.string.eyecatcher_select_servicepartner_message,
                    -1);
            // These flags are written into the activity's own intent, so later reads of
            // getIntent() see them.
            getIntent().putExtra("spHideServiceAppointment", true);
            getIntent().putExtra("REDUCED_INITIAL_BOTTOM_SHEET_HEIGHT", true);
        }

        if (eyecatcher != null) {
            eyecatcher.show(getSupportFragmentManager(), EyecatcherDialogFragment.TAG);
            eyecatcherShown = true;
            eyecatcherDialog = eyecatcher;
            // Every way of leaving the dialog clears eyecatcherShown, so onSearchClosed will not
            // bring it back.
            eyecatcher.addListener(new EyecatcherDialogFragment.EyecatcherListener() {
                @Override
                public void onPositiveClicked() {
                    eyecatcherShown = false;
                }

                @Override
                public void onClose() {
                    eyecatcherShown = false;
                }

                @Override
                public void onNegativeClicked() {
                    eyecatcherShown = false;
                }
            });
        }
    }

    // Stores partners near the given location in the local cache and refreshes the fragment
    private void cacheNearbyPartners(Location location) {
        // Runs on the worker thread started in onCreate, so the network fetch and database writes
        // happen off the main thread.
        for (ServicePartner place : ServicePartnerLoader.parseList(AvaCarApp.getInstance().getServiceManager().fetchNearbyPartners(location.getLatitude(), location.getLongitude()))) {
            // A partner whose code has no row is not cached yet, so repeated runs do not insert
            // duplicates.
            if (AvaCarDatabase.getInstance().getCacheDao().findServicePartner(place.getCode()) == null) {
                AvaCarDatabase.getInstance().getCacheDao().insert(ServicePartnerDao.toPlace(place));
            }
        }
        ServicePartnersFragment fragment = getPartnersFragment();
        if (fragment != null) fragment.refreshPartnersAtLocation();
    }

    public static void start(Context context) {
        Intent intent = createIntent(context);
        context.startActivity(intent);
    }

    private void onBackButtonClicked(View container) {
        finish();
    }

    private ServicePartnersFragment getPartnersFragment() {
        // Returns null when no fragment is attached to the R.id.fragment container.
        return (ServicePartnersFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    @Override
    public void onSearchOpened() {
        // Only the reference is cleared; eyecatcherShown keeps its value so the dialog can be
        // restored when the search closes.
        if (eyecatcherDialog != null) {
            eyecatcherDialog.dismiss();
            eyecatcherDialog = null;
        }
    }

    @Override
    public void onSearchClosed() {
        // Both conditions are needed: the dialog was never acknowledged, and it was dismissed by
        // the search.
        if (eyecatcherShown && eyecatcherDialog == null) {
            showEyecatcher();
        }
    }

    @Override
    public View getToolbarView() {
        return toolBarLayout;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With a pending reminder, a successful result clears the flag and finishes without
        // setting a result; otherwise RESULT_OK is passed on to the caller. A result that is not
        // OK keeps the activity open in both branches.
        if (MainActivity.awaitingSpReminder) {
            if (resultCode != RESULT_OK) return;
            MainActivity.awaitingSpReminder = false;
        } else {
            if (resultCode != RESULT_OK) return;
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        if (invalidServicePartner) {
            return;
        }

        if (partnerMaskMode) {
            ServicePartnersFragment fragment = getPartnersFragment();
            // While the fragment reports itself active, back is swallowed and the activity stays.
            if (fragment != null && fragment.isActive()) {
                return;
            }

            // A current vehicle with an empty VIN also keeps the user in the mask.
            if (TextUtils.isEmpty(ActiveVehicleManager.ensureCurrentVehicle().getVin())) {
                return;
            }

            // Clears the mask flag on the intent before the default back handling runs.
            getIntent().putExtra("START_SERVICE_PARTNER_MASK", false);
        } else if (contactActive) {
            Warning warning = (Warning) getIntent().getSerializableExtra("warningSpReminder");
            // The reminder is shown, and the activity still finishes through super.onBackPressed.
            PartnerLimits.showReminder(this, warning, null, -1);
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_service_partner);
        toolBarLayout = findViewById(R.id.tool_bar_layout);
        setSupportActionBar(toolBarLayout.findViewById(R.id.tool_bar));

        // The fields keep these values for the activity's lifetime; later putExtra calls on the
        // intent do not update them.
        partnerMaskMode = getIntent().getBooleanExtra("START_SERVICE_PARTNER_MASK", false);
        invalidServicePartner = getIntent().getBooleanExtra("INVALID_SERVICE_PARTNER", false);
        contactActive = getIntent().getBooleanExtra("spContactActive", false);

        if (!partnerMaskMode) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else {
            super.setupToolbar(false);

            // Caching needs a login and a network connection; with no last known location, it is
            // skipped.
            if (AvaCarApp.getInstance().getDataStore().isLoggedIn() && NetworkUtils.isOnline(this)) {
                Location currentLocation = LocationHelper.getLastKnownLocation(AvaCarApp.getInstance());
                if (currentLocation != null) {
                    new Thread(() -> cacheNearbyPartners(currentLocation)).start();
                }
            }
        }

        // Runs after the toolbar layout is bound, because showEyecatcher hides toolBarLayout in
        // lite mode.
        showEyecatcher();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        // In mask mode, the score and imprint items are removed after the superclass has filled
        // the menu.
        if (partnerMaskMode) {
            menu.removeItem(R.id.action_score);
            menu.removeItem(R.id.action_imprint);
        }
        return result;
    }
}
