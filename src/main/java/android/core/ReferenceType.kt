package android.core

/** Kind of a cell reference in a rule pattern; the parser reads it by name. */
enum class ReferenceType {
    PLAIN, SINGLE, VALUE, LIST, SEQUENCE,

    /** A "#name" reference as Formatter2's parser reads it (RuleKind.REFERENCE). */
    REFERENCE
}
