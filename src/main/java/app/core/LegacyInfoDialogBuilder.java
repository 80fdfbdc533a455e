/*
 * Builds an AlertDialog around its own inflated view instead of the platform's message and button
 * areas, while still satisfying the AlertDialogWrapper contract. Setters find child views in
 * dialogView, fill in text and click handlers, and record flags for what was configured. show()
 * reads those flags to set button and text visibility, installs the view, creates the dialog once
 * and shows it. Button and list clicks go through onButtonClicked or onListItemClicked, which
 * report to the listener using the dialog that show() stored, so clicks only work once show() has
 * run. Percentage progress needs setVisible before setProgress, because setVisible creates the
 * handler that setProgress posts to.
 */
package app.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.daldazo.avacar.ui.views.VWTypeFaceButton;
import de.daldazo.avacar.ui.views.VWTypeFaceTextView;
import de.daldazo.vwconnect.R;
import de.daldazo.weconnect.ui.utils.DialogManager;

import java.lang.ref.WeakReference;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import java.util.ArrayList;

public class LegacyInfoDialogBuilder extends AlertDialog.Builder implements AlertDialogWrapper {

    /**
     * Stays null until setVisible finds a progress_percent view, and setProgress depends on it
     * being set.
     */
    ProgressHandler percentHandler = null;
    /**
     * Created on the first show() and reused after that; click handlers, isShowing and dismiss all
     * read it.
     */
    private AlertDialog dialog;
    /**
     * Picks the layout and turns on the danger button, the neutral button and the second cancel
     * button.
     */
    private boolean amongThemselvesLayout = false;
    /**
     * When a neutral button is present, keeps the normal cancel button instead of swapping in
     * sp_cancel_button_if_neutral.
     */
    private boolean forceNeutralCancel = false;

    private boolean dismissOnClick = true;
    /**
     * Kept here and only added to dialogContent when show() runs.
     */
    private View extraView;
    /**
     * Set through setProgressVisible; when true, show() passes the message text to
     * AccessibilityHelper.setLinkedText.
     */
    private boolean announceText = true;
    private TextView progressPercent;
    /**
     * These flags record which setters ran, and updateButtonVisibility reads them when show()
     * runs.
     */
    private boolean hasPositiveButton = false;
    private boolean hasSecondaryButton = false;
    private boolean hasNegativeButton = false;
    private boolean hasNeutralButton = false;
    /**
     * Set by setMessage with non-null text or by setContentView; when false, show() hides the
     * message view.
     */
    private boolean hasMessage = false;
    private View dialogView;
    private ProgressBar progressBar;
    /**
     * Set through setFullScreen; when false, show() hides the headline view.
     */
    private boolean showHeadline = true;

    static {
        new ArrayList<>();
    }

    /**
     * This form inflates the given layout with a white background and always uses the standard
     * layout rules. A null id leaves dialogView null, so every later view lookup needs a real id.
     */
    public LegacyInfoDialogBuilder(Context context, Integer dialogLayoutId) {
        super(context);
        if (dialogLayoutId != null) {
            dialogView = View.inflate(getContext(), dialogLayoutId, null);
            dialogView.setBackgroundColor(getContext().getResources().getColor(R.color.vwWhite));
        }
    }

    public LegacyInfoDialogBuilder(Context context, boolean amongThemselvesLayout, boolean forceNeutralCancel) {
        super(context);
        this.amongThemselvesLayout = amongThemselvesLayout;
        this.forceNeutralCancel = forceNeutralCancel;
        inflateLayout();
    }

    @Override
    public AlertDialog.Builder setAdapter(ListAdapter items, DialogInterface.OnClickListener listener) {
        ListView listView = dialogView.findViewById(R.id.dialog_listview);
        listView.setAdapter(items);
        listView.setOnItemClickListener((parent, view, which, id2) -> onListItemClicked(listener, parent, view, which, id2));
        listView.setVisibility(View.VISIBLE);
        ((VWTypeFaceTextView) dialogView.findViewById(R.id.sp_infotext_long)).setVisibility(View.GONE);
        return this;
    }

    private void inflateLayout() {
        // true selects fragment_info_dialog_among_themselves and false selects
        // fragment_info_dialog.
        int layoutId = amongThemselvesLayout ? R.layout.fragment_info_dialog_among_themselves : R.layout.fragment_info_dialog;
        dialogView = View.inflate(getContext(), layoutId, null);
    }

    /**
     * dialog is only set by show(), so list clicks before that would have no dialog to dismiss.
     */
    private void onListItemClicked(DialogInterface.OnClickListener listener, AdapterView parent, View view, int which, long id) {
        dialog.dismiss();
        listener.onClick(dialog, which);
    }

    /**
     * A null or empty label keeps the text already in the layout. A null listener is allowed
     * because onButtonClicked checks for it.
     */
    private void setButton(Button target, CharSequence label, DialogInterface.OnClickListener listener, int which) {
        if (label != null && label.length() > 0) {
            target.setText(label);
        }
        target.setOnClickListener(v -> onButtonClicked(listener, which, v));
    }

    /**
     * Reports BUTTON_POSITIVE, so a shared listener cannot tell this button from the main OK
     * button by `which`.
     */
    public AlertDialog.Builder setSecondaryOkButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setButton((VWTypeFaceButton)dialogView.findViewById(R.id.sp_secondary_ok_button), text, listener, AlertDialog.BUTTON_POSITIVE);
        hasSecondaryButton = true;
        return this;
    }

    // The danger button reports the button id -4
    public AlertDialog.Builder setDangerButton(CharSequence text, DialogInterface.OnClickListener listener) {
        // Only wired in the among-themselves layout and ignored otherwise. Its visibility is left
        // as the layout defines it, because updateButtonVisibility never touches it.
        if (amongThemselvesLayout) setButton((VWTypeFaceButton)dialogView.findViewById(R.id.sp_danger_button), text, listener, -4);
        return this;
    }

    @Override
    public AlertDialog.Builder setDangerButton(int resId, DialogInterface.OnClickListener listener) {
        return setDangerButton(getContext().getString(resId), listener);
    }

    @Override
    public AlertDialog.Builder setItems(CharSequence[] items, DialogInterface.OnClickListener itemClickListener) {
        // Each entry is copied as a String into a single-text-row adapter, then shown through
        // setAdapter.
        ArrayAdapter<String> adapter = new ArrayAdapter(getContext(), R.layout.item_list_text_view);
        for (CharSequence sequence : items) {
            adapter.add(sequence.toString());
        }
        setAdapter(adapter, itemClickListener);
        return this;
    }

    public AlertDialog.Builder asBuilder() {
        return this;
    }

    @Override
    public AlertDialogWrapper setAnalyticsEvent(DialogManager.DialogPriority priority) {
        return null;
    }

    @Override
    public View findViewById(int viewId) {
        return dialogView.findViewById(viewId);
    }

    /**
     * Worked example: among-themselves layout with negative and neutral both set and
     * forceNeutralCancel false gives useDecorativeCancelButton true, which hides sp_cancel_button
     * and shows sp_cancel_button_if_neutral. With forceNeutralCancel true, the result is reversed.
     * Cancel and neutral are only ever made visible here, never hidden, while OK and secondary OK
     * are hidden when they were not set.
     */
    private void updateButtonVisibility()
    {
    	if (hasNegativeButton) {
            dialogView.findViewById(R.id.sp_cancel_button).setVisibility(View.VISIBLE);

            if (amongThemselvesLayout) {
                boolean useDecorativeCancelButton = hasNeutralButton;
                if(forceNeutralCancel){
                    useDecorativeCancelButton = false;
                }
                dialogView.findViewById(R.id.sp_cancel_button).setVisibility(useDecorativeCancelButton ? View.GONE : View.VISIBLE);
                dialogView.findViewById(R.id.sp_cancel_button_if_neutral).setVisibility(useDecorativeCancelButton ? View.VISIBLE : View.GONE);
            }
        }
    	
    	if (hasNeutralButton) {        
    		dialogView.findViewById(R.id.neutral_button).setVisibility(View.VISIBLE);        
    	}
    	
    	if (hasPositiveButton) {
    		dialogView.findViewById(R.id.sp_ok_button).setVisibility(View.VISIBLE);
    	} else {
    		dialogView.findViewById(R.id.sp_ok_button).setVisibility(View.GONE);
    	}

        if (hasSecondaryButton) {
            dialogView.findViewById(R.id.sp_secondary_ok_button).setVisibility(View.VISIBLE);
        } else {
            dialogView.findViewById(R.id.sp_secondary_ok_button).setVisibility(View.GONE);
        }
    }


    /**
     * Calls the listener before dismissing, which is the reverse of list items, so the listener
     * still sees a showing dialog.
     */
    private void onButtonClicked(DialogInterface.OnClickListener listener, int which, View clickedView) {

        if (listener != null) {
            listener.onClick(dialog, which);
        }
        if (dismissOnClick) dialog.dismiss();
    }

    @Override
    public boolean isShowing() {
        if (dialog != null && dialog.isShowing()) {
            return dialog.isShowing();
        } else {
            return false;
        }

    }

    @Override
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Looks up android.R.id.progress again on each call and keeps it for setIconDrawable.
     */
    @Override
    public void refresh() {
        progressBar = dialogView.findViewById(android.R.id.progress);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs only until a percent view is found. For example, setVisible(true) followed by
     * setVisible(false) leaves the view visible, because the second call skips the block.
     */
    @Override
    public void setVisible(boolean show) {
        if (progressPercent == null) {
            progressPercent = dialogView.findViewById(R.id.progress_percent);
            if (progressPercent != null) {
                percentHandler = new ProgressHandler(this, progressPercent);
                progressPercent.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public AlertDialog.Builder setIconRes(int resId) {
        return setPositiveText(getContext().getString(resId));
    }

    @Override
    public AlertDialog.Builder setViewRes(int resId) {
        return setNeutralText(getContext().getString(resId));
    }

    @Override
    public void setIconDrawable(Drawable icon) {
        // Has an effect only after refresh has found a progress bar.
        if (progressBar != null) {
            progressBar.setIndeterminateDrawable(icon);
        }
    }

    @Override
    public void setProgress(int percentage) {
        // The handler was created with the no-argument Handler constructor, so it posts to the
        // looper of the thread that called setVisible. The text update therefore runs there,
        // whichever thread calls this method.
        Message message = new Message();
        message.arg1 = percentage;
        percentHandler.sendMessageDelayed(message, 0);
    }

    @Override
    public AlertDialog.Builder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(getContext().getString(resId), listener);
    }

    @Override
    public AlertDialog.Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        // Both cancel buttons get the same label and listener, but the alternate one reports
        // BUTTON_NEUTRAL. Which one is visible is decided in updateButtonVisibility.
        if (amongThemselvesLayout) {
            VWTypeFaceButton cancelBtnElse = dialogView.findViewById(R.id.sp_cancel_button);
            VWTypeFaceButton cancelBtnIfNeutral = dialogView.findViewById(R.id.sp_cancel_button_if_neutral);
            setButton(cancelBtnElse, text, listener, AlertDialog.BUTTON_NEGATIVE);
            setButton(cancelBtnIfNeutral, text, listener, AlertDialog.BUTTON_NEUTRAL);
        } else {
            VWTypeFaceButton rightButton = dialogView.findViewById(R.id.sp_cancel_button);
            setButton(rightButton, text, listener, AlertDialog.BUTTON_NEGATIVE);
        }
        hasNegativeButton = true;
        return this;
    }

    public AlertDialog.Builder setNegativeText(CharSequence text) {
        return setNegativeButton(text, null);
    }

    @Override
    public AlertDialog.Builder setNeutralButton(int resId, DialogInterface.OnClickListener listener) {
        return setNeutralButton(getContext().getString(resId), listener);
    }

    @Override
    public AlertDialog.Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        // In the standard layout the call is ignored and hasNeutralButton stays false.
        if (amongThemselvesLayout) {
            VWTypeFaceButton middleButton = dialogView.findViewById(R.id.neutral_button);
            setButton(middleButton, text, listener, AlertDialog.BUTTON_NEUTRAL);
            hasNeutralButton = true;
        }
        return this;
    }

    public AlertDialog.Builder setNeutralText(CharSequence text) {
        return setNeutralButton(text, null);
    }

    @Override
    public AlertDialog.Builder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(getContext().getString(resId), listener);
    }

    @Override
    public AlertDialog.Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        VWTypeFaceButton leftButton = dialogView.findViewById(R.id.sp_ok_button);
        setButton(leftButton, text, listener, AlertDialog.BUTTON_POSITIVE);
        hasPositiveButton = true;
        return this;
    }

    public AlertDialog.Builder setPositiveText(CharSequence text) {
        return setPositiveButton(text, null);
    }

    @Override
    public AlertDialog.Builder setTitle(int resId) {
        return setTitle(getContext().getString(resId));
    }

    @Override
    public AlertDialog.Builder setTitle(CharSequence title) {
        // Writes to the contacted_service_partner view, not to the headline view that
        // setFullScreen hides.
        VWTypeFaceTextView infoText = (VWTypeFaceTextView)dialogView.findViewById(R.id.contacted_service_partner);
        infoText.setText(title);
        return this;
    }

    @Override
    public AlertDialog show() {
        VWTypeFaceTextView infoText = (VWTypeFaceTextView)dialogView.findViewById(R.id.sp_infotext_long);
        VWTypeFaceTextView contactedSP = (VWTypeFaceTextView)dialogView.findViewById(R.id.headline);

        // Visibility and setView are set before super.create(), because create() builds the dialog
        // from what the builder holds at that moment.
        if (!showHeadline && contactedSP != null) contactedSP.setVisibility(View.GONE);
        if (!hasMessage && infoText != null) infoText.setVisibility(View.GONE);

        if (announceText && infoText != null) AccessibilityHelper.setLinkedText(infoText, infoText.getText());

        updateButtonVisibility();
        setView(dialogView);


        // Only the first show() creates the dialog, so later setter calls change views inside the
        // same dialog.
        if(dialog == null) dialog = super.create();

        if (extraView != null) {
            RelativeLayout contentLayout = (RelativeLayout) dialogView.findViewById(R.id.dialogContent);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // The parent check stops a repeated show() from adding extraView a second time;
            // addView would throw if the view already had a parent.
            if (extraView.getParent() != contentLayout) contentLayout.addView(extraView,layoutParams);
        }

        // shouldShowImmediately always returns true here, but a subclass can override it to get
        // the dialog created without showing it.
        if (shouldShowImmediately()) dialog.show();
        return dialog;

    }

    /**
     * The priority is ignored.
     */
    public AlertDialog.Builder setPriority(int priority) {
        return this;
    }

    @Override
    public AlertDialog.Builder setCanceledOnTouchOutside(boolean cancelOnTouch) {
        // Outside-touch cancelling keeps the platform default.
        return this; //no-op
    }

    @Override
    public AlertDialog.Builder setCancelable(boolean cancellable) {
        return super.setCancelable(cancellable);
    }

    @Override
    public AlertDialog.Builder setItems(int itemsId, DialogInterface.OnClickListener listener) {
        return setItems(getContext().getResources().getTextArray(itemsId), listener);
    }

    @Override
    public AlertDialog.Builder setMessage(int resId) {
        return setMessage(getContext().getString(resId));
    }

    @Override
    public AlertDialog.Builder setMessage(CharSequence message) {
        if(message != null){
            VWTypeFaceTextView infoText = dialogView.findViewById(R.id.sp_infotext_long);
            infoText.setText(message);
            hasMessage = true;
        }
        return this;
    }

    @Override
    public LegacyInfoDialogBuilder attachView(View extraView, boolean scrollable) {
        this.extraView = extraView;
        return this;
    }

    @Override
    public AlertDialog.Builder setInfoButton(int anotherResId, DialogInterface.OnClickListener listener) {
        // Turns the string into a secondary OK button, which reports BUTTON_POSITIVE.
        return setSecondaryOkButton(getContext().getString(anotherResId), listener);
    }

    @Override
    public AlertDialog.Builder setupBuilder() {
        // setupBuilder hides the title separator, and newBuilder shows it again.
        dialogView.findViewById(R.id.tireInfoDialogTitleSeperator).setVisibility(View.GONE);
        return this;
    }

    @Override
    public AlertDialog.Builder newBuilder() {
        dialogView.findViewById(R.id.tireInfoDialogTitleSeperator).setVisibility(View.VISIBLE);
        return this;
    }

    @Override
    public void setProgressVisible(boolean announceText) {
        this.announceText = announceText;
    }

    @Override
    public AlertDialogWrapper setViewId(int i) {
        return null;
    }

    @Override
    public AlertDialogWrapper setTag(String tag) {
        return this;
    }

    @Override
    public AlertDialogWrapper setItemEnabled(int position, boolean enabled) {
        return null;
    }

    @Override
    public AlertDialog.Builder getAlertBuilder() {
        return null;
    }

    @Override
    public AlertDialog.Builder setThemeRes(int themeResId) {
        return setNegativeText(getContext().getString(themeResId));
    }

    @Override
    public AlertDialogWrapper setDismissable(boolean dismissable) {
        return this;
    }

    @Override
    public AlertDialogWrapper setDismissOnButtonClick(boolean dismissOnClick) {
        // Affects buttons only; list item clicks always dismiss.
        this.dismissOnClick = dismissOnClick;
        return this;
    }

    @Override
    public AlertDialog.Builder setFullScreen(boolean fullscreen) {
        showHeadline = fullscreen;
        return this;
    }

    public boolean shouldShowImmediately() {
        return true;
    }

    @Override
    public AlertDialog.Builder setTitleResource(int resId) {
        // Sets the background of the whole dialog view from the resource.
        dialogView.setBackgroundResource(resId);
        return this;
    }

    @Override
    public AlertDialogWrapper setOnDismissCallback(Function0<Unit> onDismissCallback) {
        // The callback is not stored, and null is returned.
        return null;
    }

    @Override
    public AlertDialog.Builder setLayoutRes(int layout) {
        // The value is passed to setGravity on the message text, so it must be a Gravity flag
        // combination.
        VWTypeFaceTextView int_info_long = dialogView.findViewById(R.id.sp_infotext_long);
        int_info_long.setGravity(layout);
        return this;
    }

    @Override
    public void setContentView(View customView) {
        // Marks hasMessage so that show() does not hide the message slot once it is replaced.
        hasMessage = true;
        ViewUtils.replaceView(dialogView.findViewById(R.id.sp_infotext_long), customView);
    }


    /**
     * Holds the builder only weakly, so queued messages do not keep it alive. A message with arg1
     * 42 sets the text to "42%".
     */
    private static class ProgressHandler extends Handler {
        private final WeakReference<LegacyInfoDialogBuilder> dialogRef;
        private TextView percentView;
        public ProgressHandler(LegacyInfoDialogBuilder dialog, TextView percentView) {
            dialogRef = new WeakReference<>(dialog);
            this.percentView = percentView;
        }
        @Override
        public void handleMessage(Message msg) {
            LegacyInfoDialogBuilder owner = dialogRef.get();
            if (owner != null && percentView != null) {
                percentView.setText(msg.arg1 + "%");
            }
        }

    }
}
