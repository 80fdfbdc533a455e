package app.core;

/**
 * Base of the map extension helpers.
 */
abstract class BaseMapExtensions {
}
