/*
 * Shows one challenge card for a country other than the one the list belongs to, and decides what
 * its unlock area does. onCreateView loads the challenge from ChallengeRepository by timestamp,
 * checks whether the device's last known location is in the argument country, caches the context
 * and registers for repository events. onViewCreated then binds the views and calls
 * updateUnlockView, which depends on the challenge, the context and the views already being set.
 * When a matching challenge arrives through onTripsAdded, the card re-renders; the listener is
 * removed in onDestroy.
 */
package de.daldazo.avacar.ui.challenges;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.daldazo.avacar.ui.challenges.subcat.ChallengeSubCategoryActivity;
import de.daldazo.avacar.ui.challenges.subcat.SubCategoryFragment;
import de.daldazo.avacar.ui.language.Country;
import de.daldazo.avacar.ui.views.VWTypeFaceTextView;
import de.daldazo.vwconnect.R;

import java.util.List;

import app.core.DialogBuilder;
import app.core.AppLog;
import app.core.TripEventListener;
import app.core.Challenge;
import app.core.ChallengeRepository;
import app.core.LocationHelper;
import app.core.NetworkUtils;
import app.core.TripRouteRenderer;

/**
 * Card for a challenge in another country. The unlock action depends on whether the device's
 * current location is in this fragment's country. Of the TripEventListener callbacks, only
 * onTripsAdded acts, as an unlock notice.
 */
public class ForeignChallengeFragment extends Fragment implements TripEventListener {
    /**
     * Tag used only by the log line in onTripsAdded.
     */
    private static final String TAG = "KRHhOJCDaI";
    ChallengeProgressView	progressView;
    TextView				titleText;
    TextView				descText;
    View					unlockContainer;
    VWTypeFaceTextView							unlockTextView;
    ImageView					unlockImageView;

    /**
     * Loaded from the repository in onCreateView and swapped for a fresh instance in onTripsAdded
     * when the timestamps match.
     */
    private Challenge				challenge;

    /**
     * Set only when the host activity is a ChallengeSubCategoryActivity; otherwise it stays null
     * and tapping the card does nothing.
     */
    private SubCategoryFragment.SubCategoryListener	listener;

    /**
     * Computed once in onCreateView from the last known location, so it is not refreshed on
     * resume.
     */
    private boolean					sameCountry			= false;
    /**
     * Layout text captured before updateUnlockView overwrites descText, so the navigation branch
     * can put it back.
     */
    private CharSequence			defaultDescText;
    Context context;
    String countryCode;

    /**
     * The challenge travels as its timestamp, which onCreateView uses as the id for the
     * ChallengeRepository lookup.
     */
    public static ForeignChallengeFragment newInstance(Challenge chal,Country country){
        ForeignChallengeFragment fragment = new ForeignChallengeFragment();
        Bundle b = new Bundle();
        b.putLong("challenge_Id", chal.getTimestamp());
        // onCreateView falls back to "-" if this key is missing.
        b.putString("countrycode",country.getIsoCode());
        fragment.setArguments(b);
        return fragment;
    }

    private void updateUnlockView() {
        final View container;
        final View.OnClickListener clickListener;
        // A challenge that is visible or dismissed counts as unlocked, so the action opens
        // navigation to its coordinate instead of an unlock offer.
        if ( challenge.isVisible() || challenge.isDismissed()) {
            unlockImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.mychallenges_route));
            unlockTextView.setText(context.getResources().getString(R.string.start_navigation));
            descText.setText(defaultDescText);
            container = unlockContainer;
            clickListener = view -> {
                TripRouteRenderer.openLabeledCoordinate(challenge,getContext());
            };
        } else {
            // The unlock cost is a quarter of the challenge points, rounded up; for example, 10
            // points gives 2.5, which becomes 3.
            final int unlockPoints = (int) Math.ceil(challenge.getPoints() / 4f);
            descText.setText(getString(R.string.challenge_category_detail_foreign_challenge_unlock_for_points, String.valueOf(unlockPoints)));//XX Points to proceed to the challenge
            // Inside the challenge's country, tapping opens the ChallengeDialog for this
            // challenge's timestamp.
            if ( sameCountry ) {
                container = unlockContainer;
                clickListener = view -> ChallengeDialog.createForChallenge(challenge.getTimestamp()).show(getActivity().getSupportFragmentManager(), "");
            } else {
                container = unlockContainer;
                // Outside the country, a non-cancelable notice appears, and its OK button finishes
                // the host activity.
                clickListener = view -> {
                    DialogBuilder alert = new DialogBuilder(getContext());
                    alert.setTitle(R.string.challenge_unlock_popup_title_unlock_all);
                    alert.setMessage(R.string.challenge_unlock_popup_message_wrong_country);
                    alert.setCancelable(false);
                    alert.setPositiveButton(R.string.OK, (dialogInterface, i) -> getActivity().finish());
                    alert.show();
                };
            }
        }
        // Setting the listener replaces any earlier one, so repeated calls from onTripsAdded do
        // not stack handlers.
        container.setOnClickListener(clickListener);
    }

    @Override
    public void	onAttach(Context ctx) {
        super.onAttach(ctx);
        // The cast assumes that ChallengeSubCategoryActivity implements SubCategoryListener.
        if (ctx instanceof ChallengeSubCategoryActivity) {
            listener = (SubCategoryFragment.SubCategoryListener) ctx;
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_foreign_challenge_item, container, false);

        // -1 marks an absent id, and the repository lookup is skipped in that case.
        long id = getArguments().getLong("challenge_Id", -1);
        if ( id != -1 ) {
            challenge = ChallengeRepository.INSTANCE.getChallengeById(id);
        }

        countryCode = getArguments().getString("countrycode","-");
        // The country code of the last known location is compared case-insensitively with the ISO
        // code from the arguments.
        sameCountry = NetworkUtils.getCountryCode(LocationHelper.getLastKnownLocation(getActivity())).equalsIgnoreCase(countryCode);

        // Cached for the resource lookups in updateUnlockView.
        context = getContext();

        // Registered here and removed in onDestroy.
        ChallengeRepository.INSTANCE.registerListener(this);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.error("ChallengeCa","foreignchallengeiemfragemnt onDestroy");
        ChallengeRepository.INSTANCE.removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.error("ChallengeCa","foreignchallengeiemfragemnt onResume");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressView = (ChallengeProgressView) view.findViewById(R.id.titleImage);
        titleText = (TextView) view.findViewById(R.id.titleText);
        descText = (TextView) view.findViewById(R.id.descText);
        // This must run before updateUnlockView, which replaces descText's content.
        defaultDescText = descText.getText();
        unlockContainer = view.findViewById(R.id.container_unlock_view);
        unlockTextView = (VWTypeFaceTextView) view.findViewById(R.id.unlock_textview);
        unlockImageView = (ImageView) view.findViewById(R.id.unlock_imageview);

        progressView.bindChallenge(challenge);
        progressView.setCountry(countryCode);
        // Forces a redraw after the challenge and country are bound.
        progressView.invalidate();
        titleText.setText(challenge.resolveName());
        updateUnlockView();

        // A tap on the card outside the unlock container goes to the host activity's challenge
        // dialog.
        view.setOnClickListener(vw -> {
            if (listener != null) {
                listener.showChallengeDialog(challenge);
            }
        });
    }
    /**
     * These callbacks are intentionally left empty.
     */
    @Override
    public void onTripsRemoved(List<Challenge> challenge) {
    }

    @Override
    public void onTripPaused(Challenge challenge) {
    }

    @Override
    public void onTripSaved(Challenge challenge) {
    }

    @Override
    public void onTripResumed(Challenge challenge) {
    }

    @Override
    public void onTripStopped(Challenge challenge) {
    }

    @Override
    public void onTripsAdded(List<Challenge> challenge) {
        // An empty batch does not change the card.
        if(challenge.isEmpty()) {
            return;
        }
        AppLog.error(TAG, "ItemFragment: onChallengesUnlocked (" + challenge.size() + " Challnges): \n"
                + "Current: " + this.challenge  + "\n"
                + "Unlocked:" + challenge.get(0));
        // Only the first entry is examined, and it replaces the current challenge only when its
        // timestamp matches. The view is then re-rendered, so a newly unlocked challenge switches
        // to the navigation action.
        if (! (challenge.get(0).getTimestamp() != this.challenge.getTimestamp())) {
            this.challenge = challenge.get(0);
            updateUnlockView();
        }
    }


}
