/*
 * Declares no navigation actions of its own; all behaviour comes from BaseDirections.
 */
package app.core;

public final class RefuelDetailFragmentDirections extends BaseDirections {
}
