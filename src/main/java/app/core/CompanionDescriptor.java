package app.core;

/**
 * Describes a class's companion object.
 */
public interface CompanionDescriptor {
}
