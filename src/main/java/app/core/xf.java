package app.core;

/**
 * Base of SealedBase.
 */
abstract class xf {
}
