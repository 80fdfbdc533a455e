/*
 * Builds and shows the app's alert dialogs and toasts from string resources or plain text. Most
 * public methods are thin overloads that fill in defaults and pass them to one of two full
 * methods, showResourceDialogFull or showTextDialogFull. Those post the work to the activity's UI
 * thread, set the title, message and buttons, and show the dialog only while the shared
 * dialogsEnabled flag is set. Toasts use the application instance as their context, so they need
 * no activity. createProgressDialog only configures and returns a builder, and the caller decides
 * when to show it.
 */
package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.text.TextUtils;
import android.widget.Toast;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.vwconnect.R;

public class DialogHelper {

    /**
     * Read by both full methods: while it is false they still build the dialog but skip show(). It
     * starts true, and no code here changes it.
     */
    private static boolean dialogsEnabled = true;

    /**
     * Returns a builder that is configured but not shown. It cannot be cancelled and uses the
     * load_animation drawable as its icon. Title and message are resource ids, resolved to strings
     * right away. The progress bar is switched on only when requested; otherwise it keeps the
     * builder's default.
     */
    public static DialogBuilder createProgressDialog(Context context, int message, int title, boolean showProgressBar) {

        DialogBuilder alertDialogBuilder;

        alertDialogBuilder = new DialogBuilder(context);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setIconDrawable(context.getDrawable(R.drawable.load_animation));
        alertDialogBuilder.setTitle(context.getString(title));
        alertDialogBuilder.setMessage(context.getString(message));
        if (showProgressBar) {
            alertDialogBuilder.setProgressVisible(true);
        }

        return alertDialogBuilder;
    }

    public static void showToast(int textResource) {
        // Uses the application instance as the context, so this works without an activity.
        Toast.makeText(AvaCarApp.getInstance(), textResource, Toast.LENGTH_SHORT).show();
    }

    public static void showBluetoothNotEnabledDialog(final Activity activity) {
        // Posted to the UI thread so callers on other threads can use it. The OK button has a null
        // listener, so it only dismisses the dialog.
        activity.runOnUiThread(() -> {
            AlertDialog.Builder ad = new DialogBuilder(activity);
            ad.setTitle(R.string.error_dialog_title);
            ad.setMessage(activity.getResources().getString(R.string.bluetooth_not_enabled));
            ad.setPositiveButton(activity.getResources().getString(R.string.OK), null);
            ad.show();
        });
    }

    public static void showPhoneRequiredDialog(Activity activity, int requestCode) {
        // Unlike the other show methods, this builds and shows the dialog on the calling thread,
        // so it must already be called on the UI thread.
        AlertDialog.Builder ad = new DialogBuilder(activity);
        ad.setMessage(R.string.support_request_mobile_phone_required_message);
        ad.setTitle(R.string.settings_automatic_service_lead_missing_phone_title);
        // Back and outside touches cannot dismiss it; the user has to choose Continue or Cancel.
        ad.setCancelable(false);
        ad.setPositiveButton(activity.getString(R.string.freemium_continue), (dialog, which) -> {
            PhoneNumberHelper.openProfile(activity, null, requestCode);
        });
        ad.setNegativeButton(activity.getString(R.string.cancel), null);
        ad.show();
    }

    public static void showMessageDialog(Activity activity, int resMsg, int resTitle) {
        showResourceDialogWithListener(activity, resMsg, resTitle, null);
    }

    public static void showResourceDialogFull(Activity activity, int resMsg, int resTitle, int resPositive, int resNegative, OnClickListener onPos, OnClickListener onNeg, boolean cancelable) {
        activity.runOnUiThread(() -> {
            AlertDialog.Builder ad = new DialogBuilder(activity);
            // The value -1 means "leave out". Title and message check != -1, but the buttons check
            // > 0, so a 0 title id would still reach setTitle.
            if (resTitle != -1) {
                ad.setTitle(resTitle);
            }

            if (resMsg != -1) {
                ad.setMessage(activity.getString(resMsg));
            }

            // Any non-positive id falls back to OK. For example, showResourceDialogWithListener
            // passes -1 here and gets a single OK button.
            if (resPositive > 0) {
                ad.setPositiveButton(resPositive, onPos);
            } else {
                ad.setPositiveButton(R.string.OK, onPos);
            }

            // The negative button is added only for a real, positive resource id; otherwise the
            // dialog has one button.
            if (resNegative > 0) {
                ad.setNegativeButton(resNegative, onNeg);
            }

            ad.setCancelable(cancelable);
            // The builder is fully configured even when dialogs are disabled; only the final show
            // is skipped.
            if (dialogsEnabled) {
                ad.show();
            }
        });
    }

    public static void showResourceDialogWithPositive(Activity activity, int resMsg, int resTitle, int resPositive, OnClickListener onPos) {
        showResourceDialogFull(activity, resMsg, resTitle, resPositive, -1, onPos, null, true);
    }

    public static void showResourceDialogWithListener(Activity activity, int resMsg, int resTitle, OnClickListener onPos) {
        // Call chain: -1 positive becomes OK, then showResourceDialogWithPositive adds resNegative
        // -1 and cancelable true, giving a cancelable dialog with one OK button.
        showResourceDialogWithPositive(activity, resMsg, resTitle, -1 /* R.string.OK */, onPos);
    }

    public static void showResourceDialogCancelable(Activity activity, int resMsg, int resTitle, OnClickListener onPos, boolean cancelable) {
        showResourceDialogFull(activity, resMsg, resTitle, -1, -1, onPos, null, cancelable);
    }

    public static void showResourceDialog(Activity activity, int resMsg, int resTitle, int resPositive, int resNegative, OnClickListener onPos) {
        showResourceDialogFull(activity, resMsg, resTitle, resPositive, resNegative, onPos, null, true);
    }

    public static void showResourceDialogWithNegative(Activity activity, int resMsg, int resTitle, int resPositive, int resNegative, OnClickListener onPos, OnClickListener onNeg) {
        showResourceDialogFull(activity, resMsg, resTitle, resPositive, resNegative, onPos, onNeg, true);
    }

    public static void showLoadingFailedDialog(Activity context, OnClickListener onClickListener) {
        // A null activity returns quietly, because the chain below calls runOnUiThread on it.
        if (context == null) {
            return;
        }

        DialogHelper.showResourceDialogWithListener(context, R.string.profile_loading_failed_text,
                R.string.profile_loading_failed_title, onClickListener);
    }

    public static void showTextDialog(Activity activity, CharSequence message, CharSequence title) {
        showTextDialogWithListener(activity, message, title, null);
    }

    public static void showTextDialogWithListener(Activity activity, CharSequence message, CharSequence title, OnClickListener onPos) {
        showTextDialogFull(activity, message, title, null, null, onPos, null, true);
    }

    public static void showTextDialogCancelable(Activity activity, CharSequence message, CharSequence title, OnClickListener onPos, boolean cancelable) {
        showTextDialogFull(activity, message, title, null, null, onPos, null, cancelable);
    }

    public static void showTextDialogFull(Activity activity, CharSequence message, CharSequence title, CharSequence positiveButton, CharSequence negativeButton, OnClickListener onPos, OnClickListener onNeg, boolean cancelable) {
        activity.runOnUiThread(() -> {
            AlertDialog.Builder ad = new DialogBuilder(activity);
            ad.setCancelable(cancelable);
            // Null or empty title and message are left out instead of being set to blank text.
            if (title != null && title.length() > 0) {
                ad.setTitle(title);
            }

            if (message != null && message.length() > 0) {
                ad.setMessage(message);
            }

            // A null or empty label falls back to the OK resource, just as a non-positive id does
            // in the resource variant.
            if (TextUtils.isEmpty(positiveButton)) {
                ad.setPositiveButton(R.string.OK, onPos);
            } else {
                ad.setPositiveButton(positiveButton, onPos);
            }

            if (!TextUtils.isEmpty(negativeButton)) {
                ad.setNegativeButton(negativeButton, onNeg);
            }

            if (dialogsEnabled) {
                ad.show();
            }
        });
    }

    public static void showToastText(CharSequence text) {
        // Shows text that is already resolved, with the same application context as showToast.
        Toast.makeText(AvaCarApp.getInstance(), text, Toast.LENGTH_SHORT).show();
    }
}
