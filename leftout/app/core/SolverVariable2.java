/*
 * Holds one solver variable: its type, name, indices, value and the Constraint objects that
 * currently use it. addConstraint, removeConstraint and removeAllConstraints keep the first
 * constraintCount slots of constraints as an ordered list with no duplicates. reset clears name,
 * counts, indices, value and mark and sets the type to UNKNOWN.
 */
package app.core;

import java.util.Arrays;

public class SolverVariable2 {

    private static int nextRowId = 1;

    /**
     * Static counters shared by all instances; within this class only sVersion is changed, and
     * only by incrementCounter.
     */
    private static int sVersion = 1;
    private static int nextErrorId = 1;
    private static int nextSlackId = 1;
    private static int nextDummyId = 1;

    public enum VariableType {
        UNRESTRICTED, CONSTANT, SLACK, ERROR, UNKNOWN
    }

    public int mark = 0;

    private String name;

    VariableType type;

    /**
     * -1 is both the initial and the reset value, meaning no index has been assigned.
     */
    public int index = -1;

    public SolverVariable2(VariableType type, String name) {
        this.name = name;
        this.type = type;
    }

    int rowIndex = -1;

    public int usageCount = 0;

    public float value;

    static void incrementCounter() {
        sVersion++;
    }

    public void reset() {
        name = null;
        type = VariableType.UNKNOWN;
        usageCount = 0;
        index = -1;
        rowIndex = -1;
        value = 0;
        constraintCount = 0;
        mark = 0;
    }

    float[] coefficients = new float[7];
    Constraint[] constraints = new Constraint[8];
    int constraintCount = 0;

    /**
     * Matches by reference, not equals. On a match the later entries shift one slot left so order
     * is kept; with count 4 and the match at i 1, the inner loop moves two entries. An absent
     * constraint leaves the list unchanged.
     */
    public final void removeConstraint(Constraint constraint) {
        int count = constraintCount;
        for (int i = 0; i < count; i++) {
            if (constraints[i] == constraint) {
                int j = 0;
                for (; j < count - i - 1; j++) {
                    constraints[i + j] = constraints[i + j + 1];
                }
                constraintCount--;
                return;
            }
        }
    }

    // lets every registered constraint update itself from the given one, then forgets them all
    public final void removeAllConstraints(Constraint constraint) {
        int count = constraintCount;
        for (int i = 0; i < count; i++) {
            constraints[i].variables.updateFromRow(constraints[i], constraint, false);
        }
        constraintCount = 0;
    }

    /**
     * A constraint already present returns before any growth, so duplicates never take a slot.
     */
    public final void addConstraint(Constraint c) {
        for (int i = 0; i < constraintCount; i++) {
            if (constraints[i] == c) {
                return;
            }
        }
        // When the array is full its capacity doubles, e.g. from 8 to 16 when the ninth distinct
        // constraint arrives.
        if (constraintCount >= constraints.length) {
            constraints = Arrays.copyOf(constraints, constraints.length * 2);
        }

        constraints[constraintCount] = c;
        constraintCount++;
    }

    /**
     * Only the type is stored; the string argument is ignored.
     */
    public void setType(VariableType unrestricted, String s) {
        this.type = unrestricted;
    }

    @Override
    public String toString() {
        // String concatenation makes a null name print as "null" instead of throwing.
        return "" + name;
    }
}
