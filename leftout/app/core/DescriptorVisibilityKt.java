/*
 * Converts a NamedVisibility to a descriptor Visibility through DescriptorConverter, checking both
 * the receiver and the converted result for null.
 */
package app.core;

public final class DescriptorVisibilityKt {
    public static final Visibility toDescriptorVisibility(app.core.NamedVisibility namedVisibility) {
        Intrinsics.checkParameter(namedVisibility, "<this>");
        Visibility descriptorVisibility = DescriptorConverter.toDescriptorVisibility(namedVisibility);
        Intrinsics.checkExpression(descriptorVisibility, "toDescriptorVisibility(this)");
        return descriptorVisibility;
    }
}
