package cz.syredex.utils;

/**
 * Which calculator the activity runs: the BASIC one (lornerix) or the ADVANCED one (android.core).
 */
public enum CalculatorMode {
    BASIC,
    ADVANCED
}
