/*
 * Holds a lower and an upper KotlinType bound, both required non-null by the constructor, and
 * forwards member scope, constructor, nullability marker, type arguments and declaration
 * descriptor to whatever a subclass returns from getDelegate. The bounds are only stored and
 * exposed, never consulted by the forwarding methods. Subclasses supply both the delegate and
 * renderWith, while toString always goes through DescriptorRenderer.DEFAULT.
 */
package app.core;

import java.util.List;

/**
 * Type with a lower and an upper bound that delegates to {@link #getDelegate()}.
 */
public abstract class FlexibleType extends ListItemBuilder implements ServiceMarker {
    private final KotlinType lowerBound;
    private final KotlinType upperBound;

    public FlexibleType(KotlinType lowerBound, KotlinType upperBound) {
        super(null);
        NullChecks.checkParameter(lowerBound, "lowerBound");
        NullChecks.checkParameter(upperBound, "upperBound");
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }

    /**
     * Every forwarding override calls this on each use, so it must already return a usable type
     * once the constructor has finished.
     */
    public abstract KotlinType getDelegate();

    public final KotlinType getLowerBound() {
        return this.lowerBound;
    }

    @Override
    public ClassDescriptor2 getMemberScope() {
        return getDelegate().getMemberScope();
    }

    public final KotlinType getUpperBound() {
        return this.upperBound;
    }

    public abstract String renderWith(DescriptorRenderer renderer, UserProfileStore userProfileStore);

    @Override
    public AnnotationSet getConstructor() {
        return getDelegate().getConstructor();
    }

    @Override
    public boolean isMarkedNullable() {
        return getDelegate().isMarkedNullable();
    }

    @Override
    public List<ValueOptions> getArguments() {
        return getDelegate().getArguments();
    }

    @Override
    public Classifier getDeclarationDescriptor() {
        return getDelegate().getDeclarationDescriptor();
    }

    @Override
    public String toString() {
        return DescriptorRenderer.DEFAULT.render(this);
    }
}
