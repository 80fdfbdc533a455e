package app.core;

/**
 * What is known of one parameter.
 */
public interface ParameterInfo {
}
