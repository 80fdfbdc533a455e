/*
 * Lets callers set a separator's visibility, passed as an int code.
 */
package app.core;

public interface SeparatorHost {

  public void setSeparatorVisibility(int visibility);
}
