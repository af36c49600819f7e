package android.core

/** The size class of the keypad layout. */
enum class LayoutMode {
    STANDARD,
    COMPACT,
    LARGE,
    XLARGE,
    COLORED
}
