/*
 * Wraps a delegate KotlinType and derives copies from it: withNullability rebuilds from the
 * delegate and reapplies this type's annotations, withAnnotations wraps this in an
 * AnnotatedDelegatingType, and makeNullable and replaceAnnotations forward to those two.
 */
package app.core;

public abstract class DelegatingType extends KotlinTypeBase {
    private final KotlinType delegate;

    public DelegatingType(KotlinType delegate) {
        Intrinsics.checkNotNullParameter(delegate, "delegate");
        this.delegate = delegate;
    }

    @Override
    public DelegatingType withAnnotations(AnnotationSet annotationSet) {
        Intrinsics.checkNotNullParameter(annotationSet, "newAnnotations");
        // Compares by reference, so a distinct but equal annotation set still produces a new
        // wrapper.
        return annotationSet != getAnnotations() ? new AnnotatedDelegatingType(this, annotationSet) : this;
    }

    @Override
    public KotlinType withNullability(boolean z) {
        if (z == isMarkedNullable()) {
            return this;
        }
        return getDelegate().withNullability(z).withAnnotations(getAnnotations());
    }

    @Override
    protected KotlinType getDelegate() {
        return this.delegate;
    }

    @Override
    public ListItemBuilder makeNullable(boolean z) {
        return withNullability(z);
    }

    @Override
    public ListItemBuilder replaceAnnotations(AnnotationSet annotationSet) {
        return withAnnotations(annotationSet);
    }
}
