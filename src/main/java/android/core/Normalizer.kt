package android.core

import java.math.BigDecimal

/** A number split into a whole part and a fraction numerator/denominator (BigRealMath.splitScaled, normalize). */
class Normalizer() {
    var value: BigDecimal? = null
    var numerator: BigDecimal = BigDecimal.ZERO
    var denominator: BigDecimal = BigDecimal.ONE

    constructor(other: Normalizer) : this() {
        value = other.value
        numerator = other.numerator
        denominator = other.denominator
    }
}
