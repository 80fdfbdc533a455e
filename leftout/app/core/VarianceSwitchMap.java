package app.core;

public final class VarianceSwitchMap {
   /**
    * Indexed by Variance ordinal to give case numbers starting at 1. Constants not listed stay 0.
    */
   public static final int[] $SwitchMap$app$core$Variance = new int[Variance.values().length];

   static {
      $SwitchMap$app$core$Variance[Variance.INVARIANT.ordinal()] = 1;
      $SwitchMap$app$core$Variance[Variance.IN.ordinal()] = 2;
      $SwitchMap$app$core$Variance[Variance.OUT.ordinal()] = 3;
   }
}
