package cz.syredex.utils;

/**
 * How a number value is displayed; the same notations as lornerix.DisplayNotation.
 */
public enum NumberDisplayMode {
    /** Normal mode. */
    NORM,
    /** Fixed number of decimals. */
    FIX,
    /** Scientific, one digit before the decimal point. */
    SCI,
    /** Engineering, exponent is a multiple of three. */
    ENG,
    /** SI-engineering, prefixes instead of exponents. */
    ENG_SI
}
