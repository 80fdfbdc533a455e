/*
 * Runs a mapping table update as a singleton state machine. init finds the bundled table in assets
 * and compares the version parsed from its path with the stored settings_dongle_db version. An
 * update copies the .sig and .dat blobs into the cache directory on a background task and hands
 * them to CarConnectionManager.performUpdate, with this object receiving the library callbacks.
 * After success, the next qualifying connection-state change rechecks versions to settle
 * UP_TO_DATE or UPDATE_FAILED. Each state change is pushed to UpdateListeners, and PreferenceStore
 * keys gate one-time dialogs and notifications.
 */
package app.core;

import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.mivanix.datlib.IUpdateProgressListener;

import de.daldazo.avacar.AvaCarApp;
import de.daldazo.avacar.connectivity.ConnectionState;
import de.daldazo.avacar.data_processing.NotificationHelper;
import de.daldazo.avacar.settings.PreferenceStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Manages a mapping table update
 */

public class MappingTableUpdater implements IUpdateProgressListener,
        ConnectionStatusListener {

    /**
     * Normal flow is NEW_AVAILABLE, UPDATE_INPROGRESS, CONNECTION_INPROGRESS, and then either
     * UP_TO_DATE or UPDATE_FAILED, decided in onConnectionStateChanged.
     */
    public enum UpdateState {
        UP_TO_DATE,
        NEW_AVAILABLE,
        UPDATE_INPROGRESS,
        CONNECTION_INPROGRESS,
        UPDATE_FAILED
    }

    private static final String TAG = MappingTableUpdater.class.getSimpleName();

    /**
     * Copy-on-write, so notifyListeners, called from the background task as well, iterates a
     * snapshot while listeners are added or removed.
     */
    private List<UpdateListener> listeners = new CopyOnWriteArrayList<UpdateListener>();

    /**
     * Set by checkForUpdate when the bundled version has not yet been acknowledged, cleared by
     * setFirstDialogShown; kept in memory only, so it resets with the process.
     */
    private boolean showFirstDialog;

    /**
     * Opened by the background task and left open while the library reads them; cleanupStreams
     * closes both once success or failure is reported.
     */
    private FileInputStream sigStream;
    private FileInputStream datStream;
    /**
     * Null until init runs checkForUpdate, so getState can return null before that.
     */
    private UpdateState state;

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static MappingTableUpdater instance;

    //asset path of the bundled mapping table, the first entry of the mapping table folder is used
    private String mappingPath;

    //mapping table base path
    private String basePath;

    /**
     * Most recent task; startUpdate cancels it without interrupting before launching a new one.
     */
    MappingDownloadTask downloadTask;

    private MappingTableUpdater() {
    }

    public static MappingTableUpdater getInstance() {
        if (instance == null) {
            instance = new MappingTableUpdater();
        }
        return instance;
    }

    /**
     * Order matters: findMappingTable fills mappingPath, which checkForUpdate needs to read the
     * bundled version, and notifyNewVersionIfNeeded reads the state checkForUpdate leaves.
     */
    public void init() {
        AppLog.error(TAG, "init");
        //listen to connection status changes
        CarConnectionManager.getInstance().addStatusListener(this);
        findMappingTable();
        checkForUpdate();
        notifyNewVersionIfNeeded();

    }

    /**
     * Posts the system notification at most once per bundled version, e.g. stored 0 and bundled 12
     * shows it and stores 12, so the next init with version 12 skips it.
     */
    private void notifyNewVersionIfNeeded() {
        if (state == UpdateState.NEW_AVAILABLE) {
            int version = getMappingVersion();
            if (PreferenceStore.INSTANCE.getInt("mapping_table_new_version_notification", 0) < version) {
                // show the notification once per new version
                NotificationHelper.getInstance().showMappingTableUpdateNotification();
                PreferenceStore.INSTANCE.setInt("mapping_table_new_version_notification", version);
            }
        }

    }

    /**
     * The used version is stored as a string, -1 when unknown, and a non-numeric value makes
     * parseInt throw. It is also copied into the updated-notification key on every call.
     */
    private void checkForUpdate() {
        AppLog.error(TAG, "checkForUpdate");

        int versionUsed = Integer.parseInt(PreferenceStore.INSTANCE.getString("settings_dongle_db", "-1"));
        // set the mapping version to updated notification
        PreferenceStore.INSTANCE.setInt("mapping_table_version_updated_notification", versionUsed);
        //extract newer version
        int newerVersion = getMappingVersion();
        // With used 11 and bundled 12 the state becomes NEW_AVAILABLE; with used 12, or -1, it is
        // UP_TO_DATE.
        if ((versionUsed != -1) && (versionUsed < newerVersion)) {
            //clear old error flag
            PreferenceStore.INSTANCE.setFlag("mapping_table_version_update_fail_status", false);
            state = UpdateState.NEW_AVAILABLE;
            //show popup once per new version
            int notifiedVersion = PreferenceStore.INSTANCE.getInt("mapping_table_new_version_available", 0);
            // The acknowledged version is written by setFirstDialogShown, so the dialog is raised
            // once per bundled version.
            if (notifiedVersion < newerVersion) {
                showFirstDialog = true;
                notifyListeners();
            }

        } else {
            // no newer version or no used version known
            state = UpdateState.UP_TO_DATE;
        }
    }

    /**
     * Uses the first entry of the asset folder listing; if the folder is empty or listing fails,
     * mappingPath stays null and getMappingVersion returns 0.
     */
    private void findMappingTable() {
        try {
            //extract mapping path and name from assets
            String[] list = AvaCarApp.getInstance().getAssets().list("mappingtable/app");
            if (list != null) {
                if (list.length > 0) {
                    mappingPath = "mappingtable" + "/" + "app" + File.separator + list[0];

                }
            }
        } catch (IOException e) {
            AppLog.logException(e);
        }
    }

    /**
     * Parses the number after the marker and before "_Release", else "(Test)", else a trailing
     * "/1.txt", else the end of the path. Example: "mappingtable/app/SOP-Model_V 12_Release"
     * yields " 12", cleaned to "12", returning 12. Returns 0 when no path, no marker or a
     * non-numeric result.
     */
    private int getMappingVersion() {
        if (TextUtils.isEmpty(mappingPath)) {
            return 0;
        }
        int start = 0;
        final String UPDATED_MAPPING_START_STRING = "SOP-Model_V";
        final String RELEASE_END = "_Release";
        final String TEST_END = "(Test)";
        final String WIN_XP_TXT = "/1.txt";

        int end = 0;
        //get mapping version from path
        start = mappingPath.indexOf(UPDATED_MAPPING_START_STRING);
        if (start == -1) {
            return 0;
        }
        end = mappingPath.indexOf(RELEASE_END);
        if (end == -1) {
            end = mappingPath.indexOf(TEST_END);
        }
        if (end == -1) {
            if(mappingPath.endsWith(WIN_XP_TXT)){
                end = mappingPath.indexOf(WIN_XP_TXT);
            } else {
                end =mappingPath.length();
            }
        }
        // Removes inner whitespace and encoded spaces too, so "1%202" becomes 12.
        String version = mappingPath.substring(start + UPDATED_MAPPING_START_STRING.length(), end).trim().replaceAll("\\s", "").replaceAll("%20", "");
        AppLog.error(TAG, "getNewerMappingVersion" + version);
        try {
            return Integer.parseInt(version);
        } catch (NumberFormatException e) {
            AppLog.logException(e);
            return 0;
        }
    }

    private File getCacheDirectory() {
        File cacheDir = AvaCarApp.getInstance().getApplicationContext().getCacheDir();
        return cacheDir;
    }

    /**
     * Does the blob copy and performUpdate call off the main thread, on the application executor
     * passed in startUpdate.
     */
    private class MappingDownloadTask extends AsyncTask {
        boolean isRetry;

        public MappingDownloadTask(boolean isRetry) {
            this.isRetry = isRetry;
        }

        /**
         * Copies the blobs to the cache and returns the path.
         *
         * @param downloadedFilePath asset folder of the blobs
         * @return returns the cache directory where blobs are stored, or an empty string on failure.
         */
        private String copyBlobsFromAssets(String downloadedFilePath) {
            AssetManager am = AvaCarApp.getInstance().getApplicationContext().getAssets();
            // Stays empty unless both asset streams open; a missing blob raises IOException from
            // open and the method returns "".
            String basePath = "";
            try {
                // get input stream
                try (InputStream sigIn = am.open(downloadedFilePath + "/configuration_update_blob.sig"); InputStream datIn = am.open(downloadedFilePath + "/configuration_update_blob.dat")) {
                    // delete existing blobs
                    deleteOldBlobs(downloadedFilePath);

                    // output stream
                    basePath = getCacheDirectory().toString();

                    // copy file
                    File f = new File(basePath, "configuration_update_blob.sig");
                    createFileIfMissing(f);
                    OutputStream out = new FileOutputStream(f);
                    copyStream(sigIn, out);
                    out.close();

                    f = new File(basePath, "configuration_update_blob.dat");
                    createFileIfMissing(f);
                    out = new FileOutputStream(f);
                    copyStream(datIn, out);
                    out.close();

                }

            } catch (IOException e) {
                AppLog.logException(e);
                return "";
            }
            return basePath;
        }

        private void createFileIfMissing(File f) {
            if (!f.exists()) {
                try {
                    f.createNewFile();
                } catch (IOException e) {
                    AppLog.logException(e);
                }
            }
        }

        /**
         * Copies in 2048-byte chunks until read returns zero or -1.
         */
        private void copyStream(InputStream in, OutputStream out) throws IOException {
            byte[] buffer = new byte[2048];
            int bytesRead;
            while ((bytesRead = in.read(buffer)) > 0) {
                out.write(buffer, 0, bytesRead);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            AppLog.error(TAG, "MappingUpdateAsyncTask" + state);
            String basePath = copyBlobsFromAssets(mappingPath);

            String datfileName = basePath + File.separator + "configuration_update_blob.dat";
            String sigfileName = basePath + File.separator + "configuration_update_blob.sig";

            AppLog.error(TAG, "sigfileName " + sigfileName);
            AppLog.error(TAG, "datfileName " + datfileName);
            AppLog.error(TAG, "basepath " + basePath);

            if (basePath.isEmpty()){
                //update without blobs not possible
                state = UpdateState.UPDATE_FAILED;
                PreferenceStore.INSTANCE.setFlag("mapping_table_version_update_fail_status", true);
                notifyListeners();
                return null;
            }
            try {
                // cleanupStreams later uses this outer field to delete the cached copies.
                MappingTableUpdater.this.basePath = basePath;
                sigStream = new FileInputStream(sigfileName);
                datStream = new FileInputStream(datfileName);
                if(!CarConnectionManager.getInstance().performUpdate(datStream, sigStream, MappingTableUpdater.this)){
                    //update could not be started
                    state = UpdateState.UPDATE_FAILED;
                    PreferenceStore.INSTANCE.setFlag("mapping_table_version_update_fail_status", true);
                    AppLog.error(TAG,"Update fail");
                    notifyListeners();
                    cleanupStreams();

                }
            } catch (IOException e) {
                AppLog.logException(e);
            }
            return null;
        }

    }


    /**
     * The state is checked per listener, so progress is forwarded only while UPDATE_INPROGRESS.
     */
    private void notifyProgress(float progress) {
        AppLog.error(TAG, "notifyProgress");
        for (UpdateListener listener : listeners) {
            if (state == UpdateState.UPDATE_INPROGRESS) {
                listener.onProgress(progress);
            }
        }
    }

    /**
     * Deletes blobs only when the given path lies under the cache directory; for other or empty
     * paths it does nothing, and delete results are ignored.
     */
    private void deleteOldBlobs(String basePath) {
        String cache = getCacheDirectory().toString();
        if (TextUtils.isEmpty(cache) || TextUtils.isEmpty(basePath)) {
            return;
        }
        //cleanup of old files
        if (!basePath.startsWith(cache)) {
            return;
        }
        File oldSigFile = new File(basePath, "configuration_update_blob.sig");
        oldSigFile.delete();

        File oldDatFile = new File(basePath, "configuration_update_blob.dat");
        oldDatFile.delete();
    }

    /**
     * Runs only from NEW_AVAILABLE and switches to UPDATE_INPROGRESS before launching, so repeated
     * calls return early. Listeners first get onProgress(0).
     */
    private void startUpdate(boolean isRetry) {
        AppLog.error(TAG, "startUpdate" + state);
        if (state != UpdateState.NEW_AVAILABLE) {
            return;
        }
        state = UpdateState.UPDATE_INPROGRESS;
        notifyListeners();
        if (downloadTask != null) {
            if (!downloadTask.isCancelled()) {
                downloadTask.cancel(false);
            }
        }
        downloadTask = new MappingDownloadTask(isRetry);

        downloadTask.executeOnExecutor(AvaCarApp.getInstance().getExecutor());

    }

    /**
     * Persisting the bundled version stops checkForUpdate from raising showFirstDialog again for
     * it.
     */
    public void setFirstDialogShown() {
        AppLog.error(TAG, "setFirstDialogShown" + showFirstDialog);
        showFirstDialog = false;
        PreferenceStore.INSTANCE.setInt("mapping_table_new_version_available", getMappingVersion());
    }


    /**
     * One callback per UpdateState; notifyListeners picks the one matching the current state.
     */
    public interface UpdateListener {
        void onConnectionInProgress();

        void onUpdateFailed();

        void onProgress(float progress);

        void onUpToDate();

        void onNewVersionAvailable();
    }

    /**
     * Ignored during an update or connection phase; otherwise forces NEW_AVAILABLE regardless of
     * versions, e.g. from UP_TO_DATE or UPDATE_FAILED, and starts an update at once.
     */
    public void markNewAvailable() {
        if (state == UpdateState.UPDATE_INPROGRESS) {
            return;
        } else {
            if (state == UpdateState.CONNECTION_INPROGRESS) {
                return;
            }
            state = UpdateState.NEW_AVAILABLE;
            startUpdate(false);
        }
    }


    /**
     * Returns true when at least one listener is registered. In UP_TO_DATE it also stores the
     * bundled version as the updated-notification value, once per listener. A null state calls
     * nothing but still counts.
     */
    public boolean notifyListeners() {
        AppLog.error(TAG, "notifyListeners");
        boolean isLocalMappingNotified = false;
        for (UpdateListener listener : listeners) {
            if (state == UpdateState.UP_TO_DATE) {
                listener.onUpToDate();

                //set to use mapping version if uptodate without update process completion
                int uptodateVersion = getMappingVersion();
                PreferenceStore.INSTANCE.setInt("mapping_table_version_updated_notification", uptodateVersion);

            } else if (state == UpdateState.NEW_AVAILABLE) {
                listener.onNewVersionAvailable();
            } else if (state == UpdateState.UPDATE_INPROGRESS) {
                listener.onProgress(0f);
            } else if (state == UpdateState.CONNECTION_INPROGRESS) {
                listener.onConnectionInProgress();
            } else if (state == UpdateState.UPDATE_FAILED) {
                listener.onUpdateFailed();
            }
            isLocalMappingNotified = true;

        }
        return isLocalMappingNotified;
    }

    @Override
    public void onConnectionStateChanged(ConnectionState phase) {
        // Acts only on these two phases and only in CONNECTION_INPROGRESS, after onUpdateSuccess.
        // Rechecking versions gives used 12, bundled 12 as UP_TO_DATE; used still 11 gives
        // UPDATE_FAILED. An unknown used version (-1) also counts as UP_TO_DATE.
        if ((phase == ConnectionState.BLUETOOTH_OK_DONGLE_OK)
                || (phase == ConnectionState.NOT_STARTED)) {
            AppLog.error(TAG, "onConnectionStatusChanged");
            if (state == UpdateState.CONNECTION_INPROGRESS) {
                checkForUpdate();
                if (state == UpdateState.UP_TO_DATE) {
                    setFirstDialogShown();
                    // The notification is cancelled only when no listener is registered.
                    if (!notifyListeners()) {
                        // stop mapping update notification
                        NotificationHelper.getInstance().cancelMappingTableNotification();
                    }
                } else {
                    //Error dialog if update fail during connection
                    state = UpdateState.UPDATE_FAILED;
                    PreferenceStore.INSTANCE.setFlag("mapping_table_version_update_fail_status", true);
                    AppLog.error(TAG,"Update fail");
                    notifyListeners();
                }
            }
        }
    }

    /**
     * Duplicates are ignored, so a listener receives each callback once.
     */
    public void addListener(UpdateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(UpdateListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * True when an update is running or was just started; false during the connection phase or
     * when checkForUpdate finds nothing newer.
     */
    public boolean doUpdateOnConnection() {
        AppLog.error(TAG, "doUpdateOnConnection" + state);
        if (state == UpdateState.UPDATE_INPROGRESS) {
            return true;
        }
        if (state == UpdateState.CONNECTION_INPROGRESS) {
            return false;
        }
        checkForUpdate();
        startUpdate(true);
        return state == UpdateState.UPDATE_INPROGRESS;
    }

    /**
     * True at most once per bundled version: needs UP_TO_DATE, a known used version and a stored
     * value below the bundled one, e.g. 11 below 12, after which 12 is stored so later calls
     * return false.
     */
    public boolean shouldNotifyNewVersion() {
        if (state == UpdateState.UP_TO_DATE) {
            int currentVersion = getMappingVersion();
            int installedNewVersion = PreferenceStore.INSTANCE.getInt("mapping_table_version_updated_notification", 0);
            if (Integer.parseInt(PreferenceStore.INSTANCE.getString("settings_dongle_db", "-1")) != -1){
                if (installedNewVersion < currentVersion) {
                    PreferenceStore.INSTANCE.setInt("mapping_table_version_updated_notification", currentVersion);
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isShowFirstDialog() {
        AppLog.error(TAG, "isShowFirstDialog" + showFirstDialog);
        return showFirstDialog;
    }




    /**
     * Requires BLUETOOTH_OK_DONGLE_OK, otherwise clears the fail flag and returns false. When
     * connected it returns true even if nothing newer exists and startUpdate does nothing.
     */
    public boolean doUpdate() {
        AppLog.error(TAG, "doUpdate" + state);
        if (CarConnectionManager.getInstance().getConnectionState() != ConnectionState.BLUETOOTH_OK_DONGLE_OK
                ) {
            PreferenceStore.INSTANCE.setFlag("mapping_table_version_update_fail_status", false);
            return false;
        }

        if (state == UpdateState.UPDATE_INPROGRESS) {
            //update is in progress
            return true;
        } else if (state == UpdateState.CONNECTION_INPROGRESS){
            return true;
        }else{
            checkForUpdate();
            startUpdate(false);
            return true;
        }
    }

    @Override
    public void onUpdateSuccess() {
        AppLog.error(TAG, "onUpdateSuccess");
        state = UpdateState.CONNECTION_INPROGRESS;

        //set updated notify flag to have only one shot of updated to notify action complete


        PreferenceStore.INSTANCE.setInt("mapping_table_version_updated_notification", Integer.parseInt(PreferenceStore.INSTANCE.getString("settings_dongle_db", "-1")));

        notifyListeners();
        cleanupStreams();

    }

    /**
     * basePath is null if no task got that far; deleteOldBlobs then returns without deleting.
     */
    private void cleanupStreams() {
        deleteOldBlobs(basePath);
        IoUtils.closeQuietly(datStream);
        IoUtils.closeQuietly(sigStream);
    }

    @Override
    public void onUpdateFailed(Exception e) {
        AppLog.error(TAG, "onUpdateFailed");
        //show error
        state = UpdateState.UPDATE_FAILED;
        notifyListeners();
        cleanupStreams();

    }

    @Override
    public void onUpdateStarted() {
        AppLog.error(TAG, "onUpdateStarted");
        // Listeners receive onProgress(0) on entering UPDATE_INPROGRESS.
        state = UpdateState.UPDATE_INPROGRESS;
        notifyListeners();
    }

    public UpdateState getState() {
        return state;
    }

    @Override
    public void onProgressChanged(final Float progress) {
        AppLog.error(TAG, "onProgressChanged" + progress);
        // Forces UPDATE_INPROGRESS so progress reaches listeners even before onUpdateStarted
        // arrives. Late callbacks after success or failure are dropped.
        if (state == UpdateState.CONNECTION_INPROGRESS || state == UpdateState.UPDATE_FAILED) {
            return;
        }
        state = UpdateState.UPDATE_INPROGRESS;
        notifyProgress(progress);
    }
}
