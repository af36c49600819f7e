package android.core

/**
 * A fraction (numerator, denominator, flag): the first commit's Fraction2.
 */
typealias Degree = Fraction2
