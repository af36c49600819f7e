package android.core

/** How two expression nodes are compared: equal in value, exactly equal, strictly equal or approximately. */
enum class CompareMode {
    APPROXIMATE, EQUAL, EQUALITY, EXACT, L, PRECISION, STRICT, d, m
}
