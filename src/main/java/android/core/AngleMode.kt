package android.core

/** The angle and expansion mode of the editor state. */
enum class AngleMode {
    DEFAULT,
    STANDARD,
    PRIMARY,
    SECONDARY,
    TERTIARY,
    OFF,
    STRICT,
    SPECIFIC,
    EXPANDED,
    COLLAPSED,
    C,
    HiPER,
    g,
    m
}
