/*
 * Kotlin declaration container that also exposes its backing Java Class.
 */
package app.core;

import kotlin.reflect.KDeclarationContainer;

public interface ClassSupplier extends KDeclarationContainer {
    Class<?> getType();
}
