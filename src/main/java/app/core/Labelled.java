package app.core;

import androidx.sqlite.db.SupportSQLiteProgram;

/**
 * Has a display label and can be bound to a SupportSQLiteProgram through attach.
 */
public interface Labelled {
   String getLabel();

   void attach(SupportSQLiteProgram program);
}
