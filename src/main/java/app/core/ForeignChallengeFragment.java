/*
 * Shows one challenge card for a foreign country and lets the user unlock it or navigate to it.
 * newInstance stores the challenge id and country ISO code as arguments. onCreateView reads them
 * back, loads the challenge from ChallengeRepository, checks whether the last known location lies
 * in that country and registers for repository events. onViewCreated then binds the views and
 * calls updateUnlockView, so it relies on onCreateView having set challenge, countryCode and
 * appContext first. When the repository reports added challenges with a matching id, the stored
 * challenge is replaced and the card is redrawn.
 */
package app.core;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.ui.challenges.ChallengeProgressView;
import de.daldazo.avacar.ui.challenges.subcat.ChallengeSubCategoryActivity;
import de.daldazo.avacar.ui.challenges.subcat.SubCategoryFragment;
import de.daldazo.avacar.ui.language.Country;
import de.daldazo.avacar.ui.views.VWTypeFaceTextView;
import de.daldazo.vwconnect.R;

import java.util.List;

public class ForeignChallengeFragment extends Fragment implements TripEventListener {

    private final static String logTag = ForeignChallengeFragment.class.getSimpleName();

    private Challenge challenge;
    /**
     * True when the device's last known location is in the card's country; it picks which dialog
     * the unlock area opens.
     */
    private boolean sameCountry = false;

    String countryCode;
    Context appContext;
    ImageView unlockImage;
    TextView descText;
    /**
     * The layout's own description, kept so the unlocked state can put it back after the locked
     * state overwrote it.
     */
    private CharSequence defaultDescText;
    View unlockContainer;
    VWTypeFaceTextView unlockText;
    ChallengeProgressView titleImage;
    TextView titleText;
    /**
     * Set only when the host is the sub-category activity; otherwise it stays null and item clicks
     * do nothing.
     */
    private SubCategoryFragment.SubCategoryListener subCategoryListener;

    public static ForeignChallengeFragment newInstance(Challenge challenge, Country country) {
        final ForeignChallengeFragment fragment = new ForeignChallengeFragment();
        final Bundle args = new Bundle();
        args.putLong("challenge_Id", challenge.getId());
        args.putString("countrycode", country.getIsoCode());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onTripsAdded(List<Challenge> trips) {
        // An empty list has no first element for the log line below, so it returns before reaching
        // it.
        if (trips.isEmpty()) {
            return;
        }
        VwcLogger.debug(logTag, "ItemFragment: onChallengesUnlocked (" + trips.size() + " Challnges): \n" +
                "Current: " + challenge + "\nUnlocked:" + trips.get(0));
        // Each element is compared by id, and a matching challenge anywhere in the list refreshes
        // this card.
        for (Challenge trip : trips) {
            if (trip.getId() == challenge.getId()) {
                this.challenge = trip;
                updateUnlockView();
                break;
            }
        }
    }

    @Override
    public void onTripsRemoved(List<Challenge> trips) {

        // no functionality here
    }

    @Override
    public void onTripPaused(Challenge trip) {

        // no functionality on tripPause
    }

    @Override
    public void onTripResumed(Challenge trip) {

    }

    @Override
    public void onTripStopped(Challenge trip) {

    }

    @Override
    public void onTripSaved(Challenge trip) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ChallengeSubCategoryActivity) {
            subCategoryListener = (SubCategoryFragment.SubCategoryListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_foreign_challenge_item, container, false);

        // -1 marks a missing id, and in that case no repository lookup is made.
        long lng = getArguments().getLong("challenge_Id", -1);

        if (lng != -1) {
            this.challenge = ChallengeRepository.INSTANCE.getChallengeById(lng);
        }
        countryCode = getArguments().getString("countrycode", "-");
        // equalsIgnoreCase lets a code such as "de" match "DE".
        sameCountry = NetworkUtils.getCountryCode(LocationHelper.getLastKnownLocation(getActivity())).equalsIgnoreCase(countryCode);
        appContext = getContext();
        // Paired with removeListener in onDestroy, so the card receives repository events for the
        // fragment's whole lifetime.
        ChallengeRepository.INSTANCE.registerListener(this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        VwcLogger.debug("ChallengeCa", "foreignchallengeiemfragemnt onDestroy");
        ChallengeRepository.INSTANCE.removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VwcLogger.debug("ChallengeCa", "foreignchallengeiemfragemnt onResume");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleImage = view.findViewById(R.id.titleImage);
        titleText = view.findViewById(R.id.titleText);
        descText = view.findViewById(R.id.descText);
        // Read before updateUnlockView replaces the text, otherwise the default would be lost.
        defaultDescText = descText.getText();
        unlockContainer = view.findViewById(R.id.container_unlock_view);
        unlockText = view.findViewById(R.id.unlock_textview);
        unlockImage = view.findViewById(R.id.unlock_imageview);

        titleImage.bindChallenge(challenge);
        titleImage.setCountry(countryCode);
        titleImage.invalidate();
        titleText.setText(challenge.resolveName());
        updateUnlockView();
        view.setOnClickListener(this::onItemClick);
    }

    private void startNavigation(View view) {
        TripRouteMapper.openPointInMaps(this.challenge, getContext());
    }

    private void showWrongCountryDialog(View view) {
        DialogBuilder dialogBuilder = new DialogBuilder(getContext());
        dialogBuilder.setTitle(R.string.challenge_unlock_popup_title_unlock_all);
        dialogBuilder.setMessage(R.string.challenge_unlock_popup_message_wrong_country);
        dialogBuilder.setCancelable(false);
        // The OK handler passes the clicked view on, so navigation can find its controller from
        // it.
        dialogBuilder.setPositiveButton(R.string.OK, (dialogInterface, i) -> {
            onUnlockDialogClick(view, dialogInterface, i);
        });
        dialogBuilder.show();
    }

    private void updateUnlockView() {

        // Locked means neither visible nor dismissed; any other state shows the navigation action.
        if (!challenge.isVisible() && !challenge.isDismissed()) {

            // The float divisor avoids integer division before rounding up: 10 points gives 2.5,
            // shown as 3; 8 points gives exactly 2.
            final int unlockPoints = (int) Math.ceil(challenge.getPoints() / 4f);
            descText.setText(getString(R.string.challenge_category_detail_foreign_challenge_unlock_for_points, String.valueOf(unlockPoints)));

            // Unlocking is offered only inside the country; elsewhere the area explains why it
            // can't be unlocked.
            if (sameCountry) {
                unlockContainer.setOnClickListener(this::showUnlockPointsDialog);
            } else {
                unlockContainer.setOnClickListener(this::showWrongCountryDialog);
            }
        } else {
            // The locked branch sets only the description and click handler, so the image and
            // label change only on this path.
            unlockImage.setImageDrawable(appContext.getResources().getDrawable(R.drawable.mychallenges_route));
            unlockText.setText(appContext.getResources().getString(R.string.start_navigation));
            descText.setText(defaultDescText);
            unlockContainer.setOnClickListener(this::startNavigation);
        }
    }

    private void onUnlockDialogClick(View view, DialogInterface dialogInterface, int i) {
        // With background sync in the bottom-bar host the app goes to the home screen; otherwise the
        // hosting activity is closed.
        if (AvaCarApp.supportsBackgroundSync() && getActivity() instanceof de.daldazo.weconnect.ui.MainActivity) {
            Navigation.findNavController(view).popBackStack(R.id.main_homescreen, false);
        } else {
            getActivity().finish();
        }
    }

    private void onItemClick(View view) {
        // A null listener means the host can't show the dialog, so the click is dropped.
        if (subCategoryListener != null) {
            subCategoryListener.showChallengeDialog(challenge);
        }
    }

    private void showUnlockPointsDialog(View view) {
        // Only the id is passed, so the dialog works from the challenge stored under that id.
        ChallengeSimpleDialog.newForChallenge(challenge.getId()).show(getActivity().getSupportFragmentManager(), "");
    }
}
