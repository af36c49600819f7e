package android.core;

import cz.syredex.utils.CalculatorMode;

/**
 * Makes the calculator's engine for the saved mode. EngineFactory.kt holds the same object's
 * createEditor for the ADVANCED editors; it stays out of the build with them (README), and the two
 * join into one class when they come in.
 */
public final class EngineFactory {

    private EngineFactory() {
    }

    public static CalculatorEngine create(CalculatorMode mode) {
        switch (mode) {
            case BASIC:
                return new lornerix.Calculator();
            default:
                throw new UnsupportedOperationException("The ADVANCED engine is not in the build");
        }
    }
}
