package android.core

/** Big-decimal functions (pow, exp, factorial) from the big-math library, under the name BigRealMath calls them. */
typealias Binomial = ch.obermuhlner.math.big.BigDecimalMath
