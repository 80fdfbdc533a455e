/*
 * Shows the current profile's e-mail address, read-only, under a header row with a mail icon and a
 * support-mail caption. onCreateView gets the profile from the host VWProfileActivity when there
 * is one, and otherwise from the ProfileViewModel store scoped to the activity. It then fills and
 * adjusts the views; nothing is written back. setupUpButton picks between a fullscreen mode and
 * the HomeFragment default, using the fullscreen flag read from the fragment arguments.
 */
package de.daldazo.avacar.ui.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.lifecycle.ViewModelProviders;

import app.core.ChallengeIconLoader;
import app.core.HomeFragment;
import app.core.ProfileSettingsNameFragmentArgs;
import app.core.ProfileViewModel;
import app.core.UserProfile;
import de.daldazo.avacar.ui.views.VWTypeFaceTextView;
import de.daldazo.avacar.ui.views.layout_view.LayoutViewTextInfoImage;
import de.daldazo.vwconnect.R;
import de.daldazo.weconnect.ui.MainActivity;
import de.daldazo.weconnect.ui.utils.MainMenuManager;

public class ProfileSettingsEmailFragment extends HomeFragment {

    /**
     * Filled in onCreateView before any view reads it; only its e-mail is used, and no method here
     * changes or stores it.
     */
    private UserProfile profile;

    @Override
    protected boolean isEnergyCheckEnabled() {
        return false;
    }

    @Override
    public void setupUpButton() {
        ProfileSettingsNameFragmentArgs profileSettingsNameFragmentArgs = ProfileSettingsNameFragmentArgs.fromBundle(getArguments());
        if (profileSettingsNameFragmentArgs.isFullscreen()) {
            MainMenuManager.INSTANCE.hideAllActions();
            if (getActivity() instanceof MainActivity) ((MainActivity)getActivity()).resetNavigation();
        } else {
            super.setupUpButton();
        }

        if (getActivity() instanceof MainActivity) ((MainActivity)getActivity()).showNavigation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile_settings_email, container, false);

        // A VWProfileActivity host supplies its own profile. Any other host shares the
        // activity-scoped ProfileViewModel, which holds whatever the name and phone fragments
        // stored in their onPause.
        if (getActivity() instanceof VWProfileActivity) {
            profile = ((VWProfileActivity)getActivity()).getProfile();
        } else {
            ProfileViewModel profileViewModel = ViewModelProviders.of(getActivity()).get(ProfileViewModel.class);
            profile = profileViewModel.getProfileStore().getCurrentProfile();
        }

        LinearLayout textLayout = v.findViewById(R.id.setting_vw_id_title_include);
        VWTypeFaceTextView textView = textLayout.findViewById(R.id.layoutAdditionalTextView);
        textView.setText(R.string.support_request_mailaddress);
        ImageView imageView = textLayout.findViewById(R.id.layoutAdditionalDataImage);
        imageView.setImageResource(R.drawable.registration_support_mail);
        ImageView rightImageView = textLayout.findViewById(R.id.layoutAdditionalImageRight);
        // INVISIBLE keeps the right icon's space in the header row, where GONE would remove it.
        rightImageView.setVisibility(View.INVISIBLE);


        // The mail address information, cannot be edited
        LayoutViewTextInfoImage nameField = v.findViewById(R.id.profile_settings_mail);
        nameField.setTitleText(profile.getEmail());


        // The container containing the imageview and the textview should be translated.
        // Use a marginTranslation to cope with this
        RelativeLayout image_container = v.findViewById(R.id.layoutAdditionalDataImage_container);
        // With the image container GONE, the text container would start at the row edge; the
        // margin set below gives it back a left offset.
        image_container.setVisibility(View.GONE);

        FrameLayout container_layout = v.findViewById(R.id.layoutAdditionalTextViews_container);
        ViewGroup.MarginLayoutParams layoutParams =  (ViewGroup.MarginLayoutParams) container_layout.getLayoutParams();
        // The params object is changed in place, without setLayoutParams; the view is not laid out
        // yet, so its first layout uses the new margin. The margin is whatever
        // ChallengeIconLoader.dpToPx returns for 16 and this fragment's context.
        layoutParams.leftMargin = ChallengeIconLoader.dpToPx(this.getContext(), 16);


        return v;
    }

}
