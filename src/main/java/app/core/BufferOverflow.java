/*
 * Three constants naming how a full buffer reacts: suspend, drop oldest or drop latest.
 */
package app.core;

public enum BufferOverflow {

    SUSPEND,

    DROP_OLDEST,

    DROP_LATEST;

}
