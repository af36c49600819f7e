package android.core;

import cz.syredex.utils.CalculatorMode;

/**
 * A calculator engine as the activity hands it out to its fragments and views.
 */
public interface Engine {
    CalculatorMode getMode();
}
