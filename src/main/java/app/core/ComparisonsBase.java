package app.core;

/**
 * Base of the comparison helpers.
 */
abstract class ComparisonsBase {
}
