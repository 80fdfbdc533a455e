/*
 * Package-private class that declares nothing, so it holds no state or behaviour.
 */
package app.core;

class UnusedMarker {
}
