package app.core;

import kotlin.jvm.internal.Intrinsics;
import app.core.KKpyDMV4cF;
import app.core.km;

public final class ModifierUtils {
    public static final boolean isFinalNonEnum(TypeDescriptor typeDescriptor) {
        Intrinsics.checkNotNullParameter(typeDescriptor, "<this>");
        // True only when the annotations are identical to km.FINAL and the kind is not
        // KKpyDMV4cF.ENUM_CLASS.
        return (typeDescriptor.getTypeAnnotations() == km.FINAL) && typeDescriptor.getKind() != KKpyDMV4cF.ENUM_CLASS;
    }
}
