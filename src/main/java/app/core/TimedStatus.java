/*
 * A SupportSQLiteProgram that also reports a timestamp and an integer status.
 */
package app.core;

import androidx.sqlite.db.SupportSQLiteProgram;

public interface TimedStatus extends SupportSQLiteProgram {

    long getTimestamp();

    int getStatus();

}
