/*
 * A long press sends the key's shifted command, but only while the SHIFT modifier setting is on.
 */
package lornerix;

import android.view.View;

class LongClickListener implements View.OnLongClickListener {

    final CalcButton2 button;

    LongClickListener(CalcButton2 parent) {
        this.button = parent;
    }

    @Override
    public boolean onLongClick(View view) {
        boolean r = false;
        Settings2 settings = Settings2.getInstance();
        KeyModifier shift = settings.getModifier();
        if (shift == KeyModifier.SHIFT) {
            Calculator calcState = AppHolder.getCalculator();
            calcState.getInput();
            Value value = this.button.getShiftCommand();
            // A key without a shift definition gives Value.EMPTY and falls through, so the long
            // press is not consumed.
            if (value != null && value != Value.EMPTY) {
                calcState.press(value);
                this.button.setPressed(false);
                this.button.invalidate();
                this.button.hapticFeedback();
                // Returning true consumes the long press, so the normal click command is not sent
                // as well.
                r = true;
            }
        }
        return r;
    }

}
