/*
 * Drives the startup dialogs and overlays of the home screen for a host fragment. initialize has
 * to run first: it creates the Handler that the checkpoint posting and cancelCheckpointCallback
 * use, and it starts several startup dialogs. checkAndShowOverlays either queues the
 * missing-dataplug eyecatcher or, if fine location is granted, fetches the last location, stores
 * the nearest challenge whose expiry time is not positive, and posts checkpointTask 500 ms later.
 * That task runs CheckpointNotifier, which shows the checkpoint eyecatcher;
 * NavigationOverlayListener reads the same stored challenge through getNearestCheckpoint. The
 * remaining methods swap fragments into the photo removal container and show or hide it.
 */
package app.core;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Handler;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.location.LocationServices;

import de.daldazo.avacar.feature.Feature;
import de.daldazo.avacar.ui.MainActivity;
import de.daldazo.avacar.ui.views.EyecatcherDialogFragment;
import de.daldazo.vwconnect.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.StringCompanionObject;

public final class HomeOverlayController {
    private final FragmentActivity activity;
    /**
     * Holds the CheckpointNotifier built in the constructor; checkpointTask runs it.
     */
    private final Function0<Unit> checkpointRunnable;
    /**
     * One Runnable instance is kept so that removeCallbacks in cancelCheckpointCallback can match
     * the exact object posted in updateNearestCheckpoint.
     */
    private final Runnable checkpointTask = () -> runCheckpointDelayed(HomeOverlayController.this.checkpointRunnable);
    private final HostFragment fragment;
    /**
     * Stays null until initialize; cancelCheckpointCallback or a checkpoint post before that
     * throws UninitializedPropertyAccessException.
     */
    private Handler handler;
    /**
     * Set when the redesign feature applies or when any button of the dataplug eyecatcher is used;
     * once true, that eyecatcher is not queued again.
     */
    private boolean overlayShown;
    /**
     * Written by updateNearestCheckpoint and read by CheckpointNotifier and
     * NavigationOverlayListener.
     */
    private Challenge nearestCheckpoint = null;

    public HomeOverlayController(FragmentActivity fragmentActivity, HostFragment hostFragment) {
        this.activity = fragmentActivity;
        this.fragment = hostFragment;
        // Shows the "near checkpoint" eyecatcher for the nearest challenge found
        final class CheckpointNotifier extends Lambda implements Function0 {
            /**
             * Arity 0 matches the Function0 it implements.
             */
            CheckpointNotifier() {
                super(0);
            }

            public final void showCheckpointOverlay() {
                // The field is read again at run time, so the dialog shows the challenge stored
                // when the delayed task fires, not the one stored when it was posted.
                if (HomeOverlayController.this.getFragment().isAdded() && HomeOverlayController.getNearestCheckpoint(HomeOverlayController.this) != null) {
                    Challenge mNearestCheckpoint = HomeOverlayController.getNearestCheckpoint(HomeOverlayController.this);
                    Intrinsics.checkNotNull(mNearestCheckpoint);
                    // Checked again because, between posting and running,
                    // NavigationOverlayListener may have set the expiry time to the current time;
                    // such a challenge is not shown.
                    if (mNearestCheckpoint.getExpiryTime() <= 0) {
                        Challenge checkpointForTitle = HomeOverlayController.getNearestCheckpoint(HomeOverlayController.this);
                        Intrinsics.checkNotNull(checkpointForTitle);
                        String titleText = checkpointForTitle.resolveName();
                        StringCompanionObject subtitleStyle = StringCompanionObject.INSTANCE;
                        String messageTemplate = HomeOverlayController.this.getActivity().getString(R.string.challenge_notification_message_near_checkpoint);
                        Intrinsics.checkNotNullExpressionValue(messageTemplate, "activity.getString(R.str…_message_near_checkpoint)");
                        Object[] objArr = new Object[1];
                        Challenge checkpointForMessage = HomeOverlayController.getNearestCheckpoint(HomeOverlayController.this);
                        Intrinsics.checkNotNull(checkpointForMessage);
                        String checkpointName = checkpointForMessage.resolveName();
                        Intrinsics.checkNotNull(checkpointName);
                        objArr[0] = checkpointName;
                        // Fills the template's single format argument with the checkpoint name.
                        String message = String.format(messageTemplate, Arrays.copyOf(objArr, 1));
                        Intrinsics.checkNotNullExpressionValue(message, "java.lang.String.format(format, *args)");
                        String letsGoText = HomeOverlayController.this.getActivity().getString(R.string.challenge_LetsGo);
                        Intrinsics.checkNotNullExpressionValue(letsGoText, "activity.getString(R.string.challenge_LetsGo)");
                        String doNotShowText = HomeOverlayController.this.getActivity().getString(R.string.do_not_show_anymore);
                        Intrinsics.checkNotNullExpressionValue(doNotShowText, "activity.getString(R.string.do_not_show_anymore)");
                        EyecatcherDialogFragment eyecatcher = EyecatcherDialogFragment.newInstance(EyecatcherDialogFragment.EyecatcherType.Challenges, R.drawable.eyecatcher_challenges, titleText, message, letsGoText, doNotShowText);
                        eyecatcher.addListener(new NavigationOverlayListener(HomeOverlayController.this));
                        // Only a MainActivity can queue this dialog; for any other activity it is
                        // built but never shown.
                        if (HomeOverlayController.this.getActivity() instanceof MainActivity) {
                            ((MainActivity) HomeOverlayController.this.getActivity()).enqueueDialog(eyecatcher);
                        }
                    }
                }
            }

            @Override
            public Object invoke() {
                showCheckpointOverlay();
                // Returns Unit, as Function0<Unit> requires.
                return Unit.INSTANCE;
            }
        }
        this.checkpointRunnable = new CheckpointNotifier();
    }

    /**
     * getLastLocation can deliver a null location; updateNearestCheckpoint returns early in that
     * case.
     */
    private static final void onLocationSuccess(HomeOverlayController controller, Location location) {
        Intrinsics.checkNotNullParameter(controller, "this$0");
        controller.updateNearestCheckpoint(location);
    }

    @SuppressLint(value = {"MissingPermission"})
    public final void checkAndShowOverlays() {
        HomeOverlayController controller = this;
        // With the redesign feature, overlayShown is forced true, so the dataplug eyecatcher is
        // skipped. Without it, nothing below runs until the "navigation_drawer_learned" flag is
        // set.
        if (Feature.REDESIGN.checkConditions()) {
            controller.overlayShown = true;
        } else if (!PreferenceStore.INSTANCE.isFlagSet("navigation_drawer_learned")) {
            return;
        }
        // The dataplug eyecatcher needs an empty carport, no earlier eyecatcher interaction and a
        // BaseDialogActivity host.
        if (CarportDataDao.getInstance().count() == 0 && !controller.overlayShown && (controller.activity instanceof BaseDialogActivity)) {
            final EyecatcherDialogFragment newInstanceFromResources = EyecatcherDialogFragment.newInstanceFromResources(EyecatcherDialogFragment.EyecatcherType.Homescreen, R.drawable.eyecatcher_homescreen_nodataplug, R.string.dataplug_missing_overlay_title, R.string.dataplug_missing_overlay_descr, R.string.challenge_LetsGo, R.string.action_not_now);
            newInstanceFromResources.addListener(new EyecatcherDialogFragment.EyecatcherListener() {
                @Override
                public void onPositiveClicked() {
                    HomeOverlayController.this.overlayShown = true;
                    ConnectLauncher.Companion.launch(HomeOverlayController.this.activity);
                }

                @Override
                public void onClose() {
                    HomeOverlayController.this.overlayShown = true;
                }

                @Override
                public void onNegativeClicked() {
                    HomeOverlayController.this.overlayShown = true;
                    newInstanceFromResources.close();
                }
            });
            ((BaseDialogActivity) controller.activity).enqueueDialogWithPriority(newInstanceFromResources, 500, R.id.main_homescreen);
            // Returns without looking up the location or calling onOverlayDone.
            return;
        }
        // The location request is asynchronous, so onOverlayDone below runs before any checkpoint
        // dialog is posted.
        if (PermissionHelper.isGranted(PermissionHelper.Permission.LOCATION_FINE)) {
            LocationServices.getFusedLocationProviderClient(controller.activity).getLastLocation().addOnSuccessListener(location -> onLocationSuccess(controller, location));
        }
        controller.fragment.onOverlayDone();
    }

    public final void showPhotoRemovalFragment() {
        // Replaces the container's content with a LoadingFragment and adds the change to the back
        // stack, so Back restores the previous fragment.
        FragmentTransaction transaction = this.activity.getSupportFragmentManager().beginTransaction();
        Intrinsics.checkNotNullExpressionValue(transaction, "activity.supportFragmentManager.beginTransaction()");
        transaction.replace(R.id.remove_photo_fragment_container, new LoadingFragment());
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public final void hidePhotoFragmentContainer() {
        // Hides the container (8 is View.GONE) only when a fragment is in it.
        if (this.activity.getSupportFragmentManager().findFragmentById(R.id.remove_photo_fragment_container) != null) {
            ((FrameLayout) this.activity.findViewById(R.id.remove_photo_fragment_container)).setVisibility(8);
        }
    }

    public final void showPhotoFragmentContainer() {
        // The photo removal reminder is offered even when no fragment is found in the container.
        RemovePhotoFunctionManager.Companion.getInstance().showReminderDialog(this.activity);
        // 0 is View.VISIBLE; the container is made visible only if it holds a fragment.
        if (this.activity.getSupportFragmentManager().findFragmentById(R.id.remove_photo_fragment_container) != null) {
            ((FrameLayout) this.activity.findViewById(R.id.remove_photo_fragment_container)).setVisibility(0);
        }
    }

    public final void showPhotoFragment(boolean isPhotoTaken) {
        FragmentTransaction transaction = this.activity.getSupportFragmentManager().beginTransaction();
        Intrinsics.checkNotNullExpressionValue(transaction, "activity.supportFragmentManager.beginTransaction()");
        // Same replace and back-stack steps as showPhotoRemovalFragment, but with the photo status
        // fragment for the given flag.
        transaction.replace(R.id.remove_photo_fragment_container, new TripPhotoStatusFragment(isPhotoTaken));
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Cancels a checkpoint dialog that is still waiting in its 500 ms delay; requires initialize
     * to have run.
     */
    public final void cancelCheckpointCallback() {
        Handler handler = this.handler;
        if (handler == null) {
            // This call throws, so the null assignment after it is never reached.
            Intrinsics.throwUninitializedPropertyAccessException("mHandler");
            handler = null;
        }
        handler.removeCallbacks(this.checkpointTask);
    }

    private static final void runCheckpoint(Function0<Unit> task) {
        Intrinsics.checkNotNullParameter(task, "$tmp0");
        task.invoke();
    }

    /**
     * Target of checkpointTask; it runs the notifier on the handler's thread.
     */
    private static final void runCheckpointDelayed(Function0<Unit> task) {
        Intrinsics.checkNotNullParameter(task, "$tmp0");
        task.invoke();
    }

    // Remembers the nearest challenge without expiry and shows its overlay shortly after
    private final void updateNearestCheckpoint(Location currentLocation) {
        // Returns early when no challenges are found or the location is null.
        List<Challenge> challengesNearLocation = ChallengeRepository.INSTANCE.getChallengesNearLocation(currentLocation);
        if (challengesNearLocation.isEmpty() || currentLocation == null) {
            return;
        }
        // After sorting with Challenge.DistanceComparator, the loop takes the first qualifying
        // challenge in that order.
        Collections.sort(challengesNearLocation, new Challenge.DistanceComparator(currentLocation));
        Iterator<Challenge> iterator = challengesNearLocation.iterator();
        while (iterator.hasNext()) {
            Challenge next = iterator.next();
            // A challenge with expiry 0 qualifies; one dismissed earlier carries a positive
            // timestamp and is skipped. If none qualifies, nothing is stored or posted.
            if (next.getExpiryTime() <= 0) {
                this.nearestCheckpoint = next;
                Handler handler = this.handler;
                if (handler == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mHandler");
                    handler = null;
                }
                final Function0<Unit> task = this.checkpointRunnable;
                // Only the first qualifying challenge is posted, and the method then returns.
                handler.postDelayed(this.checkpointTask, 500L);
                return;
            }
        }
    }

    public final HostFragment getFragment() {
        return this.fragment;
    }

    public final void initialize() {
        // The no-argument Handler binds to the calling thread's Looper, so initialize must run on
        // a thread that has one, such as the main thread.
        this.handler = new Handler();
        ServiceLeadDialogs.showServiceLeadDialogs(this.activity);
        new HomeScreenSetup(this.fragment, this.activity).start();
        new AnalyticsConsentDialog(this.activity).onLoggedIn();
        if (ProValuesEyecatcher.shouldShowAppTutorial()) {
            // The tutorial eyecatcher uses a separate Handler posted after 30000 ms;
            // cancelCheckpointCallback does not cancel it.
            new Handler().postDelayed(new TutorialEyecatcherTask(this.fragment), 30000L);
        }
        // Both popups below need a speed of exactly 0.0, and both can be shown in the same call.
        double vehicleSpeed = VehicleUtils.getVehicleSpeed();
        if (vehicleSpeed == 0.0d && ConsentPopups.shouldShowTeaserPopup()) {
            ConsentPopups.showTeaserPopup(this.activity);
        }
        // Returns unless the vehicle is stationary and the converter popup is due.
        if (vehicleSpeed != 0.0d || !DataObjectConverter.shouldShowPopup()) {
            return;
        }
        DataObjectConverter.showPopup(this.activity);
    }

    public final FragmentActivity getActivity() {
        return this.activity;
    }

    /**
     * Static accessor for the overlayShown field.
     */
    public static final void setOverlayShown(HomeOverlayController homeOverlayController, boolean z) {
        homeOverlayController.overlayShown = z;
    }

    /**
     * Static accessor that gives the notifier and NavigationOverlayListener the stored challenge,
     * which may be null.
     */
    public static final Challenge getNearestCheckpoint(HomeOverlayController homeOverlayController) {
        return homeOverlayController.nearestCheckpoint;
    }
}
