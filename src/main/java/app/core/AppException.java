package app.core;

/**
 * Unchecked and final; carries at most a message, never a cause.
 */
public final class AppException extends RuntimeException {

	/**
	 * Create a new {@link AppException} without a message.
	 */
	public AppException() {
		super();
	}

	/**
	 * Create a new {@link AppException} with {@code message} as a message.
	 *
	 * @param message error message.
	 */
	public AppException(final String message) {
		super(message);
	}
}
