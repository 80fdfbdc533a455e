/*
 * Runs the inherited Constraint visit on a SolverVariable2, then lowers that variable's mark by
 * one.
 */
package app.core;

public class DecrementingVisitor extends Constraint {
    public DecrementingVisitor(CacheHolder cacheHolder) {
        super(cacheHolder);
    }

    @Override
    public void visit(SolverVariable2 constraint) {
        super.visit(constraint);
        constraint.mark--;
    }
}
