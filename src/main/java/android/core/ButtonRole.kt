package android.core

/** The colour group of a button (primary, secondary, accent, red, green...); palettes keep colours per group. ChromeMode and ButtonCategory are other names of it. */
enum class ButtonRole {
    PRIMARY,
    SECONDARY,
    TERTIARY,
    QUATERNARY,
    ACCENT,
    SPECIAL,
    NEUTRAL,
    MUTED,
    INFO,
    HIGHLIGHT,
    ALERT,
    PUSH,
    TOGGLE,
    RED,
    GREEN,
    BLUE,
    PURPLE,
    SUCCESS,
    DARK,
    ALTERNATE
}
