/*
 * Declares a package-private subclass of PlaceholderTask that adds no members.
 */
package app.core;

class DefaultSettings extends PlaceholderTask {
}
