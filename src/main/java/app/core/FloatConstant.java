/*
 * Wraps a float constant, reports the module's built-in float type as its type and prints itself
 * as Kotlin source text.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import app.core.SimpleType;

public final class FloatConstant extends ValueWrapper<Float> {
    public FloatConstant(float value) {
        super(value);
    }

    @Override
    public SimpleType convert(ActionContext module) {
        Intrinsics.checkNotNullParameter(module, "module");
        SimpleType type = module.getBuiltIns().getFloatType();
        Intrinsics.checkNotNullExpressionValue(type, "module.builtIns.floatType");
        return type;
    }

    @Override
    public String toString() {
        // For 1.5f this gives "1.5.toFloat()".
        return ((Number) getValue()).floatValue() + ".toFloat()";
    }
}
