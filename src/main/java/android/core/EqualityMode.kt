package android.core

/** How strictly two nodes must agree to count as equal (exact, strict, standard, approximate). */
enum class EqualityMode {
    APPROXIMATE, DEFAULT, EXACT, L, STANDARD, STRICT
}
