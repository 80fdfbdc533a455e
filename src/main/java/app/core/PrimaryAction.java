package app.core;

/**
 * The primary action of a service status source.
 */
public interface PrimaryAction {
}
