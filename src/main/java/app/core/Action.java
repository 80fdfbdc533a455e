package app.core;

/**
 * An action without arguments or result.
 */
public interface Action {
	
	/**
	 * Invokes the action.
	 */
	void invoke();

}
