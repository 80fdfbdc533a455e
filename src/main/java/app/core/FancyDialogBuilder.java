/*
 * AlertDialog.Builder that inflates its own layout and fills its title, message, image and buttons
 * by view id. Each setter writes into contentView straight away. show() installs that view,
 * creates the dialog on first use, and either queues it with DialogManager when the redesign
 * feature applies or shows it immediately. The returned WrappedDialog sends dismiss and isShowing
 * through the same feature check. Closing through the close area or the back key dismisses the
 * dialog and then calls the stored cancel listener.
 */
package app.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import de.daldazo.avacar.feature.Feature;
import de.daldazo.avacar.ui.views.VWTypeFaceButton;
import de.daldazo.avacar.ui.views.VWTypeFaceTextView;
import de.daldazo.vwconnect.R;
import de.daldazo.weconnect.ui.utils.DialogManager;
import de.daldazo.weconnect.ui.utils.DialogManager.DialogPriority;

public class FancyDialogBuilder extends AlertDialog.Builder {
    private View contentView;
    private AlertDialog dialog;
    private DialogInterface.OnCancelListener cancelListener;
    /**
     * Chooses the vertical layout in initView and decides whether setNegativeButton shows the
     * spacer view.
     */
    private boolean useVerticalButtons = false;
    /**
     * dialogStyle and dialogTag are passed to DialogManager; the tag also identifies the dialog
     * when WrappedDialog asks whether it is queued.
     */
    private DialogPriority dialogStyle = DialogPriority.NORMAL;
    private String dialogTag = "";

    public FancyDialogBuilder(Context context) {
        super(context, R.style.WeConnectDialog_WhiteSixtyFivePercentBackground);
        // The layout is inflated in the constructor, so every setter can find its views without a
        // null check.
        initView();
    }

    private void inflateLayout(int layout) {
        contentView = View.inflate(getContext(), layout, null);
        View closeArea = contentView.findViewById(R.id.fd_dialog_close_area);
        // The close area stays hidden unless the dialog is made cancelable.
        closeArea.setVisibility(View.INVISIBLE);
    }

    private void initView() {
        int layout = R.layout.fancy_dialog;
        if (useVerticalButtons) {
            layout = R.layout.fancy_dialog_button_vertical;
        }
        inflateLayout(layout);
    }

    private boolean handleBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only ACTION_UP is handled, so one back press dismisses the dialog once rather than on
        // both down and up; the key is consumed, and other keys fall through to default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            this.dialog.dismiss();
            if (cancelListener != null) {
                cancelListener.onCancel(this.dialog);
            }
            return true;
        }
        return false;
    }

    private void setupButton(Button button, CharSequence text, final DialogInterface.OnClickListener listener, final int which) {
        // Null or empty text keeps the label defined in the layout.
        if (text != null && text.length() > 0) {
            button.setText(text);
        }
        button.setOnClickListener(view -> dispatchClick(listener, which, view));
    }

    private void onCloseClicked(View v) {
        this.dialog.dismiss();
        if (cancelListener != null) {
            cancelListener.onCancel(this.dialog);
        }
    }

    private void dispatchClick(DialogInterface.OnClickListener listener, int which, View view) {
        if (listener != null) {
            // After show, the dialog field holds the WrappedDialog, so listeners receive the
            // wrapper together with BUTTON_POSITIVE or BUTTON_NEGATIVE.
            listener.onClick(dialog, which);
        }
    }

    @Override
    public FancyDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        VWTypeFaceButton buttonRight = contentView.findViewById(R.id.fd_button_right);
        setupButton(buttonRight, text, listener, DialogInterface.BUTTON_POSITIVE);
        return this;
    }

    @Override
    public FancyDialogBuilder setMessage(int resId) {
        VWTypeFaceTextView description = contentView.findViewById(R.id.fd_description);
        description.setText(resId);
        return this;
    }

    @Override
    public FancyDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        // In the horizontal layout the spacer is shown together with the left button to separate
        // it from the right one.
        if (!useVerticalButtons) {
            View view = contentView.findViewById(R.id.challenge_dummy_button_space);
            view.setVisibility(View.VISIBLE);
        }
        VWTypeFaceButton buttonLeft = contentView.findViewById(R.id.fd_button_left);
        buttonLeft.setVisibility(View.VISIBLE);
        setupButton(buttonLeft, text, listener, DialogInterface.BUTTON_NEGATIVE);
        return this;
    }

    @Override
    public FancyDialogBuilder setTitle(CharSequence text) {
        VWTypeFaceTextView title = contentView.findViewById(R.id.fd_title);
        title.setText(text);
        return this;
    }

    @Override
    public FancyDialogBuilder setCancelable(boolean cancelable) {
        return setCancelableWithListener(cancelable, null);
    }

    public FancyDialogBuilder setCancelableWithListener(boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        // Passing false does not hide the close area or remove listeners that an earlier true call
        // attached, and a null listener keeps any listener stored before.
        super.setCancelable(cancelable);
        if (cancelable) {
            View view = contentView.findViewById(R.id.fd_dialog_close_area);
            view.setVisibility(View.VISIBLE);
            if (cancelListener != null) {
                this.cancelListener = cancelListener;
            }
            view.setOnClickListener(this::onCloseClicked);
            // This replaces any key listener set on the builder earlier.
            setOnKeyListener(this::handleBackKey);
        }
        return this;
    }

    @Override
    public FancyDialogBuilder setNegativeButton(int buttonText, DialogInterface.OnClickListener listener) {
        return setNegativeButton(getContext().getString(buttonText), listener);
    }

    @Override
    public FancyDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        // Setting a cancel listener also makes the dialog cancelable and shows the close area.
        setCancelableWithListener(true, onCancelListener);
        // The superclass method returns this builder, so the cast holds.
        return (FancyDialogBuilder) super.setOnCancelListener(onCancelListener);
    }

    @Override
    public FancyDialogBuilder setPositiveButton(int buttonText, DialogInterface.OnClickListener listener) {
        return setPositiveButton(getContext().getString(buttonText), listener);
    }

    @Override
    public FancyDialogBuilder setTitle(int titleId) {
        VWTypeFaceTextView title = contentView.findViewById(R.id.fd_title);
        title.setText(titleId);
        return this;
    }

    @Override
    public FancyDialogBuilder setMessage(CharSequence message) {
        VWTypeFaceTextView description = contentView.findViewById(R.id.fd_description);
        description.setText(message);
        return this;
    }

    public FancyDialogBuilder setImage(int image) {
        ImageView imageView = contentView.findViewById(R.id.fd_image);
        // A failing image resource is only logged, so the builder chain goes on without an image.
        try {
            imageView.setImageResource(image);
        } catch (Exception e) {
            VwcLogger.trace("DialogBuilder", e.getMessage());
        }
        return this;
    }

    @Override
    public AlertDialog show() {
        // contentView is set on every show so the built dialog always uses this layout.
        setView(contentView);

        if (dialog == null) {
            // On a later show the inner dialog is taken back out of the wrapper and reused, so no
            // second dialog is created.
            dialog = super.create();
        } else if (dialog instanceof WrappedDialog) {
            dialog = ((WrappedDialog) dialog).dialog;
        }

        // With the redesign feature active, DialogManager decides when the dialog actually
        // appears.
        if (Feature.REDESIGN.checkConditions()) {
            DialogManager.instance.enqueue(dialogTag, dialog, dialogStyle);
        }
        else {
            dialog.show();
        }

        // The field keeps the wrapper, so click, close and back handlers dismiss through its
        // feature-aware dismiss.
        dialog = new WrappedDialog(dialog);
        return dialog;
    }

    /**
     * Routes dismiss and visibility checks through the dialog queue when the redesign is active.
     */
    public class WrappedDialog extends AlertDialog {
        /**
         * The real dialog that is shown or queued; the wrapper itself is never shown.
         */
        AlertDialog dialog;

        WrappedDialog(AlertDialog dialog) {
            // The superclass constructor builds a separate AlertDialog on the same context, which
            // stays unused apart from this wrapper.
            super(dialog.getContext());
            this.dialog = dialog;
        }

        @Override
        public void dismiss() {
            if (Feature.REDESIGN.checkConditions()) {
                DialogManager.instance.dismissAlert(dialog);
            }
            else {
                dialog.dismiss();
            }
        }

        @Override
        public boolean isShowing() {
            if (Feature.REDESIGN.checkConditions()) {
                // A dialog still waiting in the queue counts as showing; the lookup uses the outer
                // builder's dialogTag.
                return dialog.isShowing() || DialogManager.instance.isQueued(dialogTag, dialog);
            }
            else {
                return dialog.isShowing();
            }
        }
    }
}
