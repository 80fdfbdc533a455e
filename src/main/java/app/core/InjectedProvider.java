/*
 * Names a javax.inject Provider type that adds no methods.
 */
package app.core;

import javax.inject.Provider;

public interface InjectedProvider<T> extends Provider<T> {
	
}
