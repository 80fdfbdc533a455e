/*
 * Describes a dialog facade that mixes chainable setters with calls on a live dialog, such as
 * dismiss, refresh and progress updates. The setters return either an AlertDialog.Builder or the
 * wrapper itself. Implementations supply the abstract members. The default methods at the end map
 * alternative names onto them: setTheme and setDialogStyle go through setThemeRes, createBuilder
 * through newBuilder, setDismissOnBack through setDismissable, setCancelButton through the int
 * overload of setNegativeButton, and setContentView(int) through setViewRes.
 */
package app.core;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListAdapter;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface AlertDialogWrapper {
    /**
     * The callback is a Kotlin Function0 returning Unit, so a Kotlin lambda can be passed
     * directly.
     */
    AlertDialogWrapper setOnDismissCallback(Function0<Unit> callback);

    AlertDialogWrapper attachView(View view, boolean attachToRoot);

    AlertDialogWrapper setViewId(int viewId);

    AlertDialogWrapper setAnalyticsEvent(de.daldazo.weconnect.ui.utils.DialogManager.DialogPriority dialogPriority);

    AlertDialogWrapper setTag(String tag);

    AlertDialogWrapper setDismissable(boolean dismissable);

    View findViewById(int id);

    void dismiss();

    /**
     * createBuilder delegates here, while the no-op defaults below return getAlertBuilder instead.
     */
    AlertDialog.Builder newBuilder();

    boolean isShowing();

    void refresh();

    void setProgress(int progress);

    void setVisible(boolean visible);

    void setProgressVisible(boolean visible);

    AlertDialog.Builder getAlertBuilder();

    AlertDialog create();

    AlertDialog.Builder setAdapter(ListAdapter listAdapter, DialogInterface.OnClickListener onClickListener);


    AlertDialog.Builder setCancelable(boolean cancelable);

    AlertDialog.Builder setCanceledOnTouchOutside(boolean cancel);


    AlertDialog.Builder setFullScreen(boolean fullScreen);

    AlertDialog.Builder setIconAttribute(int attrId);

    void setIconDrawable(Drawable drawable);

    AlertDialog.Builder setIconRes(int iconId);

    AlertDialog.Builder setInfoButton(int textId, DialogInterface.OnClickListener onClickListener);

    AlertDialog.Builder setItems(int itemsId, DialogInterface.OnClickListener onClickListener);

    AlertDialog.Builder setItems(CharSequence[] items, DialogInterface.OnClickListener onClickListener);

    AlertDialog.Builder setLayoutRes(int layoutResId);

    AlertDialog.Builder setMessage(int messageId);

    AlertDialog.Builder setMessage(CharSequence message);

    AlertDialog.Builder setNegativeButton(int textId, DialogInterface.OnClickListener onClickListener);

    AlertDialog.Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener onClickListener);

    AlertDialog.Builder setNeutralButton(int textId, DialogInterface.OnClickListener onClickListener);

    void setContentView(View view);

    AlertDialog.Builder setPositiveButton(int textId, DialogInterface.OnClickListener onClickListener);

    AlertDialog.Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener onClickListener);

    AlertDialogWrapper setItemEnabled(int index, boolean enabled);

    AlertDialog.Builder setThemeRes(int themeResId);

    AlertDialog.Builder setTitle(int titleId);

    AlertDialog.Builder setTitle(CharSequence title);

    AlertDialog.Builder setViewRes(int layoutResId);


    AlertDialog.Builder setupBuilder();

    AlertDialog show();

    // Members the builders implement under these names, and the ones only some of them have
    // (defaults fall back on the members above).
    AlertDialog.Builder setTitleResource(int titleId);

    AlertDialog.Builder setDangerButton(int textId, DialogInterface.OnClickListener onClickListener);

    AlertDialog.Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener onClickListener);

    AlertDialogWrapper setDismissOnButtonClick(boolean dismissOnButtonClick);

    /**
     * Does nothing by default beyond returning getAlertBuilder(), so implementations without a
     * headline image still support chaining.
     */
    default AlertDialog.Builder setHeadlineImage(int headlineImage) {
        return getAlertBuilder();
    }

    /**
     * Like setHeadlineImage, this default only returns getAlertBuilder().
     */
    default AlertDialog.Builder hideButtonArea() {
        return getAlertBuilder();
    }

    /**
     * The default ignores the flag and returns this wrapper for chaining.
     */
    default AlertDialogWrapper setShowInfo(boolean showInfo) {
        return this;
    }

    default AlertDialog.Builder setDialogStyle(int themeResId) {
        return setThemeRes(themeResId);
    }

    default AlertDialog.Builder setTheme(int themeResId) {
        return setThemeRes(themeResId);
    }

    default AlertDialog.Builder createBuilder() {
        return newBuilder();
    }

    default AlertDialogWrapper setDismissOnBack(boolean dismiss) {
        return setDismissable(dismiss);
    }

    default AlertDialog.Builder setCancelButton(int textId, DialogInterface.OnClickListener onClickListener) {
        return setNegativeButton(textId, onClickListener);
    }

    /**
     * Discards the builder returned by setViewRes so that this overload matches the void
     * setContentView(View).
     */
    default void setContentView(int layoutResId) {
        setViewRes(layoutResId);
    }
}
