package app.core;

/**
 * Creates the Priority that the platform provides.
 */
public abstract class BaseContextFactory {
    public abstract Priority create();
}
