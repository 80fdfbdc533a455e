/*
 * An Element that can also supply a Model through getModel.
 */
package app.core;

public interface ModelSource extends Element {
    Model getModel();
}
