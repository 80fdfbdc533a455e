package app.core;

/**
 * Base of the model types.
 */
abstract class ModelBase {
}
