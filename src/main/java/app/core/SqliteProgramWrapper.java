/*
 * Lets code written against the androidx SupportSQLiteProgram bind arguments on a framework
 * SQLiteProgram. Each method forwards to the wrapped program with the same index and value and
 * keeps no state of its own.
 */
package app.core;

import android.database.sqlite.SQLiteProgram;

import androidx.sqlite.db.SupportSQLiteProgram;

/**
 * A platform SQLite program seen as a SupportSQLiteProgram: binds go to the program.
 */
class SqliteProgramWrapper implements SupportSQLiteProgram {
    private final SQLiteProgram delegate;

    SqliteProgramWrapper(SQLiteProgram delegate) {
        this.delegate = delegate;
    }

    @Override
    public void bindNull(int index) {
        // Indexes pass through unchanged, so they follow SQLite's 1-based binding.
        delegate.bindNull(index);
    }

    @Override
    public void bindLong(int index, long value) {
        delegate.bindLong(index, value);
    }

    @Override
    public void bindDouble(int index, double value) {
        delegate.bindDouble(index, value);
    }

    @Override
    public void bindString(int index, String value) {
        delegate.bindString(index, value);
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        delegate.bindBlob(index, value);
    }

    @Override
    public void clearBindings() {
        delegate.clearBindings();
    }

    @Override
    public void close() {
        // Closes the wrapped program itself, not just this wrapper.
        delegate.close();
    }
}
