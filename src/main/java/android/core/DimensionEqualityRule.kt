package android.core

/**
 * The rule registry's four-way check of the dimension entry: SignComparator6 (the coefficient's and the
 * discriminant's signs, results 0 to 3), the one rule check with four results that nothing else registers.
 */
typealias DimensionEqualityRule = SignComparator6
