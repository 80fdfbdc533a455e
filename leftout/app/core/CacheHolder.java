/*
 * Holds two object pools, each built with a bound of 256, plus a 32-slot array.
 */
package app.core;

public class CacheHolder {
    ObjectPools.ObjectPool<Constraint> entryCache = new ObjectPools.BoundedPool<>(256);
    ObjectPools.ObjectPool<SolverVariable2> stateCache = new ObjectPools.BoundedPool<>(256);
    SolverVariable2[] slots = new SolverVariable2[32];
}
