/*
 * Retires the trip-photo feature: trip images stored as TRIP_NOTES CarDocument entries are either
 * exported to shared storage and then removed, or deleted outright once the cutoff date has
 * passed. A reminder state kept in PreferenceStore moves from NONE through DIALOG or CARD to
 * COMPLETED. setupManager chooses the next state from login status, backup activity and the images
 * still present. Setting a TransferPhotoListener registers the manager with BackUpManager, unless
 * expired, and backup callbacks run setupManager again. Exports and deletions run on background
 * threads, and a later check reports the remaining images to the listener on the main thread.
 */
package app.core

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.model.car.CarDocument
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Singleton: the private constructor means instances come only from getInstance.
 */
class RemovePhotoFunctionManager private constructor() : BackUpManager.BackUpListener {
    /**
     * stateIdentifier is the value written to preferences, so existing numbers must not change or
     * stored states would map to the wrong constant.
     */
    enum class ReminderState(val stateIdentifier: Int) {
        NONE(0), DIALOG(1), CARD(2), COMPLETED(3);

        companion object {
            /**
             * first throws NoSuchElementException if the stored number matches no constant, for
             * example 4.
             */
            fun fromIdentifier(stateIdentifier: Int): ReminderState {
                return values().first { state ->
                    state.stateIdentifier == stateIdentifier
                }
            }
        }
    }

    private var transferPhotoListener: TransferPhotoListener? = null

    /**
     * Parsed in the device's default locale and time zone, so the exact cutoff moment depends on
     * the device's region setting.
     */
    val cutoffDate = SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault()).parse("15.02.2021 00:00:00")!!

    /**
     * Held only in memory, so the dialog is shown at most once per process, not once per install.
     */
    var dialogShown = false
    /**
     * Set when an export starts, and read by remainingImages to enforce a minimum delay.
     */
    private var lastExportTime: Date? = null

    /**
     * Read from preferences on every access, with no caching; the default 0 maps to NONE.
     */
    private val reminderState: ReminderState
        get() = ReminderState.fromIdentifier(PreferenceStore.getInt("REMOVE_PHOTO_FUNCTION_REMINDER_STATE", 0))

    /**
     * A Unit property read only for its side effects, and it blocks the calling thread. For
     * example, if the export finished 500 ms after it started, it sleeps 1500 ms. It is read only
     * from the export worker threads.
     */
    private val remainingImages: Unit
        get() {
            val currentDate = Date()
            if (lastExportTime != null) {
                val timeFromLastExport = currentDate.time - lastExportTime!!.time

                // Wait until at least two seconds have passed since the export started
                if (timeFromLastExport < 2000L) {
                    Thread.sleep(2000 - timeFromLastExport)
                }
            }

            // An empty image list means every entry was exported or removed, which finishes the
            // reminder flow.
            ViewTransitions.impl.runOnMainThread {
                val imagesWereDeleted = tripImages.isEmpty()

                transferPhotoListener?.onRemainingPhotosChecked(imagesWereDeleted)

                if (imagesWereDeleted) {
                    setReminderState(ReminderState.COMPLETED)
                }
            }
        }

    private val isExpired: Boolean
        get() {
            val now = Date()
            return now.after(cutoffDate)
        }

    fun deletePhotosInBackground() {
        Thread { deleteTripPhotos() }.start()
    }


    /**
     * Only the -1 value triggers a re-evaluation; any other finish time is ignored.
     */
    override fun onBackUpTime(finishedAt: Long) {
        if (finishedAt == -1L) {
            setupManager()
        }
    }

    private fun setupManager() {
        // COMPLETED is terminal, so nothing further happens.
        if (reminderState == ReminderState.COMPLETED) {
            return
        }

        // Past the cutoff, images are deleted without being exported, and deleteTripPhotos then
        // marks the flow COMPLETED.
        if (isExpired) {
            VwcLogger.debug(TAG, "setupManager - photo function already removed/inactive")
            deletePhotosInBackground()
            return
        }

        val newState = if (AvaCarApp.getInstance().dataStore.isLoggedIn) {
            // While a backup is running, the state is left unchanged; a later callback that calls
            // setupManager decides it.
            if (BackUpManager.getInstance().isRunning) {
                BackUpManager.getInstance().cancelManualRequest()
                return
            }

            val images = tripImages
            VwcLogger.debug(TAG, "setupManager - setup reminder for ${images.size} images")
            if (images.isEmpty()) {
                setReminderState(ReminderState.COMPLETED)
                return
            }

            // Only NONE advances to DIALOG, so an existing DIALOG or CARD state is kept.
            if (reminderState != ReminderState.NONE) {
                return
            }
            ReminderState.DIALOG
        } else {
            VwcLogger.debug(TAG, "setupManager - setup with no trip images or no login")
            // A logged-out user is reset to NONE, even from DIALOG or CARD.
            ReminderState.NONE
        }

        setReminderState(newState)
    }

    fun showReminderDialog(activity: Activity) {
        if (!isExpired && reminderState == ReminderState.DIALOG && AvaCarApp.getInstance().dataStore.isLoggedIn && !dialogShown) {
            // Set before the dialog is built, so repeated calls while it is open do not stack
            // dialogs.
            dialogShown = true

            DialogBuilder(activity).apply {
                setFullScreen(false)
                attachView(RemovePhotoDialog.createContentView(activity, this), false)
            }.show()
        }
    }

    fun setTransferPhotoListener(transferPhotoListener: TransferPhotoListener) {
        this.transferPhotoListener = transferPhotoListener

        if (!isExpired) {
            BackUpManager.getInstance().addListener(this)
        }
        // Run at once so the stored state reflects the current login and images without waiting
        // for a backup callback.
        setupManager()
    }

    fun shouldShowCard(): Boolean {
        return !isExpired && reminderState == ReminderState.CARD && AvaCarApp.getInstance().dataStore.isLoggedIn
    }

    override fun onSuccess(level: Int) {
        // Resetting to NONE first lets setupManager move to DIALOG again if images still remain.
        setReminderState(ReminderState.NONE)
        setupManager()
    }

    fun exportTripPhotos(activity: Activity) {
        // From Q on, the MediaStore path needs no storage permission; older versions first request
        // WRITE_EXTERNAL and then copy into the public Pictures directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            lastExportTime = Date()
            transferPhotoListener?.onExportStarted()
            Thread {
                exportPhotosScoped(activity)
                // Reading the property runs the remaining-images check after the export loop.
                remainingImages
            }.start()
        } else {
            VwcLogger.debug(TAG, "exportTripPhotos - for Android < Q")

            PermissionHelper.requestPermission(activity, PermissionHelper.Permission.WRITE_EXTERNAL, object : RefreshingObserver() {
                override fun onStart() {
                    lastExportTime = Date()
                    transferPhotoListener?.onExportStarted()
                    Thread {
                        exportPhotosLegacy(activity)
                        remainingImages
                    }.start()
                }
            })
        }
    }

    private fun exportPhotosLegacy(activity: Activity) {
        val urls = tripImages
        VwcLogger.debug(TAG, "exportTripPhotos - got ${urls.size} urls")

        // A missing file still has its database entry deleted, while a failed export continues and
        // keeps both file and entry for a later attempt.
        for (url in urls) {
            val fileURL = File(url.title)
            var success = true

            if (fileURL.exists()) {
                val storageDirectory = File("${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)}/WeConnectGoTripImages")
                val exportURLPath = File("$storageDirectory/${fileURL.name}")

                var hasError = false
                try {
                    if (!storageDirectory.exists()) {
                        success = storageDirectory.mkdir()
                    }
                    if (!exportURLPath.exists()) {
                        success = exportURLPath.createNewFile()
                    }
                } catch (e: Exception) {
                    hasError = true
                }

                // If creating the directory or the target file fails, this image is skipped.
                if (hasError || !success) {
                    VwcLogger.trace(TAG, "Export failed")
                    continue
                }

                val size = try {
                    FileInputStream(fileURL).channel.use { inChannel ->
                        FileOutputStream(exportURLPath).channel.use { outChannel ->
                            val sourceSize = inChannel.size()
                            // transferTo may copy fewer bytes than requested, so it loops. A count
                            // of zero or less stops the loop so it cannot spin forever. The result
                            // is the size only if position reached the full size; otherwise it is
                            // -1.
                            var position = 0L
                            while (position < sourceSize) {
                                val count = inChannel.transferTo(position, sourceSize - position, outChannel)
                                if (count <= 0L) break
                                position += count
                            }
                            if (position == sourceSize) position else -1L
                        }
                    }
                } catch (e: Exception) {
                    -1L
                }
                // The media scan broadcast is sent even when the copy failed.
                activity.sendBroadcast(Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(exportURLPath)))

                if (size == -1L) {
                    VwcLogger.trace(TAG, "Export failed")
                    continue
                }

                // The original file is deleted only after a complete copy.
                fileURL.delete()
            }
            AdditionalUrlDao.getInstance().delete(url)
        }
    }

    private fun exportPhotosScoped(activity: Activity) {
        val urls = tripImages
        VwcLogger.debug(TAG, "exportTripPhotos - got ${urls.size} urls")
        for (url in urls) {
            val fileURL = File(url.title)

            if (fileURL.exists()) {
                VwcLogger.debug(TAG, "exportTripPhotos - for Android >= Q")

                val resolver = activity.contentResolver
                val contentValues = ContentValues().apply {
                    // The display name drops the extension, and the MIME type is always JPEG
                    // whatever the source format.
                    put(MediaStore.MediaColumns.DISPLAY_NAME, fileURL.nameWithoutExtension)
                    put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                    put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/WeConnectGoTripImages")
                }

                val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                // exported is null when the insert returned no Uri or no output stream was opened;
                // in that case the image is skipped.
                val exported = uri?.let {
                    resolver.openOutputStream(it).use { outputStream ->
                        outputStream?.write(fileURL.readBytes())
                        outputStream?.close()
                    }
                }
                if (exported == null) {
                    VwcLogger.trace(TAG, "Export failed")
                    continue
                }

                // The private file is removed only after its bytes were written to the new media
                // entry.
                fileURL.delete()
            }
            AdditionalUrlDao.getInstance().delete(url)
        }
    }

    /**
     * Queries the DAO on every access, so each read reflects the deletions made so far.
     */
    private val tripImages: List<CarDocument>
        get() = AdditionalUrlDao.getInstance().getByCategory(CarDocument.DocumentCategory.TRIP_NOTES).also {
            VwcLogger.debug(TAG, "getAllTripImages - got ${it.size} urls")
        }

    /**
     * Deletes files and entries without exporting, then marks the flow COMPLETED whatever
     * remained.
     */
    private fun deleteTripPhotos() {
        val urls = tripImages
        VwcLogger.debug(TAG, "deleteTripPhotos - got ${urls.size} urls")

        for (url in urls) {
            val fileURL = File(url.title)

            if (fileURL.exists()) {
                fileURL.delete()
            }
            AdditionalUrlDao.getInstance().delete(url)
        }
        setReminderState(ReminderState.COMPLETED)
    }

    fun setReminderState(reminderState: ReminderState) {
        // The persisted number is what the reminderState getter and fromIdentifier read back.
        PreferenceStore.setInt("REMOVE_PHOTO_FUNCTION_REMINDER_STATE", reminderState.stateIdentifier)
    }

    companion object {
        private var instance: RemovePhotoFunctionManager? = null
        private val TAG = RemovePhotoFunctionManager::class.java.simpleName

        /**
         * Created on first use and reused for the rest of the process.
         */
        fun getInstance(): RemovePhotoFunctionManager {
            if (instance == null) {
                instance = RemovePhotoFunctionManager()
            }
            return instance!!
        }
    }
}
