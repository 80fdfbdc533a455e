package app.core;

/**
 * Implementations report the Class they supply through getType.
 */
public interface ClassSupplier extends ReferenceOwner {
    Class<?> getType();
}
