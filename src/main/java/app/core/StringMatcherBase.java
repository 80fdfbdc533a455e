package app.core;

/**
 * Base of the string matching helpers.
 */
abstract class StringMatcherBase {
}
