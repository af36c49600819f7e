package android.core

/** The group a rewriting rule of the engine belongs to (what part of an expression it acts on). */
enum class RuleCategory {
    CONDITION, D, DENOMINATOR, DIMENSION, DIRECT, F, FALLBACK, H, HiPER, K, L, NUMERATOR, PARAMETER, POWER,
    PRODUCT, SIGN, SUM, TEXT, TRANSFORM, a, c, j, k, m
}
