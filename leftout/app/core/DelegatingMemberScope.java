/*
 * Forwards each scope query it overrides to the scope a subclass returns from getWorkerScope.
 * These cover the name sets of functions, variables and classifiers and the lookups of contributed
 * functions, variables, classifiers and descriptors. Lookup arguments are checked for null before
 * forwarding, so a null name, location or filter fails here rather than in the worker.
 */
package app.core;

import java.util.Collection;
import java.util.Set;

import kotlin.jvm.functions.Function1;

public abstract class DelegatingMemberScope implements Classifier {
    @Override
    public Set<Name> getFunctionNames() {
        return getWorkerScope().getFunctionNames();
    }

    @Override
    public Collection<FolderItem> getContributedFunctions(Name name, LookupLocation location) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(location, "location");
        // The worker's collection is returned under an unchecked cast, so element types are only
        // checked when a caller reads them.
        return (Collection<FolderItem>) getWorkerScope().getContributedFunctions(name, location);
    }

    protected abstract Classifier getWorkerScope();

    public final Classifier getActualScope() {
        // Unwraps nested delegators recursively: if A wraps B and B wraps plain scope C, A returns
        // C. getWorkerScope is called more than once per level, so it must keep returning the same
        // scope.
        return getWorkerScope() instanceof DelegatingMemberScope ? ((DelegatingMemberScope) getWorkerScope()).getActualScope() : getWorkerScope();
    }

    @Override
    public Set<Name> getVariableNames() {
        return getWorkerScope().getVariableNames();
    }

    @Override
    public Set<Name> getClassifierNames() {
        return getWorkerScope().getClassifierNames();
    }

    @Override
    public Scope getContributedClassifier(Name name, LookupLocation location) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(location, "location");
        return getWorkerScope().getContributedClassifier(name, location);
    }

    @Override
    public Collection<Selectable> getContributedVariables(Name name, LookupLocation location) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(location, "location");
        return (Collection<Selectable>) getWorkerScope().getContributedVariables(name, location);
    }

    @Override
    public Collection<TypeNode> getContributedDescriptors(DescriptorKindFilter kindFilter, Function1<? super Name, Boolean> nameFilter) {
        Intrinsics.checkNotNullParameter(kindFilter, "kindFilter");
        Intrinsics.checkNotNullParameter(nameFilter, "nameFilter");
        return getWorkerScope().getContributedDescriptors(kindFilter, nameFilter);
    }
}
