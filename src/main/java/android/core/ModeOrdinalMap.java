/*
 * Maps Mode ALPHA, BRAVO, CHARLIE and DELTA to case numbers 1 to 4 during class initialization.
 */
package android.core;

// Case labels for switches over Mode; constants missing at run time are skipped.
public abstract class ModeOrdinalMap {
   public static final int[] $SwitchMap$android$core$Mode;

   static {
      // Every ordinal has a slot, and any Mode constant not listed reads 0.
      int[] ordinals = new int[Mode.values().length];
      try {
         ordinals[Mode.ALPHA.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Mode.BRAVO.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Mode.CHARLIE.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Mode.DELTA.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
      }
      $SwitchMap$android$core$Mode = ordinals;
   }
}
