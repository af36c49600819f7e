package android.core

/** Vertical placement and notation of a number in a view. Obfuscated constant names are kept as the callers spell them. */
enum class NumberNotation {
    DEFAULT, BOTTOM, CENTER, COMPACT, MIDDLE, STANDARD, TOP, alignCenter,
    m;
}
