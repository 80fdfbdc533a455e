/*
 * Exposes one shared static int, -1 at start, that any caller may reassign.
 */
package app.core;

public abstract class Sentinel {
    public static int NOT_SET = -1;
}
