package app.core;

/**
 * Base of DefaultSubclass.
 */
abstract class BaseType {
}
