package app.core

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.mivanix.datlib.IUpdateProgressListener
import de.daldazo.avacar.AvaCarApp
import de.daldazo.avacar.connectivity.ConnectionState
import de.daldazo.avacar.data_processing.AppNotificationManager
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.LinkedList

/**
 * Single shared update state machine. The normal path is NEW_AVAILABLE, then UPDATE_INPROGRESS,
 * then CONNECTION_INPROGRESS after the dongle accepts the files, then UP_TO_DATE or UPDATE_FAILED
 * once the connection returns.
 */
object UpdateManager : ConnectionStatusListener, IUpdateProgressListener {

    private var state: UpdateState? = null

    private val tag = UpdateManager::class.java.simpleName

    private var mappingUpdateTask: MappingUpdateTask? = null
    private val listeners = LinkedList<UpdateListener>()
    private var firstDialogShown: Boolean = false

    private var basePath: String? = null
    private var sigInputStream: FileInputStream? = null
    private var datInputStream: FileInputStream? = null
    private var pendingPath: String? = null

    // use the first bundled mapping table in the assets as base path
    private fun findBundledMappingTable() {
        try {
            val items = AvaCarApp.getInstance().assets.list("mappingtable/app")
            if (items != null && items.isNotEmpty()) {
                // Takes whichever entry the asset listing returns first. basePath stays null when
                // the folder is empty, and versions then read as 0.
                basePath = "mappingtable/app" + File.separator + items[0]
            }
        } catch (e: Exception) {
            VwcLogger.logThrowable(e)
        }
    }

    // delete the extracted update files, but only if the path lies in the cache dir
    private fun deleteUpdateFiles(pathCache: String?) {
        val path = AvaCarApp.getInstance().applicationContext.cacheDir.toString()
        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(pathCache)) {
            // Deletion is limited to paths containing the cache directory. This is a substring
            // check, not a prefix check.
            if (pathCache!!.contains(path)) {
                val file = File(pathCache, "configuration_update_blob.sig")
                file.delete()
                val dat = File(pathCache, "configuration_update_blob.dat")
                dat.delete()
            }
        }
    }

    // mark the update as failed and notify the listeners on the main thread
    private fun reportUpdateFailed() {
        Handler(Looper.getMainLooper()).post {
            state = UpdateState.UPDATE_FAILED
            PreferenceStore.setBoolean("mapping_table_version_update_fail_status", true)
            VwcLogger.debug(tag, "Update fail")
            notifyListeners()
        }
    }

    // delete the extracted files and close the streams
    private fun releaseResources() {
        deleteUpdateFiles(pendingPath)
        IoUtils.closeQuietly(datInputStream)
        IoUtils.closeQuietly(sigInputStream)
    }

    // init: read the assets and compare the ldb version based on the file name.
    fun init() {
        VwcLogger.debug(tag, "init")
        CarConnectionManager.addStatusListener(this)
        findBundledMappingTable()
        // Order matters: basePath must be set before versions are read, and state must be set
        // before showNewVersionNotification checks it.
        checkForUpdate()
        showNewVersionNotification()
    }

    override fun onConnectionStateChanged(currentCarConnectionState: ConnectionState) {
        // finish a pending update once the dongle connection is back
        if (currentCarConnectionState === ConnectionState.NOT_STARTED ||
            currentCarConnectionState === ConnectionState.BLUETOOTH_OK_DONGLE_OK
        ) {
            VwcLogger.debug(tag, "onConnectionStatusChanged")
            // Only an update waiting for reconnection is resolved here. Other states ignore
            // connection changes.
            if (state === UpdateState.CONNECTION_INPROGRESS) {
                checkForUpdate()
                if (state === UpdateState.UP_TO_DATE) {
                    onFirstDialogShown()
                    // notifyListeners returns false when nobody is registered, so the user still
                    // gets feedback through a notification.
                    if (!notifyListeners()) {
                        // no listeners registered, show a notification instead
                        AppNotificationManager.showMappingTableSuccessNotification()
                    }
                } else {
                    state = UpdateState.UPDATE_FAILED
                    PreferenceStore.setBoolean("mapping_table_version_update_fail_status", true)
                    VwcLogger.debug(tag, "Update fail")
                    notifyListeners()
                }
            }
        }
    }

    // if the dongle is connected and the state is not in progress or CONNECTION_INPROGRESS, then start checking for update and perform update.
    fun doUpdate(): Boolean {
        VwcLogger.debug(tag, "doUpdate" + state)
        // When not connected, the fail flag is cleared and false is returned. When connected, this
        // returns true even if no update was started.
        if (CarConnectionManager.getConnectionState() !== ConnectionState.BLUETOOTH_OK_DONGLE_OK) {
            PreferenceStore.setBoolean("mapping_table_version_update_fail_status", false)
            return false
        } else if (state !== UpdateState.UPDATE_INPROGRESS && state !== UpdateState.CONNECTION_INPROGRESS) {
            checkForUpdate()
            startUpdate()
        }
        return true
    }

    // check for the state of mapping table update
    fun getState(): UpdateState? {
        return state
    }

    // consume updated notification: returns true once for each newly updated version
    fun consumeUpdatedNotification(): Boolean {
        if (state === UpdateState.UP_TO_DATE) {
            // get the mapping table version from the asset path
            val mappingTableVersion = getNewerMappingVersion()
            val lastUpdatedVersion = PreferenceStore.getInt("mapping_table_version_updated_notification", 0)
            val latestVersion = PreferenceStore.getStringWithDefault("settings_dongle_db", "-1")!!
            // With no dongle version known, an update is never reported as done.
            if (latestVersion.toInt() != -1) {
                if (lastUpdatedVersion < mappingTableVersion) {
                    // store this version so it does not trigger one more notification
                    PreferenceStore.setInt("mapping_table_version_updated_notification", mappingTableVersion)
                    return true
                }
            }
        }
        return false
    }

    // if no update session is in progress, set the state to NEW_AVAILABLE and start the update
    fun forceUpdate() {
        if (state !== UpdateState.UPDATE_INPROGRESS && state !== UpdateState.CONNECTION_INPROGRESS) {
            // Skips the version comparison entirely.
            state = UpdateState.NEW_AVAILABLE
            startUpdate()
        }
    }

    private fun startUpdate() {
        VwcLogger.debug(tag, "startUpdate" + state)
        // only starts when the current state is NEW_AVAILABLE
        if (state === UpdateState.NEW_AVAILABLE) {
            // The state is set before notifying so listeners receive onProgress(0).
            state = UpdateState.UPDATE_INPROGRESS
            notifyListeners()
            // Any previous task is cancelled without interrupting it, then replaced.
            if (mappingUpdateTask != null) {
                if (!mappingUpdateTask!!.isCancelled) {
                    mappingUpdateTask!!.cancel(false)
                }
            }
            mappingUpdateTask = MappingUpdateTask()
            val executor = AvaCarApp.getInstance().executor
            mappingUpdateTask!!.executeOnExecutor(executor)
        }
    }

    // Show new version notification if this is the first time we see this version
    private fun showNewVersionNotification() {
        if (state === UpdateState.NEW_AVAILABLE) {
            val newVersion = getNewerMappingVersion()
            // For example, a stored 11 and bundled 12 shows the notification and stores 12, so
            // later starts stay silent.
            if (PreferenceStore.getInt("mapping_table_new_version_notification", 0) < newVersion) {
                AppNotificationManager.showMappingTableUpdateNotification()
                PreferenceStore.setInt("mapping_table_new_version_notification", newVersion)
            }
        }
    }

    // read the mapping table version from the bundled asset path
    private fun getNewerMappingVersion(): Int {
        val path = basePath
        if (path.isNullOrEmpty()) {
            return 0
        }

        // locate the version number in the path
        val fileIdx = path.indexOf("SOP-Model_V")
        if (fileIdx == -1) {
            return 0
        }
        // The end marker is searched in this order: "_Release", then "(Test)", then "/1.txt", and
        // otherwise the end of the path.
        var numberOffSet = path.indexOf("_Release")
        if (numberOffSet == -1) {
            numberOffSet = path.indexOf("(Test)")
        }
        if (numberOffSet == -1) {
            if (path.contains("/1.txt")) {
                numberOffSet = path.indexOf("/1.txt")
            } else {
                numberOffSet = path.length
            }
        }
        // For example, "SOP-Model_V%2012_Release" yields "%2012", and removing "%20" leaves "12".
        // " 12" would be trimmed to "12".
        val number = path.substring(fileIdx + "SOP-Model_V".length, numberOffSet).trim { it <= ' ' }
        // Remove whitespaces
        val temp = number.replace("\\s".toRegex(), "").replace("%20".toRegex(), "")

        VwcLogger.debug(tag, "getNewerMappingVersion$temp")

        var result = 0
        // A version that can't be parsed stays 0, so it is never newer than any known dongle
        // version.
        try {
            result = temp.toInt()
        } catch (e: NumberFormatException) {
            VwcLogger.logThrowable(e)
        }

        return result
    }

    // compare the dongle version with the bundled one and set the state accordingly

    private fun checkForUpdate() {
        VwcLogger.debug(tag, "checkForUpdate")
        val currentDBVersion = try {
            val dbVersionString = PreferenceStore.getStringWithDefault("settings_dongle_db", "-1")!!
            Integer.parseInt(dbVersionString)
        } catch (e: NumberFormatException) {
            VwcLogger.logThrowable(e)
            -1
        }

        // This marker is reset to the dongle version on every check, which is what
        // consumeUpdatedNotification later compares the bundled version against.
        PreferenceStore.setInt("mapping_table_version_updated_notification", currentDBVersion)

        val newestVersion = getNewerMappingVersion()

        // An unknown dongle version (-1) counts as up to date, so no update is offered. For
        // example, dongle 5 and bundled 7 gives NEW_AVAILABLE, while dongle 7 and bundled 7 gives
        // UP_TO_DATE.
        if (currentDBVersion == -1 || currentDBVersion >= newestVersion) {
            // dongle version unknown or not older than the bundled one
            state = UpdateState.UP_TO_DATE
        } else {
            PreferenceStore.setBoolean("mapping_table_version_update_fail_status", false)
            state = UpdateState.NEW_AVAILABLE
            // Listeners are only told about a version newer than the one last acknowledged by
            // onFirstDialogShown, so each bundled version raises the dialog once.
            if (PreferenceStore.getInt("mapping_table_new_version_available", 0) < newestVersion) {
                firstDialogShown = true
                notifyListeners()
            }
        }
    }

    // background task extracting the update files and pushing them to the dongle

    class MappingUpdateTask : BackgroundTask<Any, Any, Any>("MappingUpdateAsyncTask") {

        override fun onPreExecute() {
        }

        override fun doInBackground(vararg params: Any?): Any? {
            VwcLogger.debug(tag, "MappingUpdateAsyncTask" + getState())
            val pathCache = extractUpdateFiles(basePath)
            val datfileName = pathCache + File.separator + "configuration_update_blob.dat"
            val sigfileName = pathCache + File.separator + "configuration_update_blob.sig"
            VwcLogger.debug(tag, "sigfileName $sigfileName")
            VwcLogger.debug(tag, "datfileName $datfileName")
            VwcLogger.debug(tag, "basepath $pathCache")
            // extractUpdateFiles returns "" on any IOException. In that case the task reports a
            // failure and ends without touching the dongle.
            if (pathCache.isEmpty()) {
                reportUpdateFailed()
                return null
            }

            try {
                // Stored in fields so that releaseResources, called from the failure branch or the
                // dongle callbacks, can close the streams and delete the copies.
                pendingPath = pathCache
                sigInputStream = FileInputStream(sigfileName)
                datInputStream = FileInputStream(datfileName)
                val result = CarConnectionManager.performUpdate(datInputStream, sigInputStream, UpdateManager)
                if (!result) {
                    reportUpdateFailed()
                    releaseResources()
                }
            } catch (e: IOException) {
                VwcLogger.logThrowable(e)
            }

            return null
        }

        override fun onPostExecute(param: Any?) {
        }

        private fun createFileIfMissing(file: File) {
            if (!file.exists()) {
                try {
                    file.createNewFile()
                } catch (e: IOException) {
                    VwcLogger.logThrowable(e)
                }

            }
        }

        // copy stream to outStream
        private fun copyStream(inStream: InputStream, outStream: OutputStream) {
            // Copies 2048-byte chunks. read returns -1 at end of stream, which ends the loop.
            val buffer = ByteArray(2048)
            var n = inStream.read(buffer)
            while (n > 0) {
                outStream.write(buffer, 0, n)
                n = inStream.read(buffer)
            }
        }

        private fun extractUpdateFiles(basePath: String?): String {
            val context = AvaCarApp.getInstance().applicationContext
            var pathCache = ""
            try {
                // Both assets are opened before anything is written, so if either one is missing,
                // nothing is copied and "" is returned.
                context.assets.open("$basePath/configuration_update_blob.sig").use { sigStream ->
                    context.assets.open("$basePath/configuration_update_blob.dat").use { datStream ->
                        deleteUpdateFiles(basePath)
                        pathCache = context.cacheDir.toString()
                        var destFile = File(pathCache, "configuration_update_blob.sig")
                        createFileIfMissing(destFile)
                        var outStream = FileOutputStream(destFile)
                        copyStream(sigStream, outStream)
                        // Each output is closed before the next file is opened, so both files are
                        // complete when the paths are returned.
                        outStream.close()
                        destFile = File(pathCache, "configuration_update_blob.dat")
                        createFileIfMissing(destFile)
                        outStream = FileOutputStream(destFile)
                        copyStream(datStream, outStream)
                        outStream.close()
                    }
                }
            } catch (e: IOException) {
                VwcLogger.logThrowable(e)
                return ""
            }

            return pathCache
        }
    }

    enum class UpdateState {
        UP_TO_DATE,
        NEW_AVAILABLE,
        UPDATE_INPROGRESS,
        CONNECTION_INPROGRESS,
        UPDATE_FAILED
    }

    override fun onUpdateSuccess() {
        VwcLogger.debug(tag, "onUpdateSuccess")
        // Success here does not mean up to date. The final state is decided in
        // onConnectionStatusChanged after the dongle reconnects and its version is read again.
        state = UpdateState.CONNECTION_INPROGRESS
        val latestVersion = PreferenceStore.getStringWithDefault("settings_dongle_db", "-1")!!
        PreferenceStore.setInt("mapping_table_version_updated_notification", latestVersion.toInt())
        notifyListeners()
        releaseResources()
    }

    override fun onUpdateFailed(e: Exception) {
        VwcLogger.debug(tag, "onUpdateFailed")
        state = UpdateState.UPDATE_FAILED
        notifyListeners()
        releaseResources()
    }

    override fun onUpdateStarted() {
        VwcLogger.debug(tag, "onUpdateStarted")
        state = UpdateState.UPDATE_INPROGRESS
        notifyListeners()
    }

    interface UpdateListener {
        fun onUpToDate()
        fun onNewVersionAvailable(shown: Boolean)
        fun onProgress(progress: Float)
        fun onFailed()
        fun onConnectionInProgress()
    }

    fun addListener(listener: UpdateListener) {
        // Duplicates are ignored, so each listener is called once per notification.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: UpdateListener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener)
        }
    }

    // notify listeners with current state. When return true at least one listener is registered
    // to be notified.
    fun notifyListeners(shown: Boolean = false): Boolean {
        VwcLogger.debug(tag, "notifyListeners")
        var hasListeners = false
        // shown is passed only to onNewVersionAvailable and defaults to false.
        for (listener in listeners) {
            hasListeners = true
            // After any listener gets onUpToDate, the bundled version is recorded, so
            // consumeUpdatedNotification won't report it again.
            if (state === UpdateState.UP_TO_DATE) {
                listener.onUpToDate()
                val version = getNewerMappingVersion()
                PreferenceStore.setInt("mapping_table_version_updated_notification", version)
            } else if (state === UpdateState.NEW_AVAILABLE) {
                listener.onNewVersionAvailable(shown)
            } else if (state === UpdateState.UPDATE_INPROGRESS) {
                listener.onProgress(0f)
            } else if (state === UpdateState.CONNECTION_INPROGRESS) {
                listener.onConnectionInProgress()
            } else if (state === UpdateState.UPDATE_FAILED) {
                listener.onFailed()
            }
        }
        return hasListeners
    }

    // called when the first dialog is shown after a new version has been fetched
    // update the version (new version) to the latest version available
    fun onFirstDialogShown() {
        VwcLogger.debug(tag, "setFirstDialogShown$firstDialogShown")
        // Storing the bundled version makes the check in checkForUpdate stop notifying for it.
        firstDialogShown = false
        // parse version from mapping table path
        val mapVersion = getNewerMappingVersion()
        PreferenceStore.setInt("mapping_table_new_version_available", mapVersion)
    }

    override fun onProgressChanged(percentage: Float) {
        VwcLogger.debug(tag, "onProgressChanged$percentage")
        // Forcing UPDATE_INPROGRESS lets notifyProgress pass its state check.
        state = UpdateState.UPDATE_INPROGRESS
        notifyProgress(percentage)
    }

    // notify listeners with current progress but only if the current state is UPDATE_INPROGRESS.
    private fun notifyProgress(progress: Float) {
        VwcLogger.debug(tag, "notifyProgress")
        for (listener in listeners) {
            if (state === UpdateState.UPDATE_INPROGRESS) {
                listener.onProgress(progress)
            }
        }
    }

    // we want to remember when the first dialog is shown
    val isShowFirstDialog: Boolean
        get() {
            // This is true from a check that finds an unacknowledged version until
            // onFirstDialogShown clears it.
            VwcLogger.debug(tag, "isShowFirstDialog" + firstDialogShown)
            return firstDialogShown
        }

    // start the update unless one is already running or waiting for the connection
    fun doUpdateOnConnection(): Boolean {
        VwcLogger.debug(tag, "doUpdateOnConnection" + state)
        // Returns true while a transfer runs and false while waiting for reconnection. Otherwise
        // it returns true only if this call started an update.
        if (state === UpdateState.UPDATE_INPROGRESS) {
            return true
        } else if (state === UpdateState.CONNECTION_INPROGRESS) {
            return false
        }
        checkForUpdate()
        startUpdate()
        // let check if the we already started update
        return state === UpdateState.UPDATE_INPROGRESS
    }
}
