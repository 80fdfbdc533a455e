/*
 * Plays a one-time intro screen. The screen slides in from the bottom, and a car image shakes and
 * grows over 1700 ms. Three firework images and a banner then pop in one after another while the
 * headline fades in. onResume builds and starts all the animations, and each frame of the car
 * animation goes through applyAnimationFrame, which on the last frame schedules finishAfterDelay
 * on the shared handler. Touching anywhere closes the screen early, and every close goes through
 * the overridden finish so the screen slides out downward.
 */
package de.daldazo.avacar.ui.connect.firststart;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.vwconnect.R;

import app.core.ChallengeIconLoader;
import app.core.HtmlTextHelper;

/**
 * Activity shows up on first connection and runs intro animation
 */
public class InitialConnectionAnimationActivity extends AppCompatActivity {

    /**
     * Shared by applyAnimationFrame, which posts the delayed close, and onResume, which clears any
     * pending post before restarting the animation.
     */
    private final Handler finishHandler = new Handler();

    /**
     * Kept so that a resumed screen can cancel the previous car animation before it starts a new
     * one.
     */
    private Animator carAnimator;

    private void applyAnimationFrame(ImageView carImage, ValueAnimator animation) {

        float animProgress = (float)animation.getAnimatedValue();
        // Progress runs from 0 to 100, and the shake strength grows with it while the scale grows
        // from 0.6 to 1.0. For example, at 50 the amplitude is 12.5 and the scale is 1 - 50*0.004
        // = 0.8.
        float amplitude = 0.25f * animProgress;
        float scale = 1 - ((100-animProgress)*0.004f);

        // Math.random() is in [0,1), so each offset factor is in (-0.5, 0.5] and the car moves by
        // at most half the amplitude, about 12.5 px at the end.
        float x = (float) (0.5f - Math.random());
        float y = (float) (0.5f - Math.random());

        carImage.setTranslationX(amplitude * x);
        carImage.setTranslationY(amplitude * y);
        carImage.setScaleX(scale);
        carImage.setScaleY(scale);


        // The animator's final frame reports exactly 100, so this runs once per run: the car is
        // re-centred and the screen closes 3 seconds later.
        if (animProgress == 100) {
            carImage.setTranslationX(0f);
            carImage.setTranslationY(0f);

            finishHandler.postDelayed(this::finishAfterDelay, 3000);
        }
    }

    /**
     * Returns true to consume the touch, so any touch on the root view closes the screen at once.
     */
    private boolean onTouchDismiss(View v, MotionEvent event) {
        finish();
        return true;
    }

    private void finishAfterDelay() {
        finish();
    }

    /**
     * Every close, whether from touch or from the timer, ends here, so the slide-out transition is
     * always applied.
     */
    @Override
    public void finish(){
        super.finish();
        overridePendingTransition(R.anim.do_nothing, R.anim.slide_bottom_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This is the entering transition: the screen slides up from the bottom while the previous
        // screen stays in place.
        overridePendingTransition(R.anim.slide_bottom_in, R.anim.do_nothing);

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.activity_initial_connection_animation, null);

        setContentView(view);

        ChallengeIconLoader.setStatusBarColor(this, R.color.vwWhite);
        view.setOnTouchListener(this::onTouchDismiss);
    }

    @Override
    public void onResume() {
        super.onResume();

        TextView headline = (TextView) this.findViewById(R.id.initial_connection_headline);
        headline.setText(HtmlTextHelper.fromHtml(this.getString(R.string.onboarding_hello_title), Html.FROM_HTML_MODE_LEGACY));

        ImageView carImage = this.findViewById(R.id.car);

        ImageView fireworkImg_1 = findViewById(R.id.firework_color);
        // The fireworks and the banner start hidden, and their pop animations are timed below.
        fireworkImg_1.setVisibility(View.INVISIBLE);

        ImageView fireworkImg_2 = findViewById(R.id.firework_blue);
        fireworkImg_2.setVisibility(View.INVISIBLE);

        ImageView fireworkImg_3 = findViewById(R.id.firework_red);
        fireworkImg_3.setVisibility(View.INVISIBLE);

        View fireworkBanner = findViewById(R.id.connection_animation_banner_layout);
        fireworkBanner.setVisibility(View.INVISIBLE);

        Animation fw1 = AnimationUtils.loadAnimation(AvaCarApp.getInstance(), R.anim.badge_plop);
        Animation fw2 = AnimationUtils.loadAnimation(AvaCarApp.getInstance(), R.anim.badge_plop);
        Animation fw3 = AnimationUtils.loadAnimation(AvaCarApp.getInstance(), R.anim.badge_plop);
        Animation fwBanner = AnimationUtils.loadAnimation(AvaCarApp.getInstance(), R.anim.badge_plop);

        // Offsets count from the animation start. The first firework begins at 1700 ms, which
        // matches the car animation's duration, and the others follow 110 ms apart, with the
        // banner alongside the last one at 1920 ms.
        fw2.setStartOffset(1700);
        fw3.setStartOffset(1810);
        fw1.setStartOffset(1920);
        fwBanner.setStartOffset(1920);

        Animation fadeInAnim = AnimationUtils.loadAnimation(AvaCarApp.getInstance(), R.anim.fade_in);
        fadeInAnim.setStartOffset(200);
        fadeInAnim.setDuration(500);

        // Clears a close still pending from an earlier run and stops the old car animation, so
        // resuming again restarts cleanly instead of closing the screen mid-animation.
        finishHandler.removeCallbacksAndMessages(null);
        if (carAnimator != null) {
            carAnimator.cancel();
        }
        Animator motorAnim = ValueAnimator.ofFloat(0f, 100f);
        carAnimator = motorAnim;
        ((ValueAnimator) motorAnim).setDuration(1700);
        ((ValueAnimator) motorAnim).addUpdateListener((animation) -> applyAnimationFrame(carImage, animation));
        motorAnim.start();


        headline.startAnimation(fadeInAnim);
        fireworkImg_2.startAnimation(fw2);
        fireworkImg_3.startAnimation(fw3);
        fireworkImg_1.startAnimation(fw1);

        // With overshoot tension 2, the banner's animation runs past its end value and then
        // settles back.
        fwBanner.setInterpolator( new OvershootInterpolator( 2 ) );
        fireworkBanner.startAnimation(fwBanner);


    }


}
