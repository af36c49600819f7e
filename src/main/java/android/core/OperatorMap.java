/*
 * Numbers 27 Command constants as cases 1 to 27, in a sequence unrelated to ordinal order. It
 * starts with NU, XI, OMICRON and PI and then picks constants from across the enum. Each
 * assignment runs in its own try inside the static initializer.
 */
package android.core;

// Case labels for switches over Command; constants missing at run time are skipped.
public abstract class OperatorMap {
   /**
    * Read by Command.ordinal(). A value of 0 means the constant has no case in this table, which
    * holds for ALPHA and PHI, for example.
    */
   public static final int[] $SwitchMap$android$core$Command;

   static {
      // Uses the full enum length, so unlisted constants such as CHARLIE or NEPTUNE still have a
      // slot and read 0.
      int[] ordinals = new int[Command.values().length];
      try {
         ordinals[Command.NU.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.XI.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.OMICRON.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.PI.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
      }
      // MIKE is 5 here but 12 in CommandOrdinalMapFull; the number depends on the table, not on
      // the constant.
      try {
         ordinals[Command.MIKE.ordinal()] = 5;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.KAPPA.ordinal()] = 6;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.IOTA.ordinal()] = 7;
      } catch (NoSuchFieldError e) {
      }
      // RHO, SIGMA, TAU and UPSILON get 8 to 11 and are numbered in no other table in these files.
      try {
         ordinals[Command.RHO.ordinal()] = 8;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.SIGMA.ordinal()] = 9;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.TAU.ordinal()] = 10;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.UPSILON.ordinal()] = 11;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.PAPA.ordinal()] = 12;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.QUEBEC.ordinal()] = 13;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.SIERRA.ordinal()] = 14;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.TANGO.ordinal()] = 15;
      } catch (NoSuchFieldError e) {
      }
      // Continues with constants that CommandOrdinalMapFull also numbers: BRAVO 16, FOXTROT 17,
      // GOLF 18.
      try {
         ordinals[Command.BRAVO.ordinal()] = 16;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.FOXTROT.ordinal()] = 17;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.GOLF.ordinal()] = 18;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.UNIFORM.ordinal()] = 19;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.WHISKEY.ordinal()] = 20;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.XRAY.ordinal()] = 21;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.YANKEE.ordinal()] = 22;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.EPSILON.ordinal()] = 23;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.JULIET.ordinal()] = 24;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.KILO.ordinal()] = 25;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.LAMBDA.ordinal()] = 26;
      } catch (NoSuchFieldError e) {
      }
      try {
         ordinals[Command.MU.ordinal()] = 27;
      } catch (NoSuchFieldError e) {
      }
      // Stored after the 27th try, MU at 27, so readers after class initialization see all 27
      // entries.
      $SwitchMap$android$core$Command = ordinals;
   }
}
