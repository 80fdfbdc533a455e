package app.core;

/**
 * Resolves the SAM (single abstract method) with receiver of a type.
 */
public interface SamResolverContract {
}
