/*
 * Singleton that rejects null arguments and then compares two ListItemBuilder values through
 * ListItemComparator with RequestMode.DEFAULT.
 */
package app.core;

public final class EqualityChecker {
  public static final EqualityChecker INSTANCE;
  static {
    EqualityChecker equalityChecker = new EqualityChecker();
    INSTANCE = equalityChecker;
  }

  private EqualityChecker() {
  }

  public final boolean areEqual(ListItemBuilder a, ListItemBuilder b) {
    Intrinsics.checkParameterIsNotNull(a, "a");
    Intrinsics.checkParameterIsNotNull(b, "b");
    return ListItemComparator.INSTANCE.isEqual(RequestMode.DEFAULT, a, b);
  }
}
