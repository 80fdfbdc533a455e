/*
 * Shows one onboarding opener page made of an image, a header and a body text, chosen by an
 * integer content type. The type comes from the constructor or setContentType. onCreateView
 * inflates the layout and keeps the three views, and onViewCreated then calls updateContent. That
 * method maps the type to drawable and string resources and applies them.
 */
package de.daldazo.avacar.ui.firststart;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.daldazo.avacar.ui.navigation_drawer.NavigationItem;
import de.daldazo.avacar.ui.views.VWTypeFaceTextView;
import de.daldazo.vwconnect.R;

public class OpenerContentFragment extends Fragment {

	/**
	 * Page selector: 0 and 5 give the same page, as do 1 and 6; values outside 0 to 6 fall to the
	 * default case. The no-argument constructor leaves it at 0.
	 */
	private int contentType;

	private VWTypeFaceTextView headerView;
	private VWTypeFaceTextView bodyView;
	private ImageView imageView;

	private int headerRes;
	private int textRes;
	private int imageRes;

	public OpenerContentFragment() {
	}

	public OpenerContentFragment(int type) {
		contentType = type;
	}

	/**
	 * Does nothing while imageView is null, that is, before onCreateView has run. Visibility is
	 * reset to VISIBLE first because types 1 and 6 hide the image, and a later call with another
	 * type must show it again.
	 */
	public void updateContent() {
		if(imageView != null){

			imageView.setVisibility(View.VISIBLE);
			switch (contentType) {
				case 0:
				case 5:
					imageRes = R.drawable.menu_service_partner;
					headerRes = NavigationItem.SERVICE_PARTNER.getTitleResId();
					textRes = R.string.onboarding_opener_servicepartner_text;
					break;

				case 1:
				case 6:
					imageRes = R.drawable.logo_title;
			        // INVISIBLE hides the image but keeps its layout space, so the header and text
			        // stay in place.
			        imageView.setVisibility(View.INVISIBLE);
					headerRes = R.string.onboarding_opener_welcome_header;
					textRes = R.string.onboarding_opener_welcome_text;
					break;


				case 2:
					imageRes = R.drawable.menu_myvw;
					headerRes = R.string.title_section_MyVolskwagen;
					textRes = R.string.onboarding_opener_myvolkswagen_text;
					break;

				case 3:
					imageRes = R.drawable.menu_trips;
					headerRes = R.string.onboarding_opener_trips_header;
					textRes = R.string.onboarding_opener_trips_text;
					break;

				case 4:
					imageRes = R.drawable.menu_challenges;
					headerRes = R.string.title_section_MeineChallenges;
					textRes = R.string.onboarding_opener_challenges_text;
					break;

				default:
					imageRes = R.drawable.dfreeze_modus;
					headerRes = R.string.challenge_completed_header;
					textRes = R.string.disclaimer_for_dfreeeze_content;
					break;
			}

			imageView.setImageResource(imageRes);
			headerView.setText(headerRes);
			bodyView.setText(textRes);
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_opener_content,container,false);
		imageView = (ImageView) rootView.findViewById(R.id.opener_content_imageview);
		headerView = (VWTypeFaceTextView) rootView.findViewById(R.id.opener_content_header);
		bodyView = (VWTypeFaceTextView) rootView.findViewById(R.id.opener_content_text);
		return rootView;
	}

	/**
	 * Only stores the type; call updateContent afterwards to refresh views that already exist.
	 */
	public void setContentType(int type){
		contentType = type;
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs after onCreateView has bound the views, so the null check in updateContent passes
		// here.
		updateContent();
	}
}
