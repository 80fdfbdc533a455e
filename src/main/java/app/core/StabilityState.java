/*
 * Enumerates three stability states: one stable, two different unstable kinds.
 */
package app.core;

public enum StabilityState {
    STABLE,
    FIR_UNSTABLE,
    IR_UNSTABLE
}
