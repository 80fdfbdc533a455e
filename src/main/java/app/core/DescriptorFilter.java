/*
 * Decides whether a function descriptor within a type descriptor is accepted. Two stateless shared
 * instances are provided: one accepting everything, one rejecting functions that carry the
 * excluded annotation.
 */
package app.core;

public interface DescriptorFilter {

    final class AcceptAll implements DescriptorFilter {
        public static final AcceptAll INSTANCE = new AcceptAll();

        private AcceptAll() {
        }

        @Override
        public boolean accept(TypeDescriptor classDescriptor, Selectable functionDescriptor) {
            return true;
        }
    }

    final class ExcludeMatching implements DescriptorFilter {
        public static final ExcludeMatching INSTANCE = new ExcludeMatching();

        private ExcludeMatching() {
        }

        @Override
        public boolean accept(TypeDescriptor classDescriptor, Selectable functionDescriptor) {
            // Only the function's annotations matter; the class descriptor is ignored, and any
            // function annotated with the key from AnnotationKeys.getExcludedKey is rejected.
            return !functionDescriptor.getAnnotations().hasAnnotation(AnnotationKeys.getExcludedKey());
        }
    }

    boolean accept(TypeDescriptor classDescriptor, Selectable functionDescriptor);
}
