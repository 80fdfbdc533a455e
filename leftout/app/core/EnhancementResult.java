/*
 * Holds an immutable pair of a computed value and the AnnotationSet gathered while producing it.
 * Two results are equal, and hash alike, exactly when both parts are equal, with nulls allowed in
 * either part.
 */
package app.core;

final class EnhancementResult<T> {
    private final AnnotationSet enhancementAnnotations;
    private final T result;

    public EnhancementResult(T result, AnnotationSet enhancementAnnotations) {
        this.result = result;
        this.enhancementAnnotations = enhancementAnnotations;
    }

    public final T getResult() {
        return this.result;
    }

    public final AnnotationSet getEnhancementAnnotations() {
        return this.enhancementAnnotations;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof EnhancementResult)) {
            return false;
        }
        EnhancementResult enhancementResult = (EnhancementResult) other;
        // Intrinsics.areEqual compares null-tolerantly, so two results that both hold null are
        // still equal on that part.
        if (!Intrinsics.areEqual(this.result, enhancementResult.result)) {
            return false;
        }
        return Intrinsics.areEqual(this.enhancementAnnotations, enhancementResult.enhancementAnnotations);
    }

    public int hashCode() {
        T t = this.result;
        int annotationsHash = 0;
        // The hash is the result's hash times 31 plus the annotations' hash, and a null part
        // counts as 0. For example, hashes 2 and 5 give 2*31+5 = 67.
        int hash = (t == null ? 0 : t.hashCode()) * 31;
        AnnotationSet annotationSet = this.enhancementAnnotations;
        if (annotationSet != null) {
            annotationsHash = annotationSet.hashCode();
        }
        return hash + annotationsHash;
    }

    public String toString() {
        return "EnhancementResult(result=" + this.result + ", enhancementAnnotations=" + this.enhancementAnnotations + ")";
    }
}
