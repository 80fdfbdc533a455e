/*
 * Package-private ModelBase subclass with no members of its own, so it can be created only within
 * app.core.
 */
package app.core;

class SimpleBase extends ModelBase {
    /* package */ SimpleBase() {
    }
}
