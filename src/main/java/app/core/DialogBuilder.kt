/*
 * Builds alert dialogs by handing every configuration call to one of two builder implementations,
 * chosen once when the object is constructed. InfoDialogBuilder is picked when
 * supportsBackgroundSync() returns true, and LegacyInfoDialogBuilder is picked otherwise. Callers
 * chain setters and then call show() or showThen(). show() keeps the dialog it returns in
 * currentDialog. The inherited AlertDialog.Builder part receives only the context, through super.
 */
package app.core

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ListAdapter
import de.daldazo.avacar.AvaCarApp
import de.daldazo.vwconnect.R
import de.daldazo.weconnect.ui.utils.DialogManager

class DialogBuilder : AlertDialog.Builder, AlertDialogWrapper {

    /**
     * Assigned by each constructor and never reassigned, so the implementation choice holds for
     * the builder's whole lifetime, and every forwarded call reaches the same object.
     */
    private val delegate: AlertDialogWrapper
    /**
     * Null until show() first runs. Each later show() overwrites it with the newest dialog.
     * refresh(), isShowing() and dismiss() do not read it; they go to the delegate.
     */
    private var currentDialog: AlertDialog? = null

    @JvmOverloads
    constructor(activity: Activity, contentRes: Int? = null, backgroundTint: Int = R.style.WeConnectDialog_WhiteSixtyFivePercentBackground) : super(activity) {
        delegate = if (AvaCarApp.supportsBackgroundSync()) {
            InfoDialogBuilder(activity, contentRes, backgroundTint)
        } else {
            // The legacy builder takes no tint, so backgroundTint is dropped on this path.
            LegacyInfoDialogBuilder(activity, contentRes)
        }
    }

    @JvmOverloads
    constructor(context: Context, contentRes: Int? = null, backgroundTint: Int = R.style.WeConnectDialog_WhiteSixtyFivePercentBackground) : super(context) {
        delegate = if (AvaCarApp.supportsBackgroundSync()) {
            InfoDialogBuilder(context, contentRes, backgroundTint)
        } else {
            LegacyInfoDialogBuilder(context, contentRes)
        }
    }

    /**
     * The Boolean second parameter keeps this overload apart from the Context/Int? one, so
     * DialogBuilder(context) alone resolves to the previous constructor. When background sync is
     * supported, showContent and showTitle are ignored and InfoDialogBuilder gets only the
     * context.
     */
    @JvmOverloads
    constructor(context: Context, showContent: Boolean, showTitle: Boolean = false) : super(context) {
        delegate = if (AvaCarApp.supportsBackgroundSync()) {
            InfoDialogBuilder(context)
        } else {
            LegacyInfoDialogBuilder(context, showContent, showTitle)
        }
    }

    /**
     * Each override from here forwards its arguments unchanged and returns whatever the delegate
     * returns. Where a signature also matches an AlertDialog.Builder method, the single override
     * serves both types, so a caller holding this as a plain builder still reaches the delegate.
     */
    override fun setIconRes(iconId: Int) = delegate.setIconRes(iconId)

    override fun setTitle(titleId: Int) = delegate.setTitle(titleId)

    override fun setTitleResource(title: Int) = delegate.setTitleResource(title)

    override fun setTitle(title: CharSequence) = delegate.setTitle(title)

    override fun setTheme(themeResId: Int) = delegate.setTheme(themeResId)

    override fun setFullScreen(isFullscreen: Boolean) = delegate.setFullScreen(isFullscreen)

    override fun setCancelable(cancelable: Boolean) = delegate.setCancelable(cancelable)

    override fun setCanceledOnTouchOutside(canceledOnTouchOutside: Boolean) = delegate.setCanceledOnTouchOutside(canceledOnTouchOutside)

    override fun setDismissable(canCancel: Boolean) = delegate.setDismissable(canCancel)

    override fun setViewRes(contentRes: Int) = delegate.setViewRes(contentRes)

    override fun setLayoutRes(contentRes: Int) = delegate.setLayoutRes(contentRes)

    override fun setViewId(contentId: Int) = delegate.setViewId(contentId)

    override fun attachView(contentView: View, showInfo: Boolean) = delegate.attachView(contentView, showInfo)

    override fun findViewById(id: Int) = delegate.findViewById(id)

    override fun setAdapter(adapter: ListAdapter, listener: DialogInterface.OnClickListener?) = delegate.setAdapter(adapter, listener)

    override fun setMessage(messageId: Int) = delegate.setMessage(messageId)

    override fun setMessage(message: CharSequence?) = delegate.setMessage(message)

    override fun setIconDrawable(indeterminateDrawable: Drawable) = delegate.setIconDrawable(indeterminateDrawable)

    override fun setShowInfo(showInfo: Boolean) = delegate.setShowInfo(showInfo)

    override fun setOnDismissCallback(onCancelOutsideClose: () -> Unit) = delegate.setOnDismissCallback(onCancelOutsideClose)

    override fun setPositiveButton(textId: Int, listener: DialogInterface.OnClickListener?) = delegate.setPositiveButton(textId, listener)

    override fun setPositiveButton(text: CharSequence, listener: DialogInterface.OnClickListener?) = delegate.setPositiveButton(text, listener)

    override fun setNegativeButton(textId: Int, listener: DialogInterface.OnClickListener?) = delegate.setNegativeButton(textId, listener)

    override fun setInfoButton(textId: Int, listener: DialogInterface.OnClickListener?) = delegate.setInfoButton(textId, listener)

    override fun setNegativeButton(text: CharSequence, listener: DialogInterface.OnClickListener?) = delegate.setNegativeButton(text, listener)

    override fun setCancelButton(textId: Int, listener: DialogInterface.OnClickListener?) = delegate.setCancelButton(textId, listener)

    override fun setNeutralButton(textId: Int, listener: DialogInterface.OnClickListener?) = delegate.setNeutralButton(textId, listener)

    override fun setNeutralButton(text: CharSequence, listener: DialogInterface.OnClickListener?) = delegate.setNeutralButton(text, listener)

    override fun setVisible(visible: Boolean) = delegate.setVisible(visible)

    override fun setItems(itemsId: Int, listener: DialogInterface.OnClickListener?) = delegate.setItems(itemsId, listener)

    override fun setItems(items: Array<CharSequence>, listener: DialogInterface.OnClickListener?) = delegate.setItems(items, listener)

    override fun setProgressVisible(isVisible: Boolean) = delegate.setProgressVisible(isVisible)

    override fun setProgress(progress: Int) = delegate.setProgress(progress)

    override fun setContentView(view: View) = delegate.setContentView(view)

    override fun setDialogStyle(themeResId: Int) = delegate.setDialogStyle(themeResId)

    override fun setThemeRes(themeResId: Int) = delegate.setThemeRes(themeResId)

    override fun setDangerButton(textId: Int, onClickListener: DialogInterface.OnClickListener?) = delegate.setDangerButton(textId, onClickListener)

    override fun setDismissOnButtonClick(dismissOnButtonClick: Boolean) = delegate.setDismissOnButtonClick(dismissOnButtonClick)

    override fun createBuilder() = delegate.createBuilder()

    override fun getAlertBuilder() = delegate.getAlertBuilder()

    override fun newBuilder() = delegate.newBuilder()

    override fun setupBuilder() = delegate.setupBuilder()

    /**
     * Unlike the other forwards, this one throws away the delegate's result through let and
     * returns this wrapper. A chain that continues after setTag therefore stays on DialogBuilder.
     */
    override fun setTag(tag: String) = delegate.setTag(tag).let { this }

    override fun setHeadlineImage(headlineImage: Int) = delegate.setHeadlineImage(headlineImage)

    override fun setAnalyticsEvent(priority: DialogManager.DialogPriority) = delegate.setAnalyticsEvent(priority)

    override fun setItemEnabled(index: Int, isEnabled: Boolean) = delegate.setItemEnabled(index, isEnabled)

    /**
     * The delegate builds and shows the dialog. It is stored here before being returned, so
     * currentDialog always refers to the latest dialog shown through this wrapper.
     */
    override fun show(): AlertDialog {
        currentDialog = delegate.show()
        return currentDialog!!
    }

    override fun refresh() = delegate.refresh()

    override fun isShowing() = delegate.isShowing()

    /**
     * The callback runs only after show() returns, meaning the dialog has already been shown. If
     * show() throws, the callback is skipped. The same dialog comes back, so callers can still
     * keep a reference to it.
     */
    fun showThen(callBack: () -> Unit): AlertDialog {
        return show().also {
            callBack()
        }
    }

    override fun dismiss() = delegate.dismiss()

    companion object
}
