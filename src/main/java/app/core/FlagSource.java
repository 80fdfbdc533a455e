/*
 * Read-only view of three boolean flags, with Disabled as a singleton whose three methods each
 * return false.
 */
package app.core;

public interface FlagSource {
  boolean isEnabled();

  boolean isLocked();

  boolean isReadOnly();

  static final class Disabled implements FlagSource {
    public static final FlagSource.Disabled INSTANCE = new FlagSource.Disabled();

    private Disabled() {}

    @Override
    public boolean isEnabled() {
      return false;
    }

    @Override
    public boolean isLocked() {
      return false;
    }

    @Override
    public boolean isReadOnly() {
      return false;
    }
  }
}
