/*
 * Shows one challenge, a points notice or a GPS-consent question as a dialog whose texts, icons
 * and buttons depend on an open mode passed in the argument bundle. The static factories pack the
 * challenge id, open mode, display mode and points into arguments. onCreate reads them back and
 * looks up the challenge, onCreateView inflates and binds the views, and each onResume registers
 * with VehicleSignalTracker and rebuilds the layout through updateLayoutForMode, which hands the
 * challenge modes to updateContent. The button listeners call ChallengeRepository or
 * PreferenceStore or start activities, and several of them dismiss afterwards; onPause unregisters
 * from the tracker.
 */
package de.daldazo.avacar.ui.challenges;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.data_processing.CarSettingsListener;
import de.daldazo.avacar.data_processing.NotificationHelper;
import de.daldazo.avacar.settings.PreferenceStore;
import de.daldazo.avacar.ui.MainActivity;
import de.daldazo.avacar.ui.challenges.gameprofile.DismissListener;
import de.daldazo.avacar.ui.challenges.gameprofile.FragmentCallback;
import de.daldazo.avacar.ui.challenges.gameprofile.ScoreTrophyActivity;
import de.daldazo.avacar.ui.views.CategorySplitCircleView;
import de.daldazo.avacar.ui.views.VWRoundedImageView;
import de.daldazo.vwconnect.R;

import java.util.Random;

import app.core.DialogBuilder;
import app.core.Challenge;
import app.core.ChallengeCategory;
import app.core.ChallengeLevel;
import app.core.ChallengeRepository;
import app.core.CarProfileManager;
import app.core.DateUtils;
import app.core.PermissionCallback;
import app.core.PermissionHelper;
import app.core.ScoreManager;
import app.core.SocialMediaUtil;
import app.core.TripRouteRenderer;
import de.daldazo.avacar.model.car.Vehicle;
import app.core.VehicleDao;
import app.core.VehicleSignalTracker;
import app.core.AppLog;

/**
 * Acts as its own click listener for the close button and close area, and as a CarSettingsListener
 * so car setting changes refresh the share button while it is registered with
 * VehicleSignalTracker.
 */
public class ChallengeDialog extends DialogFragment implements View.OnClickListener,CarSettingsListener {


    /**
     * Open modes stored under "OpenMode"; the first three and MODE_MY_PROFILE are built by
     * updateContent, while MODE_ALWAYS_ON_GPS and the points mode get their own layouts in
     * updateLayoutForMode.
     */
    public final static int MODE_OPEN_CHALLENGE_UNLOCKED = 1;
    public final static int MODE_OPEN_CHALLENGE_BLOCKED = 2;
    public final static int MODE_OPEN_CHALLENGE_POINTS_GAINED = 3;
    public final static int MODE_MY_PROFILE = 4;
    public final static int MODE_ALWAYS_ON_GPS = 5;
    /**
     * Display modes stored under "displayMode"; only DISPLAY_MODE_POPUP changes anything, by
     * making the window background transparent in onCreateView.
     */
    public final static int DISPLAY_MODE_POPUP = 0;
    public final static int DISPLAY_MODE_COMPLETION = 1;
    /**
     * Static and shared by every instance; show() only proceeds while it is true.
     */
    private static boolean showAllowed = true;
    private int openMode;
    private int displayMode;
    private Challenge challenge;
    private ChallengeProgressView progressView;
    private TextView scoreView;

    private Button centerButton;
    private Button rightButton;
    private Button leftButton;
    /**
     * Points from the arguments; only the points-gained mode reads it, and onCreate falls back to
     * 0 when the key is missing.
     */
    private int points;


    //Bindings
    View rootView;
    VWRoundedImageView myVolkswagenPhoto;
    TextView myVolkswagenCircleText, vehicleText, completionTime;
    View mainIconLayout, profileInfo, myVolkswagenCircleLayout, closeArea, closeButton;

    private TextView titleView;
    private CategorySplitCircleView categoryCircle;
    private ImageView titleImage;
    private TextView descriptionView;
    private FragmentCallback challengeListener;
    private DismissListener closeListener;



    /**
     * Six title strings; completed challenges opened in blocked mode pick one at random as their
     * title.
     */
    private int[] wishMessages = {R.string.wish_beautiful, R.string.wish_class, R.string.wish_good, R.string.wish_perfect, R.string.wish_super, R.string.wish_great};
    private Random random = new Random();

    /**
     * Decline, the close button and the close area store GPS consent as false, and accept stores
     * it as true; any of these then marks the popup as shown and dismisses. Any other view id
     * returns early, so nothing is recorded.
     */
    private View.OnClickListener gpsDialogListener = v -> {
        switch (v.getId())
        {
            case R.id.challenge_simple_dialog_btn_left:
            case R.id.challenge_simple_dialog_close:
            case R.id.challenge_simple_dialog_close_area:
            {
                PreferenceStore.INSTANCE.setFlag("settings_settings_is_exploration_gps_allowed",false);
                break;
            }
            case R.id.challenge_simple_dialog_btn_right:
            {
                PreferenceStore.INSTANCE.setFlag("settings_settings_is_exploration_gps_allowed",true);
                break;
            }
            default:
            {
                return;
            }
        }
        PreferenceStore.INSTANCE.setFlag("is_gps_popup_shown", true);
        dismiss();

    };
    /**
     * Only acts on challenges that are not visible; a failed unlock keeps the dialog open and
     * shows an alert about missing points, while a successful one closes it.
     */
    private View.OnClickListener unlockListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            //unlock challenge
            if (!challenge.isVisible()) {
                if (!ChallengeRepository.INSTANCE.tryUnlockChallenge(challenge)) {
                    AlertDialog.Builder builder = new DialogBuilder(getActivity());
                    builder.setTitle(R.string.challenge_popup_title_unlock_single);
                    builder.setMessage(R.string.challenge_unlock_popup_message_insufficient_points_single);
                    builder.setPositiveButton(R.string.OK, null);
                    builder.show();
                } else {
                    dismiss();
                }

            }
        }
    };

    /**
     * Starts the challenge through the repository and closes the dialog whatever the result.
     */
    private View.OnClickListener pauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ChallengeRepository.INSTANCE.startChallenge(challenge);
            dismiss();
        }
    };

    /**
     * Hands the challenge to TripRouteRenderer for opening its coordinate in navigation, then
     * closes.
     */
    private View.OnClickListener navigationListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TripRouteRenderer.openLabeledCoordinate(challenge, getActivity());
            dismiss();
        }
    };

    /**
     * Profile mode with the completion display mode, so the window keeps its default background;
     * -1 is passed as points.
     */
    public static ChallengeDialog createWithMode(long challengeId) {
        return create(challengeId, MODE_MY_PROFILE, DISPLAY_MODE_COMPLETION, -1);
    }

    /**
     * Zero hides the score view, a positive value uses the gained text and a negative one the lost
     * text. String.valueOf keeps the sign, so -20 is shown as "-20". The color comes from the
     * challenge's category whenever a challenge is loaded.
     */
    private void updateScoreText(int points) {
        if (points == 0) {
            scoreView.setVisibility(View.GONE);
        } else if (points > 0) {
            scoreView.setText(String.format(getString(R.string.gained_points), String.valueOf(points)));

        } else {
            scoreView.setText(String.format(getString(R.string.lost_points), String.valueOf(points)));
        }
        if (challenge != null)
            scoreView.setTextColor(getResources().getColor(challenge.getType().getColorRes()));
    }


    /**
     * Calls stopChallenge on the repository; on true the dialog closes, otherwise the repository's
     * last error message is shown as a short toast and the dialog stays.
     */
    private View.OnClickListener startListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            boolean startResult = ChallengeRepository.INSTANCE.stopChallenge(challenge);
            if (startResult) {
                dismiss();
            } else
                Toast.makeText(getActivity(), ChallengeRepository.INSTANCE.getLastErrorMessageValue(), Toast.LENGTH_SHORT).show();
        }
    };


    /**
     * Opens ScoreTrophyActivity, clearing activities above it; the dialog itself stays open.
     */
    private View.OnClickListener scoreTrophyListener = (view) -> {

        Intent i = new Intent(getActivity(), ScoreTrophyActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    };


    /**
     * Same as the score listener, but passes START_FRAGMENT 1 so the activity can open a different
     * page.
     */
    private View.OnClickListener trophyWallListener = (view) -> {
        Intent i = new Intent(getActivity(), ScoreTrophyActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("START_FRAGMENT", 1);
        startActivity(i);
    };


    /**
     * Sharing runs only from the onGranted callback, so a denied write permission leaves nothing
     * shared.
     */
    private View.OnClickListener shareListener = (view) -> {

        PermissionHelper.requestPermission(getActivity(), PermissionHelper.Permission.WRITE_EXTERNAL, new PermissionCallback() {
            @Override
            public void onGranted() {
                shareChallenge();
            }
        });

    };


    /**
     * Restarts MainActivity in a new cleared task with the challenges flag set and no animation,
     * then closes the dialog.
     */
    private View.OnClickListener challengesListener = (view) -> {

        Intent i = new Intent(getActivity(), MainActivity.class);
        i.putExtra("START_CHALLENGES_MASK", true);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
        dismiss();
    };


    /**
     * Needs rootView to be inflated first and is called from onCreateView. Buttons get their
     * listeners later in updateLayoutForMode; only the close button and close area are wired here,
     * to this class's onClick.
     */
    private void bindViews() {

        this.titleView = (TextView) rootView.findViewById(R.id.challenge_simple_dialog_title);
        this.descriptionView = ((TextView) rootView.findViewById(R.id.challenge_simple_dialog_description));
        descriptionView.setMovementMethod(new ScrollingMovementMethod());
        this.mainIconLayout = rootView.findViewById(R.id.main_icon_layout);
        centerButton = ((Button) rootView.findViewById(R.id.challenge_simple_dialog_centerButton));
        leftButton = ((Button) rootView.findViewById(R.id.challenge_simple_dialog_btn_left));
        rightButton = ((Button) rootView.findViewById(R.id.challenge_simple_dialog_btn_right));
        this.scoreView = ((TextView) rootView.findViewById(R.id.challenge_simple_dialog_score));
        this.progressView = (ChallengeProgressView) rootView.findViewById(R.id.challenge_simple_dialog_progressView);
        this.categoryCircle = (CategorySplitCircleView) rootView.findViewById(R.id.challenge_simple_dialog_titleImage_background);
        this.titleImage = (ImageView) rootView.findViewById(R.id.challenge_simple_dialog_titleImage);

        profileInfo = rootView.findViewById(R.id.profile_info);
        this.myVolkswagenPhoto = (VWRoundedImageView) rootView.findViewById(R.id.my_volkswagen_photo);
        this.vehicleText = (TextView) rootView.findViewById(R.id.challenge_completion_vehicle);
        this.completionTime = (TextView) rootView.findViewById(R.id.challenge_completion_time);
        myVolkswagenCircleLayout = rootView.findViewById(R.id.myVolkswagenCircleLayout);
        myVolkswagenCircleText = (TextView) rootView.findViewById(R.id.myVolkswagenCircleText);
        closeButton = rootView.findViewById(R.id.challenge_simple_dialog_close);
        closeButton.setOnClickListener(this);
        closeArea = rootView.findViewById(R.id.challenge_simple_dialog_close_area);
        closeArea.setOnClickListener(this);
    }

    /**
     * Runs on every resume, so texts and listeners are set again each time the dialog comes back.
     * MODE_OPEN_CHALLENGE_UNLOCKED falls through into the same branch as blocked and profile.
     */
    private void updateLayoutForMode() {
        switch (openMode) {
            case MODE_OPEN_CHALLENGE_UNLOCKED:

            case MODE_OPEN_CHALLENGE_BLOCKED:
            case MODE_MY_PROFILE: {
                updateContent();
                break;
            }
            case MODE_ALWAYS_ON_GPS:
            {
                // GPS popup: accept and decline buttons stacked vertically below the description
                LinearLayout bottom = (LinearLayout)rootView.findViewById(R.id.challenge_simple_dialog_bottomButtons);
                categoryCircle.setVisibility(View.GONE);
                titleImage.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                titleImage.setImageDrawable(getResources().getDrawable( R.drawable.mychallenges_discovery_normal ) );
                titleImage.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                descriptionView.setMovementMethod(new ScrollingMovementMethod());


                View dummyButtonSpace = rootView.findViewById( R.id.challenge_dummy_button_space );

                titleView.setText( getResources().getString(R.string.settings_exploration_gps_popup_title) );
                descriptionView.setText( getResources().getString(R.string.settings_exploration_gps_popup_description) );

                leftButton.setText(getResources().getString(R.string.decline));
                rightButton.setText(getResources().getString(R.string.accept));
                scoreView.setVisibility(View.GONE);

                bottom.setOrientation(LinearLayout.VERTICAL);
                leftButton.setLayoutParams( new LinearLayout.LayoutParams(  LinearLayout.LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.button_height) ) );
                rightButton.setLayoutParams( new LinearLayout.LayoutParams(  LinearLayout.LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.button_height)  ) );

                // Converts 10 dp to pixels for the spacer height; at a density of 3.0 this gives
                // 30 px.
                int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
                dummyButtonSpace.setLayoutParams( new LinearLayout.LayoutParams(  LinearLayout.LayoutParams.MATCH_PARENT, padding  ) );
                // Removing every child before adding them back keeps a second resume from adding
                // the same views twice, which would throw.
                bottom.removeAllViews();
                bottom.addView(rightButton);
                bottom.addView(dummyButtonSpace);
                bottom.addView(leftButton);
                rightButton.setOnClickListener(gpsDialogListener);
                leftButton.setOnClickListener(gpsDialogListener);
                break;
            }
            case MODE_OPEN_CHALLENGE_POINTS_GAINED: {
                // Only a positive amount gets the congratulation title, icon and message. Zero or
                // negative amounts still get the score text, the buttons and the circle setup
                // below.
                if (points > 0) {

                    categoryCircle.initPaints(getResources().getColor(R.color.vwChallenge_category_environment), getResources().getColor(R.color.vwChallenge_category_environment));
                    titleView.setText(R.string.challenge_congratulation_points_gain);
                    scoreView.setTextColor(getResources().getColor(R.color.vwChallenge_category_environment));
                    titleImage.setImageResource(R.drawable.trigger);
                    descriptionView.setText(Html.fromHtml(getString(R.string.challenge_gain_point_message, points)));

                }

                titleImage.setScaleX(0.8f);
                titleImage.setScaleY(0.8f);

                updateScoreText(points);
                rightButton.setText(R.string.challenge_button_text);
                rightButton.setOnClickListener(challengesListener);

                leftButton.setText(R.string.score_button);
                leftButton.setOnClickListener(scoreTrophyListener);

                titleImage.setBackground(null);
                titleImage.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                // Draws the circle behind the icon with its inner circle, in place of the hidden
                // progress view.
                categoryCircle.setInnerCircle(true);
                categoryCircle.setVisibility(View.VISIBLE);

                break;
            }
        }

        // Runs after every mode; it only does work in blocked and profile modes.
        updateShareButton();

    }


    /**
     * Takes an int id and opens it in the GPS-consent mode.
     */
    public static ChallengeDialog createForPoints(int challengeId) {
        return createForChallengeMode(challengeId, MODE_ALWAYS_ON_GPS);
    }


    public static ChallengeDialog createForChallenge(long challengeId) {
        return createForChallengeMode(challengeId, MODE_OPEN_CHALLENGE_UNLOCKED);
    }


    /**
     * Popup display with -1 points, so the points-gained texts are not shown with a positive
     * amount.
     */
    public static ChallengeDialog createForChallengeMode(long challengeId, int mode) {

        return create(challengeId, mode, DISPLAY_MODE_POPUP, -1);
    }

    public static ChallengeDialog createForDisplay(long challengeId, int mode, int points) {
        return create(challengeId, mode, DISPLAY_MODE_POPUP, points);
    }

    /**
     * The keys written here must match the ones read in onCreate, which supplies its own defaults
     * when a key is absent.
     */
    public static ChallengeDialog create(long challengeId, int openMode, int displayMode, int points) {

        ChallengeDialog challengeDialog = new ChallengeDialog();

        Bundle args = new Bundle();
        args.putLong("challenge_Id", challengeId);
        args.putInt("OpenMode", openMode);
        args.putInt("points", points);
        args.putInt("displayMode", displayMode);
        challengeDialog.setArguments(args);
        return challengeDialog;
    }

    /**
     * The update is posted onto the UI thread and delayed 100 ms, so a Handler built there uses
     * the main looper. The center button is then enabled and colored blue or dark grey from the
     * result of SocialMediaUtil.isSharingDisabled().
     */
    private void updateShareButton() {

        if (openMode == MODE_OPEN_CHALLENGE_BLOCKED || openMode == MODE_MY_PROFILE) {
            getActivity().runOnUiThread(() -> new Handler().postDelayed(() -> {
                boolean shareEnabled = SocialMediaUtil.isSharingDisabled();
                centerButton.setEnabled(shareEnabled);
                centerButton.setBackground(null);
                centerButton.setBackgroundColor(shareEnabled ? getResources().getColor(R.color.vwPrimaryBlue) : getResources().getColor(R.color.vwGreyDark));
            }, 100));
        }
    }

    /**
     * Returns without changes when onCreate found no challenge, for example when the id was -1.
     * Completed challenges get their own bitmap as the icon; other ones get the open or blocked
     * icon depending on the locked state.
     */
    private void updateContent() {

        if (challenge == null) {
            return;
        }

        progressView.bindChallenge(challenge);
        if (challenge.isCompleted()) {
            progressView.setChallengeIcon(ChallengeRepository.INSTANCE.getChallengeBitmap(challenge));
        } else {
            progressView.setChallengeIcon(!challenge.isLocked() ? R.drawable.mychallenges_tour_open : R.drawable.mychallenges_tour_blocked);
        }
        progressView.setVisibility(View.VISIBLE);
        profileInfo.setVisibility(View.GONE);

        // True in every case except a completed challenge in blocked mode. The icon area then gets
        // 150 dp, so at a density of 2.0 its height is set to 300 px.
        if (openMode != MODE_OPEN_CHALLENGE_BLOCKED || (openMode == MODE_OPEN_CHALLENGE_BLOCKED && !challenge.isCompleted())) {
            int topPadding = 150;
            mainIconLayout.getLayoutParams().height = (int) (topPadding * getResources().getDisplayMetrics().density);
        }

        // completed challenge
        if (challenge.isCompleted()) {

            // The remainder of a negative int is negative, so abs keeps the index in range 0 to 5;
            // for example -13 % 6 is -1, which gives index 1.
            int random1 = Math.abs(random.nextInt() % wishMessages.length);
            if (openMode == MODE_OPEN_CHALLENGE_BLOCKED) {

                titleView.setText(wishMessages[random1]);
                descriptionView.setText(Html.fromHtml(challenge.getFullDescription()));
                // Clears the notification whose id is the challenge id plus 100 while the
                // completion is shown; a challenge with id 7 cancels notification 107.
                NotificationHelper.getInstance().cancelNotificationById((int) challenge.getId() + 100);

                // The three firework views are turned on only for a completion shown in blocked
                // mode.
                rootView.findViewById(R.id.firework_blue).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.firework_color).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.firework_red).setVisibility(View.VISIBLE);

                if (SocialMediaUtil.isSharingDisabled()) {
                    centerButton.setText(R.string.share);
                    centerButton.setOnClickListener( shareListener);

                } else {
                    centerButton.setText(R.string.score_button);
                    centerButton.setOnClickListener( scoreTrophyListener);
                }

                centerButton.setVisibility(View.VISIBLE);

                rootView.findViewById(R.id.challenge_simple_dialog_bottomButtons).setVisibility(View.GONE);

                // For a challenge that is over its category, the trophy wall button and the finish
                // message replace the share or score button set just above.
                if (challenge.isOverCategory() == true) {
                    centerButton.setText(R.string.trophy_wall);
                    centerButton.setOnClickListener( trophyWallListener);
                    String desc = "" + getString(R.string.challenge_finish_message);
                    descriptionView.setText(Html.fromHtml(String.format(desc, challenge.resolveName())));
                    profileInfo.setVisibility( View.INVISIBLE);
                }

            } else if (openMode == MODE_OPEN_CHALLENGE_UNLOCKED)
            {
                titleView.setText(challenge.resolveName());
                descriptionView.setText(Html.fromHtml(challenge.getFullDescription()));
            }
            else if (openMode == MODE_MY_PROFILE)
            {
                titleView.setText( challenge.resolveName() ) ;
                descriptionView.setText( Html.fromHtml(challenge.buildDescription(false)) );
                descriptionView.setLines(7);

                // acquire current vehicle if no given vehicle was linked with challenge
                Vehicle carProfile = VehicleDao.getInstance().findVehicleById( challenge.getVehicleId() );

                if(carProfile ==  null) {
                    carProfile = CarProfileManager.getInstance().getCurrentProfile();
                }

                profileInfo.setVisibility(View.VISIBLE);
                myVolkswagenCircleLayout.setVisibility(View.GONE);
                myVolkswagenPhoto.setVisibility(View.VISIBLE);
                vehicleText.setText(carProfile.getName());
                completionTime.setText(DateUtils.formatDateTimeCompactSeconds(challenge.getCompletedAt()));

                // Without a stored car photo a placeholder is shown with a border; a real photo is
                // shown without one.
                if (carProfile.getCarPhotoBitmap() != null) {
                    myVolkswagenPhoto.setImageBitmap(carProfile.getCarPhotoBitmap());
                    myVolkswagenPhoto.setBorder(false);
                } else {
                    myVolkswagenPhoto.setImageResource(R.drawable.myvolkswagen_placeholder);
                    myVolkswagenPhoto.setBorder(true);
                }

                if (SocialMediaUtil.isSharingDisabled()) {
                    centerButton.setVisibility(View.VISIBLE);
                    centerButton.setText(R.string.share);
                    centerButton.setOnClickListener( shareListener);
                }
                else
                    centerButton.setVisibility(View.GONE);

                rootView.findViewById(R.id.challenge_simple_dialog_bottomButtons).setVisibility(View.GONE);

                // Over-category completions hide the center button but keep its space, and show
                // the finish message instead of the description.
                if (challenge.isOverCategory() == true) {
                    centerButton.setVisibility(View.INVISIBLE);
                    String desc = "" + getString(R.string.challenge_finish_message);
                    descriptionView.setText(Html.fromHtml(String.format(desc, challenge.resolveName())));
                    profileInfo.setVisibility( View.INVISIBLE);
                }
            }

            // Completed challenges show the points they actually gained, not their nominal points.
            updateScoreText(challenge.getPointsGained());


            // This applies to every completed mode. The challenge is also marked hidden in the
            // repository, and the last score notification time moves only forward: a stored 5000
            // with a completion at 3000 stays 5000.
            rootView.findViewById(R.id.challenge_simple_dialog_bottomButtons).setVisibility(View.GONE);
            ChallengeRepository.INSTANCE.hideChallenge(challenge.getId());
            progressView.invalidate();
            PreferenceStore.INSTANCE.setLong("last_score_notification_shown", Math.max(challenge.getCompletedAt(), PreferenceStore.INSTANCE.getLongOrDefault("last_score_notification_shown")));
        } else {
            // Open challenges show their nominal points as the score.
            titleView.setText( challenge.resolveName());
            updateScoreText(challenge.getPoints());

            //open challenge
            //challenge unlocked
            if (challenge.isVisible()) {
                // A running exploration challenge offers navigation; other running ones offer a
                // pause and start the description with the pause message.
                if (challenge.isRunning()) {
                    //show pause option
                    String desc = "";
                    if (challenge.getType() == ChallengeCategory.EXPLORATION) {
                        centerButton.setText(R.string.start_navigation);
                        centerButton.setOnClickListener( navigationListener);

                    } else {
                        desc += getString(R.string.challenge_pause_message) + "<br>";
                        centerButton.setText(R.string.challenge_button_pause);
                        centerButton.setOnClickListener(pauseListener);
                    }

                    // With no requirements the description is the start message as HTML; otherwise
                    // it is the formatted checkpoint hint, set as plain text.
                    if (challenge.getRequirements() == null)
                    {
                        desc += challenge.buildStartMessage();
                        descriptionView.setText(Html.fromHtml(desc));
                    }
                    else
                    {
                        String checkpoint = String.format(getString(R.string.challenge_checkpoint_dt_placeholder), challenge.resolveResource(getContext(), challenge.getHintKey()));
                        descriptionView.setText(checkpoint);
                    }


                    rootView.findViewById(R.id.challenge_simple_dialog_bottomButtons).setVisibility(View.GONE);

                    centerButton.setVisibility(View.VISIBLE);

                } else {

                    //challenge paused
                    if (challenge.isPending()) {
                        descriptionView.setText(Html.fromHtml(challenge.getDescription()));
                        rootView.findViewById(R.id.challenge_simple_dialog_bottomButtons).setVisibility(View.GONE);
                        centerButton.setText(R.string.challenge_button_continue);
                        centerButton.setOnClickListener( startListener);
                        centerButton.setVisibility(View.VISIBLE);
                    } else {

                        //challenge ready to start
                        if (challenge.isVisible()) {
                            descriptionView.setText(Html.fromHtml(challenge.getDescription()));
                            // An available challenge gets the start and score buttons at the
                            // bottom; otherwise the bottom row is hidden and start moves to the
                            // center button.
                            if(challenge.isAvailable()) {
                                rightButton.setText( R.string.start_button );
                                rightButton.setOnClickListener( startListener);
                                leftButton.setText(R.string.score_button);
                                leftButton.setOnClickListener( scoreTrophyListener);
                                centerButton.setVisibility(View.GONE);
                            }
                            else {
                                rootView.findViewById(R.id.challenge_simple_dialog_bottomButtons).setVisibility(View.GONE);
                                centerButton.setText(R.string.start_button);
                                centerButton.setOnClickListener( startListener);
                                centerButton.setVisibility(View.VISIBLE);
                            }

                        } else {

                            //locked challenge
                            String desc = "<br><br><b>"+String.format(getString(R.string.challenge_unlock_popup_message_unlock_for_points), (challenge.getPoints() / 4) + "")+"</b>";
                            descriptionView.setText(Html.fromHtml(challenge.getDescription() + "" + desc));

                            rightButton.setText(R.string.challenge_button_unlock);
                            rightButton.setOnClickListener( unlockListener);
                            leftButton.setText(R.string.score_button);
                            leftButton.setOnClickListener( scoreTrophyListener);
                            centerButton.setVisibility(View.GONE);
                        }

                    }
                }


            } else {
                // Hidden challenges show their description, or the checkpoint hint when they have
                // requirements, followed by the unlock cost.
                String checkpoint;
                if (challenge.getRequirements() == null)
                {
                    checkpoint = challenge.getDescription();
                }
                else
                {
                    checkpoint = String.format(getString(R.string.challenge_checkpoint_dt_placeholder), challenge.resolveResource(getContext(), challenge.getHintKey()));

                }

                // The unlock cost is a quarter of the challenge's points with integer division, so
                // 200 points give 50 and 30 points give 7.
                String desc = "<br><br><b>"+String.format(getString(R.string.challenge_unlock_popup_message_unlock_for_points), (challenge.getPoints() / 4) + "")+"</b>";

                // Compares the current level with the level at the score that would remain after
                // paying the cost; if they differ, a line naming both levels is added.
                ChallengeLevel levelBefore = ScoreManager.INSTANCE.getCurrentLevel();
                ChallengeLevel levelAfter = ChallengeLevel.fromScore(ScoreManager.INSTANCE.getTotalScore() - (challenge.getPoints() / 4));
                if (levelBefore != levelAfter) {
                    desc += "<br><b>"+String.format(getString(R.string.challenge_unlock_popup_message_unlock_by_status_change), getString(levelBefore.getStringResource()), getString(levelAfter.getStringResource()))+"</b>";

                }
                descriptionView.setText(Html.fromHtml(checkpoint + "" + desc));


                rightButton.setText(R.string.challenge_button_unlock);
                rightButton.setOnClickListener( unlockListener);
                leftButton.setText(R.string.score_button);
                leftButton.setOnClickListener( scoreTrophyListener);

                centerButton.setVisibility(View.GONE);
            }

        }

        // Redraws the progress view after any change above.
        progressView.invalidate();

    }


    /**
     * Both car-settings callbacks only refresh the share button.
     */
    @Override
    public void onCarSettingsChanged(Vehicle vehicle) {
        updateShareButton();
    }

    @Override
    public void onCarSettingsCleared(Vehicle vehicle) {
        updateShareButton();
    }


    /**
     * Skips the dismissal when the fragment is no longer attached, so listeners that fire late do
     * not call super.dismiss() on a detached fragment.
     */
    @Override
    public void dismiss() {

        if (this.isAdded())
            super.dismiss();
    }


    /**
     * Any exception from sharing is logged as a warning and then logged again with its stack, and
     * is not rethrown.
     */
    public void shareChallenge() {

        try {
            SocialMediaUtil.shareImage(getContext(), SocialMediaUtil.ShareType.CHALLENGE, challenge.getId());
        } catch (Exception e) {
            AppLog.warn("Share", e.getMessage());
            AppLog.logException(e);
        }
    }

    /**
     * onCreateView notifies this listener after binding, so it must be set before the dialog is
     * shown to receive the call.
     */
    public void setChallengeListener(FragmentCallback listener) {
        this.challengeListener = listener;
    }

    /**
     * When set, close clicks only ask this listener to dismiss, and the pending score
     * notifications are not shown from here.
     */
    public void setCloseListener(DismissListener listener) {
        this.closeListener = listener;
    }

    /**
     * Closing the GPS popup counts as a decline and marks it as shown. Without a close listener,
     * the dialog dismisses itself and then shows pending score notifications.
     */
    @Override
    public void onClick(View v) {


        if (R.id.challenge_simple_dialog_close == v.getId()
                || R.id.challenge_simple_dialog_close_area == v.getId() )
        {
            if( openMode == MODE_ALWAYS_ON_GPS)
            {
                PreferenceStore.INSTANCE.setFlag("settings_settings_is_exploration_gps_allowed",false);
                PreferenceStore.INSTANCE.setFlag("is_gps_popup_shown", true);
            }
            if( closeListener != null )
                closeListener.requestDismiss();
            else {
                dismiss();
                ScoreManager.INSTANCE.showPendingNotifications(getActivity());
            }
        }
    }

    /**
     * Missing arguments default to 0 points, no challenge, the unlocked mode and the popup
     * display. The challenge is looked up once here and stays null when the id is not found.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.points = getArguments().getInt("points", 0);
        long challengeId = getArguments().getLong("challenge_Id", -1);
        if (challengeId != -1) {

            this.challenge = ChallengeRepository.INSTANCE.findChallenge(challengeId);

        }

        this.openMode = getArguments().getInt("OpenMode", 1);
        this.displayMode = getArguments().getInt("displayMode", 0);

    }

    /**
     * Inflated without a parent; in popup mode the window background is made transparent so only
     * the layout's own shape is visible.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.challengesimple_dialog, null);

        if (displayMode == DISPLAY_MODE_POPUP) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        bindViews();

        if( challengeListener != null)
            challengeListener.onFragmentReady(this);


        return rootView;
    }

    /**
     * Pairs with onResume, so the dialog only gets car setting updates while it is in the
     * foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        VehicleSignalTracker.getInstance().removeProcessor(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VehicleSignalTracker.getInstance().addProcessor(this);
        updateLayoutForMode();
    }

    /**
     * Shows the dialog only while the static flag is true; otherwise the call does nothing.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        if(showAllowed) {
            super.show(manager, tag);
        }
    }
}
