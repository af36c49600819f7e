package android.core

/** A value as numerator over denominator, as the rule registry resolves it: a [Fraction2]. */
typealias FractionalValue = Fraction2
