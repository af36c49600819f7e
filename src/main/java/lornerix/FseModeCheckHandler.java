/*
 * Check handler for a display-notation button: it is checked when the calculator input's number
 * format equals its notation, and a check invalidates every button in the owner's fseButtons list
 * so the whole group redraws.
 */
package lornerix;

import java.util.Iterator;

class FseModeCheckHandler extends CheckedHandler {
   final CalculatorLayout owner;
   final DisplayNotation mode;

   FseModeCheckHandler(CalculatorLayout owner, CalcButton2 button, DisplayNotation mode) {
      super(button);
      this.owner = owner;
      this.mode = mode;
   }

   @Override
   public boolean isChecked() {
      Calculator c = AppHolder.getCalculator();
      return c.getInput().getNumberFormat() == this.mode;
   }

   @Override
   public void onChecked() {
      Iterator iterator = this.owner.fseButtons.iterator();

      while(iterator.hasNext()) {
         CalcButton2 b = (CalcButton2)iterator.next();
         b.invalidate();
      }

   }
}
