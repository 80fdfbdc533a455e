/*
 * Checked exception whose only constructor takes a detail message.
 */
package app.core;

public class LoadException extends Exception {
  public LoadException(String s) {
    super(s);
  }
}
