/*
 * Adapts Java elements into source elements through a single shared instance. create casts its
 * argument to JavaClassElement and wraps it, so any other JavaElement subtype fails with
 * ClassCastException.
 */
package app.core;

public final class JavaElementSourceFactory implements SourceFactory {
    public static final JavaElementSourceFactory INSTANCE = new JavaElementSourceFactory();

    private JavaElementSourceFactory() {
    }

    /**
     * Holds the wrapped class element and reports no source location.
     */
    public static final class JavaSourceElement implements SourceElement {
        private final JavaClassElement javaElement;

        public JavaSourceElement(JavaClassElement javaClassElement) {
            this.javaElement = javaClassElement;
        }

        @Override
        public SourceFile getSource() {
            // The wrapped element is ignored here, so every instance answers with NO_SOURCE_FILE.
            SourceFile sourceFile = SourceFile.NO_SOURCE_FILE;
            return sourceFile;
        }

        @Override
        public JavaClassElement getJavaElement() {
            return this.javaElement;
        }

        @Override
        public String toString() {
            return JavaSourceElement.class.getName() + ": " + getJavaElement();
        }
    }

    @Override
    public SourceElement create(JavaElement javaElement) {
        return new JavaSourceElement((JavaClassElement) javaElement);
    }
}
