/*
 * Gives twelve Command constants, PHI through NEPTUNE, case numbers 1 to 12 in the order listed;
 * every other Command reads 0.
 */
package android.core;

// Case labels for switches over Command; constants missing at run time are skipped.
public abstract class CommandOrdinalMapThree {
   public static final int[] $SwitchMap$android$core$Command;

   static {
      // There is one slot per Command constant, so an ordinal from any Command is in range even
      // though only twelve are numbered.
      int[] ordinals = new int[Command.values().length];
      // Each try stands alone: a NoSuchFieldError leaves the slot at 0, and the next assignment
      // still runs.
      try {
         ordinals[Command.PHI.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.CHI.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.PSI.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.OMEGA.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.MERCURY.ordinal()] = 5;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.VENUS.ordinal()] = 6;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.EARTH.ordinal()] = 7;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.MARS.ordinal()] = 8;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.JUPITER.ordinal()] = 9;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.SATURN.ordinal()] = 10;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.URANUS.ordinal()] = 11;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.NEPTUNE.ordinal()] = 12;
      } catch (NoSuchFieldError e) {
      }
      // Stored only after all twelve tries, once the table is complete.
      $SwitchMap$android$core$Command = ordinals;
   }
}
