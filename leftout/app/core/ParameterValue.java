/*
 * Holds a mutable record pairing a Mode with an index, value, extra and step numbers and a
 * message, where the three reference fields are null-checked both in the constructor and in their
 * setters.
 */
package app.core;

public final class ParameterValue {

    private Mode parameterId;
    private int extra;
    private int index;
    private String message;
    private int step;
    private Object value;

    /**
     * Arguments come as mode, index, value, extra, step, message, which is not the field
     * declaration order.
     */
    public ParameterValue(Mode Mode, int i, Object obj, int i2, int i3, String str) {
        NullChecks.checkNotNull(Mode, "parameterId");
        NullChecks.checkNotNull(obj, "value");
        NullChecks.checkNotNull(str, "message");
        this.parameterId = Mode;
        this.index = i;
        this.value = obj;
        this.extra = i2;
        this.step = i3;
        this.message = str;
    }

    public final void setExtra(int i) {
        this.extra = i;
    }

    public final void setStep(int i) {
        this.step = i;
    }

    public final void setIndex(int i) {
        this.index = i;
    }

    public final void setValue(Object obj) {
        NullChecks.checkNotNull(obj, "<set-?>");
        this.value = obj;
    }

    public final void setMessage(String str) {
        NullChecks.checkNotNull(str, "<set-?>");
        this.message = str;
    }

    public final void setParameterId(Mode Mode) {
        NullChecks.checkNotNull(Mode, "<set-?>");
        this.parameterId = Mode;
    }

    /**
     * Resolves the Mode from a numeric id via Mode.FACTORY and zeroes the int fields, while the
     * value argument 0 is autoboxed to an Integer.
     */
    public ParameterValue(int i) {
        this(Mode.FACTORY.fromId(i), 0, 0, 0, 0, "");
    }
}
