package app.core;

/**
 * Base of the profile fallbacks.
 */
abstract class ProfileBase {
}
