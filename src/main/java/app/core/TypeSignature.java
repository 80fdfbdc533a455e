package app.core;

/**
 * The signature of a type.
 */
public interface TypeSignature {
}
