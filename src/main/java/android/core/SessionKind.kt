package android.core

/** Whether the calculator screen's editor is the primary one (the calculator's) or a secondary one (a value edit). */
enum class SessionKind {
    PRIMARY,
    SECONDARY
}
