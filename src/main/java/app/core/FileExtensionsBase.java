package app.core;

/**
 * Base of the file extension helpers.
 */
abstract class FileExtensionsBase {
}
