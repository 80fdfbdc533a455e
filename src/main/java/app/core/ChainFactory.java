/*
 * Supplies SQLite open helpers to androidx by passing the configuration's context, name, callback
 * and no-backup flag unchanged to a DefaultChain.
 */
package app.core;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

public final class ChainFactory implements SupportSQLiteOpenHelper.Factory {

   @Override
   public SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration config) {
      return new DefaultChain(config.context, config.name, config.callback, config.useNoBackupDirectory);
   }
}
