/*
 * Each create call returns a new DefaultPriority instance.
 */
package app.core;

public class ContextFactory extends BaseContextFactory {
  @Override
  public Priority create() {
    return new DefaultPriority();
  }
}
