/*
 * Declares a PersistenceDao2 subclass that adds no members of its own.
 */
package app.core;

class SettingsConverterImpl extends PersistenceDao2 {

}
