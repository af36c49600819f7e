package android.core

import java.math.BigDecimal

/** The default number constants of the engine's results (ConstantsAccessor gives them to ResultValidator). */
object BaseNumber {
    /** The default number node: zero. */
    fun getDefaultInstance(): Node = ExpressionHelper.numberFromDecimal(BigDecimal.ZERO)

    /** The smallest magnitude a result counts with (below it a value is taken as nothing). */
    fun getSmallDecimal(): BigDecimal = BigRealMath.tinyEpsilon

    /** The largest magnitude a result counts with (the engine's infinity). */
    fun getLargeDecimal(): BigDecimal = BigRealMath.util.infinityValue()

    fun getLargeValue(): Double = getLargeDecimal().toDouble()
}
