package android.core

/** Kind of a history or result entry and the form its value is written in (plain, fraction, decimal, ...). */
enum class EntryKind {
    ADDABLE, ALTERNATE, ALTERNATE_FULL, ANSWER, C, DECIMAL, DEFAULT, EVALUATED, EXPRESSION, FRACTION, FULL,
    FUNCTION, HiPER, MARKED, MEMORY, MIXED, MIXED_FRACTION, NONE, NORMAL, PLAIN, PRETTY, PRIMARY, SECONDARY,
    STACK, TRANSIENT, TRANSIENT_ALT, ZERO, g
}
