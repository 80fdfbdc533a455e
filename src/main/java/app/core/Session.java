package app.core;

/**
 * The session a data provider belongs to.
 */
public interface Session {
}
