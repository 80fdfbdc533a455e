/*
 * Adds no members of its own; implementers take on only the ResultSource contract.
 */
package app.core;

public interface Configurable extends ResultSource {
}
