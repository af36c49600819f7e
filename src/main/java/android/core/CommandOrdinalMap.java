package android.core;

// Case labels for switches over Command; constants missing at run time are skipped.
public abstract class CommandOrdinalMap {
   public static final int[] $SwitchMap$android$core$Command;

   static {
      int[] ordinals = new int[Command.values().length];
      try {
         ordinals[Command.ALPHA.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      $SwitchMap$android$core$Command = ordinals;
   }
}
