/*
 * Shows a full-width overlay card anchored to the bottom of the screen, with an icon, headline,
 * text and up to two buttons. The card slides up when created and slides down before it is
 * dismissed. Factory methods turn resource IDs into strings and pack everything into the arguments
 * Bundle; onCreate unpacks it into fields and onCreateView builds the views from those fields.
 * onResume reconfigures the window so the screen behind stays visible and the window does not
 * block touches outside it. Button clicks, back presses and close() notify the registered
 * EyecatcherListener list before dismissal, and a static showEnabled flag gates every show call
 * across all instances.
 */
package de.daldazo.avacar.ui.views;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.feature.Feature;
import de.daldazo.vwconnect.R;
import de.daldazo.weconnect.ui.utils.DialogManager;

import java.util.ArrayList;
import java.util.List;

import app.core.VwcLogger;

// ╔══════════════════════════════════════════════════════════════════════════╗
// ║ Fragment class responsible for creating an eyecatcher                    ║
// ╚══════════════════════════════════════════════════════════════════════════╝

public class EyecatcherDialogFragment extends DialogFragment
{

    /**
     * Uses the fully qualified class name, since it comes from getName rather than getSimpleName.
     */
    public static final String                  TAG                = EyecatcherDialogFragment.class.getName();
    /**
     * Static, so this one switch silences show() for every instance in the process; it does not
     * dismiss eyecatchers that are already showing.
     */
    public static       boolean                 showEnabled        = true;
    private             int                     iconResId;
    private             EyecatcherType          type;
    private             int                     backgroundColor;
    private             String                  headline;
    private             String                  messageText;
    private             String                  buttonText;
    private             String                  negativeButtonText;
    /**
     * Set in onCreateView; close(), onApplyInsets and the back-press handler all read it, so they
     * rely on the view having been created.
     */
    private             View                    rootView;
    /**
     * Held only in this instance; unlike the texts, listeners are not written to the arguments
     * Bundle, so a fragment recreated from its arguments starts with an empty list.
     */
    private List<EyecatcherListener> listeners = new ArrayList<>();
    private View.OnClickListener backPressedListener;

    public EyecatcherDialogFragment()
    {
        super();
        // Back presses on the dialog are routed through this listener (see onCreateDialog), so
        // back animates the card out via close() instead of cancelling the dialog at once.
        backPressedListener = this::onBackPressedClose;
        View.OnClickListener closeClickedListener = this::onCloseClicked;
    }

    /**
     * Click on positive btn on eyecatcher view
     *
     * @param v - view
     */
    private void onPositiveClicked(View v)
    {
        // Listeners run in registration order before dismiss(), so the fragment is still added
        // while they run; a listener that calls close() also triggers onClose on every listener.
        for (EyecatcherListener l : this.listeners)
        {
            l.onPositiveClicked();
        }
        dismiss();
    }

    /**
     * Click on close btn on eyecatcher view
     *
     * @param view - view
     */
    private void onCloseClicked(View view)
    {
        close();
    }

    /**
     * Click on back btn on eyecatcher view
     *
     * @param view - view
     */
    private void onBackPressedClose(View view)
    {
        close();
    }

    /**
     * Set bottom padding to view.
     *
     * @param view
     *         - view
     * @param insets
     *         - insets
     *
     * @return insets
     */
    private WindowInsets onApplyInsets(View view, final WindowInsets insets)
    {
        // Pads only the bottom, by the system window inset; for example, a 48 px navigation bar
        // gives 48 px of bottom padding, keeping the card above the bar in the full-screen window.
        // The insets are returned unconsumed.
        rootView.setPadding(0, 0, 0, insets.getSystemWindowInsetBottom());
        return insets;
    }

    /**
     * Create eyecatcher object with the given resources
     *
     * @param type
     *         - eyecatcher type
     * @param iconId
     *         - icon
     * @param headlineResId
     *         - headline id
     * @param textResId
     *         - text id
     * @param buttonTextResId
     *         - positive btn text id
     *
     * @return eyecatcher
     */
    public static EyecatcherDialogFragment newInstanceWithOkButton(EyecatcherType type, int iconId, int headlineResId, int textResId,
                                                                   int buttonTextResId)
    {
        String headline = "";
        String text = "";
        // A resource ID of 0 or less means no text; the string then stays empty rather than null.
        if (headlineResId > 0)
        {
            headline = AvaCarApp.getInstance()
                                .getString(headlineResId);
        }

        if (textResId > 0)
        {
            text = AvaCarApp.getInstance()
                            .getString(textResId);
        }

        // Unlike newInstanceFromResources, a missing button text falls back to the OK string, so
        // this factory always produces a positive button.
        String buttonText = (buttonTextResId > 0) ? AvaCarApp.getInstance()
                                                             .getString(buttonTextResId) : AvaCarApp.getInstance()
                                                                                                    .getString(R.string.OK);
        EyecatcherDialogFragment dialog = newInstance(type, iconId, headline, text, buttonText, null);
        // The close-on-click listener is added only for a caller-supplied button text; with the OK
        // fallback, a click just notifies listeners and dismisses without the slide-out animation.
        if (buttonTextResId > 0)
        {
            //for dismissal of eyecatcher when clicking on button
            dialog.addListener(new EyecatcherListener()
            {
                @Override
                public void onPositiveClicked()
                {
                    // Runs inside onPositiveClicked's listener loop, so close() notifies every
                    // listener's onClose before control returns to that loop and to its dismiss().
                    dialog.close();
                }

                @Override
                public void onClose()
                {
                }

                @Override
                public void onNegativeClicked()
                {
                }


            });
        }

        return dialog;
    }

    /**
     * Click on negative btn on eyecatcher view
     *
     * @param view - view
     */
    private void onNegativeClicked(View view)
    {
        // Notifies the listeners in registration order, then dismisses straight away without the
        // slide-out animation, as onPositiveClicked does.
        for (EyecatcherListener l : this.listeners)
        {
            l.onNegativeClicked();
        }
        dismiss();
    }

    /**
     * Create eyecatcher object with resources as string
     *
     * @param type - eyecatcher type
     * @param iconResID - eyecatcher icon
     * @param headline - eyecatcher headline
     * @param text - eyecatcher text
     * @param buttonText - eyecatcher positive btn text
     * @param negativeButtonText - eyecatcher negative btn text
     * @return eyecatcher
     */
    public static EyecatcherDialogFragment newInstance(EyecatcherType type, int iconResID, String headline, String text, String buttonText,
                                                       String negativeButtonText)
    {
        EyecatcherDialogFragment eyecatchFragment = new EyecatcherDialogFragment();

        Bundle args = new Bundle();

        // type must be non-null; its constant name is stored here and read back with
        // EyecatcherType.valueOf in onCreate.
        args.putString("type", type.name());
        args.putInt("icon", iconResID);
        args.putString("headline", headline);
        args.putString("text", text);
        args.putString("buttonText", buttonText);
        // Stored only when present, so in onCreate the containsKey check leaves negativeButtonText
        // null and the negative button is hidden.
        if (negativeButtonText != null) args.putString("negativeButtonText", negativeButtonText);
        eyecatchFragment.setArguments(args);

        return eyecatchFragment;
    }

    /**
     * Create eyecatcher object with the given resources
     *
     * @param type
     *         - eyecatcher type
     * @param iconId
     *         - icon
     * @param headlineResId
     *         - headline id
     * @param textResId
     *         - text id
     * @param buttonTextResId
     *         - positive btn text id
     * @param negativeButtonTextResId
     *         - negative btn text id
     *
     * @return eyecatcher
     */
    public static EyecatcherDialogFragment newInstanceFromResources(EyecatcherType type, int iconId, int headlineResId, int textResId,
                                                                    int buttonTextResId, int negativeButtonTextResId)
    {
        // IDs of 0 or less give an empty headline or text but a null button text. A null button
        // text hides that button in onCreateView, so buttonTextResId 0 with
        // negativeButtonTextResId 0 yields a card with no buttons.
        String headline = (headlineResId > 0) ? AvaCarApp.getInstance()
                                                         .getString(headlineResId) : "";
        String text = (textResId > 0) ? AvaCarApp.getInstance()
                                                 .getString(textResId) : "";
        String buttonText = (buttonTextResId > 0) ? AvaCarApp.getInstance()
                                                             .getString(buttonTextResId) : null;
        String negativeButtonText = (negativeButtonTextResId > 0) ? AvaCarApp.getInstance()
                                                                             .getString(negativeButtonTextResId) : null;
        return newInstance(type, iconId, headline, text, buttonText, negativeButtonText);
    }

    /**
     * Notify listeners, slide the eyecatcher out and dismiss it afterwards
     */
    public void close()
    {
        // Listeners are told first; the dismissal itself happens only when the animation ends, 500
        // ms later.
        for (EyecatcherListener l : this.listeners)
        {
            l.onClose();
        }
        // Moves the root layout from its resting place to 1000 px lower, in absolute pixels rather
        // than relative to its size, sliding it off the bottom edge.
        Animation anim = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 1000.0f);
        anim.setDuration(500);
        anim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                EyecatcherDialogFragment.this.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });
        // Needs onCreateView to have run, because rootView is null before that.
        View eyeCatcherRootView = rootView.findViewById(R.id.eyecatcher_root_layout);
        eyeCatcherRootView.clearAnimation();
        eyeCatcherRootView.setAnimation(anim);
        eyeCatcherRootView.animate();
    }

    /**
     * On dismiss of eyecatcher
     */
    @Override
    public void dismiss()
    {
        // Does nothing when the fragment is not added to an activity.
        if (isAdded())
        {
            // Any exception from the framework dismiss is logged and swallowed, so callers never
            // see it.
            try
            {
                super.dismiss();
            }
            catch (Exception e)
            {
                VwcLogger.logThrowable(e);
            }

            // The DialogManager is notified even when super.dismiss() threw.
            if (Feature.REDESIGN.checkConditions())
            {
                DialogManager.instance.onViewDismissed(this);
            }
        }
    }

    /**
     * Get the dialog fragment theme
     */
    @Override
    public int getTheme()
    {
        // The same style is also passed to setStyle in onCreate and to the Dialog built in
        // onCreateDialog.
        return R.style.EyecatcherDialogStyle;
    }

    /**
     * Get the layout of the dialog fragment
     */
    public int getLayoutResId()
    {
        // Read by onCreateView; a different layout must still contain every view ID that
        // onCreateView and close() look up.
        return R.layout.view_eyecatcher;
    }

    /**
     * When create fragment, retrieve arguments to set member vars
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.EyecatcherDialogStyle);

        // getArguments() must be non-null, so instances have to be built through newInstance or a
        // factory that calls it; getInt returns 0 when the icon key is missing.
        this.iconResId = getArguments().getInt("icon");
        this.headline = getArguments().getString("headline");
        this.messageText = getArguments().getString("text");
        this.buttonText = getArguments().getString("buttonText");
        // An empty or missing type leaves type null and backgroundColor 0, which skips the circle
        // tint in onCreateView; an unknown name makes valueOf throw IllegalArgumentException.
        String typeText = getArguments().getString("type", "");
        if (!TextUtils.isEmpty(typeText))
        {
            this.type = EyecatcherType.valueOf(typeText);
        }

        // backgroundColor holds a color resource ID, not a color value.
        if (this.type != null) this.backgroundColor = this.type.backgroundColor;

        if (getArguments().containsKey("negativeButtonText"))
            this.negativeButtonText = getArguments().getString("negativeButtonText");
    }

    /**
     * Dialog creation
     */
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The anonymous Dialog changes only back handling; its theme comes from getTheme().
        return new Dialog(getActivity(), getTheme())
        {
            @Override
            public void onBackPressed()
            {
                // Passes rootView, although the handler ignores the view argument and simply calls
                // close().
                backPressedListener.onClick(EyecatcherDialogFragment.this.rootView);
            }
        };
    }

    /**
     * Set layout to the rootView and set on click listeners to views
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // In DialogFragment, onCreateDialog runs before onCreateView, so the dialog and its window
        // already exist here.
        if (getDialog() != null && getDialog().getWindow() != null)
        {
            // Set transparent background
            getDialog().getWindow()
                       .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Inflated without a parent, so the root layout parameters from the XML are not applied;
        // the window layout set in onResume decides the size.
        rootView = inflater.inflate(getLayoutResId(), null);
        ImageView eyecatcherIcon = rootView.findViewById(R.id.eyecatcher_icon);
        VWTypeFaceTextView eyecatcherHeadline = rootView.findViewById(R.id.eyecatcher_headline);
        VWTypeFaceTextView eyecatcherText = rootView.findViewById(R.id.eyecatcher_text);
        Button eyecatcherPositiveButton = rootView.findViewById(R.id.eyecatcher_positive_button);
        Button eyecatcherNegativeButton = rootView.findViewById(R.id.eyecatcher_negative_button);

        // An icon ID of 0, from a missing argument, leaves the image view without an image.
        eyecatcherIcon.setImageResource(this.iconResId);
        // A null or empty text hides a button with GONE, so it takes no space in the layout.
        if (this.buttonText != null && !this.buttonText.isEmpty())
        {
            eyecatcherPositiveButton.setText(this.buttonText);
        }
        else
        {
            eyecatcherPositiveButton.setVisibility(View.GONE);
        }
        if (this.negativeButtonText != null && !this.negativeButtonText.isEmpty())
        {
            eyecatcherNegativeButton.setText(this.negativeButtonText);
        }
        else
        {
            eyecatcherNegativeButton.setVisibility(View.GONE);
        }

        eyecatcherHeadline.setText(this.headline);
        eyecatcherText.setText(this.messageText);

        eyecatcherNegativeButton.setOnClickListener(this::onNegativeClicked);
        eyecatcherPositiveButton.setOnClickListener(this::onPositiveClicked);
        // Enlarges the card's shadow outline past its bounds by the elevation at the sides and by
        // twice the elevation at top and bottom. For example, elevation 8 on a 300x200 card gives
        // the rectangle (-8, -16) to (308, 216), drawn with the card corner radius at 25 % alpha.
        rootView.findViewById(R.id.eyecatcher_card).setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int elev = (int)view.getElevation();
                int radius = (int)EyecatcherDialogFragment.this.getContext().getResources().getDimension(R.dimen.card_corner_radius);
                outline.setRoundRect(-elev, -2 * elev, view.getWidth() + elev, view.getHeight() + 2 * elev,
                        radius);
                outline.setAlpha(0.25f);
            }
        });

        // 0 means no type was given; otherwise the resource ID tints both decorative circles.
        if (this.backgroundColor != 0)
        {
            ((ImageView) rootView.findViewById(R.id.eyecatcher_inner_circle)).setBackgroundTintList(getContext().getColorStateList(this.backgroundColor));
            ((ImageView) rootView.findViewById(R.id.eyecatcher_outer_circle)).setBackgroundTintList(getContext().getColorStateList(this.backgroundColor));
        }

        // Starts 1000 px below and ends in place over 500 ms, the mirror of the animation in
        // close().
        Animation slideUpAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 1000.0f, Animation.ABSOLUTE,
                0.0f);
        slideUpAnimation.setDuration(500);

        View eyeCatcherRootView = rootView.findViewById(R.id.eyecatcher_root_layout);
        eyeCatcherRootView.setAnimation(slideUpAnimation);
        eyeCatcherRootView.animate();

        // The listener runs whenever insets are dispatched to the view, so the bottom padding
        // follows changes to the navigation bar.
        rootView.setOnApplyWindowInsetsListener(this::onApplyInsets);
        return rootView;
    }

    /**
     * Set all the params of dialogfragment gravity Add flag windows and set background color to transparent
     */
    @Override
    public void onResume()
    {
        if (getDialog() != null)
        {
            Window window = getDialog().getWindow();
            if (window != null)
            {
                // Removes the dimming and sets NOT_TOUCH_MODAL, so the window does not block
                // touches that fall outside it.
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                window.setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // A full-size window anchored at the bottom, together with the bottom inset
                // padding, places the card at the lower edge of the screen.
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                // set transparent background
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setGravity(Gravity.BOTTOM);

                WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
                // Window animations are switched off; the slide comes from the view animations in
                // onCreateView and close().
                windowLayoutParams.windowAnimations = 0;
                windowLayoutParams.x = 0;
                window.setAttributes(windowLayoutParams);
                // Immersive-sticky mode with layout-hide-navigation lets content extend under the
                // navigation bar, which onApplyInsets then offsets with padding.
                getDialog().getWindow()
                           .getDecorView()
                           .setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            }
            super.onResume();
        }
    }

    /**
     * Clear Windows flags modifications
     */
    @Override
    public void onStop()
    {
        super.onStop();
        // This clears FLAG_FULLSCREEN on the dialog's window, where onResume set it.
        if (getDialog() != null && getDialog().getWindow() != null)
        {
            WindowManager.LayoutParams windowLayoutParams = getDialog().getWindow()
                                                                       .getAttributes();
            windowLayoutParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getDialog().getWindow()
                       .setAttributes(windowLayoutParams);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag)
    {
        // When showEnabled is false the call silently does nothing, so no listener callbacks or
        // DialogManager notices follow.
        if (showEnabled)
        {
            try
            {
                // Exceptions from the fragment transaction are logged, not rethrown.
                super.show(manager, tag);
            }
            catch (Exception e)
            {
                VwcLogger.logThrowable(e);
            }
        }
    }

    /**
     * Add eyecatcher listener to list
     *
     * @param listener - EyecatcherListener
     */
    public void addListener(EyecatcherListener listener)
    {
        // Duplicates are detected with equals, so adding the same listener twice has no effect.
        if (!this.listeners.contains(listener))
            this.listeners.add(listener);
    }

    /**
     * The EyecatcherListener interface
     */
    public interface EyecatcherListener
    {
        /**
         * Every callback defaults to a no-op, so an implementer overrides only the ones it needs.
         */
        default void onPositiveClicked() {}

        default void onClose() {}

        default void onNegativeClicked() {}
    }

    /**
     * EyecatcherListenerAdapter abstract class
     */
    public static abstract class EyecatcherListenerAdapter
            implements EyecatcherListener {

        /**
         * Only onClose and onNegativeClicked are restated as empty bodies; onPositiveClicked keeps
         * the interface default.
         */
        @Override
        public void onClose() {
        }

        @Override
        public void onNegativeClicked() {
        }
    }

    /**
     * Eycatcher types
     */
    public enum EyecatcherType
    {

        /**
         * Each constant maps to the same info background color resource, which onCreate copies
         * into the fragment's backgroundColor.
         */
        Homescreen(R.color.eyecatcher_info_background),
        MyVolkswagen(R.color.eyecatcher_info_background),
        Trips(R.color.eyecatcher_info_background),
        Statistics(R.color.eyecatcher_info_background),
        Challenges(R.color.eyecatcher_info_background),
        FuelMonitor(R.color.eyecatcher_info_background),
        ServicePartner(R.color.eyecatcher_info_background),
        Help(R.color.eyecatcher_info_background),
        Support(R.color.eyecatcher_info_background),
        PDU(R.color.eyecatcher_info_background),
        PersonalizeProValues(R.color.eyecatcher_info_background);

        int backgroundColor;

        EyecatcherType(@ColorRes int backgroundColor)
        {
            this.backgroundColor = backgroundColor;
        }
    }

}
