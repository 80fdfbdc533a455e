package app.core;

/**
 * Base of the lazy factories.
 */
abstract class FactoryBase {
}
