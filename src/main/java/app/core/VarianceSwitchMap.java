/*
 * Maps each KVariance ordinal to a case number (INVARIANT 1, IN 2, OUT 3); any other ordinal stays
 * 0.
 */
package app.core;

import kotlin.reflect.KVariance;

public final class VarianceSwitchMap {
   public static final int[] $SwitchMap$app$core$Variance = new int[KVariance.values().length];

   static {
      $SwitchMap$app$core$Variance[KVariance.INVARIANT.ordinal()] = 1;
      $SwitchMap$app$core$Variance[KVariance.IN.ordinal()] = 2;
      $SwitchMap$app$core$Variance[KVariance.OUT.ordinal()] = 3;
   }
}
