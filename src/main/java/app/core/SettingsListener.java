/*
 * Adds no members beyond those inherited from ClassifierBase.
 */
package app.core;

public interface SettingsListener extends ClassifierBase {
}
