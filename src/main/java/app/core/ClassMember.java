package app.core;

/**
 * A member of a class.
 */
public interface ClassMember {
}
