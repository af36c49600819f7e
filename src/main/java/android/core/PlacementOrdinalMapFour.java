package android.core;

// Case labels for switches over Placement; constants missing at run time are skipped.
public abstract class PlacementOrdinalMapFour {
   public static final int[] $SwitchMap$android$core$Placement;

   static {
      int[] ordinals = new int[Placement.values().length];
      try {
         ordinals[Placement.BRAVO.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Placement.ALPHA.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Placement.CHARLIE.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
      $SwitchMap$android$core$Placement = ordinals;
   }
}
