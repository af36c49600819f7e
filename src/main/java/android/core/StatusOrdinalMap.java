package android.core;

// Case labels for switches over Status; constants missing at run time are skipped.
public abstract class StatusOrdinalMap {
   public static final int[] $SwitchMap$android$core$Status;

   static {
      int[] ordinals = new int[Status.values().length];
      try {
         ordinals[Status.ALPHA.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Status.BRAVO.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Status.CHARLIE.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
      $SwitchMap$android$core$Status = ordinals;
   }
}
