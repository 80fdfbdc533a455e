package app.core;


/**
 * The car part of a reduced-modes state as the server sends it; it carries no fields of its own.
 */
public final class Car {
}
