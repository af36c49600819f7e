package android.core

/** The tables the hardware-keyboard bindings are grouped in (shown as the key tables of the help). */
enum class KeySource {
    CONTROL,
    ARITHMETIC,
    EXPONENTIAL,
    TRIGONOMETRY,
    MEMORY,
    COMPLEX,
    BASE_CONVERSION,
    BITWISE,
    STACK
}
