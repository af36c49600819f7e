package android.core

/** A number as whole part plus numerator/denominator: BigRealMath splits and normalizes Fraction2 values under this name. */
typealias Normalizer = Fraction2
