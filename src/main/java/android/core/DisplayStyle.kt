package android.core

/** How a result is written out: plain, as a fraction, as a decimal, or in scientific notation. */
enum class DisplayStyle {
    PLAIN,
    FRACTION,
    DECIMAL,
    SCIENTIFIC
}
