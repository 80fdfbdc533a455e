/*
 * Shows one onboarding illustration chosen by pageIndex (0 for dongle insertion, 1 for ignition)
 * and variant (1 or 2), with an optional arrow overlay that fades in. setVariant and setPageIndex
 * must be called before the view exists, because applyContent reads them in onViewCreated. When
 * the REDESIGN feature conditions hold, the arrow is hidden and no animation is loaded. The parent
 * pager calls showArrow and hideArrow as pages settle.
 */
package de.daldazo.avacar.ui.firststart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.feature.Feature;
import de.daldazo.vwconnect.R;

import app.core.VwcLogger;

public class OnboardingPageFragment extends Fragment {

    private static final String TAG = OnboardingPageFragment.class.getSimpleName();
    private int pageIndex;
    private int variant;
    private ImageView mainIcon;
    private ImageView animIcon;
    private Animation arrowAnimation;

    /**
     * Only variant 1 starts its arrow at once; variant 2 sets its arrow image but waits until the
     * parent calls showArrow. A pageIndex outside 0 and 1, or a variant other than 1 and 2, leaves
     * mainResId at -1.
     */
    private void applyContent() {
        VwcLogger.debug(TAG, "setContent : " + mainIcon + " / " + animIcon);
        int mainResId = -1;
        int arrowResId = -1;

        boolean redesign = Feature.REDESIGN.checkConditions();

        // Before onCreateView the view fields are still null, so nothing is applied.
        if (mainIcon != null) {
            if (redesign) {
                animIcon.setVisibility(View.GONE);
            }
            switch (pageIndex) {
                case 0:
                    if (variant == 1) {
                        mainResId = R.drawable.onboarding_connection_installone_ref;
                        if (!redesign) {
                            arrowResId = R.drawable.onboarding_connection_installone_arrow_ref;
                            showArrow();
                        }
                    } else if (variant == 2) {
                        mainResId = R.drawable.onboarding_connection_installtwo_ref;
                        if (!redesign) {
                            arrowResId = R.drawable.onboarding_connection_installtwo_arrow_ref;
                        }
                    }
                    break;
                case 1:
                    if (variant == 1) {
                        mainResId = R.drawable.onboarding_connection_ignitionone_ref;
                        if (!redesign) {
                            arrowResId = R.drawable.onboarding_connection_ignitionone_arrow_ref;
                            showArrow();
                        }
                    } else if (variant == 2) {
                        mainResId = R.drawable.onboarding_connection_ignitiontwo_ref;
                        if (!redesign) {
                            arrowResId = R.drawable.onboarding_connection_ignitiontwo_arrow_ref;
                        }
                    }
                    break;
                default:
                    break;
            }
            mainIcon.setImageResource(mainResId);
            // -1 means no arrow was chosen (redesign, or an unmatched case), and the overlay keeps
            // whatever image it already had.
            if (arrowResId != -1) {
                animIcon.setImageResource(arrowResId);
            }
        }
    }

    public void setVariant(int variant) {
        this.variant = variant;
    }

    public void setPageIndex(final int newPageIndex)
    {
        this.pageIndex = newPageIndex;
    }

    void showArrow() {
        VwcLogger.debug(TAG, "showArrow " + animIcon);
        if (Feature.REDESIGN.checkConditions()) {
            animIcon.setVisibility(View.GONE);
        } else {
            // Without a view or a loaded animation (the redesign case, or before onCreateView)
            // this branch does nothing.
            if (animIcon != null && arrowAnimation != null) {
                animIcon.setVisibility(View.VISIBLE);
                animIcon.startAnimation(arrowAnimation);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        VwcLogger.debug(TAG, "onCreate");

        View v = inflater.inflate(R.layout.fragment_onboard_pager, container, false);
        mainIcon = (ImageView) v.findViewById(R.id.onboard_pager_main_icon);
        animIcon = (ImageView) v.findViewById(R.id.onboard_pager_anim_icon);
        if (!Feature.REDESIGN.checkConditions()) {
            arrowAnimation = AnimationUtils.loadAnimation(AvaCarApp.getInstance().getApplicationContext(), R.anim.fade_in);
            // Plays the fade-in at twice the duration set in the animation resource; for example,
            // 500 ms becomes 1000 ms.
            arrowAnimation.setDuration(arrowAnimation.getDuration() * 2L);
        }
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyContent();
    }

     /**
      * INVISIBLE keeps the overlay's layout space, unlike GONE in the redesign branch, and cancel
      * stops a fade that is still running.
      */
     void hideArrow() {
        VwcLogger.debug(TAG, "hideArrow " + animIcon);
        if (Feature.REDESIGN.checkConditions()) {
            animIcon.setVisibility(View.GONE);
        } else {
            if (animIcon != null && arrowAnimation != null) {
                animIcon.setVisibility(View.INVISIBLE);
                arrowAnimation.cancel();
            }
        }
    }
}
