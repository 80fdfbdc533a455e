/*
 * Wraps a delegate type and reports it as nullable, rebuilding the wrapper around the delegate
 * whenever annotations or the delegate change. Asking for non-null returns the wrapper itself,
 * while asking for nullable hands the request to the delegate. transform applies the same marking
 * to a replacement type. Non-nullable, non-dynamic replacements pass through unchanged, plain
 * types go through makeNullable, and flexible types have each bound marked separately. The private
 * makeNullable keeps the mark only where the input was nullable.
 */
package app.core;

public final class MarkedNullableType extends DelegatingSimpleType implements Transformer {
    private final KotlinType delegate;

    public MarkedNullableType(KotlinType delegate) {
        Intrinsics.checkNotNullParameter(delegate, "delegate");
        this.delegate = delegate;
    }

    @Override
    protected KotlinType getDelegate() {
        return this.delegate;
    }

    @Override
    public MarkedNullableType replaceDelegate(KotlinType delegate) {
        Intrinsics.checkNotNullParameter(delegate, "delegate");
        return new MarkedNullableType(delegate);
    }

    @Override
    public boolean isTransformable() {
        return true;
    }

    @Override
    public boolean isDefinitelyNotNullable() {
        return false;
    }

    @Override
    public ListItemBuilder withEnabled(boolean newNullability) {
        // Routes the generic builder call into the nullability logic below.
        return this.makeNullableAsSpecified(newNullability);
    }

    @Override
    public ListItemBuilder withStyle(AnnotationSet newAnnotations) {
        return this.replaceAnnotations(newAnnotations);
    }

    @Override
    public KotlinType makeNullableAsSpecified(boolean newNullability) {
        // Example: true gives the delegate's own nullable form without the wrapper; false keeps
        // this wrapper unchanged.
        return newNullability ? this.getDelegate().makeNullableAsSpecified(true) : this;
    }

    @Override
    public MarkedNullableType replaceAnnotations(AnnotationSet newAnnotations) {
        Intrinsics.checkNotNullParameter(newAnnotations, "newAnnotations");
        // Annotations are applied to the delegate and then re-wrapped, so the result still carries
        // the nullable mark.
        return new MarkedNullableType(this.getDelegate().replaceAnnotations(newAnnotations));
    }

    @Override
    public ActionResult transform(ActionResult replacement) {
        Intrinsics.checkNotNullParameter(replacement, "replacement");
        ListItemBuilder type = replacement.unwrap();
        ListItemBuilder result;
        if (!TypeUtils.isNullableType(type) && !ConnectionPolicy.isDynamic(type)) {
            result = type;
        } else if (type instanceof KotlinType) {
            result = this.makeNullable((KotlinType)type);
        } else {
            // Any unwrapped type that is neither KotlinType nor FlexibleType ends here with
            // IllegalStateException.
            if (!(type instanceof FlexibleType)) {
                String message = Intrinsics.stringPlus("Incorrect type: ", type);
                throw new IllegalStateException(message.toString());
            }

            TypeIntersector intersector = TypeIntersector.INSTANCE;
            FlexibleType flexibleType = (FlexibleType)type;
            // Each bound is processed on its own and the two results are intersected, with the
            // original annotations copied onto the new type.
            result = TypeFactory.create(
                TypeIntersector.intersect(this.makeNullable(flexibleType.getLowerBound()), this.makeNullable(flexibleType.getUpperBound())),
                TypeFactory.getAnnotations(type));
        }

        return result;
    }

    // Drops the nullability mark and wraps the result again when the original type was nullable.
    private final KotlinType makeNullable(KotlinType $this$makeNullable) {
        KotlinType notNullable = $this$makeNullable.makeNullableAsSpecified(false);

        return !TypeUtils.isNullableType($this$makeNullable) ? notNullable : new MarkedNullableType(notNullable);
    }
}
