package android.core;

// Case labels for switches over Style; constants missing at run time are skipped.
public abstract class StyleOrdinalMap {
   public static final int[] $SwitchMap$android$core$Style;

   static {
      int[] ordinals = new int[Style.values().length];
      try {
         ordinals[Style.ALPHA.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Style.BRAVO.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Style.CHARLIE.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
      $SwitchMap$android$core$Style = ordinals;
   }
}
