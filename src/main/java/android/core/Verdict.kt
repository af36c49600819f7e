package android.core

/** What a solver finds an expression to be: pure (only the sought kind), mixed, or blocked. */
enum class Verdict {
    BLOCKED, MIXED, PURE
}
