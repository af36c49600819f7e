package android.core

/** The obfuscated enum `ec` whose constants UnitSwitchMap's table names (L, g, F, d, m); nothing else in the first commit shows more of it. */
enum class ec {
    L, g, F, d, m
}
