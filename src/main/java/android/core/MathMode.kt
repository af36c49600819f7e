package android.core

/** The operator between two operands of a compound term, and the prefix/suffix forms of negation and reciprocal. */
enum class MathMode {
    START, ADD, SUBTRACT, BINARY, UNARY, IMPLICIT, MIXED,
    PREFIX_NEG, PREFIX_RECIP, SUFFIX_NEG, SUFFIX_RECIP;

    companion object {
        /** The operators that end a term: a sum's + and -. */
        @JvmStatic
        fun separators(): Set<MathMode> = setOf(ADD, SUBTRACT)
    }
}
