/*
 * Opens one database file through the androidx framework factory and forwards every call to the
 * helper it returns. The constructor builds the configuration from the file name, the open
 * callback and the no-backup flag, so those three are fixed for the helper's lifetime. Database
 * handles come from the getters on demand, and close() ends them through the same helper.
 */
package app.core;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

/**
 * The platform SQLite open helper for one database file, opened through the framework factory.
 */
final class DefaultChain implements SupportSQLiteOpenHelper {
    private final SupportSQLiteOpenHelper delegate;

    DefaultChain(Context context, String name, SupportSQLiteOpenHelper.Callback callback, boolean useNoBackupDirectory) {
        // When useNoBackupDirectory is true, the framework helper keeps the file in the app's
        // no-backup directory, so it is left out of automatic backups.
        this.delegate = new FrameworkSQLiteOpenHelperFactory().create(SupportSQLiteOpenHelper.Configuration.builder(context)
                .name(name).callback(callback).noBackupDirectory(useNoBackupDirectory).build());
    }

    @Override
    public String getDatabaseName() {
        return delegate.getDatabaseName();
    }

    @Override
    public void setWriteAheadLoggingEnabled(boolean enabled) {
        delegate.setWriteAheadLoggingEnabled(enabled);
    }

    @Override
    public SupportSQLiteDatabase getWritableDatabase() {
        return delegate.getWritableDatabase();
    }

    @Override
    public SupportSQLiteDatabase getReadableDatabase() {
        return delegate.getReadableDatabase();
    }

    @Override
    public void close() {
        delegate.close();
    }
}
