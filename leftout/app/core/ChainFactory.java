package app.core;

/**
 * Builds a DefaultChain from the config fields, passing each one through unchanged.
 */
public final class ChainFactory implements Chain.Factory {

   @Override
   public Chain create(Chain.Config config) {
      return new DefaultChain(config.context, config.name, config.callback, config.useNoBackupDirectory);
   }
}
