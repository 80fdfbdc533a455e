package app.core;

/**
 * Names a class by its package and its name relative to that package (Outer.Inner).
 */
public final class ClassId {
    private final FqName packageFqName;
    private final FqName relativeClassName;

    public ClassId(FqName packageFqName, FqName relativeClassName) {
        this.packageFqName = packageFqName;
        this.relativeClassName = relativeClassName;
    }

    public FqName getPackageFqName() {
        return packageFqName;
    }

    public FqName getRelativeClassName() {
        return relativeClassName;
    }
}
