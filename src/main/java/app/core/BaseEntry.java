package app.core;

/**
 * Base of the entry types.
 */
abstract class BaseEntry {
}
