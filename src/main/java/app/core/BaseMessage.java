/*
 * Empty abstract base implementing JavaElement; subclasses supply all behaviour.
 */
package app.core;

public abstract class BaseMessage implements JavaElement {
}
