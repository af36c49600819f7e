package android.core

/** How angles are shown: decimal, degrees and minutes, or sexagesimal (degrees, minutes, seconds). */
enum class DisplayFormat {
    DECIMAL,
    DEGREES_MINUTES,
    SEXAGESIMAL
}
