/*
 * Package-private BaseEntry subclass with only a no-argument constructor.
 */
package app.core;

class Placeholder3
extends BaseEntry {
    Placeholder3() {
    }
}
