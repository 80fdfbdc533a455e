package app.core;

/**
 * The module a value is read in; it gives the built-in types.
 */
public interface ActionContext {
    BuiltIns getBuiltIns();
}
