/*
 * Builds, in the static initializer, a table from Format ordinal to case numbers 1 to 5 in listing
 * order, and stores it once all tries have run.
 */
package android.core;

// Case labels for switches over Format; constants missing at run time are skipped.
public abstract class FormatOrdinalMap {
   public static final int[] $SwitchMap$android$core$Format;

   static {
      // There is one slot per constant. The default 0 stands for a constant that matches no case,
      // so lookups never go out of range.
      int[] ordinals = new int[Format.values().length];
      try {
         ordinals[Format.ALPHA.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Format.BRAVO.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Format.CHARLIE.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Format.DELTA.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Format.ECHO.ordinal()] = 5;
      } catch (NoSuchFieldError e) {
      }
      $SwitchMap$android$core$Format = ordinals;
   }
}
