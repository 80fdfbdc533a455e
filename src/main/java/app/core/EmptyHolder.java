/*
 * Package-private class with no state or behavior beyond its no-argument constructor.
 */
package app.core;

class EmptyHolder {
    EmptyHolder() {
    }
}
