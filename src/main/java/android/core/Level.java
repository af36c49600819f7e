package android.core;

/**
 * Level constants named by the switch tables LevelOrdinalMap2, LevelSwitchMap3 and MultiOrdinalMapTwo.
 */
public enum Level {
    ALPHA,
    BRAVO,
    CHARLIE,
    DELTA,
    LOW,
    MEDIUM,
    HIGH
}
