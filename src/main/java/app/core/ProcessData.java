package app.core;

/**
 * The process part of an insurance request entry point.
 */
public final class ProcessData {
}
