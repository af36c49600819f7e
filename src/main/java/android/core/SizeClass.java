package android.core;

/**
 * Size classes named by the switch table SizeClassOrdinalMap.
 */
public enum SizeClass {
    SMALL,
    MEDIUM,
    LARGE
}
