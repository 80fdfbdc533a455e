/*
 * Marker interface that adds nothing to what ClassifierBase declares.
 */
package app.core;

public interface ExtendedMessage extends ClassifierBase {
}
