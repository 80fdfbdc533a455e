/*
 * Decides which legal notice the user must see and records consent. Terms of use take priority,
 * then a combined cookie-and-privacy notice, then cookie or privacy alone; each is needed when its
 * legal text is newer than the stored acceptance date. Required flags are cached on the first
 * check until resetInitialized, and dialogShowing keeps a second dialog from opening while one is
 * up. Terms reminders are paced through a stored show time, show count and dialog version; six
 * weeks after the stored update time the terms dialog turns into a mandatory accept-or-decline
 * form. Consent buttons rerun the check so the next pending notice follows.
 */
package app.core;

import androidx.navigation.Navigation;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.connectivity.DoucmentConsentJobService;
import de.daldazo.avacar.feature.Feature;
import de.daldazo.avacar.model.lawfull.LegalText;
import de.daldazo.avacar.ui.lawfull.LawfulActivity;
import de.daldazo.vwconnect.R;
import de.daldazo.weconnect.ui.MainActivity;

import java.util.Date;

/**
 * Manages consent dialog presentation for terms of use, privacy, and cookies.
 * Singleton that keeps track of which consent dialog is currently shown.
 */
public class LegalConsentDialogs {

    /**
     * Preference keys for the terms reminder schedule: the earliest time of the next display, how
     * many times it has been shown, and which terms version date the schedule was started for.
     */
    private static final String PREFERENCE_TOU_SHOW_NEXT = "TOU_SHOW_NEXT";
    private static final String PREFERENCE_TOU_SHOW_COUNT = "TOU_SHOW_COUNT";
    private static final String PREFERENCE_TOU_DIALOG_VERSION = "TOU_DIALOG_VERSION";

    /**
     * Tags given to the cookie dialogs; the privacy-only dialog is shown without a tag.
     */
    private static final String DIALOG_COOKIE = "show_cookie";
    private static final String DIALOG_COOKIE_AND_PRIVACY = "show_cookie_and_privacy";

    /**
     * Created on the first getInstance call and then reused, so the cached flags and dialogShowing
     * are shared by every caller.
     */
    private static LegalConsentDialogs instance;

    /**
     * When false, the next showLegalDialogsIfNeeded re-reads the three required flags from the
     * legal text versions; accepting any text clears it so the new date is seen.
     */
    private boolean initialized = false;
    private boolean cookieRequired;
    private boolean privacyRequired;
    private boolean touRequired;
    /**
     * Set while one of this class's dialogs is up; showConsentDialog and both terms checks refuse
     * to proceed while it is true, and the button handlers clear it.
     */
    private boolean dialogShowing = false;

    /**
     * Holds the last terms, mandatory or decline dialog so openTermsWithMode can dismiss it before
     * leaving; consent dialogs are not stored here.
     */
    AlertDialog activeDialog;

    private LegalConsentDialogs() {
    }

    public static LegalConsentDialogs getInstance() {
        if (instance == null) {
            instance = new LegalConsentDialogs();
        }
        return instance;
    }

    /**
     * True only for the terms of use, and only when their version is newer than the saved
     * acceptance date.
     */
    public static boolean isTermsOfUseNewer(LegalText legalText) {
        return legalText == LegalText.TERMS_OF_USE && legalText.isNewerThanNewSettingDate();
    }

    /**
     * The terms part uses the redesign check, which writes preference state, so calling this can
     * restart the reminder schedule when a new terms version appears; it also reports no pending
     * terms while a dialog is showing.
     */
    public boolean hasPendingLegal() {
        return LegalText.PRIVACY.isNewerThanNewSettingDate()
                || LegalText.COOKIE.isNewerThanNewSettingDate()
                || (LegalText.TERMS_OF_USE.isNewerThanNewSettingDate() && shouldShowTermsRedesign());
    }

    /**
     * Copies each listed legal text's bundled assets, then the shared css and fonts folders into
     * legalTexts under the app's files directory.
     */
    public void copyLegalAssets() {
        LegalText.COOKIE.copyAssetsToInternal();
        LegalText.IMPRINT.copyAssetsToInternal();
        LegalText.PRIVACY.copyAssetsToInternal();
        LegalText.TERMS_OF_USE.copyAssetsToInternal();
        LegalText.THIRD_PARTY_LICENCE.copyAssetsToInternal();
        LegalText.SERVICES.copyAssetsToInternal();

        String destPath = AvaCarApp.getInstance().getApplicationContext().getFilesDir().getPath();
        FileUtils.copyAssetFolder(
                AvaCarApp.getInstance().getAssets(),
                "css",
                destPath + "/legalTexts/css",
                true);
        FileUtils.copyAssetFolder(
                AvaCarApp.getInstance().getAssets(),
                "fonts",
                destPath + "/legalTexts/fonts",
                true);
    }

    /**
     * Shows at most one dialog per call, chosen in priority order; the rest appear through later
     * calls made from the consent button handlers.
     */
    public void showLegalDialogsIfNeeded(Activity activity) {
        if (!initialized) {
            cookieRequired = LegalText.COOKIE.isNewerThanNewSettingDate();
            privacyRequired = LegalText.PRIVACY.isNewerThanNewSettingDate();
            touRequired = LegalText.TERMS_OF_USE.isNewerThanNewSettingDate();
            initialized = true;
        }

        // Terms are offered only when a newer version exists and the active schedule allows it:
        // with the redesign feature the redesign check decides, otherwise the counted reminder
        // schedule, which also advances itself when it answers yes.
        boolean showTerms = touRequired;
        if (showTerms) {
            showTerms = Feature.REDESIGN.checkConditions()
                    ? shouldShowTermsRedesign()
                    : shouldShowTerms();
        }

        if (showTerms) {
            showTermsDialog(activity, false);
        } else if (cookieRequired && privacyRequired) {
            showCookieAndPrivacyDialog(activity);
        } else if (cookieRequired) {
            showCookieDialog(activity);
        } else if (privacyRequired) {
            showPrivacyUpdateDialog(activity);
        }
    }

    /**
     * Opens the terms dialog without consulting the required flag or the reminder schedule.
     */
    public void forceShowTerms(Activity activity, boolean forceBottomSheet) {
        showTermsDialog(activity, forceBottomSheet);
    }

    /**
     * Stores the new acceptance date, forces the next check to re-read all flags, and clears show
     * time and count so a later terms version starts a fresh schedule.
     */
    public void acceptTerms() {
        LegalText.TERMS_OF_USE.saveNewVersionDate();
        resetInitialized();
        resetTermsSchedule();
        touRequired = false;
    }

    /**
     * Returns the formatted date 3628800000 ms (42 days) after the stored terms update time, the
     * point after which showTermsDialog switches to the mandatory form; with no stored time this
     * is six weeks after the epoch.
     */
    public static String getTermsStatus() {
        PreferenceStore store = PreferenceStore.INSTANCE;
        long updatedTime = store.getLongWithDefault("TOU_UPDATED_TIME", 0L);
        // six weeks after the terms update
        long nextExpiry = updatedTime + 3628800000L;
        return DateUtils.formatDateCompactMillis(nextExpiry);
    }

    public void resetInitialized() {
        initialized = false;
    }

    /**
     * Counted schedule where the first call always shows and each display stores its next time.
     * Trace: count 0 shows and stores now + 14 days, count 1; at day 14 count 1 shows again, count
     * 2; at day 28 count 2 shows and stores + 28 days, count 3; from then on the count exceeds 2
     * and the dialog stays hidden until resetTermsSchedule.
     */
    private boolean shouldShowTerms() {
        if (dialogShowing) {
            return false;
        }
        PreferenceStore store = PreferenceStore.INSTANCE;
        long nextShowTime = store.getLongWithDefault(PREFERENCE_TOU_SHOW_NEXT, 0L);
        int showCount = store.getInt(PREFERENCE_TOU_SHOW_COUNT, 0);

        VwcLogger.debug("TOUDIALOG", "Daten ausgelesen für Dialog:" +
                "\nCurrent Time: " + new Date(System.currentTimeMillis()) + "(" +
                System.currentTimeMillis() + " ms)" +
                "\nNext Time: " + new Date(nextShowTime) + "(" +
                nextShowTime + " ms)" +
                "\nTotal Times: " + showCount);

        boolean shouldShow = false;
        if (showCount == 0) {
            // one week from now
            nextShowTime = System.currentTimeMillis() + 604800000L;
            shouldShow = true;
        }
        if (System.currentTimeMillis() >= nextShowTime) {
            if (showCount <= 2) {
                shouldShow = true;
            }
        }
        if (shouldShow) {
            scheduleNextTermsShow();
        }
        return shouldShow;
    }

    /**
     * Redesign schedule keyed to the latest terms version date: when that date differs from the
     * stored one, the schedule restarts with show time now, count 0 and update time now, which
     * also starts the six-week window before the mandatory form.
     */
    private boolean shouldShowTermsRedesign() {
        if (dialogShowing) {
            return false;
        }
        PreferenceStore store = PreferenceStore.INSTANCE;

        long currentVersion = store.getLongWithDefault(PREFERENCE_TOU_DIALOG_VERSION, -1L);
        long startVersion = LegalText.TERMS_OF_USE.getLatestVersionDate().getTime();

        if (currentVersion != startVersion) {
            store.setLong(PREFERENCE_TOU_SHOW_NEXT, System.currentTimeMillis());
            store.setInt(PREFERENCE_TOU_SHOW_COUNT, 0);
            store.setLong("TOU_UPDATED_TIME", System.currentTimeMillis());
            store.setLong(PREFERENCE_TOU_DIALOG_VERSION, startVersion);
        }

        long nextShowTime = store.getLongWithDefault(PREFERENCE_TOU_SHOW_NEXT, 0L);
        int showCount = store.getInt(PREFERENCE_TOU_SHOW_COUNT, 0);

        // While the count is zero the next time is pinned to now, so the comparison below is true
        // on every call made while no dialog is showing.
        if (showCount == 0) {
            nextShowTime = System.currentTimeMillis();
            store.setLong(PREFERENCE_TOU_SHOW_NEXT, nextShowTime);
        }

        VwcLogger.debug("TOUDIALOG", "Daten ausgelesen für Dialog:" +
                "\nCurrent Time: " + new Date(System.currentTimeMillis()) + "(" +
                System.currentTimeMillis() + " ms)" +
                "\nNext Time: " + new Date(nextShowTime) + "(" +
                nextShowTime + " ms)" +
                "\nTotal Times: " + showCount);

        boolean shouldShow = System.currentTimeMillis() >= nextShowTime;
        return shouldShow;
    }

    /**
     * Spaces displays 14 days apart (1209600000 ms) while the count read here is below 2, then 28
     * days (2419200000 ms); the count read is the one before this display.
     */
    private void scheduleNextTermsShow() {
        PreferenceStore store = PreferenceStore.INSTANCE;
        int showCount = store.getInt(PREFERENCE_TOU_SHOW_COUNT, 0);
        // four weeks after the second display, two weeks before
        long nextShowTime = showCount >= 2
                ? System.currentTimeMillis() + 2419200000L
                : System.currentTimeMillis() + 1209600000L;
        store.setLong(PREFERENCE_TOU_SHOW_NEXT, nextShowTime);
        showCount++;
        store.setInt(PREFERENCE_TOU_SHOW_COUNT, showCount);

        VwcLogger.debug("TOUDIALOG", "Daten eingetragen für Dialog:" +
                "\nCurrent Time: " + new Date(System.currentTimeMillis()) + "(" +
                System.currentTimeMillis() + " ms)" +
                "\nNext Time: " + new Date(nextShowTime) + "(" +
                nextShowTime + " ms)" +
                "\nTotal Times: " + showCount);
    }

    /**
     * Zero show time and count make the next counted check treat the terms as never shown.
     */
    private void resetTermsSchedule() {
        PreferenceStore store = PreferenceStore.INSTANCE;
        store.setLong(PREFERENCE_TOU_SHOW_NEXT, 0L);
        store.setInt(PREFERENCE_TOU_SHOW_COUNT, 0);
    }

    /**
     * The message gets two clickable links, privacy then cookie, and confirming records both
     * texts.
     */
    private void showCookieAndPrivacyDialog(Activity activity) {
        String title = activity.getString(R.string.rechtlichen_datenschutz_cookie_title);
        CharSequence message = AccessibilityHelper.applyClickableText(
                activity.getString(R.string.rechtlichen_datenschutz_cookie_aktualisiert),
                buildPrivacyAction(activity), buildCookieAction(activity));
        DialogInterface.OnClickListener confirmAction =
                (dialog, which) -> onCookieAndPrivacyConfirmed(activity, dialog, which);
        showConsentDialog(activity, DIALOG_COOKIE_AND_PRIVACY, message, title,
                activity.getString(R.string.OK), null, confirmAction, null);
    }

    private void showCookieDialog(Activity activity) {
        String title = activity.getString(R.string.rechtlichen_cookie_title);
        CharSequence message = AccessibilityHelper.applyClickableText(
                activity.getString(R.string.rechtlichen_cookie_aktualisiert),
                buildCookieAction(activity));
        DialogInterface.OnClickListener confirmAction = this::onCookieConfirmed;
        showConsentDialog(activity, DIALOG_COOKIE, message, title,
                activity.getString(R.string.OK), null, confirmAction, null);
    }

    private void showPrivacyUpdateDialog(Activity activity) {
        String title = activity.getString(R.string.rechtlichen_datenschutz_title);
        CharSequence message = AccessibilityHelper.applyClickableText(
                activity.getString(R.string.rechtlichen_datenschutz_aktualisiert),
                buildPrivacyAction(activity));
        DialogInterface.OnClickListener confirmAction =
                (dialog, which) -> onPrivacyConfirmed(activity, dialog, which);
        showConsentDialog(activity, null, message, title,
                activity.getString(R.string.OK), null, confirmAction, null);
    }

    /**
     * Unlike showConsentDialog this path does not look at dialogShowing; it sets the flag and
     * keeps the dialog in activeDialog. A missing update time reads as 0, so the mandatory form is
     * chosen at once.
     */
    private void showTermsDialog(Activity activity, boolean forceBottomSheet) {
        PreferenceStore store = PreferenceStore.INSTANCE;
        long updatedTime = store.getLongWithDefault("TOU_UPDATED_TIME", 0L);

        // after six weeks the terms have to be accepted
        if (System.currentTimeMillis() > updatedTime + 3628800000L) {
            showMandatoryTermsDialog(activity);
            return;
        }

        // Non-mandatory form: one OK button that accepts the terms, and a link opening them in
        // mode 1.
        String title = activity.getString(R.string.rechtlichen_nutzungs_title);
        CharSequence message = AccessibilityHelper.applyClickableText(
                String.format("%s\n%s",
                        activity.getString(R.string.terms_of_use_6_popup_description_01),
                        activity.getString(R.string.terms_of_use_6_popup_description_02))
                        .toString(),
                buildPrivacyActionDefault(activity));

        DialogBuilder builder = new DialogBuilder(activity, true);
        builder.setTitle(title.toString())
                .setMessage(message)
                .setPositiveButton(R.string.OK, (dialog, which) -> onTermsAcceptedFlow(activity, dialog, which))
                .setCancelable(false);
        activeDialog = builder.show();
        dialogShowing = true;
    }

    /**
     * Mandatory form with accept and decline buttons; its link opens the terms in mode -1.
     */
    private void showMandatoryTermsDialog(Activity activity) {
        CharSequence title = activity.getString(R.string.title_activity_Rechtliches);
        CharSequence message = AccessibilityHelper.applyClickableText(
                activity.getString(R.string.terms_of_use_5_mandatory_popup_description).toString(),
                buildTermsAction(activity, -1));

        DialogBuilder builder = new DialogBuilder(activity, true);
        builder.setTitle(title.toString())
                .setMessage(message)
                .setPositiveButton(R.string.accept, (dialog, which) -> onTermsAccepted(activity, dialog, which))
                .setNegativeButton(R.string.decline, (dialog, which) -> onTermsDeclined(activity, dialog, which))
                .setCancelable(false);
        activeDialog = builder.show();
        dialogShowing = true;
    }

    /**
     * Asks again after a decline: the positive button, labelled decline, goes back to the
     * mandatory dialog, and the negative button, labelled accept, accepts the terms.
     */
    private void showTermsDeclineDialog(Activity activity) {
        CharSequence title = activity.getString(R.string.information);
        String message = activity.getString(R.string.term_of_use_ablehnen_message);

        DialogBuilder builder = new DialogBuilder(activity, true);
        builder.setTitle(title.toString())
                .setMessage(message)
                .setPositiveButton(R.string.decline, (dialog, which) -> onTermsDeclineChoice(activity, dialog, which))
                .setNegativeButton(R.string.accept, (dialog, which) -> onTermsDeclineConfirmed(activity, dialog, which))
                .setCancelable(false);
        activeDialog = builder.show();
        dialogShowing = true;
    }

    /**
     * Common builder for cookie and privacy dialogs. It does nothing while another dialog is
     * showing, so a dropped request depends on a later showLegalDialogsIfNeeded call. The flag is
     * set before show(), and the dialog is handed to LawfulActivity's instance.
     */
    private void showConsentDialog(Activity activity, String tag, CharSequence message,
            CharSequence title, CharSequence positiveText, CharSequence negativeText,
            DialogInterface.OnClickListener onPositive, DialogInterface.OnClickListener onNegative) {

        if (dialogShowing) {
            return;
        }

        DialogBuilder builder = new DialogBuilder(activity);
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(message);

        if (tag != null) {
            builder.setTag(tag);
        }

        builder.setPositiveButton(positiveText,
                (dialog, which) -> runThenContinue(onPositive, activity, dialog, which));
        // Every caller in this class passes null, so these dialogs carry only the positive button.
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText,
                    (dialog, which) -> runNegative(onNegative, activity, dialog, which));
        }

        dialogShowing = true;
        AlertDialog dialog = builder.show();
        LawfulActivity.getInstance().setDialog(dialog);
    }

    private void onTermsAccepted(Activity activity, DialogInterface dialog, int which) {
        acceptTerms();
        dialogShowing = false;
        ServiceLeadDialogs.showServiceLeadDialogs(activity);
    }

    /**
     * Same steps as onTermsAccepted, used by the OK button of the non-mandatory terms dialog.
     */
    private void onTermsAcceptedFlow(Activity activity, DialogInterface dialog, int which) {
        acceptTerms();
        dialogShowing = false;
        ServiceLeadDialogs.showServiceLeadDialogs(activity);
    }

    private void onTermsDeclined(Activity activity, DialogInterface dialog, int which) {
        dialogShowing = false;
        showTermsDeclineDialog(activity);
    }

    private void onTermsDeclineConfirmed(Activity activity, DialogInterface dialog, int which) {
        acceptTerms();
        ServiceLeadDialogs.showServiceLeadDialogs(activity);
        dialogShowing = false;
    }

    private void onTermsDeclineChoice(Activity activity, DialogInterface dialog, int which) {
        dialogShowing = false;
        showMandatoryTermsDialog(activity);
    }

    /**
     * Cookie confirmation only stores the acceptance; runThenContinue then reruns the check.
     */
    private void onCookieConfirmed(DialogInterface dialog, int which) {
        resetCookieState();
    }

    private void onPrivacyConfirmed(Activity activity, DialogInterface dialog, int which) {
        acceptPrivacy(activity);
    }

    private void onCookieAndPrivacyConfirmed(Activity activity, DialogInterface dialog, int which) {
        resetCookieState();
        acceptPrivacy(activity);
    }

    private void resetCookieState() {
        LegalText.COOKIE.saveNewVersionDate();
        resetInitialized();
    }

    /**
     * Stores privacy acceptance, forces a re-read of the flags and schedules the consent job
     * service with this activity.
     */
    private void acceptPrivacy(Activity activity) {
        LegalText.PRIVACY.saveNewVersionDate();
        resetInitialized();
        DoucmentConsentJobService.scheduleJob(activity);
    }

    /**
     * The flag is cleared first because showConsentDialog opens nothing while it is set; the
     * action runs before the recheck so its resetInitialized lets the recheck see the new date.
     * Example: with cookie and privacy pending, OK on the combined dialog saves both dates and the
     * recheck shows nothing more unless terms are due.
     */
    private void runThenContinue(DialogInterface.OnClickListener action, Activity activity,
            DialogInterface dialog, int which) {
        dialogShowing = false;
        if (action != null) {
            action.onClick(dialog, which);
        }
        showLegalDialogsIfNeeded(activity);
    }

    /**
     * Mirrors runThenContinue for the optional negative button.
     */
    private void runNegative(DialogInterface.OnClickListener action, Activity activity,
            DialogInterface dialog, int which) {
        dialogShowing = false;
        if (action != null) {
            action.onClick(dialog, which);
        }
        showLegalDialogsIfNeeded(activity);
    }

    /**
     * Dismisses the stored terms dialog, opens the terms screen with the given mode, and clears
     * the flag so later checks are not blocked by the dismissed dialog.
     */
    private void openTermsWithMode(Activity activity, int mode) {
        if (activeDialog != null) {
            activeDialog.dismiss();
            activeDialog = null;
        }
        Intent intent = LegalText.TERMS_OF_USE.createIntent(activity);
        intent.putExtra("mode", mode);
        activity.startActivity(intent);
        dialogShowing = false;
    }

    /**
     * With the redesign feature inside MainActivity the link closes the open dialog first;
     * otherwise the intent is built now, when the message is created, and only started on click,
     * with the score button hidden.
     */
    private AccessibilityHelper.ClickAction buildTermsAction(Activity activity, int mode) {
        if (Feature.REDESIGN.checkConditions() && activity instanceof MainActivity) {
            return () -> openTermsWithMode(activity, mode);
        }
        Intent intent = LegalText.TERMS_OF_USE.createIntent(activity);
        intent.putExtra("HIDE_SCORE_BUTTON", true);
        return () -> startIntentDirect(activity, intent);
    }

    private AccessibilityHelper.ClickAction buildPrivacyAction(Activity activity) {
        if (Feature.REDESIGN.checkConditions() && activity instanceof MainActivity) {
            LegalText legalText = LegalText.PRIVACY;
            NavActions.ActionGlobalMoreLegal action = NavActions.moreLegal(
                    legalText.getUrl(),
                    AvaCarApp.getInstance().getString(legalText.getTitleResId()),
                    legalText);
            // Only the privacy link requests fullscreen; the cookie link navigates to the same
            // destination type without it.
            action.setFullscreen(true);
            return () -> navigateToTerms(activity, action);
        }
        Intent intent = LegalText.PRIVACY.createIntent(activity);
        intent.putExtra("HIDE_SCORE_BUTTON", true);
        return () -> launchActivity(activity, intent);
    }

    private AccessibilityHelper.ClickAction buildCookieAction(Activity activity) {
        if (Feature.REDESIGN.checkConditions() && activity instanceof MainActivity) {
            LegalText legalText = LegalText.COOKIE;
            NavActions.ActionGlobalMoreLegal action = NavActions.moreLegal(
                    legalText.getUrl(),
                    AvaCarApp.getInstance().getString(legalText.getTitleResId()),
                    legalText);
            return () -> navigateToCookie(activity, action);
        }
        Intent intent = LegalText.COOKIE.createIntent(activity);
        intent.putExtra("HIDE_SCORE_BUTTON", true);
        return () -> startIntent(activity, intent);
    }

    /**
     * Gives the non-mandatory terms dialog its link, the terms action with mode 1.
     */
    private AccessibilityHelper.ClickAction buildPrivacyActionDefault(Activity activity) {
        return buildTermsAction(activity, 1);
    }

    /**
     * Both navigate helpers clear dialogShowing after navigating but do not dismiss the dialog.
     */
    private void navigateToTerms(Activity activity, NavActions.ActionGlobalMoreLegal action) {
        Navigation.findNavController(activity, R.id.main_bottom_nav_host_fragment)
                .navigate(action);
        dialogShowing = false;
    }

    private void navigateToCookie(Activity activity, NavActions.ActionGlobalMoreLegal action) {
        Navigation.findNavController(activity, R.id.main_bottom_nav_host_fragment)
                .navigate(action);
        dialogShowing = false;
    }

    private static void launchActivity(Activity activity, Intent extraIntent) {
        activity.startActivity(extraIntent);
    }

    private static void startIntentDirect(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }

    private static void startIntent(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
