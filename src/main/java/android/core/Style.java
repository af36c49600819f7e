package android.core;

/**
 * Style constants named by the switch tables StyleOrdinalMap, MultiOrdinalMap and MultiOrdinalMapTwo.
 */
public enum Style {
    ALPHA,
    BRAVO,
    CHARLIE
}
