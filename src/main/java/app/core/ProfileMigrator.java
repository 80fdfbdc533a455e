package app.core;

import android.app.Application;

import de.daldazo.avacar.persistence.AvaCarDatabase;

/**
 * Brings the stored vehicle profiles to the current schema before the launcher reads them: opening
 * the database runs its Room migrations (Migrations) once.
 */
public final class ProfileMigrator {

    private ProfileMigrator() {
    }

    public static void migrateProfiles(Application application) {
        AvaCarDatabase.getInstanceWithContext(application);
    }
}
