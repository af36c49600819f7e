/*
 * Click handler that sends the key's command to the calculator and then schedules clearing of its
 * pressed look.
 */
package lornerix;

import android.os.Handler;
import android.view.View;

class ClickListener implements View.OnClickListener {

    final CalcButton2 button;

    ClickListener(CalcButton2 button) {
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        this.button.invalidate();
        Calculator calcState = AppHolder.getCalculator();
        CalcSession inputState = calcState.getInput();            
        // The shift state picks the shifted command, which may be Value.EMPTY.
        Value value = inputState.isShiftActive() ? this.button.getShiftCommand() : this.button.getCommand();
        calcState.press(value);

        // Runs after the press, so the handler acts on the calculator state that follows it.
        if (this.button.checkedHandler != null) {
            this.button.checkedHandler.onChecked();
        }

        // Clears the pressed look 200 ms later, on this thread's looper.
        Handler h = new Handler();
        h.postDelayed(new ResetPressedTask(this), 200L);
    }

}
