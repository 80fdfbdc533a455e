package app.core;

/**
 * Schedules work after a delay.
 */
public interface DelayScheduler {
}
