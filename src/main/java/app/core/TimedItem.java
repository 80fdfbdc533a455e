/*
 * Bindable SQLite program that also reports a timestamp and an integer kind.
 */
package app.core;

import androidx.sqlite.db.SupportSQLiteProgram;

public interface TimedItem extends SupportSQLiteProgram {
    long getTimestamp();

    int getKind();
}
