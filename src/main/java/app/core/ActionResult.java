package app.core;

/**
 * A type of the type model; each one can be taken as a ListItemBuilder.
 */
public abstract class ActionResult {
    public abstract ListItemBuilder asBuilder();
}
