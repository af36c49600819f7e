/*
 * Fills four tables in turn inside one static block, storing each array in its field once its
 * tries are done. Numbers are local to each table and begin at 1.
 */
package android.core;

// Case labels for switches over Placement, Category, Level and Style; constants missing at run time are skipped.
public abstract class MultiOrdinalMapTwo {
   public static final int[] $SwitchMap$android$core$Placement;
   public static final int[] $SwitchMap$android$core$Category;
   public static final int[] $SwitchMap$android$core$Level;
   public static final int[] $SwitchMap$android$core$Style;

   static {
      // Numbers follow listing order, not ordinal order: BRAVO gets 1 and ALPHA gets 2, the same
      // scheme as PlacementOrdinalMapTwo and PlacementOrdinalMapFour.
      int[] placementOrdinals = new int[Placement.values().length];
      try {
         placementOrdinals[Placement.BRAVO.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         placementOrdinals[Placement.ALPHA.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      try {
         placementOrdinals[Placement.CHARLIE.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
      $SwitchMap$android$core$Placement = placementOrdinals;
      // ALPHA is not listed, so it reads 0 here. BRAVO is 1 in this table but 2 in
      // CategoryOrdinalMap, so numbers must not be carried between tables.
      int[] categoryOrdinals = new int[Category.values().length];
      try {
         categoryOrdinals[Category.BRAVO.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         categoryOrdinals[Category.CHARLIE.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      try {
         categoryOrdinals[Category.DELTA.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
      try {
         categoryOrdinals[Category.ECHO.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
      }
      $SwitchMap$android$core$Category = categoryOrdinals;
      // Level ALPHA to DELTA become 1 to 4.
      int[] levelOrdinals = new int[Level.values().length];
      try {
         levelOrdinals[Level.ALPHA.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         levelOrdinals[Level.BRAVO.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      try {
         levelOrdinals[Level.CHARLIE.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
      try {
         levelOrdinals[Level.DELTA.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
      }
      $SwitchMap$android$core$Level = levelOrdinals;
      // Style ALPHA, BRAVO and CHARLIE become 1, 2 and 3.
      int[] styleOrdinals = new int[Style.values().length];
      try {
         styleOrdinals[Style.ALPHA.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         styleOrdinals[Style.BRAVO.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      try {
         styleOrdinals[Style.CHARLIE.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
      // This is the last field set; once the static block ends, all four tables are filled.
      $SwitchMap$android$core$Style = styleOrdinals;
   }
}
