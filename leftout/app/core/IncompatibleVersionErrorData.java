/*
 * Immutable value holder that pairs an actual and an expected version of any type T with a file
 * path and a class identifier. It supplies field-by-field equality, hashing and a readable string
 * form, so two instances with the same four values compare equal and hash alike.
 */
package app.core;

public final class IncompatibleVersionErrorData<T> {
    private final T actualVersion;
    private final T expectedVersion;
    private final String filePath;
    private final ClassId classId;

    public IncompatibleVersionErrorData(T actualVersion,
                                        T expectedVersion,
                                        String filePath,
                                        ClassId classId) {
        // Only the path and the class id are checked here; the two versions are stored without a
        // check and may be null, which equals and hashCode both allow for.
        Intrinsics.checkNotNullParameter(filePath, "filePath");
        Intrinsics.checkNotNullParameter(classId, "classId");
        this.actualVersion = actualVersion;
        this.expectedVersion = expectedVersion;
        this.filePath = filePath;
        this.classId = classId;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof IncompatibleVersionErrorData)) return false;
        IncompatibleVersionErrorData that = (IncompatibleVersionErrorData) other;
        // Fields are compared in the same order that hashCode combines them, which keeps the two
        // methods consistent.
        if (!Intrinsics.areEqual(this.actualVersion, that.actualVersion)) return false;
        if (!Intrinsics.areEqual(this.expectedVersion, that.expectedVersion)) return false;
        if (!Intrinsics.areEqual(this.filePath, that.filePath)) return false;
        if (!Intrinsics.areEqual(this.classId, that.classId)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        T actual = this.actualVersion;
        // A null version contributes 0. The result is ((actual*31 + expected)*31 + path)*31 +
        // classId; for example, with both versions null it reduces to path*31 + classId.
        int result = (actual == null ? 0 : actual.hashCode()) * 31;
        T expected = this.expectedVersion;
        return ((result + (expected != null ? expected.hashCode() : 0)) * 31 + this.filePath.hashCode()) * 31
                + this.classId.hashCode();
    }

    @Override
    public String toString() {
        return "IncompatibleVersionErrorData(actualVersion=" + this.actualVersion + ", expectedVersion=" + this.expectedVersion + ", filePath=" + this.filePath + ", classId=" + this.classId + ")";
    }
}
