/*
 * Declares an EmptyAdapter subclass that adds no members of its own.
 */
package app.core;

class SettingsStoreImpl extends EmptyAdapter {
}
