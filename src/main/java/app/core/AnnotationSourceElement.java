/*
 * Wraps an annotation as a source element that reports no containing file, always returning
 * SourceFile.NO_SOURCE_FILE, and returns the wrapped annotation.
 */
package app.core;

import java.lang.annotation.Annotation;

public final class AnnotationSourceElement implements SourceElement {

    private final Annotation annotation;

    public AnnotationSourceElement(final Annotation annotation) {
        this.annotation = annotation;
    }

    @Override
    public SourceFile getContainingFile() {
        final SourceFile NO_SOURCE_FILE = SourceFile.NO_SOURCE_FILE;
        return NO_SOURCE_FILE;
    }

    public final Annotation getAnnotation() {
        return this.annotation;
    }
}
