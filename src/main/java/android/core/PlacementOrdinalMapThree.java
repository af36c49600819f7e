package android.core;

// Case labels for switches over Placement; constants missing at run time are skipped.
public abstract class PlacementOrdinalMapThree {
   public static final int[] $SwitchMap$android$core$Placement;

   static {
      int[] ordinals = new int[Placement.values().length];
      try {
         ordinals[Placement.CHARLIE.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      $SwitchMap$android$core$Placement = ordinals;
   }
}
