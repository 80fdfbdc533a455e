/*
 * Static helpers that build Android alert, progress and loading dialogs, plus short toasts. Alert
 * calls take one of two paths: text arguments go through showAlertOnUiThread to
 * buildAndShowDialog, and resource-id arguments go through showResourceDialog to
 * buildDialogFromResources. Both paths build inside a runnable given to
 * ViewTransitions.runOnMainThread, and both skip show() while dialogsEnabled is false. Progress
 * and loading factories return the configured DialogBuilder to the caller instead of calling
 * show() here. Throughout, -1 for a resource id means "none", which resolves to an empty string, a
 * default label or a default layout.
 */
package app.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.vwconnect.R;

public class AlertHelper {
    /**
     * Static switch shared by all callers. When false, buildAndShowDialog and
     * buildDialogFromResources still configure a builder but never call show(). The Bluetooth and
     * phone-required dialogs do not check it, and no shown code changes it from true.
     */
    private static boolean dialogsEnabled = true;

    /**
     * Returns silently on a null Activity. Otherwise it shows an error dialog with the
     * profile-loading texts and an OK button wired to onOkClickListener.
     */
    public static void showProfileLoadingFailedDialog(Activity a, DialogInterface.OnClickListener onOkClickListener) {
        if (a == null) {
            return;
        }
        showErrorDialog(a, R.string.profile_loading_failed_text, R.string.profile_loading_failed_title, onOkClickListener);
    }

    /**
     * Takes the title before the message, while the public callers take the message before the
     * title, so a swapped argument at a call site would silently swap the texts.
     */
    private static void buildAndShowDialog(Context context, boolean cancelable, CharSequence title, CharSequence message, CharSequence positiveButton, DialogInterface.OnClickListener positiveListener, CharSequence negativeButton, DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new DialogBuilder(context);
        builder.setCancelable(cancelable);
        // A null or empty title or message is simply left off the builder.
        if (title != null && title.length() > 0) {
            builder.setTitle(title);
        }
        if (message != null && message.length() > 0) {
            builder.setMessage(message);
        }
        // An empty or null label falls back to R.string.OK, so the dialog always has a positive
        // button; the negative button only appears when a label is given.
        if (TextUtils.isEmpty(positiveButton)) {
            builder.setPositiveButton(R.string.OK, positiveListener);
        } else {
            builder.setPositiveButton(positiveButton, positiveListener);
        }
        if (!TextUtils.isEmpty(negativeButton)) {
            builder.setNegativeButton(negativeButton, negativeListener);
        }
        if (dialogsEnabled) {
            builder.show();
        }
    }

    /**
     * Runs the same DialogBuilder setup sequence as createContextDialog; the two differ only in
     * the type passed to the constructor.
     */
    private static DialogBuilder createActivityDialog(Activity a) {
        DialogBuilder dialog = new DialogBuilder(a);
        dialog.createBuilder();
        dialog.setupBuilder();
        dialog.setFullScreen(false);
        return dialog;
    }

    private static DialogBuilder createContextDialog(Context c) {
        DialogBuilder dialog = new DialogBuilder(c);
        dialog.createBuilder();
        dialog.setupBuilder();
        dialog.setFullScreen(false);
        return dialog;
    }

    public static DialogBuilder createDefaultProgressDialog(Context c) {
        // With all three ids at -1 this yields an empty title, the please_wait message and the
        // default dialog_simple_progress_bar layout, with the description shown.
        return createProgressDialog(c, -1, -1, -1, true);
    }

    public static DialogBuilder createMessageProgressDialog(Context c, String message) {
        return createStyledProgressDialog(c, "", message, -1, true);
    }

    public static DialogBuilder createActivityLoadingDialog(Activity a, int title, int message, boolean visible) {
        return configureLoadingDialog(new DialogBuilder(a), a, title, message, visible);
    }

    public static DialogBuilder createLoadingDialog(Context c, int title, int message, boolean visible) {
        return configureLoadingDialog(new DialogBuilder(c), c, title, message, visible);
    }

    /**
     * Loading dialogs cannot be cancelled and carry the load_animation drawable as their icon; the
     * title and message are only set for ids other than -1.
     */
    private static DialogBuilder configureLoadingDialog(DialogBuilder dialog, Context c, int title, int message, boolean visible) {
        dialog.setCancelable(false);
        dialog.setIconDrawable(c.getDrawable(R.drawable.load_animation));
        if (title != -1) {
            dialog.setTitle(c.getString(title));
        }
        if (message != -1) {
            dialog.setMessage(c.getString(message));
        }
        dialog.setLayoutRes(17);
        if (visible) {
            dialog.setVisible(true);
        }
        return dialog;
    }

    /**
     * Same steps as configureLoadingDialog, except that refresh() runs right after the icon is set
     * and setLayoutRes is applied only when isOFF is true.
     */
    public static DialogBuilder createLoadingDialogWithAnimation(Context c, int title, int message, boolean visible, boolean isOFF) {
        DialogBuilder dialog = new DialogBuilder(c);
        dialog.setCancelable(false);
        dialog.setIconDrawable(c.getDrawable(R.drawable.load_animation));
        dialog.refresh();
        if (title != -1) {
            dialog.setTitle(c.getString(title));
        }
        if (message != -1) {
            dialog.setMessage(c.getString(message));
        }
        if (isOFF) {
            dialog.setLayoutRes(17);
        }
        if (visible) {
            dialog.setVisible(true);
        }
        return dialog;
    }

    /**
     * Resolves ids to strings and maps -1 to an empty string; for example, title=-1 with a real
     * message id gives the title "" and that message's text.
     */
    public static DialogBuilder createProgressDialog(Context c, int title, int message, int layoutRes, boolean visible) {
        String strMessage;
        String strTitle;
        if (title != -1) {
            strTitle = c.getString(title);
        } else {
            strTitle = "";
        }
        if (message != -1) {
            strMessage = c.getString(message);
        } else {
            strMessage = "";
        }
        return createStyledProgressDialog(c, strTitle, strMessage, layoutRes, visible);
    }

    public static DialogBuilder createProgressDialogWithTitle(Context c, int title, int message, int layoutRes) {
        return createProgressDialog(c, title, message, layoutRes, true);
    }

    public static DialogBuilder createActivityProgress(Activity a, String title, String message, int layoutRes) {
        return createActivityProgressDialog(a, title, message, layoutRes, true);
    }

    private static DialogBuilder createActivityProgressDialog(Activity a, String title, String message, int layoutRes, boolean visible) {
        return configureProgressDialog(createActivityDialog(a), a, title, message, layoutRes, visible);
    }

    private static DialogBuilder createStyledProgressDialog(Context c, String title, String message, int layoutRes, boolean visible) {
        return configureProgressDialog(createContextDialog(c), c, title, message, layoutRes, visible);
    }

    /**
     * Fills in a default message, inflates the layout, switches to full screen for a title if one
     * is present, sets the description when visible, then attaches the view.
     */
    private static DialogBuilder configureProgressDialog(DialogBuilder dialog, Context c, String title, String message, int layoutRes, boolean visible) {
        View view;
        // An empty message becomes the please_wait text, so the message used below is never null
        // or empty.
        if (TextUtils.isEmpty(message)) {
            message = c.getString(R.string.please_wait);
        }
        // A custom layoutRes must contain a progress_description view whenever visible is true,
        // because findViewById returns null otherwise and the setText or setVisibility call would
        // throw.
        if (layoutRes == -1) {
            view = LayoutInflater.from(c).inflate(R.layout.dialog_simple_progress_bar, null);
        } else {
            view = LayoutInflater.from(c).inflate(layoutRes, null);
        }
        // Only a non-empty title sets full screen to true, after the create helpers set it to
        // false; without a title, the builder from createActivityDialog or createContextDialog is
        // used as it was built.
        if (!AccessibilityHelper.isEmptyText(title)) {
            dialog.newBuilder();
            dialog.setFullScreen(true);
            dialog.getAlertBuilder();
            dialog.setTitle(title);
        }
        // When visible is false, the description view keeps whatever text the layout itself
        // defines.
        if (visible) {
            TextView descriptionView = (TextView) view.findViewById(R.id.progress_description);
            if (!AccessibilityHelper.isEmptyText(message)) {
                descriptionView.setText(message);
            } else {
                descriptionView.setVisibility(View.GONE);
            }
        }
        dialog.attachView(view, true);
        return dialog;
    }

    /**
     * Cancelable dialog with the default OK button; the listener may be null, which leaves the
     * button with no callback.
     */
    public static void showDialog(Context context, CharSequence message, CharSequence title, DialogInterface.OnClickListener onPositiveClickedListener) {
        showAlertOnUiThread(context, message, title, null, null, onPositiveClickedListener, null, true);
    }

    public static void showCancelableDialog(Context context, CharSequence message, CharSequence title, DialogInterface.OnClickListener onPositiveClickedListener, boolean cancelable) {
        showAlertOnUiThread(context, message, title, null, null, onPositiveClickedListener, null, cancelable);
    }

    public static void showConfirmDialog(Context context, CharSequence message, CharSequence title, CharSequence positiveButtonName, CharSequence negativeButtonName, DialogInterface.OnClickListener onPositiveClickedListener, DialogInterface.OnClickListener onNegativeClickedListener) {
        showAlertOnUiThread(context, message, title, positiveButtonName, negativeButtonName, onPositiveClickedListener, onNegativeClickedListener, true);
    }

    /**
     * Shown through Activity.runOnUiThread and without checking dialogsEnabled, unlike the
     * showAlertOnUiThread path.
     */
    public static void postBluetoothDisabledDialog(Activity a) {
        a.runOnUiThread(() -> showBluetoothDisabledDialog(a));
    }

    private static void showBluetoothDisabledDialog(Activity a) {
        AlertDialog.Builder builder = new DialogBuilder(a);
        builder.setTitle(R.string.error_dialog_title);
        builder.setMessage(a.getResources().getString(R.string.bluetooth_not_enabled));
        builder.setPositiveButton(a.getResources().getString(R.string.OK), null);
        builder.show();
    }

    /**
     * Passes -1 as the button id, which buildDialogFromResources turns into the OK label.
     */
    public static void showErrorDialog(Context c, int message, int title, DialogInterface.OnClickListener onOkClickListener) {
        showDialogWithButton(c, message, title, -1, onOkClickListener);
    }

    public static void showDialogWithButton(Context context, int message, int title, int btn, DialogInterface.OnClickListener onPositiveClickedListener) {
        showResourceDialog(context, message, title, btn, -1, onPositiveClickedListener, null, true);
    }

    /**
     * If negative is a positive id, the negative button is added but gets no listener.
     */
    public static void showDialogWithButtons(Context context, int message, int title, int positive, int negative, DialogInterface.OnClickListener onPositiveClickedListener) {
        showResourceDialog(context, message, title, positive, negative, onPositiveClickedListener, null, true);
    }

    public static void showDialogWithResources(Context context, int message, int title, DialogInterface.OnClickListener onPositiveClickedListener, boolean cancelable) {
        showResourceDialog(context, message, title, -1, -1, onPositiveClickedListener, null, cancelable);
    }

    public static void showDialogWithTwoButtons(Context context, int message, int title, int positive, int negative, DialogInterface.OnClickListener onPositiveClickedListener, DialogInterface.OnClickListener onNegativeClickedListener) {
        showResourceDialog(context, message, title, positive, negative, onPositiveClickedListener, onNegativeClickedListener, true);
    }

    public static void showErrorMessage(Context c, int message, int title) {
        showErrorDialog(c, message, title, null);
    }

    public static void showMessage(Context c, CharSequence text, CharSequence title) {
        showDialog(c, text, title, null);
    }

    /**
     * Both toast helpers use the AvaCarApp instance as the Context, so they need no Activity; a
     * duration of 0 is Toast.LENGTH_SHORT.
     */
    public static void showToastMessage(CharSequence s) {
        Toast.makeText(AvaCarApp.getInstance(), s, 0).show();
    }

    public static void showToastResource(int id) {
        Toast.makeText(AvaCarApp.getInstance(), id, 0).show();
    }

    private static void onPhoneRequiredContinue(Activity a, View view, int errorID, DialogInterface dialogInterface, int i) {
        ProfileNavigation.openProfileScreen(a, view, null, errorID);
    }

    /**
     * Built and shown on the calling thread, ignoring dialogsEnabled. The dialog is not
     * cancelable, so the user must pick Continue, which opens the profile screen with the view and
     * errorID, or Cancel.
     */
    public static void showPhoneRequiredDialog(Activity a, View view, int errorID) {
        AlertDialog.Builder alertDialog = new DialogBuilder(a);
        alertDialog.setMessage(R.string.support_request_mobile_phone_required_message);
        alertDialog.setTitle(R.string.settings_automatic_service_lead_missing_phone_title);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(a.getString(R.string.freemium_continue), (dialog, which) -> {
            onPhoneRequiredContinue(a, view, errorID, dialog, which);
        });
        alertDialog.setNegativeButton(a.getString(R.string.cancel), null);
        alertDialog.show();
    }

    public static void showAlertOnUiThread(Context context, CharSequence message, CharSequence title, CharSequence positiveButton, CharSequence negativeButton, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener, boolean cancelable) {
        // The whole build, not just show(), runs inside the runnable passed to
        // ViewTransitions.runOnMainThread.
        ViewTransitions.runOnMainThread(() -> {
            buildAndShowDialog(context, cancelable, title, message, positiveButton, positiveListener, negativeButton, negativeListener);
        });
    }

    @SuppressLint({"ResourceType"})
    public static void showResourceDialog(Context context, int message, int title, int positive, int negative, DialogInterface.OnClickListener onPositiveClickedListener, DialogInterface.OnClickListener onNegativeClickedListener, boolean cancelable) {
        ViewTransitions.runOnMainThread(() -> {
            buildDialogFromResources(context, title, message, positive, onPositiveClickedListener, negative, onNegativeClickedListener, cancelable);
        });
    }

    /**
     * The title is set by resource id, while the message is first resolved through
     * context.getString.
     */
    private static void buildDialogFromResources(Context context, int title, int message, int positive, DialogInterface.OnClickListener onPositiveClickedListener, int negative, DialogInterface.OnClickListener onNegativeClickedListener, boolean cancelable) {
        AlertDialog.Builder builder = new DialogBuilder(context);
        // Title and message treat -1 as "none", but the buttons test for > 0: a positive of -1 or
        // 0 gets the OK label, and a negative of -1 or 0 adds no negative button.
        if (title != -1) {
            builder.setTitle(title);
        }
        if (message != -1) {
            builder.setMessage(context.getString(message));
        }
        if (positive > 0) {
            builder.setPositiveButton(positive, onPositiveClickedListener);
        } else {
            builder.setPositiveButton(R.string.OK, onPositiveClickedListener);
        }
        if (negative > 0) {
            builder.setNegativeButton(negative, onNegativeClickedListener);
        }
        // Cancelable is applied last and only controls whether back presses and outside taps
        // dismiss the dialog.
        builder.setCancelable(cancelable);
        if (dialogsEnabled) {
            builder.show();
        }
    }
}
