package app.core;

/**
 * Base of the stored entities.
 */
abstract class Entity {
}
