package android.core;

/**
 * Status constants named by the switch tables StatusOrdinalMap and MultiOrdinalMap.
 */
public enum Status {
    ALPHA,
    BRAVO,
    CHARLIE
}
