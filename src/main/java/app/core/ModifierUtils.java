package app.core;

import kotlin.jvm.internal.Intrinsics;

public final class ModifierUtils {
    public static final boolean isFinalNonEnum(TypeDescriptor typeDescriptor) {
        Intrinsics.checkNotNullParameter(typeDescriptor, "<this>");
        // True only when the annotations are identical to Modality.FINAL and the kind is not
        // ClassKind.ENUM_CLASS.
        return (typeDescriptor.getTypeAnnotations() == Modality.FINAL) && typeDescriptor.getKind() != ClassKind.ENUM_CLASS;
    }
}
