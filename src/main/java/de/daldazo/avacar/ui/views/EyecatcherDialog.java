/*
 * Shows a full-width, non-modal banner anchored to the top of the screen, with an icon, headline,
 * text and up to two buttons, coloured by an EyecatcherType. The static newInstance methods pack
 * everything into the arguments Bundle, onCreate reads it back into fields, and onCreateView
 * builds and wires the views from those fields. onResume then sets up the window, and onStop
 * clears the fullscreen flag again. Button taps and the close controls report to the registered
 * listeners. Closing first notifies the listeners, then slides the view up and dismisses at the
 * end of the animation.
 */
package de.daldazo.avacar.ui.views;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.vwconnect.R;

import java.util.ArrayList;
import java.util.List;

import app.core.VwcLogger;

/**
 * Dialog showing infos to the user
 */
public class EyecatcherDialog extends DialogFragment {

    View rootView;
    public static boolean canShow = true;
    /**
     * Kept as a public constant; nothing in this class reads it.
     */
    public static final String CLASS_NAME = "de.daldazo.avacar.ui.views.JHUKvtD3OU";
    private EyecatcherType type;
    private int icon;
    private String headline;
    private String text;
    private String buttonText;
    private String negativeButtonText;
    /**
     * -1 is the sentinel for "leave the layout's scale alone". Like the listeners, it is held only
     * in a field and not in the arguments.
     */
    private float iconScale = -1;
    private List<EyecatcherListener> listeners = new ArrayList<EyecatcherListener>();

    public interface EyecatcherListener {
        void onPositiveClick();

        void onNegativeClick();

        void onClose();
    }

    /**
     * Registers a TouchDelegate on rootView that covers the given button's area. The rectangle is
     * built from the button's position on screen and its width and height. Any delegate already on
     * rootView is kept and chained, so both buttons keep working. For example, the positive call
     * installs A with previous null, and the negative call then installs B wrapping A.
     */
    private void expandTouchArea(final View bigView) {
        Rect bounds = new Rect();
        int[] bigViewLocation = new int[2];
        bigView.getHitRect(bounds);
        bigView.getLocationOnScreen(bigViewLocation);
        bounds.top = bigViewLocation[1];
        bounds.left = bigViewLocation[0];
        bounds.bottom = bigViewLocation[1] + bigView.getHeight();
        bounds.right = bigViewLocation[0] + bigView.getWidth();
        final TouchDelegate previous = rootView.getTouchDelegate();
        rootView.setTouchDelegate(new TouchDelegate(bounds, bigView) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // Tries this delegate's own area first and falls back to the chained earlier one,
                // so the event counts as handled if either one takes it.
                return super.onTouchEvent(event) || (previous != null && previous.onTouchEvent(event));
            }
        });
    }

    public static EyecatcherDialog newInstance(EyecatcherType type,
                                               int icon,
                                               int headline,
                                               int text,
                                               int buttonText) {
        // A resource id of 0 or less becomes "" for the headline and text, and null for the button
        // text. A null button text hides the positive button, so buttonText 0 gives no positive
        // button. This overload never sets a negative button.
        return EyecatcherDialog.newInstance(type,
                                            icon,
                                            headline > 0 ? AvaCarApp.getInstance().getString(headline) : "",
                                            text > 0 ? AvaCarApp.getInstance().getString(text) : "",
                                            buttonText > 0 ? AvaCarApp.getInstance().getString(buttonText) : null, null);
    }

    public static EyecatcherDialog newInstance(EyecatcherType type, int icon, String headline, String text, String buttonText, String negativeButtonText) {
        EyecatcherDialog fragment = new EyecatcherDialog();
        Bundle args = new Bundle();
        args.putString("type", type.name());
        args.putInt("icon", icon);
        args.putString("headline", headline);
        args.putString("text", text);
        args.putString("buttonText", buttonText);
        // The key is written only when present. onCreate checks containsKey, so a missing key
        // leaves negativeButtonText null and the negative button hidden.
        if (negativeButtonText != null) {
            args.putString("negativeButtonText", negativeButtonText);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Skips dismissing once the fragment is no longer added, so a close animation that ends after
     * removal does nothing.
     */
    public void dismiss() {
        if (isAdded()) {
            super.dismiss();
        }
    }

    public void setIconScale(float scale) {
        iconScale = scale;
    }

    public void addListener(EyecatcherListener listener) {
        // Duplicate registrations, by equals, are ignored, so each listener gets every callback
        // once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE,
                 R.style.EyecatcherDialogStyle);
        // Arguments must come from newInstance. The type string is the enum name written there,
        // and valueOf rejects any other value.
        this.type = EyecatcherType.valueOf(getArguments().getString("type"));
        this.icon = getArguments().getInt("icon");
        this.headline = getArguments().getString("headline");
        this.text = getArguments().getString("text");
        this.buttonText = getArguments().getString("buttonText");
        if (getArguments().containsKey("negativeButtonText")) {
            this.negativeButtonText = getArguments().getString("negativeButtonText");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle b) {

        // The empty onBackPressed means the back key does not close the dialog. Only the close
        // area and close button do.
        final Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
            }
        };

        return dialog;
    }

    /**
     * Field initialiser; rootView is read at click time, after onCreateView has set it.
     */
    View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // close dialog
            for (EyecatcherListener l : listeners)
                l.onClose();

            // Animation
            Animation animation = new TranslateAnimation(0, 0, 0, -500);
            animation.setDuration(500);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    dismiss();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // Stops a still-running slide-in so the slide-out replaces it instead of queuing.
            rootView.clearAnimation();
            rootView.setAnimation(animation);
            rootView.animate();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.view_eyecatcher, null);

        ImageView ivIcon = (ImageView) rootView.findViewById(R.id.eyecatcher_icon);
        TextView tvHeadline = (TextView) rootView.findViewById(R.id.eyecatcher_headline);
        TextView tvText = (TextView) rootView.findViewById(R.id.eyecatcher_text);
        Button btPositive = (Button) rootView.findViewById(R.id.eyecatcher_positive_button);
        Button btNegative = (Button) rootView.findViewById(R.id.eyecatcher_negative_button);


        ivIcon.setImageResource(icon);
        // A scale set through setIconScale is applied only here. For example, 0.5f set before the
        // view is built draws the icon at half size, while a call made after onCreateView has no
        // effect.
        if (iconScale != -1) {
            ivIcon.setScaleX(iconScale);
            ivIcon.setScaleY(iconScale);
        }
        tvHeadline.setTextColor(rootView.getResources().getColor(type.headlineColor));
        tvText.setTextColor(rootView.getResources().getColor(type.textColor));

        rootView.setBackgroundColor(rootView.getResources().getColor(type.backgroundColor));

        if (buttonText == null || buttonText.isEmpty()) {
            btPositive.setVisibility(View.GONE);
        } else {
            btPositive.setText(buttonText);
            // Button text uses the type's background colour, not its text colour.
            btPositive.setTextColor(rootView.getResources().getColor(type.backgroundColor));
        }

        if (negativeButtonText == null || negativeButtonText.isEmpty()) {
            btNegative.setVisibility(View.GONE);
        } else {
            btNegative.setText(negativeButtonText);
            btNegative.setTextColor(rootView.getResources().getColor(type.backgroundColor));
        }

        tvHeadline.setText(headline);
        tvText.setText(text);

        // Both button handlers only notify listeners and do not dismiss, so a listener must close
        // the dialog if that is wanted.
        btNegative.setOnClickListener(v -> {
            for (EyecatcherListener l : listeners) {
                l.onNegativeClick();
            }
        });

        btPositive.setOnClickListener(v -> {
            for (EyecatcherListener l : listeners) {
                l.onPositiveClick();
            }
        });

        // Animation
        Animation animation = new TranslateAnimation(0, 0, -500, 0);
        animation.setDuration(500);
        rootView.setAnimation(animation);
        rootView.animate();

        rootView.findViewById(R.id.close_area).setOnClickListener(closeClickListener);
        rootView.findViewById(R.id.close_button).setOnClickListener(closeClickListener);

        ViewTreeObserver vto = rootView.getViewTreeObserver();
        // Waits for the first layout so the buttons have a real size and screen position. The
        // listener removes itself, so the touch areas are set up once. Hidden (GONE) buttons
        // measure zero and give an empty area.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootView.post(() -> {
                    expandTouchArea(btPositive);
                    expandTouchArea(btNegative);
                });
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        // getDialog can be null when the fragment shows no dialog, so the window is only set up
        // when one exists.
        final Dialog d = getDialog();
        if (d != null) {
            d.setCanceledOnTouchOutside(false);
            Window window = getDialog().getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Not touch-modal: touches outside the banner go to the activity beneath, and with no
            // dimming that screen stays fully visible.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
                            WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Full screen width, with height following the content, pinned to the top on a
            // transparent window background.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                             WindowManager.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setGravity(Gravity.TOP);

            WindowManager.LayoutParams wlp = window.getAttributes();
            // Turns off the window's own enter and exit animations, so only the view's slide
            // animations play.
            wlp.windowAnimations = 0;
            wlp.x = 0;

            window.setAttributes(wlp);
        }

        super.onResume();
    }

    /**
     * Clears FLAG_FULLSCREEN on the dialog's window, where onResume set it.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (getDialog() != null && getDialog().getWindow() != null) {
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            // Clears only the fullscreen bit and keeps every other flag that onResume set.
            params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getDialog().getWindow().setAttributes(params);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // canShow is static and shared by all instances: while it is false, show does nothing.
        // Exceptions from the fragment transaction are logged and swallowed, so the caller is not
        // told of a failed show.
        if (canShow) {
            try {
                super.show(manager, tag);
            } catch (Exception e) {
                VwcLogger.logThrowable(e);
            }
        }
    }

    /**
     * Each constant pairs three colour resource ids in the order background, headline, text. PDU
     * uses general palette colours instead of dedicated eyecatcher ones.
     */
    public enum EyecatcherType {
        Homescreen(R.color.eyecatcher_backgroud_Homescreen,
                   R.color.eyecatcher_headline_Homescreen,
                   R.color.eyecatcher_text_Homescreen),

        MyVolkswagen(R.color.eyecatcher_backgroud_MyVolkswagen,
                     R.color.eyecatcher_headline_MyVolkswagen,
                     R.color.eyecatcher_text_MyVolkswagen),

        Trips(R.color.eyecatcher_backgroud_trips,
              R.color.eyecatcher_headline_trips,
              R.color.eyecatcher_text_trips),

        Statistics(R.color.eyecatcher_backgroud_statistics,
                   R.color.eyecatcher_headline_statistics,
                   R.color.eyecatcher_text_statistics),

        Challenges(R.color.eyecatcher_backgroud_Challenges,
                   R.color.eyecatcher_headline_Challenges,
                   R.color.eyecatcher_text_Challenges),

        FuelMonitor(R.color.eyecatcher_backgroud_refuel,
                    R.color.eyecatcher_headline_refuel,
                    R.color.eyecatcher_text_refuel),

        ServicePartner(R.color.eyecatcher_backgroud_service_partner,
                       R.color.eyecatcher_headline_service_partner,
                       R.color.eyecatcher_text_service_partner),

        Help(R.color.eyecatcher_backgroud_help,
             R.color.eyecatcher_headline_help,
             R.color.eyecatcher_text_help),

        Support(R.color.eyecatcher_backgroud_support,
                R.color.eyecatcher_headline_support,
                R.color.eyecatcher_text_support),

        PDU(R.color.vwPrimaryBlue,
            R.color.vwPrimaryBlueDark,
            R.color.vwWhite);

        /**
         * Resource ids, not colour values; onCreateView resolves them through getColor.
         */
        int backgroundColor;
        int headlineColor;
        int textColor;

        EyecatcherType(int backgroundColor, int headlineColor, int textColor) {
            this.backgroundColor = backgroundColor;
            this.headlineColor = headlineColor;
            this.textColor = textColor;
        }

    }
}
