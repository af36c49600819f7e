package android.core

import java.math.BigDecimal

/** ConversionsActivity's number helpers: the number to convert is a number node ([EditableNumber]) of the engine. */
object CalcNumbers {
    @JvmStatic
    fun fromBigDecimal(value: BigDecimal): GameNode = ExpressionHelper.numberFromDecimal(value)

    /** The number a calculation gave (its result node). */
    @JvmStatic
    fun fromResult(result: GameNode?): GameNode? = result

    /** True for a plain real number (a number node holding a value), not a complex or symbolic result. */
    @JvmStatic
    fun isReal(number: GameNode?): Boolean = number is EditableNumber && number.value != null

    @JvmStatic
    fun toBigDecimal(number: GameNode): BigDecimal = (number as EditableNumber).value!!
}
