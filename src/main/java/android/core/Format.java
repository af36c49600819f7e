package android.core;

/**
 * Format constants named by the switch table FormatOrdinalMap.
 */
public enum Format {
    ALPHA,
    BRAVO,
    CHARLIE,
    DELTA,
    ECHO
}
