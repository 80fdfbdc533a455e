package app.core;

/**
 * Base of the record types.
 */
public abstract class EntityBase {
}
