/*
 * Exposes two static entry points that check their arguments for null and then forward them to the
 * shared TypeRefinement.INSTANCE, returning its Classifier unchanged.
 */
package app.core;

public final class KotlinTypeRefinerKt {
    public static final Classifier refineWithSubstitution(TypeDescriptor $this$refineWithSubstitution, AnnotatedType typeSubstitution, KotlinTypeRefiner kotlinTypeRefiner) {
        Intrinsics.checkNotNullParameter($this$refineWithSubstitution, "<this>");
        Intrinsics.checkNotNullParameter(typeSubstitution, "typeSubstitution");
        Intrinsics.checkNotNullParameter(kotlinTypeRefiner, "kotlinTypeRefiner");
        // Every argument passes a not-null check before TypeRefinement is called.
        return TypeRefinement.INSTANCE.refineWithSubstitution($this$refineWithSubstitution, typeSubstitution, kotlinTypeRefiner);
    }

    public static final Classifier refine(TypeDescriptor $this$refine, KotlinTypeRefiner kotlinTypeRefiner) {
        Intrinsics.checkNotNullParameter($this$refine, "<this>");
        Intrinsics.checkNotNullParameter(kotlinTypeRefiner, "kotlinTypeRefiner");
        return TypeRefinement.INSTANCE.refine($this$refine, kotlinTypeRefiner);
    }
}
