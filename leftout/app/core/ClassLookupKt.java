/*
 * Two extension-style lookups on a MetadataSource. Each asks the source for a ClassResult, by
 * ClassId or by ClassLocator node id, and unwraps its KotlinBinaryClass. Each returns null when
 * the source finds nothing.
 */
package app.core;

public final class ClassLookupKt {
    public static final KotlinBinaryClass findClassDescriptor(MetadataSource metadataSource, ClassId classId) {
        // The receiver is checked under the name "<this>", so a null source fails before any
        // lookup is made.
        Intrinsics.checkNotNullParameter(metadataSource, "<this>");
        Intrinsics.checkNotNullParameter(classId, "classId");
        MetadataSource.ClassResult findClass = metadataSource.findClass(classId);
        return findClass == null ? null : findClass.getKotlinClass();
    }

    public static final KotlinBinaryClass findJavaClassDescriptor(MetadataSource metadataSource, ClassLocator classLocator) {
        Intrinsics.checkNotNullParameter(metadataSource, "<this>");
        Intrinsics.checkNotNullParameter(classLocator, "javaClass");
        MetadataSource.ClassResult findClassByNodeId = metadataSource.findClassByNodeId(classLocator);
        return findClassByNodeId == null ? null : findClassByNodeId.getKotlinClass();
    }
}
