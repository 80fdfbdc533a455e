/*
 * Joins two annotation sets without copying any elements.
 */
package app.core;

public final class ListConcatKt
{
    public static final AnnotationSet concat(final AnnotationSet set, final AnnotationSet set2) {
        Intrinsics.checkNotNullParameter(set, "first");
        Intrinsics.checkNotNullParameter(set2, "second");
        AnnotationSet set3;
        // An empty input short-circuits, so concat(empty, b) returns b itself and callers may get
        // back the object they passed in.
        if (set.isEmpty()) {
            set3 = set2;
        }
        else if (set2.isEmpty()) {
            set3 = set;
        }
        else {
            set3 = new CompositeAnnotationSet(set, set2);
        }
        return set3;
    }
}
