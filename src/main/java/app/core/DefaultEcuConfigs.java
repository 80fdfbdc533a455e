/*
 * Adds no members to DefaultSettings and is final, so cannot be subclassed.
 */
package app.core;

public final class DefaultEcuConfigs extends DefaultSettings {
}
