/*
 * Constant holding a long, whose type is the long type from the given module's built-ins.
 */
package app.core;

public final class LongValue extends ConstantValue<Long> {
    public LongValue(long value) {
        super(value);
    }

    @Override
    public KotlinType getType(ActionContext module) {
        Intrinsics.checkNotNullParameter(module, "module");
        KotlinType longType = module.getBuiltIns().getLongType();
        Intrinsics.checkNotNullExpressionValue(longType, "module.builtIns.longType");
        return longType;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Renders the value as a Kotlin conversion expression; for example 42 becomes
        // "42.toLong()".
        sb.append(((Number) getValue()).longValue());
        sb.append(".toLong()");
        return sb.toString();
    }
}
