/*
 * Wraps a reflective Annotation under a type name and exposes it as nested annotation data,
 * building a new Annotation2 on every getAnnotationData call.
 */
package app.core;

import java.lang.annotation.Annotation;

public final class AnnotationWrapper extends ValueWrapper3 implements NestedAnnotationArgument {
    private final Annotation annotation;

    public AnnotationWrapper(Name type, Annotation annotation) {
        super(type);
        Intrinsics.checkNotNullParameter(annotation, "annotation");
        this.annotation = annotation;
    }

    @Override
    public AnnotationElement getAnnotationData() {
        return new Annotation2(this.annotation);
    }
}
