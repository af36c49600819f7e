package android.core

/** Order and notation of the numbers in a shown result (default, native, general, scientific, ...). */
enum class Ordering {
    DEFAULT, ENGINEERING, FIXED, GENERAL, L, LOWER, NATIVE, NATURAL, NONE, SCIENTIFIC, d, g
}
