/*
 * Builds a dialog from its own inflated layout rather than the platform's dialog body. Each setter
 * finds a view in that layout by id, fills it, and records in a has-flag which part was set.
 * show() turns those flags into the visibility of buttons, dividers, message and headline,
 * attaches the layout with setView and creates the dialog. It then either queues the dialog in
 * DialogManager under its tag and priority, or shows it at once, depending on a feature check.
 * Button clicks, list clicks and outside touches all dismiss through DialogManager, so setters
 * must run before show(), and dismiss() needs show() to have run first.
 */
package app.core

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Message
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView

import de.daldazo.avacar.feature.Feature
import de.daldazo.avacar.ui.views.VWTypeFaceButton
import de.daldazo.avacar.ui.views.VWTypeFaceTextView
import de.daldazo.vwconnect.R
import de.daldazo.weconnect.ui.utils.DialogManager

import java.lang.ref.WeakReference
import java.util.ArrayList

class InfoDialogBuilder : AlertDialog.Builder, AlertDialogWrapper, View.OnTouchListener {

    /**
     * The has-flags are set only by the setters and read in show() and updateButtonVisibility() to
     * decide which buttons, dividers and message stay visible.
     */
    private var hasMessage: Boolean = false
    private var hasNeutralButton: Boolean = false
    private var hasNegativeButton: Boolean = false
    private var hasPositiveButton: Boolean = false
    private var hasDangerButton: Boolean = false
    private var hasSecondaryButton = false
    /**
     * This is the real dialog, created in show(). Because it is lateinit, dismiss() called before
     * show() throws instead of doing nothing.
     */
    private lateinit var dialogRef: AlertDialog
    /**
     * Button listeners receive this wrapper as their DialogInterface, while list item clicks
     * receive dialogRef; it stays null until show().
     */
    private var wrappedDialog: AlertDialog? = null
    private var dialogView: View? = null
    private var priority = DialogManager.DialogPriority.NORMAL
    private var headlineVisible = true
    /**
     * When true, show() makes the window non-modal and routes outside touches to onTouch.
     */
    private var dismissable: Boolean = false
    /**
     * The key under which show() queues the dialog and isShowing() looks it up in DialogManager.
     */
    private var tag = ""
    private var dismissOnButtonClick = true

    private var customContent: View? = null
    private var activity: Activity? = null
    private var progressBar: ProgressBar? = null

    // Shows the progress as a percentage
    private var progressPercentView: TextView? = null

    private var onCancelOutsideListener: (() -> Unit)? = null

    /**
     * When true, show() runs the message text through AccessibilityHelper.setWebLinks.
     */
    private var formatInfoText = true

    /**
     * Always true, so the display branch in show() is never skipped.
     */
    fun isShowEnabled(): Boolean {
        return true
    }

    /**
     * Keeps the activity so that show() can set it as the dialog's owner activity.
     */
    @JvmOverloads
    constructor(activity: Activity, layoutId: Int? = null, themeResId: Int = R.style.WeConnectDialog_WhiteSixtyFivePercentBackground) : super(activity, themeResId) {
        inflateView(activity, layoutId)
        this.activity = activity
    }

    /**
     * Leaves activity null, so the created dialog gets no owner activity.
     */
    @JvmOverloads
    constructor(context: Context, layoutId: Int? = null, themeResId: Int = R.style.WeConnectDialog_WhiteSixtyFivePercentBackground) : super(context, themeResId) {
        inflateView(context, layoutId)
    }

    override fun setPositiveButton(textId: Int, listener: DialogInterface.OnClickListener?): AlertDialog.Builder {
        val text = super.getContext().getString(textId)
        return setPositiveButton(text, listener)
    }

    override fun setPositiveButton(text: CharSequence, listener: DialogInterface.OnClickListener?): AlertDialog.Builder {
        // The cast needs the layout to contain this id, or the call throws; the same holds for
        // each button setter.
        val btn = findViewById(R.id.sp_ok_button) as VWTypeFaceButton
        setupButton(btn, text, listener, DialogInterface.BUTTON_POSITIVE)
        hasPositiveButton = true
        return this
    }

    override fun setNegativeButton(textId: Int, listener: DialogInterface.OnClickListener?): AlertDialog.Builder {
        val text = super.getContext().getString(textId)
        return setNegativeButton(text, listener)
    }

    override fun setNegativeButton(text: CharSequence, listener: DialogInterface.OnClickListener?): AlertDialog.Builder {
        val btn = findViewById(R.id.sp_cancel_button) as VWTypeFaceButton
        setupButton(btn, text, listener, DialogInterface.BUTTON_NEGATIVE)
        hasNegativeButton = true
        return this
    }

    /**
     * Resolves the id to a string and sets it as the positive button label, with no listener; a
     * click still dismisses while dismissOnButtonClick is true.
     */
    override fun setIconRes(textId: Int): AlertDialog.Builder {
        val text = super.getContext().getString(textId)
        return setPositiveLabel(text)
    }

    override fun setNeutralButton(text: CharSequence, listener: DialogInterface.OnClickListener?): AlertDialog.Builder {
        val btn = findViewById(R.id.sp_neutral_button) as VWTypeFaceButton
        setupButton(btn, text, listener, DialogInterface.BUTTON_NEUTRAL)
        hasNeutralButton = true
        return this
    }

    override fun setNeutralButton(textId: Int, listener: DialogInterface.OnClickListener?): AlertDialog.Builder {
        val text = super.getContext().getString(textId)
        return setNeutralButton(text, listener)
    }

    /**
     * Resolves the id to a string and uses it as the neutral button label, with no listener.
     */
    override fun setViewRes(textId: Int): AlertDialog.Builder {
        val text = super.getContext().getString(textId)
        return setNeutralLabel(text)
    }

    /**
     * Does not call super, so cancel behaviour stays as it was; the flag only shows or hides the
     * content layout and the separator above the buttons.
     */
    override fun setCanceledOnTouchOutside(cancelable: Boolean): AlertDialog.Builder {
        findViewById(R.id.contentLayout).visibility = if (cancelable) {
            View.VISIBLE
        } else {
            View.GONE
        }
        findViewById(R.id.button_top_separator).visibility = if (cancelable) {
            View.VISIBLE
        } else {
            View.GONE
        }
        return this
    }

    /**
     * A null text leaves hasMessage unchanged, so show() hides the message view unless another
     * call set it.
     */
    override fun setMessage(text: CharSequence?): AlertDialog.Builder {

        if (text != null) {
            dialogView?.findViewById<VWTypeFaceTextView>(R.id.sp_infotext_long)?.text = text

            hasMessage = true
        }
        return this
    }

    override fun setTitle(title: CharSequence): AlertDialog.Builder {
        dialogView?.findViewById<VWTypeFaceTextView>(R.id.headline)?.text = title
        return this
    }

    /**
     * Only stores the flag that show() uses to decide on link formatting of the message.
     */
    override fun setProgressVisible(setFormatInfoText: Boolean) {
        this.formatInfoText = setFormatInfoText
    }

    fun setPositiveLabel(text: CharSequence): AlertDialog.Builder {
        return setPositiveButton(text, null)
    }

    fun setNegativeLabel(text: CharSequence): AlertDialog.Builder {
        return setNegativeButton(text, null)
    }

    fun setNeutralLabel(text: CharSequence): AlertDialog.Builder {
        return setNeutralButton(text, null)
    }

    /**
     * refresh() runs first so progressBar is looked up and made visible before the drawable is
     * set; if the layout has no progress bar, nothing is set.
     */
    override fun setIconDrawable(indeterminateDrawable: Drawable) {
        refresh()
        progressBar?.indeterminateDrawable = indeterminateDrawable
    }

    /**
     * The callback runs in onTouch right after a touch-triggered dismissal.
     */
    override fun setOnDismissCallback(onCancelOutsideClose: () -> Unit): AlertDialogWrapper {
        this.onCancelOutsideListener = onCancelOutsideClose
        return this@InfoDialogBuilder
    }

    override fun setTitle(titleId: Int): AlertDialog.Builder {
        val text = super.getContext().getString(titleId)
        return setTitle(text)
    }


    override fun setMessage(textId: Int): AlertDialog.Builder {
        return setMessage(super.getContext().getString(textId))
    }


    override fun setItems(itemsId: Int, listener: DialogInterface.OnClickListener?): AlertDialog.Builder {
        return setItems(super.getContext().resources.getTextArray(itemsId), listener)
    }

    /**
     * A null layoutId falls back to the default layout; a null parent means the root gets no
     * layout params from a parent.
     */
    @SuppressLint("InflateParams")
    private fun inflateView(context: Context, layoutId: Int?) {
        dialogView = View.inflate(context, layoutId
                ?: R.layout.fragment_we_info_dialog_among_themselves, null)
    }

    override fun setInfoButton(textId: Int, listener: DialogInterface.OnClickListener?): AlertDialog.Builder {
        val text = super.getContext().getString(textId)
        return setSecondaryOkButton(text, listener)
    }

    override fun setDangerButton(textId: Int, listener: DialogInterface.OnClickListener?): AlertDialog.Builder {
        val text = super.getContext().getString(textId)
        return setDangerButton(text, listener)
    }

    /**
     * -1.0f is the value the two-argument overload treats as "keep the current scale".
     */
    override fun setHeadlineImage(headlineImage: Int): AlertDialog.Builder {
        return setHeadlineImage(headlineImage, -1.0f)
    }

    fun setHeadlineImage(headlineImage: Int, scale: Float): AlertDialog.Builder {
        val headlineImageView = dialogView!!.findViewById<ImageView>(R.id.headline_image)

        if (headlineImageView != null) {
            // With scale 0.5 and pivotX 0, the image shrinks to half its size toward its left edge
            // instead of toward its centre.
            if (scale != -1.0f) {
                headlineImageView.pivotX = 0f
                headlineImageView.scaleX = scale
                headlineImageView.scaleY = scale
            }
            headlineImageView.setImageResource(headlineImage)
            headlineImageView.visibility = View.VISIBLE
        }
        return this
    }

    override fun setCancelable(cancelable: Boolean): AlertDialog.Builder {
        return super.setCancelable(cancelable)
    }

    /**
     * An ACTION_UP or ACTION_OUTSIDE that reaches the decor view dismisses through DialogManager and then calls the
     * onDismissCallback. Other actions return false so they are not consumed.
     */
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        // performClick runs for every action, including those that are not consumed below.
        view.performClick()
        // With FLAG_WATCH_OUTSIDE_TOUCH, touches outside the window arrive as ACTION_OUTSIDE. Any
        // ACTION_UP on the decor view also dismisses, so a tap inside the dialog closes it too.
        if (MotionEvent.ACTION_UP == motionEvent.action || MotionEvent.ACTION_OUTSIDE == motionEvent.action) {
            dismiss()
            onCancelOutsideListener?.invoke()
            return true
        }
        return false
    }

    /**
     * Only stores the flag; show() hides the headline when it is false.
     */
    override fun setFullScreen(headlineVisible: Boolean): AlertDialog.Builder {
        this.headlineVisible = headlineVisible
        return this
    }

    /**
     * Shows the list, strips padding from the content and scroll areas, and hides the message
     * text, so a list dialog has no message body.
     */
    override fun setAdapter(adapter: ListAdapter, listener: DialogInterface.OnClickListener?): AlertDialog.Builder {
        val listView = dialogView!!.findViewById<ListView>(R.id.dialog_listview)
        findViewById(R.id.seperator_listview).visibility = View.VISIBLE
        findViewById(R.id.contentLayout).setPadding(0, 0, 0, 0)
        findViewById(R.id.scroll_layout).setPadding(0, 0, 0, 0)

        if (listView != null) {
            listView.adapter = adapter
            listView.setPadding(0, 0, 0, 0)
            // The dialog is dismissed before the listener runs; the listener gets dialogRef, which
            // show() has set by the time an item can be tapped.
            listView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
                dismiss()
                listener?.onClick(dialogRef, position)
            }
            listView.visibility = View.VISIBLE
        }

        val v = dialogView?.findViewById<VWTypeFaceTextView>(R.id.sp_infotext_long)
        if (v != null) {
            v.visibility = View.GONE
        }

        return this
    }

    /**
     * Each item is turned into a String with toString(), so styled text loses its spans in the
     * list.
     */
    override fun setItems(items: Array<CharSequence>, listener: DialogInterface.OnClickListener?): AlertDialog.Builder {
        val arrayAdapter = ArrayAdapter<String>(context, R.layout.item_list_text_view)
        for (item in items) {
            arrayAdapter.add(item.toString())
        }
        setAdapter(arrayAdapter, listener)
        return this
    }

    /**
     * The !! means a layout without this image view throws. isScrollable adds a bottom margin of
     * the spacingDynamic050 dimension.
     */
    override fun setItemEnabled(iconId: Int, isScrollable: Boolean): AlertDialogWrapper {
        val imageView = findViewById(R.id.imageView) as ImageView?
        imageView!!.setImageResource(iconId)
        imageView.visibility = View.VISIBLE

        if (isScrollable) {
            imageView.setMarginBottom(context.resources.getDimension(R.dimen.spacingDynamic050).toInt(), false, false)
        }
        return this
    }

    /**
     * Null or empty text keeps the label defined in the layout. The listener runs before the
     * dismissal, so it still sees the dialog open.
     */
    private fun setupButton(btn: Button?, text: CharSequence?, listener: DialogInterface.OnClickListener?, whichButton: Int) {
        if (text != null && text.isNotEmpty()) {
            btn!!.text = text
        }
        btn?.setOnClickListener {
            listener?.onClick(wrappedDialog, whichButton)
            if (dismissOnButtonClick) {
                dismiss()
            }
        }
    }

    /**
     * updateButtonVisibility() also hides this area in show() when no button flag is set.
     */
    override fun hideButtonArea(): AlertDialog.Builder {
        dialogView!!.findViewById<View>(R.id.dialog_button_area)?.visibility = View.GONE
        return this@InfoDialogBuilder
    }

    /**
     * Reports BUTTON_POSITIVE, so its listener gets the same which-value as the ok button.
     */
    fun setSecondaryOkButton(text: CharSequence, listener: DialogInterface.OnClickListener?): AlertDialog.Builder {
        val btn = findViewById(R.id.sp_secondary_ok_button) as VWTypeFaceButton
        setupButton(btn, text, listener, DialogInterface.BUTTON_POSITIVE)
        hasSecondaryButton = true
        return this
    }

    fun setDangerButton(text: CharSequence, listener: DialogInterface.OnClickListener?): AlertDialog.Builder {
        val btn = findViewById(R.id.sp_danger_button) as VWTypeFaceButton
        // the danger button reports its own button id to the listener
        setupButton(btn, text, listener, -4)
        hasDangerButton = true
        return this
    }

    /**
     * A dialog still waiting in DialogManager's queue also counts as showing. Before show() there is
     * no dialog, so it is not showing.
     */
    override fun isShowing(): Boolean {
        return ::dialogRef.isInitialized && (dialogRef.isShowing || DialogManager.isQueued(tag, dialogRef))
    }

    /**
     * The view is only stored here; show() puts it into dialogContent after removing that layout's
     * children. forceWrapContent adds 10px of bottom padding to the scroll area.
     */
    override fun attachView(contentView: View, forceWrapContent: Boolean): InfoDialogBuilder {
        this.customContent = contentView
        if (forceWrapContent) {
            dialogView!!.findViewById<View>(R.id.scroll_layout)?.setPadding(0, 0, 0, 10)
        }
        return this
    }

    /**
     * Sets hasMessage so that show() does not hide the message slot the new view takes.
     */
    override fun setContentView(view: View) {
        hasMessage = true
        ViewUtils.replaceView(dialogView!!.findViewById<View>(R.id.sp_infotext_long), view)
    }

    /**
     * The order matters: visibility is settled on dialogView before setView and create(), and the
     * window flags and custom content are applied to the created dialog before it is shown or
     * queued.
     */
    override fun show(): AlertDialog {
        val textView = findViewById(R.id.sp_infotext_long) as VWTypeFaceTextView
        val headlineTView = findViewById(R.id.headline) as VWTypeFaceTextView
        val buttonDividerView1 = dialogView!!.findViewById<View>(R.id.between_buttons_divider1)
        val buttonDividerView2 = dialogView!!.findViewById<View>(R.id.between_buttons_divider2)
        val buttonDividerView3 = dialogView!!.findViewById<View>(R.id.between_buttons_divider3)

        // For example, negative plus positive shows divider 1 only, while positive plus neutral
        // plus danger shows dividers 2 and 3.
        if (hasNegativeButton && (hasNeutralButton || hasPositiveButton || hasDangerButton)) {
            buttonDividerView1?.visibility = View.VISIBLE
        }
        if (hasDangerButton && hasPositiveButton) {
            buttonDividerView2?.visibility = View.VISIBLE
        }
        if (hasNeutralButton && hasPositiveButton) {
            buttonDividerView3?.visibility = View.VISIBLE
        }

        if (!hasMessage) {
            textView.visibility = View.GONE
        }

        if (!headlineVisible) {
            headlineTView.visibility = View.GONE
        }

        if (formatInfoText) {
            AccessibilityHelper.setWebLinks(textView, textView.text)
        }

        updateButtonVisibility()

        // setView must come before super.create(), or the dialog is built without this layout.
        setView(dialogView)
        dialogRef = super.create()
        activity?.let {
            dialogRef.ownerActivity = it
        }

        val window = dialogRef.window
        // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog pass to the windows behind it. The
        // decor view listener then turns those touches into a dismissal through onTouch.
        if (window != null && dismissable) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH)
            window.decorView.setOnTouchListener(this)
        }

        // This runs after create(), but it changes the same view tree the dialog holds, so the
        // content still appears.
        if (customContent != null) {
            val dialogContent = dialogView!!.findViewById<LinearLayout>(R.id.dialogContent)
            if (dialogContent != null) {
                dialogContent.visibility = View.VISIBLE
                dialogContent.removeAllViews()
                dialogContent.addView(customContent)
            }
        }

        if (this@InfoDialogBuilder.isShowEnabled()) {
            // With the feature on, DialogManager decides when to show the dialog, by priority;
            // otherwise it is shown at once.
            if (Feature.REDESIGN.checkConditions()) {
                DialogManager.enqueue(tag, dialogRef, priority)
            } else {
                dialogRef.show()
            }
        }

        // A cancel, such as the back key, tells DialogManager the dialog has closed. The listener
        // is attached after show() or enqueue.
        dialogRef.setOnCancelListener {
            DialogManager.onDialogClosed()
        }

        // The returned wrapper forwards only dismiss() to the shown dialog; its other methods act
        // on the wrapper instance itself.
        wrappedDialog = DialogWrapper(dialogRef)
        return wrappedDialog as AlertDialog
    }

    override fun setThemeRes(textId: Int): AlertDialog.Builder {
        val text = super.getContext().getString(textId)
        return setNegativeLabel(text)
    }

    override fun findViewById(viewId: Int): View {
        return dialogView!!.findViewById(viewId)
    }

    /**
     * The int is applied as the message text's gravity.
     */
    override fun setLayoutRes(layout: Int): AlertDialog.Builder {
        dialogView?.findViewById<VWTypeFaceTextView>(R.id.sp_infotext_long)?.gravity = layout
        return this
    }

    /**
     * Cancel, neutral and danger are only ever made visible, so an unset one keeps the layout's
     * default visibility; ok and secondary are hidden explicitly when unset.
     */
    private fun updateButtonVisibility() {
        if (hasNegativeButton) {
            dialogView!!.findViewById<View>(R.id.sp_cancel_button)?.visibility = View.VISIBLE
        }
        if (hasNeutralButton) {
            dialogView!!.findViewById<View>(R.id.sp_neutral_button)?.visibility = View.VISIBLE
        }
        if (hasDangerButton) {
            dialogView!!.findViewById<View>(R.id.sp_danger_button)?.visibility = View.VISIBLE
        }
        dialogView!!.findViewById<View>(R.id.sp_ok_button)?.let {
            if (hasPositiveButton) {
                it.visibility = View.VISIBLE
            } else {
                it.visibility = View.GONE
            }
        }
        dialogView!!.findViewById<View>(R.id.sp_secondary_ok_button)?.let {
            if (hasSecondaryButton) {
                it.visibility = View.VISIBLE
            } else {
                it.visibility = View.GONE
            }
        }

        if ( !(hasNegativeButton || hasNeutralButton|| hasPositiveButton || hasDangerButton || hasSecondaryButton)) {
            dialogView!!.findViewById<View>(R.id.dialog_button_area)?.visibility = View.GONE
        }
    }

    /**
     * Only the first call that finds the percent view takes effect and creates the handler; later
     * calls cannot change its visibility.
     */
    override fun setVisible(isVisible: Boolean) {
        if (progressPercentView == null) {
            progressPercentView = dialogView!!.findViewById<TextView>(R.id.progress_percent)

            if (progressPercentView != null) {
                progressHandler = ProgressHandler(this@InfoDialogBuilder, progressPercentView!!)
                progressPercentView!!.visibility = if (isVisible) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Builds a second dialog on the same context purely to carry the delegate, so a dismiss() from
     * listeners goes through DialogManager.
     */
    private class DialogWrapper internal constructor(dialog: AlertDialog) : AlertDialog(dialog.context) {

        private val delegate = dialog

        override fun dismiss() {
            DialogManager.dismissAlert(this.delegate)
        }

    }

    //Method to set the text and update the % in progress bar
    private var progressHandler: ProgressHandler? = null
    /**
     * Needs setVisible to have created the handler first, or the !! throws. A progress of 42 shows
     * as "42%" once the handler's looper runs the message.
     */
    override fun setProgress(progress: Int) {
        val msg: Message = Message()
        msg.arg1 = progress
        progressHandler!!.sendMessageDelayed(msg, 0)

    }

    /**
     * Each call adds a 60px bottom padding to the headline and returns this builder.
     */
    override fun getAlertBuilder(): AlertDialog.Builder? {
        dialogView?.findViewById<VWTypeFaceTextView>(R.id.headline)?.setPadding(0,0,0,60)
        return this@InfoDialogBuilder
    }

    override fun newBuilder(): AlertDialog.Builder? {
        return this@InfoDialogBuilder
    }

    override fun setupBuilder(): AlertDialog.Builder? {
        return this@InfoDialogBuilder
    }

    /**
     * Looks up the platform progress id in the layout and makes the bar visible if it exists.
     */
    override fun refresh() {
        progressBar = dialogView!!.findViewById<ProgressBar>(android.R.id.progress)
        progressBar?.visibility = View.VISIBLE
    }

    /**
     * Handler() binds to the current thread's looper. The weak reference lets pending messages run
     * without keeping the builder alive, and the text is set only while the builder can still be
     * reached.
     */
    internal class ProgressHandler(alertDialogBuilder: InfoDialogBuilder, textView: TextView) : Handler() {
        private val percentView: TextView? = textView
        private val builderRef: WeakReference<InfoDialogBuilder> = WeakReference(alertDialogBuilder)

        override fun handleMessage(msg: Message) {
            val infoDialogBuilder: InfoDialogBuilder? = builderRef.get()
            if (infoDialogBuilder == null) {
            } else {
                if (percentView != null) {
                    percentView.text = msg.arg1.toString() + "%"
                }
            }
        }

    }

    /**
     * Set the priority for displaying this dialog in relation to others dialogs
     *
     * @param priority - a DialogManager.DialogPriority for this dialog
     */
    override fun setAnalyticsEvent(priority: DialogManager.DialogPriority): InfoDialogBuilder {
        // The stored priority is used only when show() queues the dialog in DialogManager.
        this.priority = priority
        return this@InfoDialogBuilder
    }

    override fun setDismissable(cancelable: Boolean): AlertDialogWrapper {
        this.dismissable = cancelable
        return this@InfoDialogBuilder
    }

    /**
     * Sets a background resource on the linearLayout view, not a title text.
     */
    override fun setTitleResource(title: Int): AlertDialog.Builder {
        dialogView!!.findViewById<View>(R.id.linearLayout).setBackgroundResource(title)
        return this@InfoDialogBuilder

    }

    /**
     * Shows the icon without the extra bottom margin.
     */
    override fun setViewId(viewId: Int): AlertDialogWrapper {
        setItemEnabled(viewId, false)
        return this
    }

    override fun setTag(tag: String): AlertDialogWrapper {
        this.tag = tag
        return this
    }

    /**
     * Routes through DialogManager so the queue learns of the dismissal; needs show() to have
     * created dialogRef.
     */
    override fun dismiss() {
        DialogManager.dismissAlert(dialogRef)
    }

    /**
     * When false, button clicks only call their listener and leave the dialog open.
     */
    override fun setDismissOnButtonClick(dismissOnButtonClick: Boolean): AlertDialogWrapper {
        this.dismissOnButtonClick = dismissOnButtonClick
        return this
    }

    companion object {
        private val viewInstances = ArrayList<InfoDialogBuilder>()
    }
}
