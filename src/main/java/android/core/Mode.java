package android.core;

/**
 * Mode constants named by the switch tables ModeOrdinalMap, ModeOrdinalMapTwo and MultiOrdinalMap.
 */
public enum Mode {
    ALPHA,
    BRAVO,
    CHARLIE,
    DELTA
}
