package app.core;

/**
 * The built-in types of a module.
 */
public interface BuiltIns {
    SimpleType getBooleanType();

    SimpleType getFloatType();
}
