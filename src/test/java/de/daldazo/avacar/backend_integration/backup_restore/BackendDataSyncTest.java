package de.daldazo.avacar.backend_integration.backup_restore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.StandInSignIn;
import de.daldazo.avacar.settings.LabeledEntry;

/**
 * Backup and restore (job 42): a backed-up setting goes to the stand-in server and comes back
 * through the same serializer the restore reads it with.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendDataSyncTest {

    @After
    public void stopServer() {
        StandInSignIn.stop();
    }

    @Test
    public void aBackedUpSettingIsRestoredAndAMissingOneComesBackWithoutValue() throws Exception {
        StandInSignIn.signIn("driver@example.com");

        assertTrue(BackendDataSync.registerAccount("auto_backUp", "true"));
        LabeledEntry restored = BackendDataSync.fetchAccount("auto_backUp");
        assertEquals("auto_backUp", restored.getTitle());
        assertEquals("true", restored.getDescription());

        // a fresh account: the restore check reads "no backup yet" from a value-less setting
        LabeledEntry missing = BackendDataSync.fetchAccount("last_backup_time");
        assertEquals("last_backup_time", missing.getTitle());
        assertNull(missing.getDescription());
    }
}
