package android.core

/**
 * Order and notation of the numbers in a shown result (default, native, general, scientific, fixed,
 * engineering, numeral, ...) and its detail levels.
 */
enum class Ordering {
    ALPHA, DEFAULT, ENGINEERING, EXPAND, F, FIRST, FIXED, FOURTH, GENERAL, L, LAST, LEVEL_HIGH, LEVEL_HIGHEST, LEVEL_LOW,
    LEVEL_LOWEST, LEVEL_MIDDLE, LOWER, MAIN, NATIVE, NATURAL, NONE, NORMAL, NUMERAL, NUMERIC, PHONETIC, PLAIN,
    REVERSE, ROUNDED, SCIENTIFIC, SECOND, THIRD, TRANSFORM, d, g, k
}
