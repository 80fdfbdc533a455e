/*
 * Maps each VarianceKind ordinal to a case number from 1 to 3 for switch statements. Any ordinal
 * not set here stays 0.
 */
package app.core;

public final class VarianceOrdinals {

  /**
   * The array is indexed by ordinal, and its length follows VarianceKind.values() when the class
   * is loaded.
   */
  public static final int[] $SwitchMap$app$core$VarianceKind = new int[VarianceKind.values().length];

  static {
    $SwitchMap$app$core$VarianceKind[VarianceKind.INVARIANT.ordinal()] = 1;
    $SwitchMap$app$core$VarianceKind[VarianceKind.IN_VARIANCE.ordinal()] = 2;
    $SwitchMap$app$core$VarianceKind[VarianceKind.OUT_VARIANCE.ordinal()] = 3;
  }
}
