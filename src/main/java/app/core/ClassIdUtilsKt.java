/*
 * Turns a ClassId into a JVM binary name, replacing nested-class dots with dollar signs.
 */
package app.core;

public final class ClassIdUtilsKt {

    private static final String buildJvmName(ClassId classId) {
        String replace$default =
        kotlin.text.StringsKt.replace(classId.getRelativeClassName().asString(), '.', '$', false);
        // Example: package a.b with Outer.Inner gives a.b.Outer$Inner, and the root package gives
        // just Outer$Inner.
        return !classId.getPackageFqName().isRoot()
                ? classId.getPackageFqName() + "." + replace$default
                : replace$default;
    }

    public static final String toJvmName(ClassId classId) {
        return buildJvmName(classId);
    }
}
