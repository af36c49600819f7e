package android.core;

import cz.syredex.utils.CalculatorMode;

import lornerix.KeypadView;

/**
 * The engine of the ADVANCED calculator (CalculatorManager): the part of it the activity and the keyboard call.
 */
public abstract class AdvancedEngine extends CalculatorEngine {

    @Override
    public final CalculatorMode getMode() {
        return CalculatorMode.ADVANCED;
    }

    /** Builds the ADVANCED calculator inside the activity's keyboard (KeypadView.setup). */
    public abstract void showIn(KeypadView keyboard);

    /** Puts a value returned by another screen into the expression; select marks it. */
    public abstract void putValue(CalcValue value, boolean select);
}
