package app.core;

import java.util.HashSet;
import java.util.Set;

import app.core.tNElnDyAOk;

/**
 * Function to union multiple sets.
 *
 * @return The union of all sets or null if null is contained in the iterable.
 */
public final class SetFlattener {

  /**
   * One classifier with null class ids makes the whole result null, even after earlier sets were
   * merged. An empty iterable gives an empty set.
   */
  public static final Set<Name> unionSets(Iterable<? extends Classifier> iterable) {
    tNElnDyAOk.nXPUVnol11(iterable, "<this>");
    HashSet hashSet = new HashSet();
    for (Classifier classifier : iterable) {
      Set classIds = classifier.getClassIds();
      if (classIds == null) {
        return null;
      }
      CollectionUtils.addAll(hashSet, classIds);
    }
    return hashSet;
  }
}
