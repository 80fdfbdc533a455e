package de.daldazo.weconnect.ui.utils

import android.app.Activity
import android.app.AlertDialog
import android.os.Handler
import androidx.fragment.app.FragmentActivity
import app.core.BaseDialogFragment
import app.core.ViewTransitions
import app.core.VwcLog
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.ui.views.EyecatcherDialogFragment
import java.util.LinkedList
import java.util.Queue

/**
 * Queue system for supporting multiple dialogs pending for presentation.
 * <p>
 * Add the dialog to the queue and specify a priority. This manager will iterate the queue
 * going from highest to lowest priority and display it.
 * <p>
 * Only one dialog at a time is presented, in order to show the next one, the current one must be
 * closed.
 */
object DialogManager {
    /** Callers read the object as INSTANCE and as instance. */
    @JvmField val instance = this

    //<editor-fold desc="variables">
    private val pendingDialogs: Queue<QueuedDialog> = LinkedList()
    private var currentDialog: Any? = null
    private var enabled = true
    //</editor-fold>

    //<editor-fold desc="private methods">
    /**
     * Take the first item with the highest priority from the queue and show it.
     */
    private fun processQueue() {
        synchronized(pendingDialogs) {
            // A set enabled flag holds processing back. The queue advances only after disable()
            // has cleared the flag and while no dialog is current.
            if (pendingDialogs.isEmpty() || isEnabled() || (currentDialog != null)) {
                return
            }

            // The lowest ordinal wins, and HIGHEST is 0. On a tie, minByOrNull keeps the first
            // match, which is the earliest enqueued, since LinkedList iterates in insertion order.
            val highestPriorityDialogItem = pendingDialogs
                    .minByOrNull { it.priority.ordinal }

            if (highestPriorityDialogItem != null) {
                pendingDialogs.remove(highestPriorityDialogItem)

                // A dialog whose activity has closed is not shown and counts as closed, so the
                // next one is processed. After a throw it stays set until onDialogClosed, clearAll
                // or reset clears it.
                currentDialog = highestPriorityDialogItem.dialog
                try {
                    // Shown, this sets the flag again, so nothing else is shown until
                    // onDialogClosed clears it.
                    if (showCurrent()) onDialogShown() else onDialogClosed()
                } catch (e: Exception) {
                    VwcLog.logThrowable(e)
                }
            }
        }
    }

    private fun dismissCurrent() {
        try {
            when (val dialog = currentDialog) {
                is AlertDialog -> dialog.dismiss()
                is EyecatcherDialogFragment -> dialog.dismiss()
                is BaseDialogFragment -> dialog.dismissDialog()
            }
        } catch (e: Exception) {
        }
    }

    /** Returns false for a dialog whose activity has closed, which is not shown. */
    private fun showCurrent(): Boolean {
        when (val dialog = currentDialog) {
            is AlertDialog -> {
                val activity: Activity? = dialog.getOwnerActivity()
                if (activity != null && (activity.isFinishing || activity.isDestroyed)) {
                    VwcLog.warn("DialogManager", "AlertDialog show. Activity has leaked [${activity?.javaClass?.simpleName ?: "Unknown"}]");
                    return false
                }
                dialog.show()
            }
            is EyecatcherDialogFragment -> {
                // The cast throws if the running activity is not a FragmentActivity. The exception
                // is caught and logged in processQueue.
                val activity = AvaCarApp.getInstance().runningActivity as FragmentActivity

                dialog.show(activity.supportFragmentManager, EyecatcherDialogFragment.TAG)
            }
            is BaseDialogFragment -> {
                val activity = AvaCarApp.getInstance().runningActivity as FragmentActivity

                // The fragment is tagged with its class's simple name.
                dialog.showDialog(activity.supportFragmentManager, dialog::class.simpleName)
            }
        }
        return true
    }

    private fun scheduleProcess() {
        // The no-argument Handler binds to the calling thread's Looper and throws on a thread
        // without one. The queue is processed 300 ms later.
        Handler().postDelayed({
            processQueue()
        }, 300)
    }
    //</editor-fold>

    //<editor-fold desc="public methods">
    fun requestProcess() {
        // Processing starts only once the postAppear callback fires, then waits a further 300 ms.
        ViewTransitions.postDelayedOnMain(0L) {
            scheduleProcess()
        }
    }

    /**
     * Set the enabled flag, which holds back the queue processing. This is the default state (when starting up).
     */
    fun enable() {
        enabled = true
    }

    /**
     * Called once the current dialog has been shown.
     */
    fun onDialogShown() {
        enable()
    }

    /**
     * Set the enabled flag and hide the current dialog.
     */
    fun enableAndHide() {
        enable()
        hideCurrent()
    }

    /**
     * Hide the current dialog: an AlertDialog is hidden, an eyecatcher is dismissed.
     */
    fun hideCurrent() {
        when (val dialog = currentDialog) {
            is AlertDialog -> dialog.hide()
            is EyecatcherDialogFragment -> dialog.dismiss()
        }
    }

    /**
     * Clear the current dialog and let the queue be processed again.
     */
    fun onDialogClosed() {
        // The dialog is cleared before disable(), so the processing that disable() requests sees
        // no current dialog.
        currentDialog = null
        disable()
        requestProcess()
    }

    /**
     * Check if the dialog is enqueued within this manager.
     * @param tag The tag associated with the adding of this dialog.
     * @param dialog  The dialog instance.
     * @return Whether the queue contains the given tag or dialog instance.
     */
    fun isQueued(tag: String, dialog: Any): Boolean {
        // An empty tag never matches by tag. The dialog is compared with equals.
        synchronized(pendingDialogs) { return pendingDialogs.any { element: QueuedDialog -> (element.tag.isNotEmpty() && element.tag == tag) || element.dialog == dialog  } }
    }

    /**
     * Remove the dialog from queue, if the instance is found.
     * @param dialog The  dialog to be removed.
     */
    fun removeFromQueue(dialog: Any) {
        synchronized(pendingDialogs) {
            pendingDialogs.removeAll { queued -> queued.dialog == dialog }
        }
    }

    /**
     * Called when the given eyecatcher has been dismissed.
     */
    fun onViewDismissed(dialogRef: EyecatcherDialogFragment) {
        synchronized(pendingDialogs) {
            // The monitor is reentrant, so onDialogClosed and removeFromQueue can lock
            // pendingDialogs again here.
            if (dialogRef == currentDialog) {
                onDialogClosed()
            } else {
                removeFromQueue(dialogRef)
            }
            currentDialog = null
        }
    }

    /**
     * Clear up all dialogs in the dialog manager, both in the queue and the actively presented one.
     *
     * It also dismisses the currently presented dialog.
     */
    fun clearAll() {
        synchronized(pendingDialogs) {
            pendingDialogs.clear()
        }
        dismissCurrent()
        currentDialog = null
    }

    /**
     * Hide the current dialog and clear the enabled flag.
     */
    fun suspend() {
        // The net effect is a cleared flag and a posted process request. The hidden dialog stays
        // current, so nothing new is shown until it is closed.
        enableAndHide()
        disable()
    }

    /**
     * @return Whether the dialog manager is enabled.
     */
    fun isEnabled(): Boolean {
        return enabled
    }

    /**
     * Clear the enabled flag and request the queue processing.
     */
    fun disable() {
        enabled = false
        requestProcess()
    }

    /**
     * Queue the given dialog with the given priority, unless its tag or instance is already queued.
     */
    fun enqueue(tag: String, dialog: Any, priority: DialogPriority) {
        synchronized(pendingDialogs) {
            // isQueued takes the same lock again, which is fine because the monitor is reentrant.
            val alreadyInQueue = isQueued(tag, dialog)

            if (!alreadyInQueue) {
                pendingDialogs.add(QueuedDialog(tag, dialog, priority))
            }
        }
        requestProcess()
    }

    /**
     * Called when the given dialog fragment has been dismissed.
     */
    fun onFragmentDismissed(dialogRef: BaseDialogFragment) {
        synchronized(pendingDialogs) {
            if (dialogRef == currentDialog) {
                dialogRef.dismissDialog()
                onDialogClosed()
            } else {
                removeFromQueue(dialogRef)
            }
            currentDialog = null
        }
    }

    /**
     * Clear out the queue and the current dialog and set the enabled flag.
     */
    fun reset() {
        synchronized(pendingDialogs) {
            pendingDialogs.clear()
        }
        currentDialog = null
        enable()
    }

    /**
     * Dismiss the given alert dialog if it is showing, otherwise remove it from the queue.
     */
    fun dismissAlert(dialogRef: AlertDialog) {
        synchronized(pendingDialogs) {
            if (dialogRef.isShowing) {
                val activity: Activity? = dialogRef.getOwnerActivity()
                if (activity != null && (activity.isFinishing || activity.isDestroyed)) {
                    VwcLog.warn("DialogManager", "AlertDialog dismiss. Activity has leaked [${activity?.javaClass?.simpleName ?: "Unknown"}]");
                } else {
                    dialogRef.dismiss()
                }
                onDialogClosed()
            } else {
                removeFromQueue(dialogRef)
            }

            currentDialog = null
        }
    }
    //</editor-fold>

    //<editor-fold desc="Inner classes and enumerators">
    /**
     * Dialog processing priority. Higher priority means the dialog will be shown before a dialog with lower priority.
     *
     * @see DialogManager.enqueue
     */
   enum class DialogPriority {
        /**
         * Declaration order defines priority, so reordering these entries changes which dialog is
         * shown first.
         */
        HIGHEST,
        HIGH,
        NORMAL,
        LOW
    }

    /**
     * Internal class for storing the dialog alongside its priority.
     */
    private data class QueuedDialog(val tag: String, val dialog: Any, val priority: DialogPriority)
}
