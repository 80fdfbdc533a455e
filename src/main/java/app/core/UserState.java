package app.core;

/**
 * The user part of a reduced-modes state as the server sends it; it carries no fields of its own.
 */
public final class UserState {
}
