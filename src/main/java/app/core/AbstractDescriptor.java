/*
 * Empty abstract subtype of BaseDescriptor that adds no members.
 */
package app.core;

public abstract class AbstractDescriptor extends BaseDescriptor {
}
