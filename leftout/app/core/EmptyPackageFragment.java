/*
 * A package fragment that holds nothing. Classifier lookup yields null, and the sub-package,
 * classifier and contributed-descriptor queries yield empty lists. Its only state is the qualified
 * name it was built with, which drives equality, hashing and its string form.
 */
package app.core;

import java.util.Collection;
import java.util.List;

import kotlin.jvm.functions.Function1;

public final class EmptyPackageFragment extends JavaClassElement implements PackageFragment {

    private final FqName fqName;

    public EmptyPackageFragment(FqName fqName) {
        // The name is required because equals, hashCode and toString all read it.
        Intrinsics.checkNotNullParameter(fqName, "fqName");
        this.fqName = fqName;
    }

    @Override
    public ClassifierDescriptor getClassifier(FqName fqName) {
        // The argument is null-checked even though it is never used.
        Intrinsics.checkNotNullParameter(fqName, "fqName");
        return null;
    }

    @Override
    public Collection<PackageFragment> getSubPackages() {
        return CollectionUtils.emptyList();
    }

    @Override
    public List<ClassifierDescriptor> getClassifiers() {
        return CollectionUtils.emptyList();
    }

    @Override
    public Collection<ClassLocator> getContributedDescriptors(Function1<? super Name, Boolean> nameFilter) {
        Intrinsics.checkNotNullParameter(nameFilter, "nameFilter");
        return CollectionUtils.emptyList();
    }

    @Override
    public boolean equals(Object other) {
        // Two empty fragments are equal exactly when their qualified names are equal.
        return other instanceof EmptyPackageFragment && Intrinsics.areEqual(getFqName(), ((EmptyPackageFragment) other).getFqName());
    }

    @Override
    public int hashCode() {
        return getFqName().hashCode();
    }

    @Override
    public boolean isExternal() {
        return false;
    }

    @Override
    public FqName getFqName() {
        return fqName;
    }

    @Override
    public String toString() {
        return EmptyPackageFragment.class.getName() + ": " + getFqName();
    }
}
