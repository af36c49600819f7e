package android.core

/**
 * How strictly two nodes must agree to count as equal (Node.canApply): exactly, strictly, in value
 * (equal), approximately, and the other modes the callers name.
 */
enum class EqualityMode {
    APPROXIMATE, DEFAULT, EQUAL, EQUALITY, EXACT, L, PRECISION, STANDARD, STRICT, d, m
}
