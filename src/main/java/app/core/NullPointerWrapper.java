/*
 * A NullPointerException subtype that adds nothing, so handlers can catch it separately.
 */
package app.core;

public class NullPointerWrapper extends NullPointerException {
}
