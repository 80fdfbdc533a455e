package app.core;

/**
 * Base of the text helper functions.
 */
abstract class TextFunctionsBase {
}
