/*
 * Two-value enum telling whether something comes from source or from binary form.
 */
package app.core;

public enum Origin {
    SOURCE,
    BINARY
}
