package app.core;

/**
 * The customer part of an insurance request entry point.
 */
public final class CustomerData {
}
