package android.core

/** Number notation used to write a result (normal, fixed, engineering, numeral) and its detail levels. */
enum class Dictionary {
    ALPHA, DEFAULT, ENGINEERING, F, FIRST, FIXED, FOURTH, L, LAST, LEVEL_HIGH, LEVEL_HIGHEST, LEVEL_LOW,
    LEVEL_LOWEST, LEVEL_MIDDLE, MAIN, NATURAL, NORMAL, NUMERAL, NUMERIC, PHONETIC, PLAIN, REVERSE, ROUNDED,
    SECOND, THIRD, d, g, k
}
