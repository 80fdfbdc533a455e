package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.settings.PreferenceStore;
import de.daldazo.avacar.model.lawfull.LegalText;
import de.daldazo.avacar.ui.lawfull.LawfulActivity;
import de.daldazo.vwconnect.R;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the dialogs for updated legal texts (terms of use, privacy, cookies).
 */
public class LegalDialogManager {
    private static final String DIALOG_TAG_SHOW_COOKIE = "show_cookie";
    private static final String DIALOG_TAG_SHOW_PRIVACY_AND_COOKIE = "show_cookie_and_privacy";
    private static final String DIALOG_TAG_SHOW_TERMS_OF_USE = "show_terms_of_use";
    public static final String HIDE_SCORE_BUTTON = "HIDE_SCORE_BUTTON";


    private static LegalDialogManager instance;
    /**
     * Keeps dialogs from stacking. It is set before a dialog is shown and cleared by either button
     * before the next showIfNeeded.
     */
    private boolean dialogShowing = false;
    private boolean settingsLoaded = false;
    /**
     * Each flag holds its text's needsAcceptance() result, so true means acceptance is still
     * outstanding.
     */
    private boolean cookieAccepted;
    private boolean privacyAccepted;
    private boolean termsAccepted;


    /**
     * Interface for linkifying, representing a named ClickListener, to carry knowledge about which link was clicked in a dialog
     */
    public interface LinkClickListener {
        void onLinkClick();
    }

    private LegalDialogManager() {
    }

    /**
     * Accepts the cookie text
     * Will be be done if dialog is confirmed
     */
    private void acceptCookie() {
        LegalText.COOKIE.saveNewVersionDate();
        // Makes showIfNeeded re-read the flags, so the text just accepted is not offered again by
        // the chained call after the button.
        resetDialogState();
    }

    /**
     * Accepts Terms of use
     * Will be be done if dialog is confirmed
     */
    private void acceptTermsOfUse() {
        LegalText.TERMS_OF_USE.saveNewVersionDate();
        // Resets the reminder count, so a later terms update starts again with an immediate
        // dialog.
        PreferenceStore
                .INSTANCE
                .setInt("TOU_SHOW_TOTAL", 0);
        resetDialogState();
    }

    /**
     * Accepts Privacy things
     * Will be be done if dialog is confirmed
     */
    private void acceptPrivacy() {
        LegalText.PRIVACY.saveNewVersionDate();
        resetDialogState();
    }

    private LinkClickListener cookieLink(final Activity context) {

        // The intent is built once. Every click on the link starts this same intent.
        Intent intent = LegalText.COOKIE.createIntent(context);
        intent.putExtra(HIDE_SCORE_BUTTON, true);

        return () -> context.startActivity(intent);
    }

    private LinkClickListener privacyLink(final Activity context) {

        Intent intent = LegalText.PRIVACY.createIntent(context);
        intent.putExtra(HIDE_SCORE_BUTTON, true);

        return () -> context.startActivity(intent);
    }

    private LinkClickListener termsLink(final Activity context) {

        Intent intent = LegalText.TERMS_OF_USE.createIntent(context);
        intent.putExtra(HIDE_SCORE_BUTTON, true);

        return () -> context.startActivity(intent);
    }

    /**
     * Removes the [~ and ~] link markers
     *
     * @param withMarkers text containing link markers
     * @return stripped content
     */
    private String stripLinkMarkers(String withMarkers) {
        // Only the markers are removed and the link text is kept. For example, "see [~terms~]"
        // becomes "see terms".
        return withMarkers.replace("[~", "").replace("~]", "");
    }


    public static LegalDialogManager getInstance() {
        if (instance == null) {
            instance = new LegalDialogManager();
        }
        return instance;
    }

    /**
     * Shows a generic dialog with variable child content
     *
     * @param context        calling activity (acting as a basis for linkifying)
     * @param id             an id for the dialog, may be null
     * @param message        the message to be shown
     * @param header         the message header
     * @param okButtonText   text for the ok button, advisable to be something for your purpose
     * @param cancelText     text for the cancel button, advisable to be something for your purpose
     * @param okListener     what to do on pressing ok
     * @param cancelListener what to do on pressing cancel
     */
    private void showDialog(Activity context, String id, CharSequence message, CharSequence header, CharSequence okButtonText, CharSequence cancelText, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        if (!dialogShowing) {
            DialogBuilder alertDialogBuilder = new DialogBuilder(context);
            // The dialog cannot be cancelled, so only the buttons close it. Only the buttons clear
            // dialogShowing, so it cannot stay stuck at true.
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setTitle(header);
            alertDialogBuilder.setMessage(message);
            if (id != null) {
                alertDialogBuilder.setTag(id);
            }
            alertDialogBuilder.setPositiveButton(okButtonText, (dialogInterface, i) -> {
                dialogShowing = false;
                if (okListener != null) {
                    okListener.onClick(dialogInterface, i);
                }
                // After a button press the next needed dialog is shown. This chains the legal
                // dialogs one after another.
                showIfNeeded(context);
            });
            // With a null or empty cancel text the dialog has only the positive button.
            if (!TextUtils.isEmpty(cancelText)) {
                alertDialogBuilder.setNegativeButton(cancelText, (dialogInterface, i) -> {
                    dialogShowing = false;
                    if (cancelListener != null) {
                        cancelListener.onClick(dialogInterface, i);
                    }
                    if (!context.isFinishing()) {
                        showIfNeeded(context);
                    }
                });
            }
            // Set before show(), so a nested showIfNeeded call cannot open a second dialog.
            dialogShowing = true;
            AlertDialog alertDialog = alertDialogBuilder.show();
            LawfulActivity.getInstance()
                          .setDialog(alertDialog);
        }
    }


    /**
     * Determines if a dialog has to get displayed or not
     * if dialog is shown, the next showing time and the shown count are stored
     *
     * @return if dialog has to be shown or not
     */
    private boolean shouldShowTermsDialog() {
        // While another dialog is open, this returns false and leaves the stored schedule
        // untouched.
        if (dialogShowing) {
            return false;
        }
        long showNext = PreferenceStore.INSTANCE.getLong("TOU_SHOW_NEXT", 0L);
        int timesShown = PreferenceStore.INSTANCE.getInt("TOU_SHOW_TOTAL", 0);
        boolean isNeeded = false;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        Calendar ct = Calendar.getInstance();
        ct.setTimeInMillis(showNext);
        AppLog.error("TOUDIALOG", "Daten ausgelesen für Dialog:\nCurrent Time: " + c + "("+System.currentTimeMillis()+" ms)" + "\nNext Time: " + ct + "(" + showNext + " ms)" + "\nTotal Times: " + timesShown );
        // The terms reminder is shown at most three times. For example, the first showing is on
        // day 0 with the next set to day 7. On day 7 or later it is shown with the next set to day
        // 14. On day 14 or later it is shown with the next set to day 42. After that timesShown is
        // 3 and the dialog is never shown again.
        if (timesShown == 0) {
            isNeeded = true;
            // one week
            showNext = System.currentTimeMillis() + 604800000L;
        }
        if (System.currentTimeMillis() >= showNext) {

            // The next date counts from the previous due date, not from today. A date due on day 7
            // but shown on day 10 sets the next to day 14.
            if (timesShown == 1) {
                // one week
                showNext = showNext + 604800000L;
            }
            if (timesShown == 2) {
                // four weeks
                showNext = showNext + 2419200000L;
            }
            if (timesShown <= 2) {
                isNeeded = true;
            }
        }
        // The schedule is stored before the dialog appears, so a reminder counts as shown even if
        // no button is pressed.
        if (isNeeded) {
            PreferenceStore.INSTANCE.setLong("TOU_SHOW_NEXT", showNext);
            timesShown++;
            PreferenceStore.INSTANCE.setInt("TOU_SHOW_TOTAL", timesShown);

            c.setTimeInMillis(System.currentTimeMillis());
            ct.setTimeInMillis(showNext);
            AppLog.error("TOUDIALOG", "Daten eingetragen für Dialog:\nCurrent Time: " + c + "("+System.currentTimeMillis()+" ms)" + "\nNext Time: " + ct + "(" + showNext + " ms)" + "\nTotal Times: " + timesShown );
        }
        return isNeeded;
    }

    /**
     * Builds cookie dialog and shows it
     */
    private void showCookieDialog(Activity context) {
        String title = context.getString(R.string.rechtlichen_cookie_title);
        CharSequence message = linkify(context.getString(R.string.rechtlichen_cookie_aktualisiert), cookieLink(context));
        DialogInterface.OnClickListener acceptListener = (dialog, which) -> acceptCookie();
        showDialog(context, DIALOG_TAG_SHOW_COOKIE, message, title, context.getString(R.string.OK), null, acceptListener, null);
    }

    /**
     * Builds privacy dialog and shows it
     */
    private void showPrivacyDialog(Activity context) {
        String title = context.getString(R.string.rechtlichen_datenschutz_title);
        OnClickListener okListener = (dialog, which) -> acceptPrivacy();
        CharSequence message = linkify(context.getString(R.string.rechtlichen_datenschutz_aktualisiert), privacyLink(context));
        showDialog(context, null, message, title, context.getString(R.string.OK), null, okListener, null);
    }


    /**
     * Builds terms and use dialog and shows it<br/>
     *
     * @param context       calling activity
     * @param leaveActivity iff true, calling activity will call {@link Activity#finish()} iff the later button get pressed
     */
    private void showTermsDialog(Activity context, boolean leaveActivity) {
        String title = context.getString(R.string.rechtlichen_nutzungs_title);
        CharSequence message = context.getString(R.string.rechtlichen_nutzungs_aktualisiert) +
                "\n\n" + context.getString(R.string.rechtlichen_nutzungs_details);
        message = linkify(message.toString(), termsLink(context));
        OnClickListener okListener = (dialogInterface, i) -> {
            acceptTermsOfUse();
        };
        // "Later" leaves the terms unaccepted. The reminder schedule decides when the dialog
        // returns.
        final String cancelText = context.getString(R.string.action_later);

        DialogInterface.OnClickListener cancelListener = (dialogInterface, i) -> {
            // Only showTerms can pass true here. showIfNeeded always passes false.
            if (leaveActivity) {
                context.finish();
            }
        };
        showDialog(context, DIALOG_TAG_SHOW_TERMS_OF_USE, message, title, context.getString(R.string.accept), cancelText, okListener, cancelListener);
    }

    /**
     * Builds conjoined privacy and cookie dialog and shows it
     */
    private void showPrivacyCookieDialog(Activity context) {
        String title = context.getString(R.string.rechtlichen_datenschutz_cookie_title);
        // Listeners are matched to markers in order, so the text must mark the privacy link before
        // the cookie link.
        CharSequence message = linkify(context.getString(R.string.rechtlichen_datenschutz_cookie_aktualisiert),
                privacyLink(context), cookieLink(context));
        OnClickListener okListener = (dialog, which) -> {
            // Each accept call resets the dialog state, so the flags are re-read once before the
            // chained showIfNeeded.
            acceptCookie();
            acceptPrivacy();
        };
        showDialog(context, DIALOG_TAG_SHOW_PRIVACY_AND_COOKIE, message, title, context.getString(R.string.OK), null, okListener, null);
    }

    /**
     * Makes the legal text states be reloaded on the next call of {@link #showIfNeeded(Activity)}
     */
    public void resetDialogState() {
        settingsLoaded = false;
    }

    /**
     * Prepares the legal texts and copies their css and fonts into the files directory
     */
    public void initLegalTexts() {
        LegalText.COOKIE.copyAssetsToInternal();
        LegalText.IMPRINT.copyAssetsToInternal();
        LegalText.PRIVACY.copyAssetsToInternal();
        LegalText.TERMS_OF_USE.copyAssetsToInternal();
        LegalText.THIRD_PARTY_LICENCE.copyAssetsToInternal();

        AssetCopier.copyAssetFolder(AvaCarApp.getInstance().getAssets(), "css", AvaCarApp.getInstance().getApplicationContext().getFilesDir().getPath() + "/legalTexts/css", true);
        AssetCopier.copyAssetFolder(AvaCarApp.getInstance().getAssets(), "fonts", AvaCarApp.getInstance().getApplicationContext().getFilesDir().getPath() + "/legalTexts/fonts", true);
    }

    /**
     * Turns a text containing links in the style of [~*text*~] into a text containing a real clickable span for each marker pair
     * The n-th marker pair gets the n-th listener
     *
     * @param text the text using the markup [~~~] to identify links
     * @return the memory object used by {@link android.text.TextView} and the like to display clickable text
     */
    public CharSequence linkify(String text, final LinkClickListener... listeners) {

        // Excluding '[' stops one match from running on into the next marker pair. As a result,
        // link text cannot contain '['.
        Pattern p = Pattern.compile("\\[~([^\\[]*)~\\]");
        Matcher m = p.matcher(text);

        String stripped = stripLinkMarkers(text);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(stripped);

        int i = 0;

        while (m.find()) {
            String match = m.group();
            // There must be at least one listener per marker pair, or this indexing throws. Extra
            // listeners are ignored.
            final LinkClickListener listener = listeners[i++];

            ClickableSpan c = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    listener.onLinkClick();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Links use the theme link colour and have no underline.
                    ds.setColor(ds.linkColor);
                    ds.setUnderlineText(false);
                }
            };
            String strippedMatch = stripLinkMarkers(match);
            // The span is placed where this marker pair sits in the stripped string.
            // For example, "Read [~terms~]" gives "Read terms", with start 5 and end 10.
            int start = stripLinkMarkers(text.substring(0, m.start())).length();
            int end = strippedMatch.length() + start;
            int flag = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;

            stringBuilder.setSpan(c, start, end, flag);
        }
        return stringBuilder;
    }


    /**
     * Shows the next legal dialog that is needed, if any
     */
    public void showIfNeeded(Activity context) {

        // The flags are read once and cached until resetDialogState clears settingsLoaded.
        if (!settingsLoaded) {
            settingsLoaded = true;
            cookieAccepted = LegalText.COOKIE.isNewerThanNewSettingDate();
            privacyAccepted = LegalText.PRIVACY.isNewerThanNewSettingDate();
            termsAccepted = LegalText.TERMS_OF_USE.isNewerThanNewSettingDate();
        }

        // Only one dialog is shown per call. Terms come first, then privacy and cookie together,
        // then cookie, then privacy. The reminder schedule is consulted, and updated, only when
        // the terms still need acceptance. A terms dialog held back by the schedule falls through
        // to the others.
        if (termsAccepted && shouldShowTermsDialog()) {
            showTermsDialog(context, false);
            return;
        }
        if (cookieAccepted && privacyAccepted) {
            showPrivacyCookieDialog(context);
            return;
        }
        if (cookieAccepted) {
            showCookieDialog(context);
            return;
        }
        if ((privacyAccepted)) {
            showPrivacyDialog(context);
        }
    }

    /**
     * Shows the terms of use dialog right away
     *
     * @param context        calling activity
     * @param leaveActivity  see {@link #showTermsDialog(Activity, boolean)}
     */
    public void showTerms(Activity context, boolean leaveActivity) {
        // This ignores the reminder schedule and count, but showDialog still does nothing while
        // another dialog is open.
        showTermsDialog(context, leaveActivity);
    }
}
