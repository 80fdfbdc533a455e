/*
 * Enumerates kinds of class declarations; object and enum-entry kinds count as object-like.
 */
package app.core;

public enum ClassKind {
    CLASS,
    INTERFACE,
    ENUM_CLASS,
    ENUM_ENTRY,
    ANNOTATION_CLASS,
    OBJECT;

    public boolean isObjectLike() {
        return this == OBJECT || this == ENUM_ENTRY;
    }
}
