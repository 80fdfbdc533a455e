package app.core;

/**
 * Describes a declaration.
 */
public interface DeclarationDescriptor {
}
