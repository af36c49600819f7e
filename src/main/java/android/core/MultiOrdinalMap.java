/*
 * Builds four independent tables in one static block, one enum after another. Each array is
 * assigned to its field as soon as its own tries finish, and numbers restart at 1 for each enum.
 */
package android.core;

// Case labels for switches over Mode, Status, Kind and Style; constants missing at run time are skipped.
public abstract class MultiOrdinalMap {
   public static final int[] $SwitchMap$android$core$Mode;
   public static final int[] $SwitchMap$android$core$Status;
   public static final int[] $SwitchMap$android$core$Kind;
   public static final int[] $SwitchMap$android$core$Style;

   static {
      // Only BRAVO (1) and CHARLIE (2) get numbers here, so ALPHA and DELTA, which ModeOrdinalMap
      // numbers, read 0 in this table.
      int[] modeOrdinals = new int[Mode.values().length];
      try {
         modeOrdinals[Mode.BRAVO.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         modeOrdinals[Mode.CHARLIE.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      $SwitchMap$android$core$Mode = modeOrdinals;
      // Status ALPHA, BRAVO and CHARLIE become 1, 2 and 3; a failed lookup of one does not skip
      // the others.
      int[] statusOrdinals = new int[Status.values().length];
      try {
         statusOrdinals[Status.ALPHA.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         statusOrdinals[Status.BRAVO.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      try {
         statusOrdinals[Status.CHARLIE.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
      $SwitchMap$android$core$Status = statusOrdinals;
      // Kind follows the same pattern: ALPHA 1, BRAVO 2, CHARLIE 3.
      int[] kindOrdinals = new int[Kind.values().length];
      try {
         kindOrdinals[Kind.ALPHA.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         kindOrdinals[Kind.BRAVO.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      try {
         kindOrdinals[Kind.CHARLIE.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
      $SwitchMap$android$core$Kind = kindOrdinals;
      // The Style numbering here matches StyleOrdinalMap, from ALPHA 1 to CHARLIE 3.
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
      $SwitchMap$android$core$Style = styleOrdinals;
   }
}
