/*
 * Looks up a function in a class scope by the JVM class name taken from a type descriptor and by a
 * JVM method descriptor. Null arguments are rejected first.
 */
package app.core;

public final class MethodLookupKt
{
    public static final String findJvmMethod(ClassScope classScope, TypeDescriptor classDescriptor, String jvmDescriptor)
    {
        Intrinsics.checkNotNullParameter(classScope, "<this>");
        Intrinsics.checkNotNullParameter(classDescriptor, "classDescriptor");
        Intrinsics.checkNotNullParameter(jvmDescriptor, "jvmDescriptor");
        return classScope.findFunction(JvmNames.classNameOf(classDescriptor), jvmDescriptor);
    }
}
