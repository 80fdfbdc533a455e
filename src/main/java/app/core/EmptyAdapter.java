/*
 * Subclass of `SettingsConverterImpl` that adds no members and inherits all of its behaviour.
 */
package app.core;

class EmptyAdapter extends SettingsConverterImpl {
}
