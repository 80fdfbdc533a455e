/*
 * Lists three resolution kinds: subtyping, incorporation, or from an expression.
 */
package app.core;

public enum ResolutionKind {
    FOR_SUBTYPING,
    FOR_INCORPORATION,
    FROM_EXPRESSION
}
