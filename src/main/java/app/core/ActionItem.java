/*
 * Abstract unit of work carrying two int values; subclasses act on the database passed to handle.
 */
package app.core;

import androidx.sqlite.db.SupportSQLiteDatabase;

public abstract class ActionItem {

    public final int primaryValue;
    public final int secondaryValue;

    public ActionItem(int primaryValue, int secondaryValue) {
        this.primaryValue = primaryValue;
        this.secondaryValue = secondaryValue;
    }

    public abstract void handle(SupportSQLiteDatabase controller);
}
