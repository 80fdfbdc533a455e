/*
 * Keeps one process-wide set of storage, session, database and telemetry components, built
 * together on the first getInstance call and handed out through plain getters afterwards.
 */
package app.core;

import android.content.Context;

/**
 * Lazily created singleton holding the shared app components.
 */
public class ComponentRegistry {

    private static ComponentRegistry instance;
    private StorageManager2 storage;
    private SessionManager session;
    private DatabaseHelper database;
    private TelemetryTracker telemetry;

    private ComponentRegistry(Context context, ServiceConfig config) {
        // Building from the application context keeps the long-lived singleton from holding the
        // Activity or other context passed in.
        Context appContext = context.getApplicationContext();
        this.storage = new StorageManager2(appContext, config);
        this.session = new SessionManager(appContext, config);
        this.database = new DatabaseHelper(appContext, config);
        this.telemetry = new TelemetryTracker(appContext, config);
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance; once it exists,
     * later context and config arguments are ignored.
     */
    public static synchronized ComponentRegistry getInstance(Context context, ServiceConfig config) {
        if (instance == null) {
            instance = new ComponentRegistry(context, config);
        }
        return instance;
    }

    public StorageManager2 getStorage() {
        return storage;
    }

    public DatabaseHelper getDatabase() {
        return database;
    }

    public SessionManager getSession() {
        return session;
    }

    public TelemetryTracker getTelemetry() {
        return telemetry;
    }
}
