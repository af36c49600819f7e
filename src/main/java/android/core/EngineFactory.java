package android.core;

import cz.syredex.utils.CalculatorMode;

/**
 * Makes the calculator's engine for the saved mode. EngineFactory.kt holds the same object's
 * createEditor and createEngine (the ADVANCED editors and keypad views); it stays out of the build
 * with them (README), and the two join into one class when they come in. Until the ADVANCED engine is in the build, a request for
 * it (the upgrade screen's toggle, a trial) gets the BASIC engine, whose getMode() says so.
 */
public final class EngineFactory {

    private EngineFactory() {
    }

    public static CalculatorEngine create(CalculatorMode mode) {
        switch (mode) {
            case BASIC:
            default:
                return new lornerix.Calculator();
        }
    }
}
