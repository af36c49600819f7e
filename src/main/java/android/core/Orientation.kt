package android.core

/**
 * Orientation constants named by their callers: OrientationSwitchMaps (VERTICAL, HORIZONTAL, BOTH),
 * LabelledNodePair (PORTRAIT, LANDSCAPE, UNDEFINED) and Formatter2 (the bracket styles).
 */
enum class Orientation {
    VERTICAL,
    HORIZONTAL,
    BOTH,
    PORTRAIT,
    LANDSCAPE,
    UNDEFINED,
    PARENTHESES,
    BRACKETS,
    REVERSED_BRACKETS,
}
