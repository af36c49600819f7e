/*
 * Fills a table indexed by Category ordinal once, when the class initializes, and stores it only
 * after all five slots have been tried.
 */
package android.core;

// Case labels for switches over Category; constants missing at run time are skipped.
public abstract class CategoryOrdinalMap {
   public static final int[] $SwitchMap$android$core$Category;

   static {
      // Sized by values().length so any ordinal is a valid index. Constants that get no number
      // keep 0, which matches no case label.
      int[] ordinals = new int[Category.values().length];
      try {
         ordinals[Category.ALPHA.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Category.BRAVO.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Category.CHARLIE.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Category.DELTA.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Category.ECHO.ordinal()] = 5;
      } catch (NoSuchFieldError e) {
      }
      $SwitchMap$android$core$Category = ordinals;
   }
}
