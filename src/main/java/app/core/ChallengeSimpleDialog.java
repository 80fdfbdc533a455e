/*
 * Shows one challenge, or a points gain, in a dialog fragment whose content and buttons depend on
 * an open mode passed in its arguments. The factory methods pack challenge id, mode, points and a
 * trophy flag into a Bundle, and onCreate reads them back and loads the challenge from
 * ChallengeRepository. Each onResume registers for vehicle standing and moving events and rebinds
 * the content through refreshContent, and onPause unregisters. refreshContent hands modes 1, 2 and
 * 4 to bindChallengeContent and fills a points message for mode 3. Buttons get shared click
 * listeners that call into the repository, navigation, sharing or an optional EventCallback, and
 * most of them end by dismissing.
 */
package app.core;

import androidx.core.text.HtmlCompat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.data_processing.AppNotificationManager;
import de.daldazo.avacar.feature.Feature;
import de.daldazo.avacar.model.car.Vehicle;
import de.daldazo.avacar.ui.challenges.ChallengeProgressView;
import de.daldazo.avacar.ui.challenges.gameprofile.ScoreTrophyActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import de.daldazo.avacar.ui.views.CategorySplitCircleView;
import de.daldazo.avacar.ui.views.VWRoundedImageView;
import de.daldazo.avacar.ui.views.VWTypeFaceButton;
import de.daldazo.avacar.ui.views.VWTypeFaceTextView;
import de.daldazo.vwconnect.R;

import java.util.Random;

public class ChallengeSimpleDialog extends DialogFragment implements CarUpdateListener {


    /**
     * Headlines picked at random for a completed challenge opened in mode 2. The index is taken
     * modulo this array's length, so the array must not be empty.
     */
    private final int[] wishResIds = new int[]{R.string.wish_beautiful, R.string.wish_class, R.string.wish_good,
            R.string.wish_perfect, R.string.wish_super, R.string.wish_great};
    private final Random random = new Random();
    //unlock listener
    private final View.OnClickListener unlockListener = new View.OnClickListener() {
        // Acts only while the challenge is not visible, which is the case where
        // bindChallengeContent attaches this listener to the unlock button. A successful
        // tryUnlockChallenge closes the dialog. A refusal keeps it open and shows an extra alert
        // about insufficient points with a plain OK button.
        @Override
        public void onClick(View v) {
            if (!challenge.isVisible()) {
                if (ChallengeRepository.instance.tryUnlockChallenge(challenge)) {
                    dismiss();
                } else {
                    AlertDialog.Builder dialogBuilder = new DialogBuilder(getActivity());
                    dialogBuilder.setTitle(R.string.challenge_popup_title_unlock_single);
                    dialogBuilder.setMessage(R.string.challenge_unlock_popup_message_insufficient_points_single);
                    dialogBuilder.setPositiveButton(R.string.OK, null);
                    dialogBuilder.show();
                }
            }
        }
    };
    //pause listener
    private final View.OnClickListener pauseListener = new View.OnClickListener() {
        // Passes the challenge to startChallenge and closes without checking a result.
        // bindChallengeContent attaches this to the pause button of a running challenge that is
        // not an exploration.
        @Override
        public void onClick(View v) {
            ChallengeRepository.instance.startChallenge(challenge);
            dismiss();
        }
    };
    //navigate listener
    private final View.OnClickListener navigateListener = new View.OnClickListener() {

        // Opens the challenge's coordinates, labelled with its resolved name, through
        // TripRouteMapper and then closes. Used for running exploration challenges.
        @Override
        public void onClick(View v) {
            TripRouteMapper.openLocationInMaps(challenge.resolveName(), challenge.getLatitude(), challenge.getLongitude(), getActivity());
            dismiss();
        }
    };
    //start listener
    private final View.OnClickListener startListener = new View.OnClickListener() {

        // Calls stopChallenge on the repository, and only a true result closes the dialog.
        // Otherwise the dialog stays open and the repository's last error message is shown as a
        // short toast. Wired to the start and continue buttons.
        @Override
        public void onClick(View v) {
            ChallengeRepository repository = ChallengeRepository.instance;
            if (repository.stopChallenge(challenge)) {
                dismiss();
            } else {
                Toast.makeText(getActivity(), repository.getLastErrorMessageValue(), Toast.LENGTH_SHORT).show();
            }
        }
    };
    //score listener
    private final View.OnClickListener scoreTrophyListener = e -> onScoreTrophyClicked(e);
    //trophy wall listener
    private final View.OnClickListener trophyWallListener = e -> onTrophyWallClicked(e);
    //share listener
    private final View.OnClickListener shareListener = e -> onShareClicked(e);
    //start challenge listener
    private final View.OnClickListener challengeListener = e -> onStartChallengesClicked(e);
    /**
     * Root of the inflated layout. Every view field below is looked up from it in bindViews, so
     * those fields are null until onCreateView has run.
     */
    private View rootView;
    private VWTypeFaceTextView headlineText;
    private VWTypeFaceTextView infoText;
    private Button okButton;
    private Button cancelButton;
    private Button primaryButton;
    private View profileInfoView;
    private VWRoundedImageView photo;
    private VWTypeFaceTextView completionVehicleText;
    private VWTypeFaceTextView timeText;
    private View carCircleLayout;
    private ImageView titleImage;
    private Button closeButton;
    private Button neutralButton;
    /**
     * Receives this dialog in onCreateView once the views are bound, provided it was set before
     * that point.
     */
    private DismissCallback callback;
    private CategorySplitCircleView titleCircle;
    private VWTypeFaceTextView smallHeaderText;
    private View iconLayout;
    /**
     * When set, close, neutral and neutral-cancel clicks call it instead of dismissing, which
     * leaves dismissal to the callback's owner.
     */
    private EventCallback actionListener;
    /**
     * Checked by show(). While it is false, that show call is ignored.
     */
    private static boolean canShow = true;
    /**
     * Points from the arguments. In mode 3 they drive the gain message and the small header.
     */
    private int points;
    /**
     * Selects the layout variant. Modes 1 and 2 bind the challenge, with mode 2 adding celebration
     * content for completed ones. Mode 3 shows a points gain and mode 4 a completed-challenge
     * summary. Refreshing on vehicle events only happens for modes 2 and 4.
     */
    private int openMode;
    /**
     * Null when no id was passed or the repository returns none. bindChallengeContent then returns
     * without binding anything.
     */
    private Challenge challenge;
    private ChallengeProgressView progressView;
    /**
     * Whichever button currently carries the share action, so updateEnabledState can toggle it. It
     * stays null until a share button is assigned.
     */
    private Button shareButton;


    /**
     * The caller chooses the open mode. Display mode is 0 and the trophy flag is false.
     */
    public static ChallengeSimpleDialog newInstanceWithPoints(long challengeId, int mode, int points) {
        return createInstance(challengeId, mode, 0, points, false);
    }

    /**
     * Always opens in mode 4 with display mode 1 and points -1. The flag decides in onCreate
     * whether the custom style is applied.
     */
    public static ChallengeSimpleDialog newFromTrophy(long challengeId, boolean fromTrophy) {
        return createInstance(challengeId, 4, 1, -1, fromTrophy);
    }


    /**
     * Neutral button of the startable-challenge layout. Without an action listener it closes and
     * asks ScoreManager to show pending notifications.
     */
    private void onNeutralClicked(View v) {
        if (actionListener != null) {
            actionListener.onEvent();
        } else {
            dismiss();
            ScoreManager.INSTANCE.showPendingNotifications(getActivity());
        }
    }

    /**
     * Caches every view from rootView. It must run after inflation and before refreshContent,
     * which dereferences these fields. The info text scrolls on its own through
     * ScrollingMovementMethod. The icon area, small header and close button are forced visible
     * here, and the binding code may hide them again.
     */
    private void bindViews() {
        //msg view
        headlineText = (VWTypeFaceTextView) rootView.findViewById(R.id.headline);
        infoText = (VWTypeFaceTextView) rootView.findViewById(R.id.sp_infotext_long);
        infoText.setMovementMethod(new ScrollingMovementMethod());
        //icon
        iconLayout = rootView.findViewById(R.id.main_icon_layout);
        iconLayout.setVisibility(View.VISIBLE);

        primaryButton = (Button) rootView.findViewById(R.id.sp_ok_button_two);
        cancelButton = (Button) rootView.findViewById(R.id.sp_cancel_button);
        okButton = (Button) rootView.findViewById(R.id.sp_ok_button);
        neutralButton = (Button) rootView.findViewById(R.id.sp_neutral_button);

        smallHeaderText = (VWTypeFaceTextView) rootView.findViewById(R.id.textAboveHeader);
        smallHeaderText.setVisibility(View.VISIBLE);
        progressView = (ChallengeProgressView) rootView.findViewById(R.id.challenge_simple_dialog_progressView);
        titleCircle = (CategorySplitCircleView) rootView.findViewById(R.id.challenge_simple_dialog_titleImage_background);
        titleImage = (ImageView) rootView.findViewById(R.id.challenge_simple_dialog_titleImage);
        //carTrophy View
        profileInfoView = rootView.findViewById(R.id.profile_info);
        photo = (VWRoundedImageView) rootView.findViewById(R.id.my_volkswagen_photo);
        completionVehicleText = (VWTypeFaceTextView) rootView.findViewById(R.id.challenge_completion_vehicle);
        timeText = (VWTypeFaceTextView) rootView.findViewById(R.id.challenge_completion_time);
        carCircleLayout = rootView.findViewById(R.id.myVolkswagenCircleLayout);
        // close button
        closeButton = (Button) rootView.findViewById(R.id.sp_close_button);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(this::onCloseClicked);

    }

    /**
     * Creates a new dialog for the given challenge in open mode 1.
     */
    public static ChallengeSimpleDialog newForChallenge(long challengeId) {
        ChallengeSimpleDialog dialog = newInstance(challengeId, 1);
        return dialog;
    }


    /**
     * Toggles the two footer buttons by looking them up again instead of using the cached fields.
     * The primary button is not affected.
     */
    private void setFooterVisibility(int visibility) {
        rootView.findViewById(R.id.sp_cancel_button).setVisibility(visibility);
        rootView.findViewById(R.id.sp_ok_button).setVisibility(visibility);
    }

    /**
     * With the redesign feature and the main activity as host, navigates the bottom-nav graph to
     * the trophy wall tab and closes. Otherwise it starts ScoreTrophyActivity with START_FRAGMENT
     * 1, clearing activities above an existing instance, and leaves this dialog open.
     */
    private void onTrophyWallClicked(View oV) {

        if (Feature.REDESIGN.checkConditions() && getActivity() instanceof de.daldazo.weconnect.ui.MainActivity) {

            NavController navigation = Navigation.findNavController(getActivity(), R.id.main_bottom_nav_host_fragment);
            navigation.navigate(R.id.action_global_trophy_wall_viewpager, new TrophyViewModel(TrophyViewModel.Tab.TROPHY_WALL).toBundle());

            dismiss();
        } else {
            Intent startHomeActivity = new Intent(getActivity(), ScoreTrophyActivity.class);
            startHomeActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startHomeActivity.putExtra("START_FRAGMENT", 1);
            startActivity(startHomeActivity);
        }
    }

    /**
     * Same split as the trophy wall handler, but for the score tab. Under the redesign it skips
     * navigation when the trophy wall pager is already the current destination, so the click then
     * only closes the dialog. The fallback intent carries no START_FRAGMENT extra.
     */
    private void onScoreTrophyClicked(View oV) {

        if (Feature.REDESIGN.checkConditions() && getActivity() instanceof de.daldazo.weconnect.ui.MainActivity) {
            NavController navigation = Navigation.findNavController(getActivity(), R.id.main_bottom_nav_host_fragment);
            if (navigation.getCurrentDestination().getId() != R.id.trophy_wall_viewpager) {
                navigation.navigate(R.id.action_global_trophy_wall_viewpager, new TrophyViewModel(TrophyViewModel.Tab.SCORE).toBundle());
            }
            dismiss();
        } else {
            Intent activity = new Intent(getActivity(), ScoreTrophyActivity.class);
            activity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(activity);
        }
    }

    /**
     * Runs after a delay, so it returns early if the fragment has been detached in the meantime.
     * It copies the result of SocialMediaUtil.isSharingDisabled() into the share button's enabled
     * state, if a share button was assigned.
     */
    private void updateEnabledState() {
        if (!isAdded()) {
            return;
        }

        boolean isAvaliable = SocialMediaUtil.isSharingDisabled();


        if (shareButton != null) shareButton.setEnabled(isAvaliable);

    }

    /**
     * A no-argument Handler binds to the calling thread's looper. refreshIfActive calls this
     * inside runOnUiThread, so the update runs on the main thread about 100 ms later.
     */
    private void postRefreshButton() {
        new Handler().postDelayed(() -> updateEnabledState(), 100);
    }

    /**
     * Vehicle events only arrive between onResume and onPause, while this dialog is registered
     * with VehicleDataHub.
     */
    @Override
    public void onVehicleStanding(Vehicle vehicle) {
        refreshIfActive();
    }


    /**
     * Restarts the main activity in a fresh task with the START_CHALLENGES_MASK extra. setFlags
     * replaces all flags, so NO_ANIMATION has to be added afterwards with addFlags.
     */
    private void onStartChallengesClicked(View oV) {
        Intent startHomeActivity = new Intent(getActivity(), ServiceClassProvider.getMainActivityClass());
        startHomeActivity.putExtra("START_CHALLENGES_MASK", true);
        startHomeActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startHomeActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(startHomeActivity);
        dismiss();
    }

    /**
     * Used for the extra cancel button in mode 4. Unlike the close handler, it does not show
     * pending notifications.
     */
    private void onNeutralCancelClicked(View v) {
        if (actionListener != null) {
            actionListener.onEvent();
        } else {
            dismiss();
        }
    }

    /**
     * Positive-button handler of the welcome dialog. It closes the dialog and stores the flag
     * whose presence suppresses the welcome on later calls. It then forwards the click, with the
     * same dialog and button id, to the caller's listener.
     */
    private static void markFirstScreenShownAndConfirm(DialogInterface.OnClickListener listener, DialogInterface di, int id) {
        di.dismiss();
        PreferenceStore.INSTANCE.setBoolean("challenges_firstscreen_shown", true);
        listener.onClick(di, id);
    }

    /**
     * Behaves the same as the neutral handler. It is bound in bindViews, so every layout variant
     * uses it unless the close button is hidden.
     */
    private void onCloseClicked(View view) {

        if (actionListener != null) {
            actionListener.onEvent();
        } else {
            dismiss();
            ScoreManager.INSTANCE.showPendingNotifications(getActivity());
        }

    }

    /**
     * Called from each onResume, so all binding repeats whenever the dialog returns to the
     * foreground, including the side effects of bindChallengeContent. Unknown modes bind nothing
     * but still reach refreshIfActive.
     */
    private void refreshContent() {
        if (openMode == 1 || openMode == 2) {
            bindChallengeContent();
        } else if (openMode == 3) {
            // Only a positive gain recolours the title and fills the message. For zero or negative
            // points the layout keeps its inflated texts, but the buttons below are still set.
            if (points > 0) {
                int color = getResources().getColor(R.color.vwChallenge_category_environment, null);
                titleCircle.initPaints(color, color);
                headlineText.setText(R.string.challenge_congratulation_points_gain);
                smallHeaderText.setTextColor(getResources().getColor(R.color.vwChallenge_category_environment, null));
                titleImage.setImageResource(R.drawable.trigger);
                infoText.setText(HtmlCompat.fromHtml(getString(R.string.challenge_gain_point_message, points), 0));
            }

            titleImage.setScaleX(0.8f);
            titleImage.setScaleY(0.8f);
            // Zero hides the small header, and a negative value shows the lost-points text.
            updatePointsText(points);

            okButton.setText(R.string.challenge_button_text);
            okButton.setOnClickListener(challengeListener);
            cancelButton.setText(R.string.score_button);
            cancelButton.setOnClickListener(scoreTrophyListener);
            titleImage.setBackground(null);
            titleImage.setVisibility(View.VISIBLE);
            // Mode 3 hides the progress view and shows the title image, scaled to 80 percent,
            // inside an inner circle.
            progressView.setVisibility(View.GONE);
            titleCircle.setInnerCircle(true);
            titleCircle.setVisibility(View.VISIBLE);
        } else if (openMode == 4) {
            bindChallengeContent();
        }
        refreshIfActive();
    }

    /**
     * Chooses the header text by sign. For 25 it formats gained_points with "25", for -10 it
     * formats lost_points with "-10", and for 0 it hides the header. The colour is applied only
     * when a challenge is loaded: black under background sync, the category colour otherwise.
     */
    private void updatePointsText(int value) {
        if (value == 0) {
            smallHeaderText.setVisibility(View.GONE);
        } else {
            smallHeaderText.setText(value > 0 ? String.format(getString(R.string.gained_points), String.valueOf(value)) : String.format(getString(R.string.lost_points), String.valueOf(value)));
        }
        if (challenge != null) {
            int color = AvaCarApp.supportsBackgroundSync() ? R.color.black_000 : challenge.getType().getColorRes();
            smallHeaderText.setTextColor(getResources().getColor(color, null));
        }
    }


    /**
     * Only modes 2 and 4 react, and only while the fragment has both a context and an activity.
     * The actual update is deferred through the UI thread to postRefreshButton.
     */
    private void refreshIfActive() {
        if (getContext() == null || (openMode != 2 && openMode != 4)) {
            return;
        }
        if (getActivity() == null) return;

        getActivity().runOnUiThread(() -> postRefreshButton());

    }


    /**
     * Passes points -1. onCreate keeps that value, because createInstance always writes the key.
     */
    public static ChallengeSimpleDialog newInstance(long challengeId, int openMode) {
        return createInstance(challengeId, openMode, 0, -1, false);
    }

    /**
     * The only place that builds the arguments. onCreate reads the same keys, so the key names
     * must match between the two.
     */
    public static ChallengeSimpleDialog createInstance(long challengeId, int openMode, int displayMode, int points, boolean fromTrophy) {
        ChallengeSimpleDialog f = new ChallengeSimpleDialog();
        Bundle args = new Bundle();
        args.putLong("challenge_Id", challengeId);
        args.putInt("OpenMode", openMode);
        args.putInt("points", points);
        args.putInt("displayMode", displayMode);
        args.putBoolean("from_trophy", fromTrophy);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onVehicleMoving(Vehicle car) {
        refreshIfActive();
    }

    /**
     * Replaces any earlier listener. Passing null restores the default dismiss behaviour of the
     * close and neutral buttons.
     */
    public void setActionListener(EventCallback cb) {
        actionListener = cb;
    }

    /**
     * Forwards only while the fragment is added. Listeners and delayed callbacks that call
     * dismiss() after the fragment has left its activity therefore do nothing.
     */
    @Override
    public void dismiss() {
        if (isAdded()) super.dismiss();

    }

    /**
     * While the preference key is absent, shows the welcome dialog and returns true; the caller's
     * listener is called later from the Start button. Returns false when nothing is shown.
     * Cancelling leaves the key unset, so the welcome appears again on the next call.
     */
    public static boolean showWelcomeIfNeeded(Context context, final DialogInterface.OnClickListener listener) {
        if (!PreferenceStore.INSTANCE.hasKey("challenges_firstscreen_shown")) {
            DialogBuilder builder = new DialogBuilder(context);
            builder.setItemEnabled(R.drawable.mychallenges_armorial, true);
            builder.setTitle(R.string.title_section_MeineChallenges);
            builder.setMessage(HtmlCompat.fromHtml(context.getString(R.string.challenge_welcome_message), 0));
            builder.setPositiveButton(R.string.start, (de, id) -> markFirstScreenShownAndConfirm(listener, de, id)).setCancelable(true).show();
            return true;
        }
        return false;
    }

    /**
     * Requests WRITE_EXTERNAL through PermissionHelper and shares from the observer's refresh()
     * callback.
     */
    private void onShareClicked(View v) {
        PermissionHelper.requestPermission(getActivity(), PermissionHelper.Permission.WRITE_EXTERNAL, new RefreshingObserver() {
            @Override
            public void refresh() {
                shareChallenge();
            }
        });
    }

    /**
     * Any exception from building or sending the share image is traced and logged instead of being
     * thrown back into the click handler.
     */
    public void shareChallenge() {
        try {
            SocialMediaUtil.shareImage(getContext(), SocialMediaUtil.ShareType.CHALLENGE, challenge.getId());
        } catch (Exception e) {
            VwcLogger.trace("Share", e.getMessage());
            VwcLogger.logThrowable(e);
        }
    }

    /**
     * Restores state from the arguments written by createInstance. The challenge lookup is skipped
     * for id -1, which leaves challenge null. The custom no-title style is set only under
     * background sync and not for dialogs opened from the trophy screen. setStyle has to be called
     * here, before the dialog is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        points = getArguments().getInt("points", 0);
        long challengeId = getArguments().getLong("challenge_Id", -1);
        if (challengeId != -1) {
            challenge = ChallengeRepository.instance.getChallengeById(challengeId);
        }

        openMode = getArguments().getInt("OpenMode", 1);

        if (AvaCarApp.supportsBackgroundSync() && !getArguments().getBoolean("from_trophy")) {
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ChallengeSimpleDialogStyle);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching to the container. DialogFragment places the returned view in
        // its dialog.
        rootView = inflater.inflate(R.layout.dialog_challenge_simple, container, false);

        // Without background sync, onCreate set no style, so modes 1 and 2 drop the title through
        // the window instead. Window features have to be requested before the dialog receives its
        // content.
        if (!AvaCarApp.supportsBackgroundSync()) {
            if (openMode == 1 || openMode == 2) {
                getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }
        }

        bindViews();
        // The callback gets the dialog after bindViews, so its views are already looked up.
        if (callback != null) {
            callback.attachDialog(this);
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        // After detaching, a hosting BaseDialogActivity is told to present its next dialog.
        super.onDetach();
        FragmentActivity cx = getActivity();
        if (cx instanceof BaseDialogActivity) {
            ((BaseDialogActivity) cx).showNextDialog();
        }
    }

    @Override
    public void onPause() {
        // Mirrors the registration in onResume, so vehicle events stop reaching the dialog while
        // it is paused.
        super.onPause();
        VehicleDataHub.instance.removeZeroSpeedListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers for vehicle events, then rebinds the content for the challenge's current
        // state.
        VehicleDataHub.instance.addZeroSpeedListener(this);
        refreshContent();
    }


    @Override
    public void show(FragmentManager manager, String tag) {
        if (canShow) {
            super.show(manager, tag);
        }


    }

    /** Gets the dialog once its view exists. */
    public interface DismissCallback {
        void attachDialog(ChallengeSimpleDialog dialog);
    }

    /**
     * Must be set before onCreateView runs for the callback to receive the dialog.
     */
    public void setCallback(DismissCallback cb) {
        callback = cb;
    }

    /**
     * Configures the progress view, texts and buttons from the challenge state. Completed
     * challenges get mode-specific completion content. Visible uncompleted ones get a run,
     * continue or start action, and invisible ones get an unlock offer.
     */
    private void bindChallengeContent() {
        if (challenge == null) {
            return;
        }

        //Progress bar
        progressView.bindChallenge(challenge);
        // Completed challenges show the repository's bitmap. Others show a drawable chosen by lock
        // state, with card variants and status 1 under the redesign.
        if (challenge.isCompleted()) {
            progressView.setChallengeIcon(ChallengeRepository.instance.getChallengeBitmap(challenge));
        } else {
            if (Feature.REDESIGN.checkConditions()) {
                progressView.setStatus(1);
                progressView.setChallengeIcon(!challenge.isLocked() ? R.drawable.mychallenges_tour_open_card : R.drawable.mychallenges_tour_blocked_card);
            } else {
                progressView.setChallengeIcon(!challenge.isLocked() ? R.drawable.mychallenges_tour_open : R.drawable.mychallenges_tour_blocked);
            }
        }

        progressView.setVisibility(View.VISIBLE);
        profileInfoView.setVisibility(View.GONE);

        // Beta builds add a percentage border to unfinished progress and hide the percent banner
        // in mode 4.
        if (AvaCarApp.isBetaBuild()) {
            if (!challenge.isCompleted()) {
                progressView.setHasPercentageBorder(true);
            }
            if (openMode == 4) {
                progressView.setShowPercentBanner(false);
            }
        }

        // The condition reduces to "not mode 2 and completed", so only the mode 2 completion view
        // keeps its larger height. For example, at density 2.0 the height becomes 160 px.
        if (openMode != 2 || (openMode == 2 && !challenge.isCompleted())) {
            //shrink icon area to 80dp
            iconLayout.getLayoutParams().height = (int) (80 * getResources().getDisplayMetrics().density);
        }

        if (challenge.isCompleted()) {
            // nextInt() can be negative, so the remainder ranges from -5 to 5 and abs maps it into
            // 0 to 5. For example, -13 % 6 is -1, which gives index 1. The index is only used in
            // mode 2.
            int i = Math.abs(random.nextInt() % wishResIds.length);
            // Mode 2 is the celebration view: a random wish headline, the full description, and
            // cancellation of the notification whose id is the id cast to int plus 100, e.g. 107
            // for challenge 7.
            if (openMode == 2) {
                headlineText.setText(wishResIds[i]);
                infoText.setText(HtmlCompat.fromHtml(challenge.getFullDescription(), 0));

                //cancel notification
                AppNotificationManager.INSTANCE.cancelNotificationById((int) challenge.getId() + 100);

                // Outside beta builds, the icon area is set to 120 through ViewUtilsKt and three
                // firework views are shown.
                if (!AvaCarApp.isBetaBuild()) {
                    ViewUtilsKt.setHeight(iconLayout, 120f, true);
                    rootView.findViewById(R.id.firework_blue).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.firework_color).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.firework_red).setVisibility(View.VISIBLE);
                }

                // With social media, ok shares, cancel opens the trophy wall, and ok becomes the
                // button updateEnabledState toggles. Without it, only the primary score button
                // remains.
                if (Feature.SOCIAL_MEDIA.checkConditions()) {
                    cancelButton.setText(R.string.trophy_wall);
                    cancelButton.setOnClickListener(trophyWallListener);
                    cancelButton.setVisibility(View.VISIBLE);

                    okButton.setText(R.string.share);
                    okButton.setOnClickListener(shareListener);
                    okButton.setVisibility(View.VISIBLE);

                    setFooterVisibility(View.VISIBLE);
                    shareButton = okButton;
                } else {
                    primaryButton.setText(R.string.score_button);
                    primaryButton.setOnClickListener(scoreTrophyListener);
                    primaryButton.setVisibility(View.VISIBLE);

                    setFooterVisibility(View.GONE);
                }
                // Runs after the social-media setup above. Over-category challenges switch the
                // primary button to the trophy wall, replace the text with the finish message and
                // hide the profile block.
                if (challenge.isOverCategory()) {
                    primaryButton.setText(R.string.trophy_wall);
                    primaryButton.setOnClickListener(trophyWallListener);
                    infoText.setText(HtmlCompat.fromHtml(String.format(getString(R.string.challenge_finish_message), challenge.resolveName()), 0));
                    profileInfoView.setVisibility(View.INVISIBLE);
                }

            } else if (openMode == 1) {
                headlineText.setText(challenge.resolveName());
                infoText.setText(HtmlCompat.fromHtml(challenge.getFullDescription(), 0));

            } else if (openMode == 4) {
                headlineText.setText(challenge.resolveName());
                infoText.setText(HtmlCompat.fromHtml(challenge.buildSummary(), 0));

                // Falls back to the active vehicle when the challenge's vehicle id is not found.
                Vehicle vehicleForChallenge = VehicleDao2.Companion.getInstance().findById(challenge.getVehicleId());
                if (vehicleForChallenge == null) {
                    ActiveVehicleManager manager = ActiveVehicleManager.instance;
                    vehicleForChallenge = manager.ensureCurrentVehicle();
                }
                profileInfoView.setVisibility(View.VISIBLE);
                carCircleLayout.setVisibility(View.GONE);
                photo.setVisibility(View.VISIBLE);
                completionVehicleText.setText(vehicleForChallenge.getDisplayName());
                timeText.setText(DateUtils.formatCompletionTime(challenge.getCompletedAt()));


                // Cars without a photo get the placeholder with a border, while a real photo is
                // shown without one.
                if (vehicleForChallenge.getCarPhotoBitmap() != null) {
                    photo.setImageBitmap(vehicleForChallenge.getCarPhotoBitmap());
                    photo.setBorder(false);
                } else {
                    photo.setImageResource(R.drawable.myvolkswagen_placeholder);
                    photo.setBorder(true);
                }

                // Sharing uses the primary button here. Without social media, both the primary and
                // close buttons are hidden, which leaves the neutral-cancel button as the way out.
                if (Feature.SOCIAL_MEDIA.checkConditions()) {
                    primaryButton.setVisibility(View.VISIBLE);
                    primaryButton.setText(R.string.share);
                    primaryButton.setOnClickListener(shareListener);
                    shareButton = primaryButton;
                } else {
                    primaryButton.setVisibility(View.GONE);
                    closeButton.setVisibility(View.GONE);
                }
                // This extra button closes through onNeutralCancelClicked, or hands off to the
                // action listener when one is set.
                Button cancelIfNeutralButton = (VWTypeFaceButton) rootView.findViewById(R.id.sp_cancel_button_if_neutral);
                cancelIfNeutralButton.setVisibility(View.VISIBLE);
                cancelIfNeutralButton.setOnClickListener(this::onNeutralCancelClicked);
                setFooterVisibility(View.GONE);
                if (challenge.isOverCategory()) {
                    primaryButton.setVisibility(View.INVISIBLE);
                    infoText.setText(HtmlCompat.fromHtml(String.format(getString(R.string.challenge_finish_message), challenge.resolveName()), 0));
                    profileInfoView.setVisibility(View.INVISIBLE);
                }
            }

            // The common completion tail runs in every mode: the points header, hiding the
            // challenge in the repository, and the score timestamp.
            updatePointsText(challenge.getPoints());

            ChallengeRepository.instance.hideChallenge(challenge.getId());

            progressView.invalidate();

            // Takes the larger of the completion time and the stored value, so the stored time
            // never moves back. For example, a stored 5000 and a completion time of 4000 keep
            // 5000.
            PreferenceStore store = PreferenceStore.INSTANCE;
            store.setLong("last_score_notification_shown", Math.max(challenge.getCompletedAt(),
                    store.getLong("last_score_notification_shown")));
        } else {
            headlineText.setText(challenge.resolveName());
            updatePointsText(challenge.getPoints());

            // Visible and not completed: a single action button, chosen by running, pending and
            // country state.
            if (challenge.isVisible()) {
                String infoTxt = "";
                if (challenge.isRunning()) {
                    if (challenge.getType() == ChallengeCategory.EXPLORATION) {
                        primaryButton.setText(R.string.start_navigation);
                        primaryButton.setOnClickListener(navigateListener);
                    } else {
                        // The pause note is prefixed to the HTML start message. The checkpoint
                        // branch below does not use it.
                        infoTxt = getString(R.string.challenge_pause_message) + "<br>";
                        primaryButton.setText(R.string.challenge_button_pause);
                        primaryButton.setOnClickListener(pauseListener);
                    }
                    // Without a checkpoint time the start message is shown as HTML; with one, the
                    // formatted checkpoint text is set as plain text.
                    if (challenge.getRequirements() == null) {
                        infoText.setText(HtmlCompat.fromHtml(infoTxt + challenge.buildStartMessage(), 0));
                    } else {
                        infoText.setText(String.format(getString(R.string.challenge_checkpoint_dt_placeholder), challenge.resolveResource(getContext(), challenge.getNameKey())));
                    }
                    setFooterVisibility(View.GONE);
                } else {
                    if (challenge.isPending()) {
                        infoText.setText(HtmlCompat.fromHtml(challenge.buildStartMessage(), 0));
                        primaryButton.setText(R.string.challenge_button_continue);
                        primaryButton.setOnClickListener(startListener);
                        setFooterVisibility(View.GONE);
                    } else if (challenge.matchesCountry(AvaCarApp.getChosenCountry())) {
                        infoText.setText(HtmlCompat.fromHtml(challenge.buildStartMessage(), 0));
                        okButton.setText(R.string.start_button);
                        okButton.setOnClickListener(startListener);
                        cancelButton.setText(R.string.score_button);
                        cancelButton.setOnClickListener(scoreTrophyListener);
                        cancelButton.setVisibility(View.VISIBLE);
                        closeButton.setVisibility(View.GONE);

                        neutralButton.setVisibility(View.VISIBLE);
                        neutralButton.setOnClickListener(this::onNeutralClicked);
                        progressView.invalidate();
                        return;
                    } else {
                        infoText.setText(HtmlCompat.fromHtml(challenge.buildStartMessage(), 0));
                        primaryButton.setText(R.string.start_button);
                        primaryButton.setOnClickListener(startListener);
                        setFooterVisibility(View.GONE);
                    }
                }
                primaryButton.setVisibility(View.VISIBLE);
            } else {
                String base = challenge.getRequirements() == null ? challenge.buildStartMessage() : String.format(getString(R.string.challenge_checkpoint_dt_placeholder), challenge.resolveResource(getContext(), challenge.getNameKey()));
                // Unlocking costs a quarter of the challenge points with integer division, e.g.
                // 150 points cost 37. The level after paying is compared with the current one, and
                // if they differ, a status-change line naming both is added.
                base += "<br><br><b>" + String.format(getString(R.string.challenge_unlock_popup_message_unlock_for_points), "" + (challenge.getPoints() / 4)) + "</b>";
                ChallengeLevel current = ScoreManager.INSTANCE.getCurrentLevel();
                ChallengeLevel futureLevel = ChallengeLevel.fromScore(ScoreManager.INSTANCE.getTotalScore() - (challenge.getPoints() / 4));
                if (current != futureLevel) {
                    base += "<br><b>" + String.format(getString(R.string.challenge_unlock_popup_message_unlock_by_status_change), getString(current.getStringResource()), getString(futureLevel.getStringResource())) + "</b>";
                }

                infoText.setText(HtmlCompat.fromHtml(base, 0));

                // Locked challenges use the footer buttons for unlock and score, and the primary
                // button is hidden.
                okButton.setText(R.string.challenge_button_unlock);
                okButton.setOnClickListener(unlockListener);

                cancelButton.setText(R.string.score_button);
                cancelButton.setOnClickListener(scoreTrophyListener);

                primaryButton.setVisibility(View.GONE);
            }
        }
        // Redraws the progress view after every branch except the early return, which invalidates
        // on its own.
        progressView.invalidate();
    }
}
