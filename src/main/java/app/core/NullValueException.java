/*
 * A NullPointerException subtype that adds no fields or constructors.
 */
package app.core;

public class NullValueException extends NullPointerException {
}
