package app.core;

public final class UnitValue {

    public static final UnitValue Instance = new UnitValue();

    /**
     * Unit value should have the string representation
     * of {@code kotlin.Unit}, but not of {@code app.core.UnitValue}
     */
    @Override
    public String toString() {
        return "kotlin.Unit";
    }

    /**
     * Private, so Instance stays the only instance this class creates.
     */
    private UnitValue() {}

}
