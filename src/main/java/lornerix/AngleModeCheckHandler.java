/*
 * Radio-style check handler for an angle-unit button: it reports checked when the calculator's
 * angle unit equals its own, and on a check it redraws every button in the owner's shared mode
 * list.
 */
package lornerix;

import java.util.Iterator;

class AngleModeCheckHandler extends CheckedHandler {
   final CalculatorLayout owner;
   final AngleUnit angleMode;

   AngleModeCheckHandler(CalculatorLayout owner, CalcButton2 button, AngleUnit mode) {
      super(button);
      this.owner = owner;
      this.angleMode = mode;
   }

   @Override
   public boolean isChecked() {
      Calculator c = AppHolder.getCalculator();
      return c.getState().getAngleUnit() == this.angleMode;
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
