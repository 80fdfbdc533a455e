/*
 * Exposes a declaration's annotations through its reflective element, and the nested static
 * helpers read that element's declared annotations and map them with AnnotationMapper.
 */
package app.core;

import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.util.List;

public interface AnnotatedDeclaration extends AnnotationOwner {
    AnnotatedElement getElement();

    final class AnnotationHelpers {
        /**
         * Returns null when the declaration has no element, and otherwise returns
         * AnnotationMapper's match for fqName among the declared annotations, which leaves out
         * inherited ones.
         */
        public static ReflectedAnnotation findAnnotation(AnnotatedDeclaration declaration, QualifiedName fqName) {
            Annotation[] annotations;
            AnnotatedElement element = declaration.getElement();
            if (element == null) {
                annotations = null;
            } else {
                annotations = element.getDeclaredAnnotations();
            }

            // getDeclaredAnnotations returns an array, so null here means only that there was no
            // element.
            if (annotations == null) {
                return null;
            } else {
                return AnnotationMapper.findAnnotation(annotations, fqName);
            }
        }

        public static List<ReflectedAnnotation> getAnnotations(AnnotatedDeclaration declaration) {
            Annotation[] annotations;
            AnnotatedElement element = declaration.getElement();
            if (element == null) {
                annotations = null;
            } else {
                annotations = element.getDeclaredAnnotations();
            }

            if (annotations == null) {
                // With no element the caller gets an empty list rather than null.
                return CollectionUtils.emptyList();
            } else {
                return AnnotationMapper.getAnnotations(annotations);
            }
        }

        public static boolean hasAnnotation(AnnotatedDeclaration declaration) {
            return false;
        }
    }
}
