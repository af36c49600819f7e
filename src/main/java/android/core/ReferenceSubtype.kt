package android.core

/**
 * How a pattern placeholder (CellReference) binds what it matches: directly under its name, or
 * combined with the value bound under its second name (a pair binding).
 */
enum class ReferenceSubtype {
    DIRECT, COMBINED
}
