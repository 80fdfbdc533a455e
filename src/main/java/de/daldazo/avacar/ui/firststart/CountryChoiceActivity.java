/*
 * Runs the onboarding screen where the user picks a country of residence and then goes through the
 * legal dialogs before the app moves on. onCreate restores a stored country ISO code from
 * PreferenceStore, draws that country's flag clipped to a circle once layout has run, and launches
 * the location permission request. Tapping the earth image opens a picker backed by
 * CountryAdapter. Its selectCountryAt stores the choice, redraws the flag and enables continue.
 * Continue calls advanceFromLegal, which shows at most one pending dialog per call; the accept
 * handlers save consent and call it again, and once nothing is pending it routes by the
 * "continue_to_activity" intent extra.
 */
package de.daldazo.avacar.ui.firststart;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.connectivity.DoucmentConsentJobService;
import de.daldazo.avacar.model.lawfull.LegalText;
import de.daldazo.avacar.ui.language.Country;
import de.daldazo.avacar.ui.profile.TokenActivity;
import de.daldazo.vwconnect.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.core.AnalyticsSettings;
import app.core.BaseActivity;
import app.core.ChallengeIconLoader;
import app.core.DialogBuilder;
import app.core.AlertHelper;
import app.core.VwcLogger;
import app.core.NetworkUtils;
import app.core.PermissionHelper;
import app.core.PreferenceStore;
import app.core.ProfileNavigation;
import app.core.AccessibilityHelper;
import app.core.ShutdownWecDialogs;
import kotlin.Unit;

/**
 * Activity for onboarding where country of residence is chosen
 *
 */
public class CountryChoiceActivity extends BaseActivity {

    /**
     * Tag for the debug log written when drawing the stored flag fails.
     */
    private final String TAG = CountryChoiceActivity.class.getSimpleName();

    private ImageView earthImage;
    private ImageView littleCircle;
    private ImageView littleSnowflake;
    private ImageView littleStar;
    private TextView countryText;

    private CountryAdapter countryAdapter;
    private Country selectedCountry;
    private Button continueButton;
    /**
     * Value of the "continue_to_activity" extra, matched case-insensitively against the dongle,
     * main and login targets. When it is null or matches none of them, finishing the legal flow
     * neither navigates nor finishes the activity.
     */
    private String continueTarget;

    /**
     * Set to this in onCreate and used for the legal dialogs and for scheduling the consent job.
     */
    private Context context;

    // register listeners for dialog button
    private DialogInterface.OnClickListener termsAcceptListener = (dialog, which) -> {
        onTermsAccepted(dialog, which);
    };

    /**
     * Positive-button listener of the cookie dialog; accepting saves cookie consent and re-enters
     * advanceFromLegal.
     */
    private DialogInterface.OnClickListener legalAcceptListener = (dialog, which) -> {
        onCookieConsentAccepted(dialog, which);
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the layout is set; it stays null when the extra is absent.
        continueTarget = getIntent().getStringExtra("continue_to_activity");
        setContentView(R.layout.activity_country_choice);

        context = this;

        // Only non-beta builds apply the vwBackground color through ChallengeIconLoader.
        if (!AvaCarApp.isBetaBuild()) {
            ChallengeIconLoader.applyColor(this, R.color.vwBackground);
        }
        littleCircle = findViewById(R.id.little_circle);
        littleSnowflake = findViewById(R.id.little_snowflake);
        littleStar = findViewById(R.id.little_star);


        earthImage = findViewById(R.id.earth_or_country);
        earthImage.setOnClickListener(this::onEarthClicked);

        // The adapter sorts the release countries by their localized names, so the picker's row
        // indexes refer to that sorted order.
        countryAdapter = new CountryAdapter(this, R.layout.simple_list_entry, Country.getReleaseCountries());
        continueButton = findViewById(R.id.choose_country_continue_button);
        // The null default means no country has been chosen yet; continue then stays disabled
        // until the user picks one in the picker.
        String countryIsoStored = PreferenceStore.INSTANCE.getStringWithDefault("chosen_country", null);

        if (countryIsoStored != null) {
            selectedCountry = Country.fromIsoCode(countryIsoStored);
            View lay = findViewById(R.id.the_whole_layout);
            // The flag needs earthImage's measured width and height, which are still zero in
            // onCreate. Drawing is therefore deferred to the first layout pass, and the finally
            // block unregisters the listener so it runs once even when loadCountryFlag throws.
            lay.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        loadCountryFlag();
                    } catch (Exception e) {
                        VwcLogger.debug(TAG, "Error setting flag graphic! " + e.toString());
                    } finally {
                        lay.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
            continueButton.setEnabled(true);
        } else {
            continueButton.setEnabled(false);
        }

        countryText = findViewById(R.id.country_text);
        // Stays registered across layout passes until selectedCountry is set; it then styles the
        // text once and unregisters. A country picked later is therefore styled on the next layout
        // pass.
        countryText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            ViewTreeObserver.OnGlobalLayoutListener listener = this;

            @Override
            public void onGlobalLayout() {
                if (selectedCountry != null) {
                    styleCountryText();
                    countryText.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
                }
            }
        });

        continueButton.setOnClickListener(this::onContinueClicked);
        ImageView spinningCircle = findViewById(R.id.spinning_circle);

        // Both branches start the rotation. The three small icons fade in with random timing only
        // when the build is neither beta nor supports background sync; otherwise they are hidden.
        if (!AvaCarApp.isBetaBuild() && !AvaCarApp.supportsBackgroundSync()) {
            spinningCircle.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_in_circle));
            startLogoAnimations();
        } else {
            spinningCircle.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_in_circle));
            littleCircle.setVisibility(View.GONE);
            littleSnowflake.setVisibility(View.GONE);
            littleStar.setVisibility(View.GONE);
        }

        // Registers the result callback and launches the fine and coarse location request at once.
        // A fine grant leads on to a background location request, a coarse-only grant to the
        // approximate-location dialog, and a denial does nothing.
        PermissionHelper.registerPermissionLauncher(this, new PermissionHelper.LocationPermissionCallback() {
            @Override
            public void onFineLocationGranted() {
                PermissionHelper.requestPermissionWithoutCallback(CountryChoiceActivity.this, PermissionHelper.Permission.LOCATION_BACKGROUND);
            }

            @Override
            public void onCoarseLocationGranted() {
                showApproximateLocationDialog();
            }

            @Override
            public void onLocationDenied() {

            }
        }).launch(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
    }

    private void showApproximateLocationDialog() {
        // Rechecks the coarse permission before explaining approximate location, so the dialog
        // appears only when coarse access is actually held.
        boolean coarseLocationGranted = PermissionHelper.isGranted(PermissionHelper.Permission.LOCATION_COARSE);
        if (coarseLocationGranted) {
            DialogBuilder builder = new DialogBuilder(this);
            builder.setTitle(getString(R.string.important_note));
            builder.setMessage(getString(R.string.approximate_location_system_dialogue_text));
            builder.setNegativeButton(R.string.no, CountryChoiceActivity::ignoreDialogClick);
            builder.setPositiveButton(R.string.terms_of_use_4_popup_to_settings, this::onBackgroundLocationClicked);
            // The dialog cannot be cancelled, so the user must answer with one of its two buttons.
            builder.setCancelable(false);
            builder.show();
        }
    }

    /**
     * No-op listener for the dialog's "No" button.
     */
    private static void ignoreDialogClick(DialogInterface dialog, int which) {
        // intentionally empty
    }

    /**
     * Builds the resource name "flag_" + lowercase ISO code + "_big", so "DE" looks up
     * flag_de_big. India and Taiwan use their own drawables instead. It needs a non-null
     * selectedCountry and an earthImage that has already been laid out.
     */
    private void loadCountryFlag() {
        int imageResource = AvaCarApp.getInstance().getResources().getIdentifier("flag_" + selectedCountry.getIsoCode().toLowerCase() + "_big",
                "drawable", AvaCarApp.getInstance().getPackageName());

        if (selectedCountry == Country.India) {
            imageResource = AvaCarApp.getInstance().getResources().getIdentifier("onboarding_countrychoice_earth",
                    "drawable", AvaCarApp.getInstance().getPackageName());
        }
        if (selectedCountry == Country.Taiwan) {
            imageResource = AvaCarApp.getInstance().getResources().getIdentifier("onboarding_countrychoice_taiwan",
                    "drawable", AvaCarApp.getInstance().getPackageName());
        }

        // getIdentifier returns 0 when no drawable has that name; the earth image is then shown as
        // a fallback.
        if (imageResource > 0) {

            int w = earthImage.getWidth();
            int h = earthImage.getHeight();

            Drawable drawable = getResources().getDrawable(imageResource);
            // The cast requires the drawable resource to be a bitmap.
            Bitmap map = ((BitmapDrawable) drawable).getBitmap();

            float ratio = (float) map.getWidth() / (float) map.getHeight();

            // Scales to the view height and keeps the aspect ratio. A 300x200 bitmap has a ratio
            // of 1.5, so with h=400 it becomes 600x400.
            Bitmap scaledMap = Bitmap.createScaledBitmap(map, (int) (ratio * h), h, true);

            Paint mainPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            Paint mask = new Paint(Paint.ANTI_ALIAS_FLAG);
            // SRC_IN keeps the bitmap's pixels only where the circle has already been drawn, which
            // clips the flag to the circle.
            mask.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            // The result has the view's size. The scaled image is shifted left by half its excess
            // width: 600 wide in a 400-wide view gives an offset of -100.
            Bitmap resultImage = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resultImage);

            // circular mask, drawn 3px above the vertical center
            int halfHeight = h / 2;
            // With w=h=400, the circle is centred at about (201, 197) with a radius of 200*0.9315
            // = 186.3.
            canvas.drawCircle(w / 1.99f, halfHeight - 3, halfHeight * 0.9315f, mainPaint);

            // center the scaled image horizontally inside the mask
            canvas.drawBitmap(scaledMap, -((scaledMap.getWidth() - w) / 2), 0, mask);
            earthImage.setImageBitmap(resultImage);
            // The country name is set only in this branch; the fallback branch leaves the earlier
            // text unchanged.
            countryText.setText(getResources().getString(selectedCountry.getNameResId()));
        } else {
            earthImage.setImageDrawable(AvaCarApp.getInstance().getDrawable(R.drawable.onboarding_countrychoice_earth));
        }
    }

    private void styleCountryText() {
        // Called only once a country is selected, from the countryText layout listener.
        countryText.setTextColor(getResources().getColor(R.color.vwWhite));

        countryText.setShadowLayer(5, 2, 2, Color.BLACK);
    }

    /**
     * Click on earth image, open country select menu.
     *
     * @param view View which was clicked
     */
    private void onEarthClicked(View view) {
        showCountryPicker();
    }

    private void showCountryPicker() {
        new DialogBuilder(this).setTitle(R.string.choose_country)
                .setAdapter(countryAdapter, (d, which) -> {
                    onCountryPicked(d, which);
                }).show();
    }

    private void onCountryPicked(DialogInterface dialog, int which) {
        countryAdapter.selectCountryAt(which);
    }

    /**
     * Click on "continue" button.
     *
     * @param view View which was clicked
     */
    private void onContinueClicked(View view) {
        advanceFromLegal();
    }

    /**
     * Declining the terms closes the activity without saving any legal dates.
     */
    private void onLegalDeclined(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Matches the Kotlin callback type of createUnderstoodDialog and restarts the legal flow after
     * the shutdown notice.
     */
    private Unit legalCheckDone() {
        advanceFromLegal();
        return null;
    }

    // Shows the shutdown notice, the terms of use dialog or the cookie dialog, depending on
    // the current legal state. The dialogs call this method again once they are accepted.
    // When neither the shutdown notice nor the terms or cookie dialog is pending, continues to the target
    // passed in the intent.
    private void advanceFromLegal() {

        ShutdownWecDialogs shutdownDialogs = ShutdownWecDialogs.INSTANCE;
        // The shutdown notice has top priority; while it is pending, no other dialog is shown and
        // no routing happens.
        boolean needsLegalCheck = shutdownDialogs.shouldShowFirstDialog();

        // Despite its name, snowShowCookieDialog is derived from TERMS_OF_USE and is false when
        // the terms dialog must be shown. cookieDialogPending is derived from COOKIE in the same
        // way.
        boolean snowShowCookieDialog = !LegalText.TERMS_OF_USE.isNewerThanNewSettingDate();
        boolean cookieDialogPending = !LegalText.COOKIE.isNewerThanNewSettingDate();
        if (needsLegalCheck) {
            shutdownDialogs.createUnderstoodDialog(context, this::legalCheckDone).show();
        } else if (!snowShowCookieDialog) {
            DialogBuilder dialog = new DialogBuilder(context, R.layout.fragment_we_info_dialog_among_themselves);
            String text = getString(R.string.dialog_onboarding_disclaimer);
            // Relies on selectedCountry being set, because continue is enabled only after a stored
            // or picked country.
            if (selectedCountry.isLegalAgeConsent()) {
                text += "\n\n" + getString(getAgeConfirmationRes(selectedCountry));
            }

            // Makes the privacy and terms passages in the text clickable, each one launching its
            // legal text.
            final CharSequence message = AccessibilityHelper.applyClickableText(text, new AccessibilityHelper.ClickAction[]{
                    LegalText.PRIVACY.createLaunchRunnable(this, true),
                    LegalText.TERMS_OF_USE.createLaunchRunnable(this, true)});

            dialog.setTitle(R.string.title_activity_Rechtliches);
            dialog.setMessage(message);
            // Accepting saves the terms and privacy dates, schedules the consent job, and calls
            // this method again.
            dialog.setPositiveButton(R.string.accept, termsAcceptListener);
            dialog.setNegativeButton(R.string.decline, this::onLegalDeclined);
            dialog.show();
        } else if (!cookieDialogPending) {
            showCookieDialog(this, R.layout.fragment_we_info_dialog_among_themselves);
        }

        // Routing happens only when all three checks are clear. If a dialog was shown in this
        // call, routing waits for its accept handler to re-enter. Declining cookies does not
        // re-enter, so the user must press continue again.
        if (!needsLegalCheck && snowShowCookieDialog && cookieDialogPending) {
            PreferenceStore store = PreferenceStore.INSTANCE;
            store.setBoolean("first_start_screen_seen", true);

            Intent intent = new Intent();
            // The three targets are checked independently, but only one can match because their
            // values differ.
            if ("continue_to_dongle".equalsIgnoreCase(continueTarget)) {
                intent.setClass(this, ConnectActivity.class);
                startActivity(intent);
                finish();
            }
            if ("continue_to_main".equalsIgnoreCase(continueTarget)) {
                // Returning to main also clears the show_country_selection flag before finishing.
                store.setBoolean("show_country_selection", false);
                finish();
            }

            if ("continue_to_login".equalsIgnoreCase(continueTarget)) {
                // Offline, only a toast is shown and the activity stays open, so continue can be
                // retried.
                if (!NetworkUtils.isConnected(this)) {
                    AlertHelper.showToastResource(R.string.no_internet_connection);
                } else {
                    Intent i = new Intent(this, TokenActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("FIRST_START", true);
                    i.putExtra("FROM_ONBORDING", true);
                    i.putExtra("FROM_REAL_ONBOARDING", true);
                    // The backend is initialised before TokenActivity starts with request code 791
                    // and the first-start extras.
                    AvaCarApp.getInstance().initBackend();
                    ProfileNavigation.startActivityOrShowError(this, i, 791);
                    finish();
                }
            }


        }
    }

    /**
     * dialogId is a layout resource passed to DialogBuilder.
     */
    private void showCookieDialog(Activity activity, int dialogId) {
        DialogBuilder dialog = new DialogBuilder(activity, dialogId);

        PreferenceStore prefs = PreferenceStore.INSTANCE;

        // Showing the dialog sets the counter to 2; accepting resets it to -1, and declining
        // leaves it at 2.
        prefs.setInt("analytics_dialog_count", 2);
        // Replaces the "{app name}" placeholder in the localized text with the app name.
        String text = activity.getString(R.string.dialog_onboarding_cookies_tracking).replace("{app name}",
                activity.getString(R.string.app_name));

        final CharSequence message = AccessibilityHelper.applyClickableText(text, new AccessibilityHelper.ClickAction[]{
                LegalText.COOKIE.createLaunchRunnable(activity, true),
                LegalText.PRIVACY.createLaunchRunnable(activity, true)});

        dialog.setTitle(activity.getString(R.string.dialog_onboarding_cookies_tracking_title));
        dialog.setMessage(message);
        dialog.setPositiveButton(R.string.accept, legalAcceptListener);
        dialog.setNegativeButton(R.string.decline, CountryChoiceActivity::onCookieDeclined);
        dialog.show();
    }

    /**
     * Japan gets the twenty-years age string; every other country gets the default age
     * confirmation.
     */
    private static int getAgeConfirmationRes(final Country country) {
        final int result;
        if (country == Country.Japan) {
            result = R.string.consent_age_confirmation_twenty;
        } else {
            result = R.string.consent_age_confirmation;
        }
        return result;
    }

    /**
     * Declining still records the cookie dates and marks the banner as seen, but turns analytics
     * off. It does not call advanceFromLegal.
     */
    private static void onCookieDeclined(DialogInterface dialog, int which) {
        LegalText.COOKIE.saveLanguageVersionDate();
        LegalText.COOKIE.saveNewVersionDate();
        PreferenceStore.INSTANCE.setBoolean("settings_cookie_banner_seen", true);
        AnalyticsSettings.setEnabled(false);
    }

    /**
     * Saves the same cookie records as a decline, but enables analytics, sets the counter to -1
     * and continues the legal flow.
     */
    private void onCookieConsentAccepted(DialogInterface dialog, int which) {
        PreferenceStore prefs = PreferenceStore.INSTANCE;
        prefs.setBoolean("settings_cookie_banner_seen", true);

        LegalText.COOKIE.saveLanguageVersionDate();
        LegalText.COOKIE.saveNewVersionDate();
        AnalyticsSettings.setEnabled(true);
        prefs.setInt("analytics_dialog_count", -1);
        advanceFromLegal();
    }

    private void onTermsAccepted(DialogInterface dialog, int which) {
        LegalText.TERMS_OF_USE.saveLanguageVersionDate();
        LegalText.PRIVACY.saveLanguageVersionDate();
        LegalText.TERMS_OF_USE.saveNewVersionDate();
        LegalText.PRIVACY.saveNewVersionDate();

        // Schedules the document-consent job with the activity context before continuing.
        DoucmentConsentJobService.scheduleJob(context);
        advanceFromLegal();
    }

    /**
     * The super adapter receives no items, so getCount, getItem and getView are overridden to read
     * from the sorted countries list.
     */
    private class CountryAdapter extends ArrayAdapter {

        private List<Country> countries = new ArrayList<>();

        CountryAdapter(Context context, int textViewResourceId, List<Country> countries) {
            super(context, textViewResourceId);
            setCountries(countries);
        }

        /**
         * Compares the localized display names, not the ISO codes.
         */
        private int compareByName(Collator collator, Country first, Country second) {
            return collator.compare(getString(first.getNameResId()), getString(second.getNameResId()));
        }

        public void selectCountryAt(int i) {
            // i is a row index in the sorted list.
            selectedCountry = countries.get(i);

            PreferenceStore prefs = PreferenceStore.INSTANCE;
            String old = prefs.getString("chosen_country");
            // Only a change of ISO code counts, and the comparison ignores case, so "de" against
            // "DE" resets nothing.
            if (!old.equalsIgnoreCase(selectedCountry.getIsoCode())) {
                // always reset legal version if country changed
                prefs.setInt("version_legals_cookie_guideline", 0);
                // do not reset first start seen if continuing to main
                if (!"continue_to_main".equalsIgnoreCase(continueTarget)) {
                    prefs.setBoolean("first_start_screen_seen", false);
                }
            }
            // The choice is stored on every pick. The flag is then redrawn at once, since the view
            // was laid out before the picker could be opened.
            prefs.setString("chosen_country", selectedCountry.getIsoCode());
            loadCountryFlag();
            continueButton.setEnabled(true);
        }

        public void setCountries(List<Country> countries) {
            Collator collator = Collator.getInstance(Locale.getDefault());
            collator.setStrength(Collator.NO_DECOMPOSITION);
            // Sorts the caller's list in place and then copies it into this adapter's own list.
            Collections.sort(countries, (first, second) -> {
                return compareByName(collator, first, second);
            });

            this.countries.clear();
            this.countries.addAll(countries);
        }

        @Override
        public void clear() {
            // Empties the adapter's own list and refreshes the picker.
            countries.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return countries.size();
        }

        @Override
        public Object getItem(int position) {
            return countries.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id of their own, so the position is used as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Country country = (Country) getItem(position);
            View view = convertView;
            // Reuses a recycled row when one is given; only the label text is set on it.
            if (view == null) {
                view = LayoutInflater.from(CountryChoiceActivity.this).inflate(R.layout.simple_list_entry_with_icon_left, parent, false);
            }
            TextView label = view.findViewById(R.id.simpleListEntryTextView);
            label.setText(getResources().getString(country.getNameResId()));
            return view;
        }

    }

    private void startLogoAnimations() {
        Animation littleCircleAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        Animation littleSnowflakeAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        Animation littleStarAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);

        // Math.random() is in [0,1), so the circle starts after 150 to below 650 ms and fades for
        // 250 to below 750 ms. The snowflake starts after 300 to below 1300 ms and the star after
        // 400 to below 1400 ms, so they usually appear later.
        long littleCircleOffset = (long) ((Math.random() * 500) + 150);
        long littleCircleDuration = (long) ((Math.random() * 500) + 250);

        littleCircleAnimation.setStartOffset(littleCircleOffset);
        littleCircleAnimation.setDuration(littleCircleDuration);
        littleCircle.startAnimation(littleCircleAnimation);

        long snowflakeOffset = (long) ((Math.random() * 1000) + 300);
        long snowflakeDuration = (long) ((Math.random() * 500) + 250);

        littleSnowflakeAnimation.setStartOffset(snowflakeOffset);
        littleSnowflakeAnimation.setDuration(snowflakeDuration);
        littleSnowflake.startAnimation(littleSnowflakeAnimation);

        long starOffset = (long) ((Math.random() * 1000) + 400);
        long starDuration = (long) ((Math.random() * 500) + 250);

        littleStarAnimation.setStartOffset(starOffset);
        littleStarAnimation.setDuration(starDuration);
        littleStar.startAnimation(littleStarAnimation);
    }

    /**
     * Positive button of the approximate-location dialog; it requests background location without
     * a callback.
     */
    private void onBackgroundLocationClicked(DialogInterface dialog, int which) {
        PermissionHelper.requestPermissionWithoutCallback(this, PermissionHelper.Permission.LOCATION_BACKGROUND);
    }
}
