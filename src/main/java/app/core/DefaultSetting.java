/*
 * Adds no members of its own to Challenge.
 */
package app.core;

public class DefaultSetting extends Challenge {
}
