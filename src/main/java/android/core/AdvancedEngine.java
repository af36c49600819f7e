package android.core;

import cz.syredex.utils.CalculatorMode;

/**
 * The engine of the ADVANCED calculator. What it drives (the android.core editor and screens) is
 * not in the build yet; only its part the activity calls is written.
 */
public abstract class AdvancedEngine extends CalculatorEngine {

    @Override
    public final CalculatorMode getMode() {
        return CalculatorMode.ADVANCED;
    }

    /** Puts a value returned by another screen into the expression; select marks it. */
    public abstract void putValue(CalcValue value, boolean select);
}
