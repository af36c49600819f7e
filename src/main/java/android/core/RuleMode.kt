package android.core

/** What a selection rule does with its expression: evaluate, transform, select, solve, range or polynomial.
    */
enum class RuleMode {
    EVALUATE, POLYNOMIAL, RANGE, SELECT, SOLVE, TRANSFORM
}
