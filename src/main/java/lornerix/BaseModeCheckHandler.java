/*
 * Check handler for a numeral-base button: it is checked exactly when the calculator state's base
 * equals its Radix, and a check invalidates all buttons in the owner's mode list, which angle
 * buttons share.
 */
package lornerix;

import java.util.Iterator;

class BaseModeCheckHandler extends CheckedHandler {
   final CalculatorLayout owner;
   final Radix baseMode;

   BaseModeCheckHandler(CalculatorLayout owner, CalcButton2 button, Radix mode) {
      super(button);
      this.owner = owner;
      this.baseMode = mode;
   }

   @Override
   public boolean isChecked() {
      Calculator c = AppHolder.getCalculator();
      return c.getState().getBase() == this.baseMode;
   }

   @Override
   public void onChecked() {
      Iterator iterator = this.owner.modeButtons.iterator();

      while(iterator.hasNext()) {
         CalcButton2 b = (CalcButton2)iterator.next();
         b.invalidate();
      }

   }
}
