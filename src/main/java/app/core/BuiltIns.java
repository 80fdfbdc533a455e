package app.core;

/**
 * The built-in types of a module.
 */
public interface BuiltIns {
    ow0 getBooleanType();

    ow0 getFloatType();
}
