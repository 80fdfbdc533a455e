/*
 * Constant holding a short whose type comes from the module's built-in short type. It prints in
 * source form, so 5 becomes "5.toShort()".
 */
package app.core;

public final class ShortValue extends ConstantValue<Short> {
    public ShortValue(short value) {
        super(value);
    }

    @Override
    public KotlinType getType(ActionContext module) {
        Intrinsics.checkNotNullParameter(module, "module");
        KotlinType shortType = module.getBuiltIns().getShortType();
        Intrinsics.checkNotNullExpressionValue(shortType, "module.builtIns.shortType");
        return shortType;
    }

    @Override
    public String toString() {
        return ((Number)this.getValue()).intValue() + ".toShort()";
    }
}
