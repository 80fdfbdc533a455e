/*
 * Unchecked Error that carries a message together with its cause.
 */
package app.core;

public final class InitializationException extends Error {
  public InitializationException(String message, Throwable cause) {
    super(message, cause);
  }
}
