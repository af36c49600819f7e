/*
 * Numbers 35 Command constants, BRAVO through MU, as cases 1 to 35 in the order listed, inside the
 * static initializer. Each constant gets its own try, so a failed lookup costs only its own slot.
 * The table is built in a local array and stored in the field only at the end.
 */
package android.core;

// Case labels for switches over Command; constants missing at run time are skipped.
public abstract class CommandOrdinalMapFull {
   /**
    * Indexed by Command.ordinal(). Each cell holds that constant's case number or 0.
    */
   public static final int[] $SwitchMap$android$core$Command;

   static {
      // Sized from Command.values(), so the length follows the enum loaded at run time and every
      // ordinal() is a valid index.
      int[] ordinals = new int[Command.values().length];
      // ALPHA is not numbered here, so its slot keeps 0; CommandOrdinalMap gives it 1 in its own
      // table.
      try {
         // Case numbers belong to this table only: BRAVO is 1 here but 16 in OperatorMap, and MIKE
         // is 12 here but 5 there.
         ordinals[Command.BRAVO.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.CHARLIE.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.DELTA.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.ECHO.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.FOXTROT.ordinal()] = 5;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.GOLF.ordinal()] = 6;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.HOTEL.ordinal()] = 7;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.INDIA.ordinal()] = 8;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.JULIET.ordinal()] = 9;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.KILO.ordinal()] = 10;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.LIMA.ordinal()] = 11;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.MIKE.ordinal()] = 12;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.NOVEMBER.ordinal()] = 13;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.OSCAR.ordinal()] = 14;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.PAPA.ordinal()] = 15;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.QUEBEC.ordinal()] = 16;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.ROMEO.ordinal()] = 17;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.SIERRA.ordinal()] = 18;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.TANGO.ordinal()] = 19;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.UNIFORM.ordinal()] = 20;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.VICTOR.ordinal()] = 21;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.WHISKEY.ordinal()] = 22;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.XRAY.ordinal()] = 23;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.YANKEE.ordinal()] = 24;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.ZULU.ordinal()] = 25;
      } catch (NoSuchFieldError e) {
      }
      // The count keeps running on from ZULU's 25; each number is one more than the entry above
      // it.
      try {
         ordinals[Command.BETA.ordinal()] = 26;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.GAMMA.ordinal()] = 27;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.EPSILON.ordinal()] = 28;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.ZETA.ordinal()] = 29;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.ETA.ordinal()] = 30;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.THETA.ordinal()] = 31;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.IOTA.ordinal()] = 32;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.KAPPA.ordinal()] = 33;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.LAMBDA.ordinal()] = 34;
      } catch (NoSuchFieldError e) {
      }
      try {
         // This is the last and highest case, 35, which equals the number of tries in this block.
         ordinals[Command.MU.ordinal()] = 35;
      } catch (NoSuchFieldError e) {
      }
      // Assigned once, after all 35 tries, so code that reads the field after class initialization
      // sees the complete table.
      $SwitchMap$android$core$Command = ordinals;
   }
}
