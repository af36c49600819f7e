package android.core;

/**
 * Placement constants named by the switch tables PlacementOrdinalMap*, MultiOrdinalMapTwo.
 */
public enum Placement {
    ALPHA,
    BRAVO,
    CHARLIE
}
